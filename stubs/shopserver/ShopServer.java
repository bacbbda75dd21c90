// Stand-in for the shop server (no shop host is named in the code): a small local HTTP server on
// this machine (com.sun.net.httpserver) whose answers are computed from the data folder it ships,
// stubs/shop-data. The app's shop base URL (string shop_base_url) points at it; tests and runs start
// it with ShopServer.start(port) (and ShopServer.stop() after), or `java shopserver.ShopServer <port>`.
//   GET /home/products  {"stickerPacks":[...]}: one pack per folder of shop-data/promo (the folder
//                       name is the package; info.properties holds name, description, actionText,
//                       url, and a key it gives empty is left out, e.g. packageName= for a promo
//                       with only a url; icon.png and cover.png become iconUrl and coverUrl)
//   GET /files/<path>   the file shop-data/<path>
//   GET /shop/catalog   the materials shop's catalogue (MediaCatalog.Catalog): one item per folder
//                       shop-data/materials/<category>/<pack> (name and folder = the pack folder,
//                       topic = the category, premium when its info.properties says premium=true,
//                       status 1, thumbnail = its first image, url = its zip below), the topics with
//                       their item names, and the config with the ads endpoint
//   GET /shop/ads       {"ads":[...]} (ShopResponse): the promo apps, as /home/products
//   GET /shop/packs/<category>/<pack>.zip   the pack's images as one zip
// More endpoints go in start() beside these.
package shopserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ShopServer {
    public static File dataDir = new File("stubs/shop-data");
    public static HttpServer server;
    public static String baseUrl;

    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        baseUrl = "http://127.0.0.1:" + port + "/";
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/home/products", ex -> send(ex, 200, "application/json",
                new Gson().toJson(Map.of("stickerPacks", promoApps())).getBytes(StandardCharsets.UTF_8)));
        server.createContext("/files/", ex -> {
            File file = new File(dataDir, ex.getRequestURI().getPath().substring("/files/".length()));
            if (!file.getCanonicalPath().startsWith(dataDir.getCanonicalPath()) || !file.isFile()) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                send(ex, 200, file.getName().endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(file.toPath()));
            }
        });
        server.createContext("/shop/catalog", ex -> send(ex, 200, "application/json",
                new Gson().toJson(catalog()).getBytes(StandardCharsets.UTF_8)));
        server.createContext("/shop/ads", ex -> send(ex, 200, "application/json",
                new Gson().toJson(Map.of("ads", promoApps())).getBytes(StandardCharsets.UTF_8)));
        server.createContext("/shop/packs/", ex -> {
            String path = ex.getRequestURI().getPath().substring("/shop/packs/".length()).replaceAll("\\.zip$", "");
            File pack = new File(dataDir, "materials/" + path);
            if (!pack.getCanonicalPath().startsWith(dataDir.getCanonicalPath()) || !pack.isDirectory()) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                send(ex, 200, "application/zip", zip(pack));
            }
        });
        server.start();
    }

    public static String[] images(File pack) {
        String[] names = pack.list((dir, name) -> name.endsWith(".png"));
        Arrays.sort(names);
        return names;
    }

    public static Map<String, Object> catalog() throws IOException {
        List<Map<String, Object>> items = new ArrayList<>();
        Map<String, List<String>> topics = new LinkedHashMap<>();
        File[] categories = new File(dataDir, "materials").listFiles(File::isDirectory);
        Arrays.sort(categories);
        for (File category : categories) {
            File[] packs = category.listFiles(File::isDirectory);
            Arrays.sort(packs);
            for (File pack : packs) {
                Properties info = new Properties();
                File infoFile = new File(pack, "info.properties");
                if (infoFile.isFile()) {
                    try (Reader reader = new FileReader(infoFile, StandardCharsets.UTF_8)) {
                        info.load(reader);
                    }
                }
                String path = category.getName() + "/" + pack.getName();
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("name", pack.getName());
                item.put("folder", pack.getName());
                item.put("category", category.getName());
                item.put("premium", Boolean.parseBoolean(info.getProperty("premium")));
                item.put("status", 1);
                item.put("path", baseUrl + "files/materials/" + path + "/" + images(pack)[0]);
                item.put("url", baseUrl + "shop/packs/" + path + ".zip");
                items.add(item);
                topics.computeIfAbsent(category.getName(), name -> new ArrayList<>()).add(pack.getName());
            }
        }
        return Map.of("config", Map.of("adsEndpoint", baseUrl + "shop/ads"), "items", items, "topics", topics);
    }

    public static byte[] zip(File pack) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : images(pack)) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(Files.readAllBytes(new File(pack, name).toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static List<Map<String, String>> promoApps() throws IOException {
        List<Map<String, String>> packs = new ArrayList<>();
        File[] folders = new File(dataDir, "promo").listFiles(File::isDirectory);
        if (folders == null) {
            return packs;
        }
        Arrays.sort(folders);
        for (File folder : folders) {
            Properties info = new Properties();
            try (Reader reader = new FileReader(new File(folder, "info.properties"), StandardCharsets.UTF_8)) {
                info.load(reader);
            }
            Map<String, String> pack = new LinkedHashMap<>();
            pack.put("packageName", folder.getName());
            for (String key : info.stringPropertyNames()) {
                pack.put(key, info.getProperty(key));
            }
            pack.values().removeIf(String::isEmpty);
            String files = baseUrl + "files/promo/" + folder.getName() + "/";
            if (new File(folder, "icon.png").isFile()) {
                pack.put("iconUrl", files + "icon.png");
            }
            if (new File(folder, "cover.png").isFile()) {
                pack.put("coverUrl", files + "cover.png");
            }
            packs.add(pack);
        }
        return packs;
    }

    public static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("shop server stand-in on " + baseUrl);
    }
}
