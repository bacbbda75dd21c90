/*
 * Runs the home screen's jobs end to end, as a user would: launch, camera capture into the frame
 * editor, picking photos for cut and slim body, the album and collage galleries, the more-apps
 * dialog, double-back exit and the ad slots. Each test launches StartHomeActivity through Screens.
 * It plays the other apps' part by writing captured photos and feeding results back through the
 * shadow activity. It then reads the started intents and builds the opened screens to check what
 * they show. The photos are small 40×30 files, some marked with an EXIF 90° turn, so width, height
 * and centre colour reveal whether a screen turned them.
 */
package art.luxury.mainHome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.helper.DialogHelper;
import app.helper.PremiumChecker;

import art.luxury.activity.CutActivity;
import art.luxury.activity.FrameEditorActivity;
import art.luxury.activity.GalleryActivity;
import art.luxury.activity.SlimBodyActivity;

import common.lib.remote.RemoteData;

import java.io.File;
import java.io.OutputStream;
import java.time.Duration;

import kit.shared.core.modules.ads.AdKeys;
import kit.shared.core.modules.ads.AdsController;

import luxury.art.heart.camera.selfie.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** The home screen's jobs, run as a user would from the launcher. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {
    /**
     * Expected home title text, including its leading space.
     */
    static final String OWN_TITLE = " Heart Camera Selfie";

    /**
     * The Robolectric application, used for permissions, the network service and FileProvider
     * URIs.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Writes a 40×30 photo named beach.jpg into the public Pictures folder, where the album and
     * collage grids find it. Each call overwrites the same file.
     */
    File picturesPhoto() throws Exception {
        return Screens.writePhoto(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "beach.jpg"), 40, 30);
    }

    /**
     * Sets only the EXIF orientation tag to a 90° turn, leaves the pixels as written, and returns
     * the same file.
     */
    static File turned(File photo) throws Exception {
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        return photo;
    }

    /**
     * Grants read and write storage, so the flows that need them run without stopping for a
     * request.
     */
    void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopShop() {
        ShopServer.stop();
    }

    @Test
    public void startsTheAppAndShowsTheHomeScreen() throws Exception {
        StartHomeActivity home = Screens.launchHome();

        // Startup wiring is checked before the screen: ad and remote config values, the app name
        // and the interstitial setting, then the visible title, feature label and both ad slots.
        assertEquals("DW4GhFBMcmo5AGvwxT31iUitiG3WhNkd9GxUu20vs7AUxfxcupyhjL0BhIAmF1Fm", AdKeys.bannerKey);
        assertEquals("https://config.example/ads/", RemoteData.baseUrl);
        assertEquals("Photo Editor", PremiumChecker.appName);
        assertTrue(AdsController.getInstance(app).config.interstitialEnabled);
        assertEquals(OWN_TITLE, ((TextView) home.findViewById(R.id.title)).getText().toString());
        assertEquals("Collage", ((TextView) home.findViewById(R.id.txtHome1Feature)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.containerAds).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.containerMyAdsApp).getVisibility());
    }

    @Test
    public void takesAPhotoAndOpensItInTheFrameEditor() throws Exception {
        StartHomeActivity home = Screens.launchHome();
        home.findViewById(R.id.btnEdit).performClick();
        // btnEdit launches the camera for a result with code 101.
        ShadowActivity.IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(101, camera.requestCode);
        // the camera app's part: it writes the photo to the output it was given and returns
        try (OutputStream out = home.getContentResolver().openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(java.nio.file.Files.readAllBytes(picturesPhoto().toPath()));
        }
        // The result carries no data intent, so the home screen must read the photo from the
        // output URI it passed in.
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Intent editor = Screens.waitForStarted(home);
        assertEquals(FrameEditorActivity.class.getName(), editor.getComponent().getClassName());
        // The default of false makes this fail if the shop extra is missing, not only if it is
        // false.
        assertTrue(editor.getBooleanExtra("shop", false));
        // The editor's file has the same byte length as the captured photo.
        assertEquals(picturesPhoto().length(), new File(editor.getStringExtra("selectedImagePath")).length());
        Bitmap edited = Robolectric.buildActivity(FrameEditorActivity.class, editor).setup().get().getPhoto();
        // With no EXIF turn, the editor keeps the 40-pixel width.
        assertEquals(40, edited.getWidth());

        // a portrait shot after that unturned one: the editor gets the shot's own turn
        home.findViewById(R.id.btnEdit).performClick();
        camera = shadowOf(home).getNextStartedActivityForResult();
        try (OutputStream out = home.getContentResolver().openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(java.nio.file.Files.readAllBytes(turned(picturesPhoto()).toPath()));
        }
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
        editor = Screens.waitForStarted(home);
        // The turned shot passes ROTATE_90 on, and the editor shows it 30 wide, turned upright,
        // even right after an unturned shot.
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, editor.getIntExtra("orientationImage", 0));
        assertEquals(30, Robolectric.buildActivity(FrameEditorActivity.class, editor).setup().get().getPhoto().getWidth());

        // With storage granted, btnCamera skips the permission request and launches with code 509.
        // Its result opens the editor at once, with no wait.
        grantStorage();
        home.findViewById(R.id.btnCamera).performClick();
        camera = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(509, camera.requestCode);
        shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
        editor = shadowOf(home).getNextStartedActivity();
        // The path is the fixed tmppic141218.jpg under filesDir. Using true as the default means a
        // missing shop extra would fail the check.
        assertEquals(new File(home.getFilesDir(), "tmppic141218.jpg").getPath(), editor.getStringExtra("selectedImagePath"));
        assertFalse(editor.getBooleanExtra("shop", true));
    }

    @Test
    public void cutAndSlimBodyOpenAPickedPhoto() throws Exception {
        grantStorage();
        StartHomeActivity home = Screens.launchHome();
        File photo = turned(Screens.writePhoto(new File(home.getFilesDir(), "beach.jpg"), 40, 30));
        // The photo is shared through the app's FileProvider, as a picker would return it. Its
        // colour is read at the centre of the unturned 40×30 pixels.
        Uri picked = FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", photo);
        int colour = BitmapFactory.decodeFile(photo.getPath()).getPixel(20, 15);
        // Buttons and the screens they lead to go in pairs. Their request codes follow as 103 for
        // cut and 104 for slim body.
        int[] buttons = {R.id.btnHome1Cut, R.id.btnHome1SlimBody};
        Class<?>[] screens = {CutActivity.class, SlimBodyActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
            shadowOf(home).clearNextStartedActivities(); // the picker, so only the screen it opens is left to wait for
            assertEquals(103 + i, picker.requestCode);
            // The started intent is a wrapper, with the GET_CONTENT request inside EXTRA_INTENT.
            assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
            shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
            Intent opened = Screens.waitForStarted(home);
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            // The EXIF turn is read from the picked file and passed on to the screen.
            assertEquals(ExifInterface.ORIENTATION_ROTATE_90, opened.getIntExtra("orientationImage", 0));
            Bitmap shown;
            if (i == 0) {
                // Cut is told where it was opened from with the value -3.
                assertEquals(-3, opened.getIntExtra("from", 0));
                shown = Robolectric.buildActivity(CutActivity.class, opened).setup().get().srcBitmap;
            } else {
                SlimBodyActivity slim = Robolectric.buildActivity(SlimBodyActivity.class, opened).setup().get();
                shown = ((BitmapDrawable) ((ImageView) slim.findViewById(R.id.imvSlimBody)).getDrawable()).getBitmap();
            }
            assertEquals(shown.getWidth() * 4 / 3.0, shown.getHeight(), 1); // upright: 30×40 in shape
            // A 90° turn keeps the centre at the centre: source point (20, 15) lands at (15, 20)
            // in a 30×40 result, so the colours must match.
            assertEquals(colour, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        }
    }

    @Test
    public void albumListsThePicturesAndOpensOneInTheEditor() throws Exception {
        File photo = picturesPhoto();
        StartHomeActivity home = Screens.launchHome();
        home.findViewById(R.id.ll_home1_album).performClick();
        Intent albumIntent = shadowOf(home).getNextStartedActivity();
        // The album is opened with a plain start. The activity is built from that intent, and the
        // main looper is idled so the grid fills.
        GalleryActivity album = Robolectric.buildActivity(GalleryActivity.class, albumIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView grid = album.findViewById(R.id.rcv_data);
        // The grid holds one item, the single photo in Pictures, and its thumbnail keeps the full
        // width of 40.
        assertEquals(1, grid.getChildCount());
        ImageView thumb = grid.getChildAt(0).findViewById(R.id.imvAsset);
        assertEquals(40, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
        // Clicking the item opens the editor on the photo's own path in Pictures.
        grid.getChildAt(0).performClick();
        Intent editor = shadowOf(album).getNextStartedActivity();
        assertEquals(FrameEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(photo.getPath(), editor.getStringExtra("selectedImagePath"));
    }

    @Test
    public void collagePanelListsThePicturesOpensOneAndCloses() throws Exception {
        File photo = picturesPhoto();
        grantStorage();
        StartHomeActivity home = Screens.launchHome();
        // The collage feature opens its gallery inside the home screen's own fragment container. A
        // second of idling lets it load.
        home.findViewById(R.id.rltHome1Feature).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        RecyclerView grid = home.findViewById(R.id.fml_main_gallery_fragment_container).findViewById(R.id.rcv_data);
        assertEquals(1, grid.getChildCount());
        grid.getChildAt(0).performClick();
        assertEquals(photo.getPath(), shadowOf(home).getNextStartedActivity().getStringExtra("selectedImagePath"));

        // Back here only closes the panel: no editor fragment remains, no exit toast appears and
        // the activity stays open.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(DialogHelper.findEditorFragment(home));
        assertNull(ShadowToast.getLatestToast());
        assertFalse(home.isFinishing());
    }

    @Test
    public void moreAppsAsksThenOpensTheStoreOrTheWeb() throws Exception {
        StartHomeActivity home = Screens.launchHome();
        // More apps asks in a dialog first. Confirming opens a market search URI.
        home.findViewById(R.id.btnHome1MoreApps).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("market://search?q=pub:Sample+Studio"), shadowOf(home).getNextStartedActivity().getData());

        // no store app: the web page opens in a browser
        Uri web = Uri.parse("http://play.google.com/store/search?q=pub:Sample+Studio");
        // With activity checking on, only the web URI resolves, so the market intent cannot start
        // and the web page opens instead.
        shadowOf(app).checkActivities(true);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), new ResolveInfo());
        home.findViewById(R.id.btnHome1MoreApps).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(web, shadowOf(home).getNextStartedActivity().getData());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        StartHomeActivity home = Screens.launchHome();
        // The first back only shows the toast. After 2.1 seconds the next back counts as a first
        // press again, and only a second press within the window finishes the activity.
        home.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void adSlotsShowTheServerPromoOrTheNoNetworkImage() throws Exception {
        Screens.startShop();
        StartHomeActivity home = Screens.launchHome();
        View adMobSlot = home.findViewById(R.id.containerAds);
        // With the shop running and the network up, the first slot shows the server's promo
        // headline and install label. The icon arrives later, so it is waited for.
        Screens.waitUntil(() -> adMobSlot.findViewById(R.id.fmlNativeAds).getVisibility() == View.VISIBLE);
        assertEquals("Collage Studio", ((TextView) adMobSlot.findViewById(R.id.ad_headline)).getText().toString());
        assertEquals("INSTALL", ((TextView) adMobSlot.findViewById(R.id.ad_call_to_action)).getText().toString());
        Screens.waitUntil(() -> ((ImageView) adMobSlot.findViewById(R.id.ad_app_icon)).getDrawable() != null);
        // Tapping the promo opens its store details URI, and the no-network image stays hidden.
        adMobSlot.findViewById(R.id.onClickItem).performClick();
        assertEquals(Uri.parse("market://details?id=com.sample.collagestudio"), shadowOf(home).getNextStartedActivity().getData());
        assertEquals(View.GONE, home.findViewById(R.id.imv_home1_no_network).getVisibility());

        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a freshly launched home shows the no-network image and hides
        // both slots.
        shadowOf(network).setActiveNetworkInfo(null);
        home = Screens.launchHome();
        assertEquals(View.VISIBLE, home.findViewById(R.id.imv_home1_no_network).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.containerAds).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.containerMyAdsApp).getVisibility());
    }

    @Test
    public void slimBodyShowsThePhotoTurnedUpright() throws Exception {
        File photo = picturesPhoto();
        StartHomeActivity home = Screens.launchHome();
        // openSlimBody is called directly with ROTATE_90 on a file this test did not turn, so the
        // 30×40 shape comes from the orientation argument.
        home.delegate.openSlimBody(home, photo.getPath(), ExifInterface.ORIENTATION_ROTATE_90);
        SlimBodyActivity slim = Robolectric.buildActivity(SlimBodyActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) slim.findViewById(R.id.imvSlimBody)).getDrawable()).getBitmap();
        assertEquals(30, shown.getWidth());
        assertEquals(40, shown.getHeight());
    }
}
