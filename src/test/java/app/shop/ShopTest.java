/*
 * Exercises the material shop against a local ShopServer with FrameEditorActivity under
 * Robolectric. Before each test the server starts, the static MediaCatalog caches and shop config
 * are cleared, no purchase is recorded, and Picasso's provider is registered; the server stops
 * after the test. Tests open the editor on a blank photo, reach the shop through the editor button
 * or intent extras, and poll with waitUntil while advancing the main looper clock, since loads
 * finish on other threads. They cover browsing, filtering and paging, offline and preset-category
 * behaviour, the house ad, preview navigation, ad-gated and premium downloads, the downloaded
 * list, and where packs are unpacked.
 */
package app.shop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.adapter.MaterialTopicAdapter;
import app.editor.FrameOverlayFragment;
import app.editor.PreviewFragment;
import app.editor.StickerFragment;
import app.helper.DialogHelper;
import app.helper.Downloader;
import app.material.StickerItem;
import app.model.AdSticker;
import app.util.BitmapRecycler;
import app.util.DisplayUtil;
import app.util.MediaCatalog;
import art.luxury.activity.FrameEditorActivity;
import art.luxury.widgets.pager.NestedScrollViewClickFixed;
import common.lib.billing.BillingHelper;
import luxury.art.heart.camera.selfie.R;
import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /**
     * The editor of the current test. openEditor sets it and replaces it each time it is called,
     * so helpers always act on the newest one.
     */
    FrameEditorActivity editor;

    /**
     * Gives the promo test a directory that JUnit deletes after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void start() throws Exception {
        // The server runs only for the length of each test.
        ShopServer.start(18431);
        // Nulling the static caches forces the catalogue and shop config to be loaded again.
        // Otherwise a list or a downloaded status from one test would be reused in the next.
        MediaCatalog.materialCache = MediaCatalog.shared = null;
        MediaCatalog.shopConfig = null;
        // Each test starts as a user without a purchase. The premium test switches this to true
        // partway through.
        BillingHelper.recordPurchaseForTest(false);
        // Robolectric does not install content providers by itself. Registering Picasso's provider
        // under this authority lets Picasso set itself up before the shop loads images.
        Robolectric.setupContentProvider(PicassoProvider.class, "luxury.art.heart.camera.selfie.com.squareup.picasso");
    }

    @After
    public void stop() {
        ShopServer.stop();
    }

    /** The editor as the home screen opens it, after the launcher has measured the screen. */
    FrameEditorActivity openEditor(Intent extras) throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The photo is a blank 300x200 PNG, since these tests never look at its pixels.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The caller's extras go in first, then the photo path and a MAX_SIZE of 1500 are added.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameEditorActivity.class).putExtras(extras)
                .putExtra("selectedImagePath", photo.getAbsolutePath()).putExtra("MAX_SIZE", 1500);
        editor = Robolectric.buildActivity(FrameEditorActivity.class, intent).setup().get();
        DisplayUtil.setup(editor);
        return editor;
    }

    /**
     * Each round advances the main looper clock 20 ms and sleeps 10 ms, up to 500 rounds. This
     * lets both delayed main-thread work and background threads move on, and the test fails with
     * "timed out" if the condition is still false.
     */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    StickerShopFragment shop() {
        // Returns null when the container holds no shop fragment, which tests use to confirm the
        // shop closed.
        return (StickerShopFragment) editor.getSupportFragmentManager().findFragmentById(R.id.fml_main_sticker_shop_fragment);
    }

    RecyclerView list() {
        return shop().getView().findViewById(R.id.rcvShopMaterial);
    }

    String rowText(int position, int id) {
        return ((TextView) list().findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    StickerShopFragment openShop(Intent extras) throws Exception {
        openEditor(extras);
        // With the "shop" extra the editor opens the shop by itself, so the button is pressed only
        // without it.
        if (!extras.getBooleanExtra("shop", false)) {
            editor.findViewById(R.id.btnEditorShop).performClick();
        }
        waitUntil(() -> shop() != null && shop().getView() != null);
        return shop();
    }

    <T extends View> T find(int id) {
        return editor.findViewById(id);
    }

    void search(String text) throws InterruptedException {
        ((EditText) find(R.id.edt_sticker_shop_search)).setText(text);
        // Advancing 100 ms lets any delayed work queued by the text change run before the test
        // checks the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    PreviewFragment openPreview(int position) throws Exception {
        openShop(new Intent());
        // Waits for the full first page of 7 rows before tapping a row, so the holder at that
        // position exists.
        waitUntil(() -> list().getAdapter().getItemCount() == 7);
        list().findViewHolderForAdapterPosition(position).itemView.performClick();
        waitUntil(() -> DialogHelper.findPreviewFragment(editor) != null && DialogHelper.findPreviewFragment(editor).getView() != null);
        return DialogHelper.findPreviewFragment(editor);
    }

    TextView downloadText(PreviewFragment preview, int position) {
        // Preview pages are found by the tag "preview" plus their position, and each holds its own
        // download text.
        return preview.viewPager.findViewWithTag("preview" + position).findViewById(R.id.txt_preview_download);
    }

    @Test
    public void browseFiltersByTopicAndNameAndPagesToTheEnd() throws Exception {
        openShop(new Intent());
        // the first page of the catalogue and the house-ad row
        waitUntil(() -> list().getAdapter().getItemCount() == 7);
        assertEquals("neon", rowText(0, R.id.txtShopName));
        assertEquals(View.VISIBLE, find(R.id.buttonDownload).getVisibility());
        RecyclerView topics = find(R.id.rcvTopicMaterial);
        // Three topics are shown. Topic 1 narrows the list to 2 rows, and topic 0 brings all 7
        // back without any waiting.
        assertEquals(3, topics.getAdapter().getItemCount());
        topics.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals("vintage", rowText(1, R.id.txtShopName));
        topics.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(7, list().getAdapter().getItemCount());

        // "STA" finds "stars" regardless of case. "zz" matches nothing and shows the empty view,
        // and clearing the text restores 7 rows and hides it.
        search("STA");
        waitUntil(() -> list().getAdapter().getItemCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("stars", rowText(0, R.id.txtShopName));
        search("zz");
        waitUntil(() -> list().getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, find(R.id.viewNoneData).getVisibility());
        search("");
        waitUntil(() -> list().getAdapter().getItemCount() == 7);
        assertEquals(View.GONE, find(R.id.viewNoneData).getVisibility());

        // reaching the end shows the next page after a second, up to the last item
        NestedScrollViewClickFixed scroll = find(R.id.nestedScrollView);
        // Scrolls to the largest offset, content height minus viewport height, which triggers the
        // loading indicator. One second of looper time then adds the next page.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getMeasuredHeight());
        assertEquals(View.VISIBLE, find(R.id.progressLoading).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(11, list().getAdapter().getItemCount());
        assertEquals(View.GONE, find(R.id.progressLoading).getVisibility());
        // After paging, no more can load. The 11 rows are the 10 items, which is the cap
        // showItemsUpTo(99) also stops at, plus the extra row.
        assertFalse(shop().materialAdapter.canLoadMore());
        shop().materialAdapter.showItemsUpTo(99);
        assertEquals(10, shop().materialAdapter.getShownItemCount());
    }

    @Test
    public void offlineShowsNoConnectionAndAPresetCategoryLocksItsTopic() throws Exception {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network makes the shop treat the device as offline. The previous info is
        // kept to restore it for the second half of the test.
        shadowOf(network).setActiveNetworkInfo(null);
        openShop(new Intent());
        assertEquals(View.VISIBLE, find(R.id.viewNoConnected).getVisibility());
        assertEquals(View.INVISIBLE, find(R.id.buttonDownload).getVisibility());
        // Offline, the list gets no adapter at all, and the my-materials button is left invisible.
        assertNull(list().getAdapter());

        // the home camera path opens the editor with the sticker shop
        shadowOf(network).setActiveNetworkInfo(online);
        // With "shop" and typeItem "sticker" the shop opens on category "sticker". The sticker
        // topic at position 2 becomes unclickable and undimmed, while the other two are dimmed.
        openShop(new Intent().putExtra("shop", true).putExtra("typeItem", "sticker"));
        assertEquals("sticker", shop().category);
        assertEquals(View.GONE, find(R.id.viewNoConnected).getVisibility());
        assertEquals(View.INVISIBLE, find(R.id.buttonDownload).getVisibility());
        RecyclerView topics = find(R.id.rcvTopicMaterial);
        shadowOf(Looper.getMainLooper()).idle();
        MaterialTopicAdapter.TopicHolder sticker = (MaterialTopicAdapter.TopicHolder) topics.findViewHolderForAdapterPosition(2);
        assertFalse(sticker.itemView.isClickable());
        assertEquals(View.GONE, sticker.dimView.getVisibility());
        for (int i = 0; i < 2; i++) {
            assertEquals(View.VISIBLE, ((MaterialTopicAdapter.TopicHolder) topics.findViewHolderForAdapterPosition(i)).dimView.getVisibility());
        }

        // the frame tool's shop button: the frame topic
        editor.onBackPressed();
        find(R.id.btnEditorFrame).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((FrameOverlayFragment) editor.tool).shopButton.performClick();
        waitUntil(() -> shop() != null && shop().getView() != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("frame", shop().category);
        assertFalse(((RecyclerView) find(R.id.rcvTopicMaterial)).findViewHolderForAdapterPosition(1).itemView.isClickable());
        // Waits for rows to arrive, then checks that some part of the list is actually visible on
        // screen.
        waitUntil(() -> list().getAdapter() != null && list().getAdapter().getItemCount() > 0);
        // the rows show below the dimmed topics
        assertTrue(list().getGlobalVisibleRect(new Rect()));
    }

    @Test
    public void theHouseAdShowsThePromoAppAndOpensItsStorePage() throws Exception {
        openShop(new Intent());
        // Waits until row 6 carries the promo headline. The loading indicator has ended and no
        // AdSticker entered the items, so the ad request added no row.
        waitUntil(() -> "Collage Studio".equals(rowText(6, R.id.ad_headline)));
        // the native ad was asked for (the stand-in has none): no ad row, the loading ends
        assertEquals(View.GONE, find(R.id.progressLoading).getVisibility());
        for (StickerItem item : shop().materialAdapter.items) {
            assertFalse(item instanceof AdSticker);
        }
        // The call-to-action button starts an activity whose data is the store details address of
        // the promo's package.
        list().findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.ad_call_to_action).performClick();
        Intent store = shadowOf(editor).getNextStartedActivity();
        assertEquals("market://details?id=com.sample.collagestudio", store.getDataString());
    }

    @Test
    public void theHouseAdShowsAPromoWithOnlyAUrlFirstOfTwo() throws Exception {
        openShop(new Intent());
        // dataDir is swapped for the temp folder and restored in the finally block, so later tests
        // see the normal promo data even if this one fails.
        File data = ShopServer.dataDir;
        try {
            ShopServer.dataDir = folder.getRoot();
            // the server leaves the empty package name out
            Files.writeString(new File(folder.newFolder("promo", "a.link"), "info.properties").toPath(), "name=Link\npackageName=\n");
            Files.writeString(new File(folder.newFolder("promo", "org.other.app"), "info.properties").toPath(), "name=Other app\n");
            openShop(new Intent());
            waitUntil(() -> "Link".equals(rowText(6, R.id.ad_headline)));
        } finally {
            ShopServer.dataDir = data;
        }
    }

    @Test
    public void previewOpensAtTheItemAndItsArrowsStopAtTheEnds() throws Exception {
        // The preview opens at item 1. Left steps to 0 and hides the left arrow, and another left
        // stays at 0. From 8, right reaches 9, hides the right arrow and shows the left one, and a
        // further right stays at 9.
        PreviewFragment preview = openPreview(1);
        View left = preview.getView().findViewById(R.id.imv_preview_arrow_left);
        View right = preview.getView().findViewById(R.id.imv_preview_arrow_right);
        assertEquals(1, preview.viewPager.getCurrentItem());
        left.performClick();
        assertEquals(0, preview.viewPager.getCurrentItem());
        assertEquals(View.INVISIBLE, left.getVisibility());
        left.performClick();
        assertEquals(0, preview.viewPager.getCurrentItem());
        preview.viewPager.setCurrentItem(8);
        right.performClick();
        assertEquals(9, preview.viewPager.getCurrentItem());
        assertEquals(View.INVISIBLE, right.getVisibility());
        assertEquals(View.VISIBLE, left.getVisibility());
        right.performClick();
        assertEquals(9, preview.viewPager.getCurrentItem());
    }

    @Test
    public void aFreeItemDownloadsAfterMoreThanThreeFailedAds() throws Exception {
        PreviewFragment preview = openPreview(2);
        TextView download = downloadText(preview, 2);
        // A sticker pack unpacks under files/s/ followed by its name.
        File pack = new File(editor.getFilesDir(), "s/bubbles");
        // Each of four taps shows the waiting text. Two seconds later it reverts to the
        // watch-video text and nothing is downloaded. The fifth tap downloads the pack.
        for (int i = 0; i < 4; i++) {
            download.performClick();
            assertEquals("PLEASE WAIT FOR LOADING ADS", download.getText().toString());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            assertEquals(editor.getString(R.string.download_watch_video), download.getText().toString());
            assertFalse(pack.exists());
        }
        download.performClick();
        waitUntil(() -> "USE".equals(download.getText().toString()));
        // The pack folder is complete with two files, and the cached catalogue entry for item 2
        // now has status 2.
        assertTrue(BitmapRecycler.isComplete(pack));
        assertEquals(2, pack.list().length);
        assertEquals(2, MediaCatalog.materialCache.getItems().get(2).getStatus());
        // back closes the preview, its row says USE; back closes the shop; the sticker panel has the pack
        editor.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("USE", rowText(2, R.id.txtShopStatus));
        editor.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shop());
        find(R.id.btnEditorSticker).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((StickerFragment) editor.tool).pagerAdapter.findPosition("bubbles") >= 0);
    }

    @Test
    public void aDownloadedMaterialTappedInTheShopOpensInItsTool() throws Exception {
        openEditor(new Intent());
        List<String> answers = new ArrayList<>();
        String packs = ShopServer.baseUrl + "shop/packs/";
        // Both downloads are started directly, each with its own material type, and the test waits
        // for both callbacks.
        new Downloader(editor).download(editor, packs + "sticker/stars.zip", "stars", "stars", "stars", callback(answers), "sticker");
        new Downloader(editor).download(editor, packs + "frame/vintage.zip", "vintage", "vintage", "vintage", callback(answers), "frame");
        waitUntil(() -> answers.size() == 2);
        find(R.id.btnEditorFrame).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the two downloads, the frame tool lists the downloaded "vintage" after the
        // built-in groups.
        assertEquals(Arrays.asList("bright", "classic", "vintage"), ((FrameOverlayFragment) editor.tool).frameNames);
        openShop(new Intent());
        waitUntil(() -> list().getAdapter().getItemCount() == 7);
        assertEquals("USE", rowText(1, R.id.txtShopStatus));
        // Tapping a downloaded frame row closes the shop without a preview. The frame tool then
        // shows vintage's two frames, read from files/f/vintage.
        list().findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shop());
        assertNull(DialogHelper.findPreviewFragment(editor));
        List<StickerItem> frames = ((FrameOverlayFragment) editor.tool).currentItems;
        assertEquals(2, frames.size());
        assertEquals(new File(editor.getFilesDir(), "f/vintage"), new File(frames.get(0).getPath()).getParentFile());

        // the sticker pack, from the last page of the list
        openShop(new Intent());
        // The sticker row opens the sticker tool with its pager on the "stars" page and closes the
        // shop.
        search("stars");
        waitUntil(() -> list().getAdapter().getItemCount() == 1);
        list().findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StickerFragment stickers = (StickerFragment) editor.tool;
        assertEquals(stickers.pagerAdapter.findPosition("stars"), stickers.pager.getCurrentItem());
        assertNull(shop());
    }

    @Test
    public void aPremiumItemDownloadsOnlyForPremiumUsers() throws Exception {
        PreviewFragment preview = openPreview(3);
        // The premium badge is shown. Without a purchase, download opens the premium dialog, and
        // back closes only that dialog, leaving the preview open with nothing downloaded.
        assertEquals(View.VISIBLE, preview.viewPager.findViewWithTag("preview3").findViewById(R.id.btnPreviewPremium).getVisibility());
        TextView download = downloadText(preview, 3);
        download.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(editor.getSupportFragmentManager().findFragmentById(R.id.fml_preview_buy_premium_dialog));
        editor.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(DialogHelper.findPremiumDialog(editor));
        assertSame(preview, DialogHelper.findPreviewFragment(editor));
        assertFalse(new File(editor.getFilesDir(), "s/crowns").exists());

        // Once a purchase is recorded, the same button downloads directly and shows no dialog.
        BillingHelper.recordPurchaseForTest(true);
        download.performClick();
        waitUntil(() -> "USE".equals(download.getText().toString()));
        assertNull(DialogHelper.findPremiumDialog(editor));
        assertTrue(BitmapRecycler.isComplete(new File(editor.getFilesDir(), "s/crowns")));
    }

    @Test
    public void myMaterialsListsTheDownloadedOnesAndCloses() throws Exception {
        openShop(new Intent());
        // Marking item 4 with status 2 makes it count as downloaded. My materials then lists
        // exactly that one item, and closing the list leaves the shop open.
        MediaCatalog.materialCache.getItems().get(4).setStatus(2);
        find(R.id.buttonDownload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MyMaterialFragment mine = DialogHelper.findMyMaterialFragment(editor);
        ListView names = mine.getView().findViewById(R.id.lvMyMaterial);
        assertEquals(1, names.getAdapter().getCount());
        assertEquals("drops", names.getAdapter().getItem(0));
        mine.getView().findViewById(R.id.btnMyMaterialClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(DialogHelper.findMyMaterialFragment(editor));
        assertNotNull(shop());
    }

    @Test
    public void packsUnpackWhereTheEditorListsReadThem() throws Exception {
        openEditor(new Intent());
        List<String> answers = new ArrayList<>();
        String packs = ShopServer.baseUrl + "shop/packs/";
        Downloader downloader = new Downloader(editor);
        // One Downloader runs three downloads, and "none.zip" produces the single failure.
        downloader.download(editor, packs + "frame/neon.zip", "neon", "neon", "neon", callback(answers), "frame");
        downloader.download(editor, packs + "sticker/stars.zip", "stars", "stars", "stars", callback(answers), "sticker");
        downloader.download(editor, packs + "sticker/none.zip", "none", "none", "none", callback(answers), "sticker");
        waitUntil(() -> answers.size() == 3);
        assertTrue(answers.contains("failure"));
        File frames = new File(editor.getFilesDir(), "f");
        // Frame packs unpack into files/f with a folder of PNGs and a .dat image beside it that
        // decodes 240 px wide. isDownloaded then reports the pack.
        assertArrayEquals(new String[] {"neon1.png", "neon2.png"}, sorted(new File(frames, "neon").list()));
        assertEquals(240, BitmapFactory.decodeFile(new File(frames, "neon.dat").getPath()).getWidth());
        assertTrue(Downloader.isDownloaded(editor, "neon", "frame"));
        File stickers = new File(editor.getFilesDir(), "s");
        assertTrue(BitmapRecycler.isComplete(new File(stickers, "stars")));
        // A failed sticker download leaves neither a pack folder nor a .part file behind.
        assertFalse(new File(stickers, "none").exists());
        assertFalse(new File(stickers, "none.part").exists());
    }

    /**
     * Sorts in place and returns the same array, since File.list gives no fixed order.
     */
    static String[] sorted(String[] names) {
        Arrays.sort(names);
        return names;
    }

    /**
     * Appends "success" or "failure" once per download so tests can wait on the count and check
     * which outcomes arrived. onStart records nothing.
     */
    static Downloader.DownloadCallback callback(List<String> answers) {
        return new Downloader.DownloadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(List<String> files) {
                answers.add("success");
            }

            @Override
            public void onFailure() {
                answers.add("failure");
            }
        };
    }
}
