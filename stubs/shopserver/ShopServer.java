// Stand-in for the shop server (no shop host is named in the code): a small local HTTP server on
// this machine (com.sun.net.httpserver) whose answers are computed from the data folder it ships,
// stubs/shop-data. The app's shop base URL (string shop_base_url) points at it; tests and runs start
// it with ShopServer.start(port) (and ShopServer.stop() after), or `java shopserver.ShopServer <port>`.
//   GET /home/products  {"stickerPacks":[...]}: one pack per folder of shop-data/promo (the folder
//                       name is the package; info.properties holds name, description, actionText,
//                       url; icon.png and cover.png become iconUrl and coverUrl)
//   GET /files/<path>   the file shop-data/<path>
// More endpoints go in start() beside these.
package shopserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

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
        server.start();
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
