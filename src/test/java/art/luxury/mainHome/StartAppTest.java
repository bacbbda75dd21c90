package art.luxury.mainHome;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import luxury.art.heart.camera.selfie.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import shopserver.ShopServer;

/**
 * The README start command: starts the app as a user would (the launcher activity of the
 * manifest, with the shop-server stand-in up), saves the screen to target/screens/home.png and
 * prints the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
public class StartAppTest {

    @After
    public void stopShop() {
        ShopServer.stop();
    }

    @Test
    public void showsTheHomeScreen() throws Exception {
        // Started first so the server is already listening when the launched activity begins its
        // work.
        Screens.startShop();
        StartHomeActivity home = Screens.launchHome();
        ImageView cover = home.findViewById(R.id.containerMyAdsApp).findViewById(R.id.imvCover);
        // Polls every 20 ms for up to 10 s, and fails with "timed out" if the cover never gets a
        // drawable.
        Screens.waitUntil(() -> cover.getDrawable() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the images' fade-in

        View screen = home.getWindow().getDecorView();
        // The bitmap takes the laid-out decor view's size, so the whole window is drawn into it.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screens/home.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        List<String> texts = new ArrayList<>();
        collectTexts(screen, texts);
        System.out.println("Home screen (" + png + "):");
        texts.forEach(text -> System.out.println("  " + text));
        // contains compares whole strings, so the leading space must match the TextView's text
        // exactly.
        assertTrue(texts.contains(" Heart Camera Selfie"));
        assertTrue(texts.contains("Collage Studio"));
    }

    static void collectTexts(View view, List<String> texts) {
        // An invisible or gone view ends the walk for its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped; buttons and other TextView subclasses are listed too, in
        // depth-first order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
