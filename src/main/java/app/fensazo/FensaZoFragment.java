/*
 * Hosts one photo editing surface, a BlurEditorView, whose behaviour depends on the mode argument:
 * "blur", "colorSplash", "eraser_sticker", or any other value, which falls back to the overlay
 * bitmap. The caller hands over the source bitmap (and, for eraser_sticker, the DrawConfig and
 * offset) before the view is created. onCreateView then binds widgets, wires the buttons, scales
 * the bitmaps to display width and builds the editor. Brush size and hardness from the eraser tab,
 * and blur from the second tab, are pushed into the editor and stored in SharedPreferences, with a
 * preview circle shown while sliding. Save hands a bitmap to ResultListener.onBitmapReady.
 */
package app.fensazo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import art.luxury.activity.FrameEditorActivity;

import app.cut.ui.BlurCutFragment;
import app.cut.ui.EraserCutFragment;
import app.cut.ui.UndoStateListener;
import app.sticker.DrawConfig;
import app.util.BitmapRecycler;
import app.core.util.BitmapUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.tabs.TabLayout;

import luxury.art.heart.camera.selfie.R;

/**
 * Fragment harness for the erase and blur tools.
 */
public class FensaZoFragment extends Fragment {

    /**
     * newInstance stores the mode under this key; onCreate reads it back and uses "null" when it is
     * missing.
     */
    private static final String ARG_MODE = "mode";

    /** SharedPreferences file and keys for the brush settings. */
    private static final class Saver {
        /**
         * Private preferences file shared by getSavedSetting and saveSettings, so slider values
         * survive between sessions.
         */
        private static final String FILE = "setting";
        private static final String KEY_SIZE = "size";
        private static final String KEY_HARDNESS = "hardness";

        /**
         * Index 0 selects the size key; every other index, not only 1, selects the hardness key.
         */
        static String keyForTool(int index) {
            return index == 0 ? KEY_SIZE : KEY_HARDNESS;
        }
    }

    public RelativeLayout layoutSticker;
    public ImageView imageViewCreateBitmap;
    public DrawConfig mDrawConfig;
    public ImageButton btnSave;
    public TabLayout tabLayout;
    public LinearLayout btnToggle;
    public Bitmap overlayBitmap;
    /**
     * Source photo; scaleBitmaps replaces it with a copy scaled to display width, and the editor
     * is built from that copy.
     */
    public Bitmap bitmapCreate;
    /**
     * Null until applyEditorMode runs at the end of onCreateView; the slider and tab callbacks all
     * dereference it.
     */
    public BlurEditorView fensaZoView;
    public EraserCutFragment editActionFragment;
    public EraserCutFragment.EraserCallbacks eraserListener;
    public BlurCutFragment sliderFragment;
    public BlurCutFragment.OnBlurChangeListener blurListener;
    public TextView textView_header;
    public FrameLayout content;

    public ImageButton backButton;

    public Context mContext;
    public FragmentActivity hostActivity;
    public View rootView;
    public String mode;
    /**
     * Set only in eraser_sticker mode; the save handler inverts it to bring the drawn mask back
     * into the sticker bitmap's own coordinates.
     */
    public Matrix matrixSticker;
    public ResultListener mResultListener;

    /**
     * Subtracted from the sticker matrix's translation so sticker coordinates line up with the
     * photo's origin.
     */
    public float offsetX;
    public float offsetY;
    /**
     * One-shot guards: while set, the next size or hardness change is ignored and the flag clears
     * itself instead of applying the value.
     */
    public boolean skipSetSize = false;
    public boolean skipSetHardness = false;

    /**
     * Resolves a widget inside the fragment's own inflated root view.
     */
    private <T extends View> T findById(int id) {
        return rootView.findViewById(id);
    }

    public void setStickerView(DrawConfig drawConfig) {
        mDrawConfig = drawConfig;
    }

    /**
     * Must be called before onCreateView, because scaleBitmaps reads this bitmap's width and
     * height.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        this.bitmapCreate = bitmap;
    }

    public void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
    }

    /**
     * Optional; when null it is left unscaled, and in the fallback mode it is passed to the editor
     * as is.
     */
    public void setOverlayBitmap(Bitmap bitmap) {
        overlayBitmap = bitmap;
    }

    public static FensaZoFragment newInstance(String mode) {
        FensaZoFragment fragment = new FensaZoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(ResultListener resultListener) {
        mResultListener = resultListener;
    }

    /** Reads the mode argument. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key yields the string "null", which matches no named mode and so takes the
            // fallback branch in applyEditorMode.
            mode = getArguments().getString(ARG_MODE, "null");
        }
        // Usually already filled by onAttach, which runs first; this only covers the case where it
        // is still null.
        if (hostActivity == null) {
            hostActivity = getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_blur_eraser, container, false);
        // mContext has to be set before bindViews, since getSavedSetting reads preferences through
        // it.
        mContext = container.getContext();
        // Order matters: bindViews creates editActionFragment, which applyEditorMode (reached
        // through scaleBitmaps) then links to the new editor.
        bindViews();
        setupButtons();
        scaleBitmaps();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (hostActivity == null) {
            hostActivity = getActivity();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the listener cleared, later back presses do nothing.
        mResultListener = null;
        rootView = null;
        // fensaZoView is still released after rootView is cleared; it is only set once
        // applyEditorMode has run.
        fensaZoView.release();
    }

    public void notifyClose() {
        if (mResultListener != null) {
            // true marks a close requested through notifyClose; the back button passes false.
            mResultListener.onFinish(true);
        }
    }

    public void showFragment(Fragment fragment) {
        FragmentTransaction trans = getActivity().getSupportFragmentManager()
                .beginTransaction();
        // Each call replaces whatever sits in R.id.content, so switching tabs swaps the eraser and
        // blur panels in place.
        trans.replace(R.id.content, fragment, "fragmentBlur");
        trans.commit();
    }

    public final void scaleBitmaps() {
        int width = bitmapCreate.getWidth();
        int height = bitmapCreate.getHeight();
        // Aspect ratio keeps the height proportional: a 1000x500 photo on a 1080-wide display
        // becomes 1080x540. Scaling is unfiltered (nearest neighbour).
        double bitmapAspectRatio = (double) width / height;
        int widthNew = getActivity().getWindowManager()
                .getDefaultDisplay()
                .getWidth();
        bitmapCreate = Bitmap.createScaledBitmap(
                bitmapCreate,
                widthNew,
                (int) ((double) widthNew / bitmapAspectRatio),
                false);
        // The overlay is scaled to the same width using its own aspect ratio, so its height can
        // differ from the source's.
        if(overlayBitmap != null) {
            int overlayWidth = overlayBitmap.getWidth();
            int overlayHeight = overlayBitmap.getHeight();
            double overlayAspectRatio = (double) overlayWidth / overlayHeight;
            int overlayWidthNew = getActivity().getWindowManager()
                    .getDefaultDisplay()
                    .getWidth();
            overlayBitmap = Bitmap.createScaledBitmap(
                    overlayBitmap,
                    overlayWidthNew,
                    (int) ((double) overlayWidthNew / overlayAspectRatio),
                    false);
        }

        // Runs only after both bitmaps are at display width, so the editor and the sticker layer
        // share one coordinate space.
        applyEditorMode();
    }

    /**
     * Configures {@link #fensaZoView} based on the requested {@link #mode}.
     */
    public final void applyEditorMode() {
        if (mode.equals("blur")) {
            // The third argument is the only difference between blur (true) and colorSplash
            // (false).
            fensaZoView = new BlurEditorView(getContext(), bitmapCreate, true);
        } else if (mode.equals("colorSplash")) {
            textView_header.setText("Color Splash");
            fensaZoView = new BlurEditorView(getContext(), bitmapCreate, false);
            findById(R.id.optionLayout).setVisibility(View.GONE);
            btnSave.setImageResource(R.drawable.ic_save);
            btnSave.setColorFilter(Color.TRANSPARENT);
        } else if (mode.equals("eraser_sticker")) {
            // Transparent layer the size of the scaled photo, onto which the sticker is drawn
            // where it sits on the photo.
            Bitmap tempSticker = Bitmap.createBitmap(
                    bitmapCreate.getWidth(), bitmapCreate.getHeight(), bitmapCreate.getConfig());
            Canvas tempCanvas = new Canvas(tempSticker);
            matrixSticker = new Matrix();
            matrixSticker.set(mDrawConfig.getStickerData().getMatrix());
            matrixSticker.postTranslate(-offsetX, -offsetY);

            // The cast requires the host to be FrameEditorActivity; its scaleSource gives the
            // factor between the sticker's space and the scaled photo.
            float mRatio = BitmapUtils.getRatio(
                    ((FrameEditorActivity) getActivity()).scaleSource);
            // Mapping (0,0) finds where the sticker's origin lands; scaling about that point
            // resizes by mRatio while keeping the origin fixed. For example, with ratio 2 and the
            // origin at (30,40), points grow away from (30,40).
            float[] mValues = new float[]{0, 0};
            matrixSticker.mapPoints(mValues);
            matrixSticker.postScale(mRatio, mRatio, mValues[0], mValues[1]);
            tempCanvas.setMatrix(matrixSticker);

            Paint tempPaint = new Paint();
            tempPaint.setAntiAlias(true);
            tempPaint.setFilterBitmap(true);
            tempPaint.setDither(true);
            tempCanvas.drawBitmap(
                    mDrawConfig.getSavedStickerBitmap(),
                    mDrawConfig.stickerPosition.left,
                    mDrawConfig.stickerPosition.top,
                    tempPaint);

            // In this mode the editor works on the rendered sticker layer instead of the overlay.
            fensaZoView = new BlurEditorView(getContext(), bitmapCreate, tempSticker);
            findById(R.id.optionLayout).setVisibility(View.GONE);
        } else {
            findById(R.id.optionLayout).setVisibility(View.GONE);
            fensaZoView = new BlurEditorView(getContext(), bitmapCreate, overlayBitmap);
        }

        // Two-way link: the editor reports undo availability to the eraser panel, and the panel's
        // undo/redo buttons call back into the editor.
        fensaZoView.setOnUndoStateListener(editActionFragment);
        // Starts at the stored size and hardness, 50 each when nothing was saved yet.
        fensaZoView.setStrokeWidth(getSavedSetting(0));
        fensaZoView.setBlurRadius(getSavedSetting(1));
        editActionFragment.setUndoRedoListener(fensaZoView.getOnUndoClick());
        // Added to layoutSticker, which also temporarily hosts the brush preview.
        addToContainer(fensaZoView);
    }

    public final void bindViews() {
        textView_header = findById(R.id.textView_header);
        content = findById(R.id.content);
        backButton = findById(R.id.btnBack);
        btnSave = findById(R.id.btnSave);
        layoutSticker = findById(R.id.linear);
        imageViewCreateBitmap = findById(R.id.copedImage);
        tabLayout = findById(R.id.tablayout_cut);
        btnToggle = findById(R.id.btn_toggle);

        // setup tabLayout
        BitmapRecycler.setupTabLayout(tabLayout, mContext);
        // These are read before editActionFragment is created, so its sliders open at the stored values.
        final int savedSize = getSavedSetting(0);
        final int savedHardness = getSavedSetting(1);
        editActionFragment = EraserCutFragment.newInstance(savedSize, savedHardness);
        sliderFragment = new BlurCutFragment();
        // These callbacks only fire on user input, after onCreateView has built fensaZoView.
        eraserListener = new EraserCutFragment.EraserCallbacks() {
            @Override
            public void onRedrawSelected() {
                fensaZoView.setRestore(true);
            }

            @Override
            public void onEraserSelected() {
                fensaZoView.setRestore(false);
            }

            @Override
            public void setViewInteractive(boolean interactive) {
                fensaZoView.setStateZoom(interactive);
            }

            @Override
            public void onSizeChanged(int size) {
                if (!skipSetSize) {
                    // Each size change updates the brush, stores the value and redraws the preview
                    // circle.
                    fensaZoView.setStrokeWidth(size);
                    saveSettings(0, size);
                    updateOverlay(0, size);
                } else {
                    skipSetSize = false;
                }
            }

            @Override
            public void onSizeTouchEnd() {
                // The preview stays visible only while the slider is being dragged.
                removeFromContainer(imageViewCreateBitmap);
            }

            @Override
            public void onHardnessChanged(int hardness) {
                if (!skipSetHardness) {
                    // Hardness is applied as the editor's blur radius.
                    fensaZoView.setBlurRadius(hardness);
                    saveSettings(1, hardness);
                    updateOverlay(1, hardness);
                } else {
                    skipSetHardness = false;
                }
            }

            @Override
            public void onHardnessTouchEnd() {
                removeFromContainer(imageViewCreateBitmap);
            }

            @Override
            public void bindUndoState(UndoStateListener state) {
            }
        };
        editActionFragment.setEraserListener(eraserListener);
        // Blur slider starts at 100.
        sliderFragment.onBlurProgress(100);
        blurListener = new BlurCutFragment.OnBlurChangeListener() {
            @Override
            public void onBlurChanged(int blurSize) {
                fensaZoView.setBlurBitmap(blurSize);
            }
        };
        sliderFragment.setBlurListener(blurListener);

        // setupTabs also shows the eraser panel at once, so it is visible before any tab is
        // tapped.
        setupTabs(tabLayout);

        // once the content view is measured, fit the bitmap into the free space
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // The listener removes itself on its first call, so the fitting below runs
                    // once, after the first layout pass.
                    content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    content.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
                // Vertical room left on screen. Example: display 2000, content 600, tabs 150,
                // header 100 gives 1150; a 1200-high bitmap then gets scale 1150/1200 ≈ 0.958 and
                // is centred horizontally by half the leftover width.
                int heightBottom = getActivity().getWindowManager().getDefaultDisplay().getHeight() - content.getHeight() - tabLayout.getHeight() - textView_header.getHeight();
                int bitmapHeight = bitmapCreate.getHeight();
                if (bitmapHeight > heightBottom) {
                    float scaleFactor = (float) heightBottom / bitmapHeight;
                    fensaZoView.setScale(scaleFactor);
                    fensaZoView.setTranslate((width - bitmapCreate.getWidth() * scaleFactor) / 2);
                } else {
                    // A bitmap that already fits is not scaled, only offset vertically.
                    fensaZoView.setCavasMatrix(computeAvailableHeight());
                }
            }
        });

        // every mode except blur moves to tab index 1
        if (!mode.equals("blur")) {
            // Removes the second tab, the blur slider, so only the eraser tab remains outside blur
            // mode.
            tabLayout.removeTabAt(1);
        }
    }

    /**
     * Half the vertical space left after the tabs, content, header and bitmap, used to centre the
     * bitmap. Example: 2000 − 150 − 600 − 100 − 1000 = 150, giving 75. The division is on ints
     * before conversion, so an odd remainder is dropped, and the result is negative when the parts
     * overflow the screen.
     */
    public final float computeAvailableHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int heightToolBar = tabLayout.getHeight();
        int heightTab = content.getHeight();
        int heightPIPHeader = findById(R.id.pip_header_cut).getHeight();
        int heightBitmap = bitmapCreate.getHeight() ;
        return (height - heightToolBar - heightTab - heightPIPHeader - heightBitmap) / 2;
    }

    public final void setupTabs(TabLayout tabLayout) {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    // Choosing the eraser tab always returns to erase, not restore.
                    fensaZoView.setRestore(false);
                    showFragment(editActionFragment);
                } else {
                    showFragment(sliderFragment);
                }
                // Switching panels hides any brush preview left on screen.
                removePreview();
            }
        });
        showFragment(editActionFragment);
    }

    public final void removePreview() {
        // Removes the preview only if it is currently a child of the container.
        for (int i = 0; i < layoutSticker.getChildCount(); i++) {
            if (layoutSticker.getChildAt(i) == imageViewCreateBitmap) {
                removeFromContainer(imageViewCreateBitmap);
            }
        }
    }

    public final void updateOverlay(int indexToolShape, int size) {
        // Removing first keeps addView from throwing, as a view that already has a parent cannot
        // be added again.
        removeFromContainer(imageViewCreateBitmap);
        // Index 0 previews the brush size as a solid disc; any other index previews hardness as a
        // soft-edged disc.
        Bitmap preview = indexToolShape == 0 ? createSolidBitmap(size) : createBlurBitmap(size);
        imageViewCreateBitmap.setImageBitmap(preview);
        addToContainer(imageViewCreateBitmap);
    }

    public Bitmap createSolidBitmap(int size) {
        // Size is clamped to at least 5, and the bitmap is 10 larger for a 5-pixel margin.
        // Example: size 30 gives a 40x40 bitmap with a radius-15 disc centred at (20,20).
        if (size < 5)
            size = 5;
        final int strokeWidth = 5;
        int bitmapSize = size + 10;
        Bitmap bitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.FILL);
        float cx = ((float) bitmap.getWidth()) / 2;
        float cy = ((float) bitmap.getHeight()) / 2;
        canvas.drawCircle(cx, cy, (float) size / 2, paint);
        // Stores the clamped value, so a size below 5 is saved as 5.
        saveSettings(0, size);
        return bitmap;
    }

    /**
     * Hardness is halved, raised to 4 if that gives 0, then offset by 50. Example: 60 gives 30,
     * then 80; the blur fraction is (100 − 80) × 0.001 = 0.02.
     */
    public Bitmap createBlurBitmap(int hardness) {
        final float ratio = 0.001f;
        int minimum = 4;
        hardness = hardness / 2;
        if (hardness < 1) {
            hardness = minimum;
        }
        hardness += 50;

        float blurRadius = (100 - hardness) * ratio;
        // Bitmap size comes from the stored brush size, not from this method's argument. Example:
        // stored size 50 gives a 100x100 bitmap, outer radius 50 and disc radius 50 − 50 × 0.02 =
        // 49.
        int radiusTransparent =  getSavedSetting(0) * 2;
        float radiusOuter = (float) radiusTransparent / 2;
        float radiusNew = radiusOuter - (radiusOuter * blurRadius);

        int size = radiusTransparent;

        Bitmap bitmapNew = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        Canvas canvasNew = new Canvas(bitmapNew);
        Paint paintNew = new Paint();
        paintNew.setStrokeWidth(1);
        paintNew.setStyle(Paint.Style.FILL);
        float cx = (float) (size / 2);
        float cy = (float) (size / 2);
        canvasNew.drawCircle(cx, cy, radiusNew, paintNew);
        Bitmap bitmap = Bitmap.createBitmap(bitmapNew.getWidth(), bitmapNew.getHeight(), bitmapNew.getConfig());
        Canvas canvas = new Canvas(bitmap);
        Path path = new Path();
        path.addCircle(radiusOuter, radiusOuter, radiusNew, Path.Direction.CW);
        // The stroke paint has alpha 0 and DST_IN, so wherever the stroke covers the disc it
        // clears it; its blur mask spreads that over a band, which softens the disc's edge.
        canvas.drawBitmap(bitmapNew, 0f, 0f, null);
        canvas.drawPath(path, createStrokePaint(hardness));
        // Stores the value undone from the offset, so 60 comes back as 60, an odd input such as 61
        // as 60, and 0 or 1 as 8.
        saveSettings(1, (hardness - 50) * 2);
        return bitmap;
    }

    /**
     * Stroke width is the stored brush size. The blur radius is (100 − hardness) × size × 1.8 /
     * 200; hardness 80 with size 50 gives 9. Hardness at or beyond 0 or 100 gets no mask.
     */
    public final Paint createStrokePaint(int hardness) {
        final float ratio = 1.8f;
        int size = getSavedSetting(0);
        Paint paint = new Paint();
        paint.setAlpha(0);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(size);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        if (hardness >= 100 || hardness <= 0) {
            paint.setMaskFilter(null);
        } else {
            BlurMaskFilter.Blur blur = BlurMaskFilter.Blur.NORMAL;
            if (hardness > 0) {
                float radius = (100 - hardness) * size * ratio / 200f;
                paint.setMaskFilter(new BlurMaskFilter(radius, blur));
            } else {
                float radius = size * ratio / 2;
                paint.setMaskFilter(new BlurMaskFilter(radius, blur));
            }
        }
        return paint;
    }

    public final int getSavedSetting(int indexItem) {
        SharedPreferences prefs = mContext.getSharedPreferences(Saver.FILE, Context.MODE_PRIVATE);
        // 50 is returned for either setting until something has been saved.
        return prefs.getInt(Saver.keyForTool(indexItem), 50);
    }

    public final void saveSettings(int indexItem, int value) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(Saver.FILE, Context.MODE_PRIVATE).edit();
        editor.putInt(Saver.keyForTool(indexItem), value);
        // apply writes to disk in the background, while the in-memory value is updated at once for
        // the next read.
        editor.apply();
    }

    public final void addToContainer(View v) {
        layoutSticker.addView(v);
    }

    public final void removeFromContainer(View v) {
        layoutSticker.removeView(v);
    }

    /**
     * Wires up the back / save / mode-toggle buttons.
     */
    public final void setupButtons() {
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap result;
                // For stickers, the mask is drawn through the inverted sticker matrix into a
                // sticker-sized bitmap. SRC_IN then keeps the sticker's pixels only where that
                // mask is opaque, and the intermediate bitmap is recycled.
                if (mode.equals("eraser_sticker")) {
                    Bitmap maskBitmap = fensaZoView.getMaskBitmap();
                    Bitmap stickerBitmap = mDrawConfig.getSavedStickerBitmap();
                    Matrix inverse = new Matrix();
                    matrixSticker.invert(inverse);
                    Bitmap bitmap = Bitmap.createBitmap(
                            stickerBitmap.getWidth(),
                            stickerBitmap.getHeight(),
                            stickerBitmap.getConfig());
                    Canvas canvas = new Canvas(bitmap);
                    canvas.setMatrix(inverse);
                    canvas.drawBitmap(maskBitmap, 0f, 0f, null);
                    result = Bitmap.createBitmap(
                            bitmap.getWidth(),
                            bitmap.getHeight(),
                            bitmap.getConfig());
                    canvas = new Canvas(result);
                    canvas.drawBitmap(bitmap, 0f, 0f, null);
                    Paint paint = new Paint();
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    paint.setAntiAlias(true);
                    canvas.drawBitmap(mDrawConfig.getSavedStickerBitmap(), 0f, 0f, paint);
                    bitmap.recycle();
                } else {
                    // Every other mode returns the editor's own result bitmap as is.
                    result = fensaZoView.getOriginalBitmap();
                }
                mResultListener.onBitmapReady(result);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mResultListener != null) {
                    mResultListener.onFinish(false);
                }
            }
        });

        // toggle mode — flips the editor mode and broadcasts the new state
        btnToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("toggle-broadcastintent");
                intent.setAction("toggle-broadcastintent");
                // Modes 1 and 2 alternate; the broadcast's isToggle extra is true exactly when
                // switching to 2.
                if (fensaZoView.getMode() == 1) {
                    fensaZoView.setMode(2);
                    intent.putExtra("isToggle", true);
                } else {
                    fensaZoView.setMode(1);
                    intent.putExtra("isToggle", false);
                }
                // The editor switches mode either way; only the broadcast depends on the host
                // activity being known.
                if (hostActivity != null) {
                    LocalBroadcastManager.getInstance(hostActivity).sendBroadcast(intent);
                }
            }
        });
    }

    /** Result callbacks for the editor. */
    public interface ResultListener {
        void onBitmapReady(Bitmap bitmap);
        void onFinish(boolean notify);
    }
}
