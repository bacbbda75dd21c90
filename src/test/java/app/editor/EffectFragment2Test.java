/*
 * Drives the editor's effect panel under Robolectric with native graphics on a 200 x 100 photo of
 * one colour, reading the shown image at a single pixel to check filters, multiply-blended
 * textures and screen-blended lights at their slider opacities, reset, the premium limit and a
 * filter picked while another render is busy. Clicks and slider drags start a background render
 * held in filterTask; finishTask waits for it and idle runs main-looper work, so checks come only
 * after both. Purchase state and the free limit are static, which is why unpaid restores them
 * after each test.
 */
package app.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.data.EffectData;
import app.helper.DialogHelper;
import art.luxury.activity.FrameEditorActivity;
import common.lib.billing.BillingHelper;
import lib.editor.task.BackgroundTask;
import lib.filter.FilterCatalog;
import luxury.art.heart.camera.selfie.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectFragment2Test {
    /**
     * A uniform photo, so any change at the sample pixel shows that an effect was applied.
     */
    static final int PHOTO = Color.rgb(200, 120, 40);
    FrameEditorActivity editor;
    EffectFragment2 effect;

    @After
    public void unpaid() {
        // Static state would otherwise carry into the next test.
        BillingHelper.recordPurchaseForTest(false);
        EffectData.limitDisabled = false;
    }

    @Test
    public void filterStripShowsNoneAndTheFiltersAndTheSliderSetsOpacity() throws Exception {
        open(false);
        RecyclerView strip = editor.findViewById(R.id.beauty_RecyclerView);
        // Position 0 is the extra no-filter entry, followed by one per filter.
        assertEquals(FilterCatalog.getFilters(editor).size() + 1, strip.getAdapter().getItemCount());
        Set<Integer> looks = new HashSet<>();
        for (int i = 1; i < strip.getAdapter().getItemCount(); i++) {
            tap(R.id.beauty_RecyclerView, i);
            looks.add(shown(100, 50));
        }
        assertFalse(looks.contains(PHOTO));
        // Each filter must give a different colour at the sample pixel.
        assertEquals(strip.getAdapter().getItemCount() - 1, looks.size());
        tap(R.id.beauty_RecyclerView, 0);
        assertEquals(PHOTO, shown(100, 50));

        tap(R.id.beauty_RecyclerView, 1);
        int mono = shown(100, 50);
        // Filter 1 is grey: equal red, green and blue.
        assertTrue(Color.red(mono) == Color.green(mono) && Color.green(mono) == Color.blue(mono));
        drag(R.id.beauty_filter_transparent, 0.5f);         // half the filter over the photo, opaque
        int half = shown(100, 50);
        assertEquals(255, Color.alpha(half));
        // At half opacity each channel is the mean of grey and photo, within 3. Example: a grey
        // red of 130 would expect (130 + 200) / 2 = 165.
        assertEquals((Color.red(mono) + Color.red(PHOTO)) / 2f, Color.red(half), 3);
        assertEquals((Color.blue(mono) + Color.blue(PHOTO)) / 2f, Color.blue(half), 3);
    }

    @Test
    public void textureIsBlendedAtTheSlidersOpacityAndKeptWhenThePanelCloses() throws Exception {
        open(false);
        selectTab(1);
        tap(R.id.texture_RecyclerView, 1);
        int texture = art(EffectData.textureIds[1]);
        assertEquals(EffectData.MODE_MULTIPLY, EffectData.textureModes[1]);
        // Multiply scales each photo channel by the texture's over 255. Example: a texture red of
        // 128 gives 200 x 128 / 255 = 100.
        int multiplied = Color.rgb(200 * Color.red(texture) / 255, 120 * Color.green(texture) / 255,
                40 * Color.blue(texture) / 255);
        assertColor(multiplied, shown(100, 50));

        drag(R.id.texture_filter_transparent, 0f);
        assertColor(PHOTO, shown(100, 50));
        drag(R.id.texture_filter_transparent, 1f);
        assertColor(multiplied, shown(100, 50));

        // Closing the panel with back keeps the effect in the photo itself.
        editor.onBackPressed();
        idle();
        assertFalse(editor.isToolOpen());
        assertColor(multiplied, editor.getPhoto().getPixel(100, 50));
    }

    @Test
    public void lightIsBlendedAtTheSlidersOpacityAndFitOrScaled() throws Exception {
        open(false);
        selectTab(2);
        tap(R.id.overlay_RecyclerView, 1);
        int light = art(EffectData.overlayIds[1]);
        // Screen brightens every channel; the formula is in screen.
        int screened = Color.rgb(screen(200, Color.red(light)), screen(120, Color.green(light)),
                screen(40, Color.blue(light)));
        // Scale: the square light covers the width, so its disc sits on the bottom edge.
        assertColor(screened, shown(100, 50));
        // In Scale the bottom row still shows the light.
        assertColor(screened, shown(100, 99));

        editor.findViewById(R.id.btn_filter_change_style).performClick();
        // The style switch starts a new render, so the test waits for it.
        finishTask();
        // Fit: the light is squeezed into the photo, so the disc leaves the bottom edge.
        assertColor(screened, shown(100, 50));
        // In Fit the bottom row is back to the plain photo.
        assertColor(PHOTO, shown(100, 99));

        drag(R.id.skb_filter_transparent, 0f);
        assertColor(PHOTO, shown(100, 50));
    }

    @Test
    public void resetReturnsToThePhotoWithoutTextureAndLight() throws Exception {
        open(false);
        selectTab(1);
        tap(R.id.texture_RecyclerView, 2);
        selectTab(2);
        tap(R.id.overlay_RecyclerView, 1);
        assertNotEquals(PHOTO, shown(100, 50));

        editor.findViewById(R.id.btn_toggle_reset).performClick();
        finishTask();
        assertColor(PHOTO, shown(100, 50));
        // Both the texture and the light strips go back to their no-effect entry.
        assertEquals(0, effect.textureAdapter.getSelectedPosition());
        assertEquals(0, effect.overlayAdapter.getSelectedPosition());
    }

    @Test
    public void itemsPastTheFreeLimitOpenThePremiumDialogUnlessPremium() throws Exception {
        open(false);
        selectTab(1);
        // freeLimit + 1 is the first position past the free ones.
        tap(R.id.texture_RecyclerView, effect.textureAdapter.freeLimit + 1);
        assertTrue(DialogHelper.findPremiumDialog(editor).isVisible());
        assertColor(PHOTO, shown(100, 50));
        drag(R.id.texture_filter_transparent, 0.9f);
        // The slider changes nothing while no paid item is applied.
        assertColor(PHOTO, shown(100, 50));
        editor.onBackPressed();                              // back closes the dialog, the panel stays
        idle();
        assertNull(DialogHelper.findPremiumDialog(editor));
        assertTrue(editor.isToolOpen());
        selectTab(2);
        tap(R.id.overlay_RecyclerView, effect.overlayAdapter.freeLimit + 1);
        assertTrue(DialogHelper.findPremiumDialog(editor).isVisible());
        assertColor(PHOTO, shown(100, 50));
        editor.onBackPressed();
        idle();

        BillingHelper.recordPurchaseForTest(true);
        // The first click closes the open panel and the second opens a fresh one, read again from
        // editor.tool, now with the purchase recorded.
        editor.findViewById(R.id.btnEditorEffect).performClick();
        idle();
        assertFalse(editor.isToolOpen());
        editor.findViewById(R.id.btnEditorEffect).performClick();
        idle();
        effect = (EffectFragment2) editor.tool;
        selectTab(1);
        tap(R.id.texture_RecyclerView, effect.textureAdapter.freeLimit + 1);
        assertNull(DialogHelper.findPremiumDialog(editor));
        assertNotEquals(PHOTO, shown(100, 50));
    }

    @Test
    public void aFilterPickedWhileALayerRendersStaysShown() throws Exception {
        open(false);
        selectTab(1);
        CountDownLatch slow = new CountDownLatch(1);
        // Occupies the background worker until the latch opens or 5 seconds pass, so the texture
        // render queued next waits behind it.
        new BackgroundTask<Void, Void, Void>() {                  // the worker is still busy
            @Override public Void doInBackground(Void... params) {
                try {
                    slow.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
                return null;
            }
        }.execute();
        // click, unlike tap, does not wait, leaving the texture render pending.
        click(R.id.texture_RecyclerView, 1);
        selectTab(0);
        click(R.id.beauty_RecyclerView, 1);
        // Read before the latch opens; after the late texture render finishes, the screen must
        // still show this filter colour.
        int mono = shown(100, 50);
        slow.countDown();
        finishTask();
        assertNotEquals(PHOTO, mono);
        assertColor(mono, shown(100, 50));
    }

    @Test
    public void pagesWithoutATabShowTheEmptyPanelAndKeepTheLabel() throws Exception {
        open(false);
        String label = effect.adjustmentLabel.getText().toString();
        // Asking for page 6 must show flipper child 4 without changing the label.
        effect.showPage(6);
        assertEquals(4, effect.controlFlipper.getDisplayedChild());
        assertEquals(label, effect.adjustmentLabel.getText().toString());
    }

    @Test
    public void theCutScreenHidesTheEffectButton() throws Exception {
        open(true);
        assertEquals(View.GONE, editor.findViewById(R.id.btnEditorEffect).getVisibility());
    }

    void open(boolean hideEffect) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO);
        File file = new File(context.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(context, FrameEditorActivity.class)
                .putExtra("selectedImagePath", file.getPath()).putExtra("MAX_SIZE", 1500)
                .putExtra("hideEffect", hideEffect);
        editor = Robolectric.buildActivity(FrameEditorActivity.class, intent).setup().get();
        // With the effect button hidden there is nothing to open, so effect stays unset.
        if (!hideEffect) {
            editor.findViewById(R.id.btnEditorEffect).performClick();
            idle();
            effect = (EffectFragment2) editor.tool;
        }
    }

    /**
     * The tab layout's first child holds one view per tab; clicking one selects that tab.
     */
    void selectTab(int position) {
        ((ViewGroup) effect.tabLayout.getChildAt(0)).getChildAt(position).performClick();
        idle();
    }

    void tap(int stripId, int position) throws Exception {
        click(stripId, position);
        finishTask();
    }

    void click(int stripId, int position) {
        RecyclerView strip = editor.findViewById(stripId);
        // Scrolling and idling first lays out the holder at that position, since
        // findViewHolderForAdapterPosition returns null for one that is not bound.
        strip.scrollToPosition(position);
        idle();
        strip.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    void drag(int seekBarId, float fraction) throws Exception {
        SeekBar bar = editor.findViewById(seekBarId);
        // x lies along the track between the paddings. Example: width 300 with 20 padding on each
        // side at fraction 0.5 gives 20 + 0.5 x 260 = 150.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        // A down then an up at the same x, 10 ms apart, sets the progress like a tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        finishTask();
    }

    void finishTask() throws Exception {
        // Polls at most 500 times, 5 ms apart, about 2.5 seconds, idling each time so completion
        // work posted to the main looper can run; it stops early when no task exists or it has
        // finished.
        for (int i = 0; i < 500 && effect.filterTask != null
                && effect.filterTask.getStatus() != BackgroundTask.Status.FINISHED; i++) {
            Thread.sleep(5);
            idle();
        }
        // A last idle runs work posted as the task finished.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    int shown(int x, int y) {
        // Reads the bitmap behind the editor's image view, the picture the user sees.
        return ((BitmapDrawable) editor.imgEditorPhoto.getDrawable()).getBitmap().getPixel(x, y);
    }

    int art(int drawableId) {
        // Samples pixel (31, 31) of the decoded resource as the art's colour.
        return BitmapFactory.decodeResource(editor.getResources(), drawableId).getPixel(31, 31);
    }

    static int screen(int a, int b) {
        // Integer arithmetic. Example: 200 and 100 give 255 - 55 x 155 / 255 = 255 - 33 = 222.
        return 255 - (255 - a) * (255 - b) / 255;
    }

    static void assertColor(int expected, int actual) {
        String message = Integer.toHexString(expected) + " vs " + Integer.toHexString(actual);
        // Each channel may differ by 2 to absorb rounding in blending; the message shows both
        // colours in hex.
        assertEquals(message, Color.alpha(expected), Color.alpha(actual), 2);
        assertEquals(message, Color.red(expected), Color.red(actual), 2);
        assertEquals(message, Color.green(expected), Color.green(actual), 2);
        assertEquals(message, Color.blue(expected), Color.blue(actual), 2);
    }
}
