/*
 * Checks the rules behind StartHomeActivity's jobs: the camera button's permission gate, the
 * routing of activity results by request code, which promo the server-ads slot picks, and the
 * title fade on scroll. Screens launches the home screen and the local ShopServer. The promo tests
 * point the server's data folder at a temporary folder and restore it afterwards, and stopShop
 * shuts the server down after each test. Permission answers go through answer, and camera launches
 * are drained and summed by cameraStarts.
 */
package art.luxury.mainHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import art.luxury.activity.CutActivity;
import art.luxury.activity.FrameEditorActivity;
import art.luxury.activity.SlimBodyActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import luxury.art.heart.camera.selfie.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import shopserver.ShopServer;

/** The rules the home screen's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeRulesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs after each test, whether or not that test started the shop.
     */
    @After
    public void stopShop() {
        ShopServer.stop();
    }

    @Test
    public void cameraWaitsForThePermissionAndRunsOnlyWhenGranted() throws Exception {
        StartHomeActivity home = Screens.launchHome();
        ShadowActivity shadow = shadowOf(home);
        // The first round denies one of the two permissions. The second returns empty results, as
        // an interrupted request does. Neither may start the camera.
        int[][] refusals = {{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}, {}};
        for (int[] refusal : refusals) {
            home.findViewById(R.id.btnCamera).performClick();
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            // Every camera click asks for permission with code 12.
            assertEquals(12, request.requestCode);
            answer(home, request, refusal);
            assertEquals(0, cameraStarts(shadow));
        }
        // a refused request is dropped: a later grant finds nothing queued
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        answer(home, shadow.getLastRequestedPermission(), granted);
        assertEquals(0, cameraStarts(shadow));

        // A fresh click followed by a full grant starts the camera once. The total of 509 is that
        // one start's request code.
        home.findViewById(R.id.btnCamera).performClick();
        answer(home, shadow.getLastRequestedPermission(), granted);
        assertEquals(509, cameraStarts(shadow));
    }

    /** The system's answer to the activity's permission request. */
    static void answer(Activity activity, ShadowActivity.PermissionsRequest request, int[] results) {
        // The permission names echo what the activity asked for. The results array may be shorter,
        // as in the empty round above.
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // Calls Activity's own dispatch method by reflection, so the answer reaches
        // onRequestPermissionsResult along the framework's path rather than through a direct call.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, data));
    }

    /** The request codes of the camera starts since the last call added up (0: none). */
    static int cameraStarts(ShadowActivity shadow) {
        int codes = 0;
        // Drains the shadow's queue of for-result starts, so each call only sees starts made since
        // the previous call. Starts for other actions are skipped.
        for (ShadowActivity.IntentForResult started; (started = shadow.getNextStartedActivityForResult()) != null; ) {
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(started.intent.getAction())) {
                // Summing the codes also tells a count apart: one start with 509 gives 509, two
                // would give 1018.
                codes += started.requestCode;
            }
        }
        return codes;
    }

    @Test
    public void resultsGoWhereTheirRequestCodeSays() throws Exception {
        StartHomeActivity home = Screens.launchHome();
        // The file the camera result codes read is written by hand under filesDir, with the name
        // those results lead to.
        File cameraFile = Screens.writePhoto(new File(home.getFilesDir(), "tmppic141218.jpg"), 40, 30);
        ShadowActivity shadow = shadowOf(home);

        // A cancelled 509 starts nothing. A 105 with no data only fills mediaPicker.imagePath, and
        // the wait ensures that work has finished before checking that nothing started.
        home.onActivityResult(509, Activity.RESULT_CANCELED, null);
        home.onActivityResult(105, Activity.RESULT_OK, null);
        Screens.waitUntil(() -> home.mediaPicker.imagePath != null);
        assertNull(shadow.getNextStartedActivity());

        // A 510 opens CutActivity on the camera file's own path.
        home.onActivityResult(510, Activity.RESULT_OK, null);
        Intent cut = shadow.getNextStartedActivity();
        assertEquals(CutActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals(cameraFile.getPath(), cut.getStringExtra("path"));

        File picked = Screens.writePhoto(folder.newFile("picked.jpg"), 20, 10);
        // A 104 with a picked file opens SlimBodyActivity. Only the length is compared, because
        // the path it passes need not be the picked one.
        home.onActivityResult(104, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent slim = Screens.waitForStarted(home);
        assertEquals(SlimBodyActivity.class.getName(), slim.getComponent().getClassName());
        assertEquals(picked.length(), new File(slim.getStringExtra("path")).length());

        // A 101 with no data opens the editor on a file the same size as the camera file.
        home.onActivityResult(101, Activity.RESULT_OK, null);
        Intent editor = Screens.waitForStarted(home);
        assertEquals(FrameEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(cameraFile.length(), new File(editor.getStringExtra("selectedImagePath")).length());
    }

    @Test
    public void promoSlotSkipsThisAppAndShowsOnlyOneOrTwoPacks() throws Exception {
        Screens.startShop();
        File data = ShopServer.dataDir;
        try {
            // Points the server's promo data at the temporary folder. The finally puts the old
            // folder back, so later tests see their usual data.
            ShopServer.dataDir = folder.getRoot();
            promo("luxury.art.heart.camera.selfie", "Own app");
            promo("org.other.app", "Other app");
            // With this app's own package and one other listed, the other is shown. Adding a third
            // package keeps the slot hidden.
            assertEquals("Other app", shownPromo());

            promo("zz.third.app", "Third app");
            assertNull(shownPromo());
        } finally {
            ShopServer.dataDir = data;
        }
    }

    @Test
    public void aPromoWithOnlyAUrlFirstOfTwoIsShown() throws Exception {
        Screens.startShop();
        File data = ShopServer.dataDir;
        try {
            ShopServer.dataDir = folder.getRoot();
            // the server leaves the empty package name out
            promo("a.link", "Link\npackageName=\nurl=https://example.com/app");
            promo("org.other.app", "Other app");
            // Listed next to a normal package entry, the URL-only entry is the one shown.
            assertEquals("Link", shownPromo());
        } finally {
            ShopServer.dataDir = data;
        }
    }

    /**
     * Writes promo/<package>/info.properties with a name line. A name containing newlines adds
     * further properties, as the URL-only test does.
     */
    void promo(String packageName, String name) throws Exception {
        File info = new File(folder.newFolder("promo", packageName), "info.properties");
        Files.writeString(info.toPath(), "name=" + name + "\n");
    }

    /** The promo the server-ads slot shows, or null when it stays hidden. */
    String shownPromo() throws Exception {
        // Launches a fresh home screen on each call and waits up to 2000 for the slot's ad frame
        // to show. If the wait gives up, the slot counts as hidden.
        StartHomeActivity home = Screens.launchHome();
        View slot = home.findViewById(R.id.containerMyAdsApp);
        boolean shown = Screens.runUntil(() -> slot.findViewById(R.id.fmlNativeAds).getVisibility() == View.VISIBLE, 2000);
        return shown ? ((TextView) slot.findViewById(R.id.ad_headline)).getText().toString() : null;
    }

    @Test
    public void titleFadesAsThePageScrolls() throws Exception {
        Screens.startShop();
        StartHomeActivity home = Screens.launchHome();
        // Both promo slots are waited for first, so the scroll checks run with that content in
        // place.
        for (int slot : new int[]{R.id.containerAds, R.id.containerMyAdsApp}) {
            View promo = home.findViewById(slot).findViewById(R.id.fmlNativeAds);
            Screens.waitUntil(() -> promo.getVisibility() == View.VISIBLE);
        }
        ScrollView scroll = home.findViewById(R.id.llScroll);
        View title = home.findViewById(R.id.title);
        // Offsets and expected alphas go in pairs: 64 gives 127/255, 200 fades the title fully to
        // 0, and back at 0 it is opaque again.
        int[] scrolls = {64, 200, 0};
        float[] alphas = {127 / 255f, 0f, 1f};
        for (int i = 0; i < scrolls.length; i++) {
            scroll.scrollTo(0, scrolls[i]);
            // what the next frame's draw does on a device (Robolectric draws no frames)
            ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
            // Lets any work posted by the scroll listener run before the alpha is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The scroll must really land at the offset, or the alpha check would test a different
            // position.
            assertEquals(scrolls[i], scroll.getScrollY());
            assertEquals(alphas[i], title.getAlpha(), 0.001f);
        }
    }
}
