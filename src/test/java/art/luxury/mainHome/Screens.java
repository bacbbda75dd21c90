package art.luxury.mainHome;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import luxury.art.heart.camera.selfie.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import shopserver.ShopServer;

/** Starts the app's screens as a user would, and waits for their background work. */
final class Screens {

    /** The launcher activity named in the manifest, started with the launcher's intent. */
    static StartHomeActivity launchHome() throws ClassNotFoundException {
        // Resolves the launcher activity from the manifest, so the test opens whichever screen a
        // device would. The cast below throws ClassCastException if that screen is not a
        // StartHomeActivity.
        Context context = RuntimeEnvironment.getApplication();
        // A device creates the manifest's providers as the app starts; Robolectric only on first use.
        Robolectric.setupContentProvider(PicassoProvider.class, context.getPackageName() + ".com.squareup.picasso");
        // Each test has a new data folder (a device's stays put): FileProvider's cached roots must go.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // Gives null if the manifest names no launcher activity for this package, and the next
        // line then throws.
        ResolveInfo info = context.getPackageManager().resolveActivity(main, 0);
        main.setClassName(context, info.activityInfo.name);
        // setup() takes the activity through create, start, resume and visible, as a tap on the
        // launcher icon would.
        return (StartHomeActivity) Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), main).setup().get();
    }

    /** The shop-server stand-in (stubs/shopserver) on the port of the app's shop base URL. */
    static void startShop() throws IOException {
        // Uri.getPort() is -1 when shop_base_url names no port. The server then cannot bind, so
        // the URL must carry one.
        ShopServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.shop_base_url)).getPort());
    }

    /** Runs the main looper, with the clock moving on in real time, until the condition holds. */
    static boolean runUntil(BooleanSupplier condition, int millis) throws InterruptedException {
        // Works in 20 ms steps, rounding down: 10000 ms gives 500 steps. Below 20 ms there are no
        // steps, and it returns false without checking.
        for (int i = 0; i < millis / 20; i++) {
            // The condition is checked only after a step, so a condition that already holds still
            // costs one 20 ms step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            // A real pause that lets threads off the looper, such as network or decoding, make
            // progress between steps.
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * Fails the test if the condition does not hold within about 10 s.
     */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        if (!runUntil(condition, 10000)) {
            fail("timed out");
        }
    }

    /** A JPEG photo of the given size (what a camera or the device's pictures folder holds). */
    static File writePhoto(File file, int width, int height) throws IOException {
        // getParentFile() is null for a bare file name, so the file needs a folder in its path.
        file.getParentFile().mkdirs();
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 120, 40));
        try (OutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * getNextStartedActivity() takes the intent off the shadow's queue, so each call waits for the
     * next started screen. The array carries the result out of the lambda.
     */
    static Intent waitForStarted(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }
}
