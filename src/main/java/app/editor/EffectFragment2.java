/*
 * Runs an image-effect editing panel inside a fragment. It keeps an untouched source bitmap, a
 * mutable preview copy and an EffectParameters holding the selected overlay and texture positions,
 * where 0 means none. Selections from the two thumbnail adapters or the catalog filter strip are
 * written into effectParams, and runFilterTask starts a FilterTask. That task redraws the source
 * into the preview, blends an overlay or pattern and then a texture, and passes the result to
 * ImageListener. Tabs, buttons and a ViewSwitcher/ViewFlipper pair pick the control page, and
 * three seek bars set alpha and re-render. onActivityCreated needs the view and, through
 * setupAdapters, sourceBitmap.
 */
package app.editor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlendMode;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import app.listener.ItemCallback;

import app.adapter.ForegroundAdapter;
import app.adapter.ThumbnailAdapter;
import app.data.EffectData;
import app.data.PipRepository;
import app.model.PipLayer;
import app.util.BitmapRecycler;

import lib.editor.model.effect.EffectParameters;
import lib.editor.task.BackgroundTask;
import lib.filter.FilterCatalog;
import lib.filter.base.ImageFilter;
import lib.filter.base.option.FilterOption;

import luxury.art.heart.camera.selfie.R;

import java.util.ArrayList;
import java.util.List;

public class EffectFragment2 extends Fragment {
    /**
     * When true, drawBlend stretches the overlay separately on each axis to match the target
     * exactly; when false it scales both axes by the larger factor, so the overlay covers the
     * target and any excess runs past the edge.
     */
    public boolean fitMode;
    /**
     * Stays true until the last step of onActivityCreated, so the showPage calls made during setup
     * never reach pageListener.
     */
    public boolean suppressCallback = true;
    public int itemSize = 1000;
    public ThumbnailAdapter textureAdapter, overlayAdapter;
    public EffectFragment.PageChangeListener pageListener;
    public EffectData.StartListener startListener;
    public EffectData.EndListener endListener;
    /**
     * Fired by notifyCallback when a thumbnail beyond the adapter's freeLimit is clicked while
     * EffectData.limitDisabled is false.
     */
    public EffectData.LimitListener callback;
    public boolean navigationVisible;
    /**
     * Snapshot of effectParams taken by onButtonClicked for every button except cancel;
     * restoreParams copies it back when cancel is pressed.
     */
    public EffectParameters initialParams = new EffectParameters();
    /**
     * onActivityCreated passes this both as a page index to showPage and as a button slot to
     * updateTabLabel.
     */
    public int initialTab = 2;
    public Activity activity;
    /**
     * Set in onPreExecute and cleared on both exits of the task; runFilterTask checks the task
     * status instead of this flag.
     */
    public boolean taskRunning;
    /**
     * The most recent task; while it is RUNNING, further runFilterTask calls are dropped rather
     * than queued.
     */
    public FilterTask filterTask;
    /**
     * Overlay paint used by drawBlend: its xfermode is replaced on every call and its alpha comes
     * from the overlay seek bar through setBeautyAlpha.
     */
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Texture paint used by applyOverlay; the texture seek bar sets its alpha and each call resets
     * its blend mode.
     */
    public Paint texturePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public EffectParameters effectParams;
    /**
     * Shared by all three seek bars, so touching one bar also restarts the throttle window of the
     * others.
     */
    public long lastSeekTime = 0;
    /**
     * When true, FilterTask and applyOverlay render even while the fragment is not added.
     */
    public boolean overlayPending;
    /**
     * If set, composeImage loads overlayIndex as a drawable resource id through loadPatternBitmap
     * instead of using effectParams.overlay.
     */
    public boolean hasOverlay;
    public int overlayIndex;
    public Animation slideInForward;
    public Animation slideOutForward;
    public Animation slideInBackward;
    public Animation slideOutBackward;
    public ViewSwitcher viewSwitcher;
    public ViewFlipper controlFlipper;
    public TextView adjustmentLabel;
    public Button[] bottomButtons;
    public TabLayout tabLayout;
    public LinearLayout resetToggle;
    public RelativeLayout changeStyleLayout;
    public Button styleButton;
    public int sourceWidth;
    public int sourceHeight;
    /**
     * Only read here: tasks and filter clicks copy it or draw it into previewBitmap, never the
     * other way round.
     */
    public Bitmap sourceBitmap;
    /**
     * Mutable working copy; null means the next render makes a fresh ARGB_8888 copy of
     * sourceBitmap.
     */
    public Bitmap previewBitmap;
    public Bitmap tempBitmap;
    public SeekBar overlaySeekBar;
    public SeekBar beautySeekBar;
    public SeekBar textureSeekBar;
    public LinearLayout overlayLayout;
    public LinearLayout beautyLayout;
    public LinearLayout textureLayout;
    public boolean lightPending = true;
    public Context context;
    /**
     * Static paints rebuilt by initPaints on every onActivityCreated, so all instances share the
     * latest pair.
     */
    public static Paint sepiaPaint;
    public static Paint grayscalePaint;
    /**
     * When true, onCreate asks EffectData to load its resources for the host activity.
     */
    public static boolean autoSaveEnabled = false;
    public ImageListener imageListener;
    public FilterSelectListener selectListener;
    public ForegroundAdapter filterAdapter;
    public EffectFragment2() {
    }

    /**
     * Builds two color-filter paints: one from an explicit matrix and one with saturation removed.
     */
    public static void initPaints() {
        sepiaPaint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        // ColorMatrix treats values as rows of five (R, G, B, A multipliers plus an offset); each
        // of the first three rows mixes the input red, green and blue into one output channel with
        // no offset, and the fourth keeps alpha as is.
        final float[] sepiaValues = {0.393F, 0.769F, 0.189F, 0, 0, 0.349F, 0.686F, 0.168F, 0, 0, 0.272F, 0.534F, 0.131F, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1};
        colorMatrix.set(sepiaValues);
        sepiaPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        grayscalePaint = new Paint();
        ColorMatrix colorMatrix2 = new ColorMatrix();
        // Saturation 0 replaces each pixel's color with a weighted gray of its red, green and
        // blue.
        colorMatrix2.setSaturation(0);
        grayscalePaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix2));
    }

    public static EffectFragment2 newInstance() {
        return new EffectFragment2();
    }

    // Composes the overlay and texture layers onto the preview bitmap in the background.
    public class FilterTask extends BackgroundTask<Void, Void, Bitmap> {
        // The preview this run draws into, taken on the main thread as it starts.
        Bitmap startPreview;

        /**
         * Works in place on source: it loads the overlay or pattern, blends it with the shared
         * paint, releases it, then draws the texture on top with texturePaint.
         */
        public void composeImage(Bitmap source) {
            Bitmap overlayBmp;
            if (hasOverlay) {
                overlayBmp = loadPatternBitmap(overlayIndex);
            } else {
                overlayBmp = loadOverlayBitmap(effectParams.overlay);
            }
            // The overlay is drawn only if a bitmap was loaded and has not been recycled. Its mode
            // comes from toBlendMode(effectParams.overlay): position 2 gives type 2 (plain
            // drawing), and any other position gives type 1 (SCREEN).
            if (overlayBmp != null && (!overlayBmp.isRecycled()) && (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 || toBlendMode(overlayAdapter.getSelectedPosition()) != 0)) {
                drawBlend(overlayBmp, source, toBlendMode(effectParams.overlay), fitMode);
            }
            // Both loaders decode a new bitmap for each call, so it belongs to this method and is
            // released once drawn.
            if (overlayBmp != null) {
                overlayBmp.recycle();
            }

            // The texture is applied after the overlay, so it sits on top; passing false makes
            // applyOverlay decode with the memory-based sample size.
            applyOverlay(source, effectParams.texture, false);
            new Canvas(source).drawBitmap(source, 0, 0, new Paint());
        }

        /**
         * Runs on the main thread before the worker starts; capturing previewBitmap here lets
         * onPostExecute detect a replacement made while the task ran.
         */
        @Override public void onPreExecute() {
            taskRunning = true;
            startPreview = previewBitmap;
        }

        /**
         * Both checks on isAdded() and overlayPending happen on the worker thread, so either can change
         * between them. Rendering only happens if the second check still passes; otherwise the
         * task cancels itself and nothing is composed.
         */
        @Override public Bitmap doInBackground(Void... params) {
            if (isAdded() || overlayPending) {
                Bitmap preview = startPreview;
                if (preview == null) {
                    // With no preview yet, a mutable ARGB_8888 copy of the source becomes the
                    // canvas that this run owns.
                    preview = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                } else {
                    // An existing preview is reused: the source is drawn over it at the origin, so
                    // where source pixels are opaque the run starts from them and not from the
                    // last composition.
                    new Canvas(preview).drawBitmap(sourceBitmap, 0, 0, new Paint());
                }
                if (isAdded() || overlayPending) {
                    composeImage(preview);
                    return preview;
                }
                // The fragment was detached and no pending flag was set after the preview was
                // prepared, so the task cancels itself and nothing is composed.
                cancel(true);
            }

            taskRunning = false;
            return null;
        }

        /**
         * The result becomes previewBitmap and is delivered itself, not a copy. The next run draws
         * into the same bitmap, so the listener sees it change. If previewBitmap was replaced
         * while the task ran (a filter was picked or the source changed), that newer preview stays
         * and the result is dropped.
         */
        @Override public void onPostExecute(final Bitmap result) {
            taskRunning = false;
            if ((isAdded() || overlayPending) && previewBitmap == startPreview) {
                previewBitmap = result;
                imageListener.onImageUpdated(previewBitmap);
            }
        }
    }

    /**
     * Maps an overlay position to a drawBlend type: 2 stays 2 (no xfermode), every other value
     * becomes 1 (SCREEN); for example 0 and 5 both give 1, so drawBlend's type 0 (OVERLAY) is
     * never produced here.
     */
    public static int toBlendMode(int adapterProgress) {
        final int blendMode;
        if (adapterProgress == 2) {
            blendMode = 2;
        } else {
            blendMode = 1;
        }
        return blendMode;
    }

    /**
     * Called after an allowed thumbnail click; it copies each adapter's selection into
     * effectParams, then renders with the new values.
     */
    public void syncParamsFromAdapters() {
        if (textureAdapter != null) {
            effectParams.texture = textureAdapter.getSelectedPosition();
        }
        if (overlayAdapter != null) {
            effectParams.overlay = overlayAdapter.getSelectedPosition();
        }
        runFilterTask();
    }

    /**
     * Clears effectParams and then runs refreshAll, which pushes the cleared values to the
     * adapters and renders again.
     */
    public void resetParams() {
        effectParams.reset();
        refreshAll();
    }

    /**
     * Does nothing when effectParams already equals the snapshot, so no render happens. Otherwise
     * both adapters must already exist, since they are updated without null checks.
     */
    public final void restoreParams() {
        if (effectParams.differsFrom(initialParams)) {
            effectParams.set(initialParams);
            textureAdapter.setSelectedPosition(effectParams.texture);
            overlayAdapter.setSelectedPosition(effectParams.overlay);
            runFilterTask();
        }
    }

    public void notifyCallback() {
        if (callback != null) {
            callback.onLimitReached();
        }
    }

    /**
     * Returns a new ARGB_8888 bitmap the size of source with source drawn at the given alpha (0 to
     * 255; for example 255 is opaque and 128 about half). Source itself is never changed, and each
     * call allocates a new bitmap.
     */
    public Bitmap applyAlpha(final Bitmap source, final int alpha) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap dest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);

        canvas.drawARGB(0, 0, 0, 0); // Fill with transparent color.

        Paint paint = new Paint();
        paint.setAlpha(alpha);
        canvas.drawBitmap(source, 0, 0, paint);

        return dest;
    }

    /**
     * Inflates the panel and wires its style, reset and tab controls and the three seek bars. All
     * seek-bar rows start hidden until a non-zero selection reveals one.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {


        getResources().getDimension(R.dimen.thumb_save_size);

        View view = inflater.inflate(R.layout.horizontal_fragment_filter, container, false);
        LinearLayout fragmentNavigation = view.findViewById(R.id.ll_fragment_effect_navigation);
        // navigationVisible is read only here, so it has to be set before the view is created.
        fragmentNavigation.setVisibility(navigationVisible ? View.VISIBLE : View.GONE);

        styleButton = view.findViewById(R.id.btn_filter_change_style);
        // The style button goes through onButtonClicked, which flips fitMode, updates this label
        // and re-renders.
        styleButton.setOnClickListener(v -> onButtonClicked(R.id.btn_filter_change_style));
        changeStyleLayout = view.findViewById(R.id.rlt_filter_change_style);
        tabLayout = view.findViewById(R.id.tabLayoutFilter);

        BitmapRecycler.setupTabLayout(tabLayout, context);
        setupTabs(tabLayout);

        resetToggle = view.findViewById(R.id.btn_toggle_reset);

        // ------------------------ Sự kiện click cho btn_toggle_reset ------------------------

       View.OnClickListener forward = new View.OnClickListener() {
            @Override public void onClick(View v) {
                onButtonClicked(R.id.button_filter_reset);
            }
        };

        // The reset toggle sends button_filter_reset rather than its own id, so onButtonClicked
        // treats it as the reset button.
        resetToggle.setOnClickListener(forward);
        overlaySeekBar = view.findViewById(R.id.skb_filter_transparent);
        beautySeekBar = (SeekBar) view.findViewById(R.id.beauty_filter_transparent);
        textureSeekBar = view.findViewById(R.id.texture_filter_transparent);
        overlayLayout = view.findViewById(R.id.llOverlay);
        beautyLayout = view.findViewById(R.id.llBeauty);
        textureLayout = view.findViewById(R.id.llTexture);
        BitmapRecycler.setupSeekBar(activity, overlaySeekBar);
        // The overlay bar changes the alpha of the paint used by drawBlend, then re-renders
        // through refreshAll.
        overlaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                // Drag events within 350 ms of the last accepted one, or of the touch start, are
                // ignored. For example, with touch at t=0, moves at 200 and 400 ms, only the 400
                // ms move renders. onStopTrackingTouch always applies the final value.
                if ((System.currentTimeMillis() - lastSeekTime) <= 350) {
                    return;
                } else {
                    lastSeekTime = System.currentTimeMillis();
                }
                setBeautyAlpha(seekBar.getProgress());
            }

            @Override public void onStartTrackingTouch(final SeekBar seekBar) {
                lastSeekTime = System.currentTimeMillis();
            }

            @Override public void onStopTrackingTouch(final SeekBar seekBar) {
                final int progress = seekBar.getProgress();
                setBeautyAlpha(progress);
            }
        });

        // Sets the initial label from fitMode; true shows "Fit", false shows "Scale", matching the
        // toggle in onButtonClicked.
        if(fitMode){
            styleButton.setText("Fit");
        }else{
            styleButton.setText("Scale");

        }

        BitmapRecycler.setupSeekBar(activity, textureSeekBar);
        // Works like the overlay bar but with a 400 ms window, and it drives texturePaint's alpha
        // instead.
        textureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                if ((System.currentTimeMillis() - lastSeekTime) <= 400) {
                    return;
                } else {
                    lastSeekTime = System.currentTimeMillis();
                }
                setTextureAlpha(seekBar.getProgress());
            }

            @Override public void onStartTrackingTouch(final SeekBar seekBar) {
                lastSeekTime = System.currentTimeMillis();
            }

            @Override public void onStopTrackingTouch(final SeekBar seekBar) {
                final int progress = seekBar.getProgress();
                setTextureAlpha(progress);
            }
        });
        BitmapRecycler.setupSeekBar(activity, beautySeekBar);
        // Unlike the other bars, this one does not re-render: it fades previewBitmap with
        // applyAlpha and sends the new bitmap through onPreviewUpdated, leaving previewBitmap and
        // onImageUpdated alone.
        beautySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                if ((System.currentTimeMillis() - lastSeekTime) <= 350) {
                    return;
                } else {
                    lastSeekTime = System.currentTimeMillis();
                }
                imageListener.onPreviewUpdated(applyAlpha(previewBitmap, progress));
            }

            @Override public void onStartTrackingTouch(final SeekBar seekBar) {
                lastSeekTime = System.currentTimeMillis();
            }

            @Override public void onStopTrackingTouch(final SeekBar seekBar) {
                imageListener.onPreviewUpdated(applyAlpha(previewBitmap, seekBar.getProgress()));
            }
        });
        // The three rows stay hidden until a handler shows one for a non-zero selection.
        overlayLayout.setVisibility(View.INVISIBLE);
        beautyLayout.setVisibility(View.INVISIBLE);
        textureLayout.setVisibility(View.INVISIBLE);

        return view;
    }

    /**
     * A call made while a task is RUNNING is ignored, so a change made during a render only shows
     * after a later trigger. Any exception from execute is caught and dropped, so the caller gets
     * no signal.
     */
    public void runFilterTask() {
        if (filterTask == null || filterTask.getStatus() != BackgroundTask.Status.RUNNING) {
            filterTask = new FilterTask();
            try {
                filterTask.execute(new Void[0]);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs the hook first, then pushes effectParams into the adapters, then renders, so the render
     * reads values already mirrored in the UI.
     */
    public void refreshAll() {
        onAfterRefresh();
        syncAdapterProgress();
        runFilterTask();
    }

    /**
     * Does nothing here; refreshAll and resetEffect call it, so a subclass can override it.
     */
    public void onAfterRefresh() {
    }

    /**
     * Copies effectParams into whichever adapters exist; adapters that are still null are skipped.
     */
    public void syncAdapterProgress() {
        if (textureAdapter != null) {
            textureAdapter.setSelectedPosition(effectParams.texture);
        }
        if (overlayAdapter != null) {
            overlayAdapter.setSelectedPosition(effectParams.overlay);
        }
    }

    /**
     * Like resetParams but it does not render, and it runs the hook after the adapter sync instead
     * of before.
     */
    public void resetEffect() {
        effectParams.reset();
        syncAdapterProgress();
        onAfterRefresh();
    }

    /**
     * After super.onAttach, getActivity() returns the attached activity, so context and activity
     * both point to it.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        context = this.getActivity();
        this.activity = getActivity();
    }

    /**
     * position is an index into FilterCatalog, that is the strip position minus 1. Any selected
     * overlay or texture blocks the preview, -1 shows the untouched source, and values below -1
     * are ignored.
     */
    public void applyFilterAt(final int position, final EffectParameters parameters) {
        if (position < -1) {
            return;
        }
        if (parameters.overlay != 0 || parameters.texture != 0) {
            return;
        }
        if (position == -1) {
            imageListener.onPreviewUpdated(sourceBitmap);
        } else {
            // A missing preview is created from the source before the filter is applied to it.
            if (previewBitmap == null) {
                previewBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            final ImageFilter filter = FilterCatalog.getFilters(context).get(position);
            Bitmap bitmap = filter.apply(previewBitmap);
            imageListener.onPreviewUpdated(bitmap);
        }
    }

    /**
     * Builds the catalog filter strip, using bitmap as the thumbnail source for every entry, and
     * restores the preview for the adapter's current selection.
     */
    public void loadFilters(final Bitmap bitmap) {

        // Posted to a Handler on the calling thread's looper, so the work runs after the current
        // message. getView() is looked up at that later point.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                List<ImageFilter> filterList = FilterCatalog.getFilters(context);
                ImageFilter filter = new ImageFilter();
                filter.setName("None");
                filter.setOption(new FilterOption(FilterOption.NONE));
                // Placing "None" at index 0 means strip position n stands for catalog index n-1,
                // the offset that applyFilterAt and FilterSelectListener use.
                filterList.add(0, filter);

                // The repository is emptied first, so calling this again replaces the layers
                // instead of adding to them.
                PipRepository.clear();
                if (filterList != null && filterList.size() > 0) {
                    for (ImageFilter f : new ArrayList<>(filterList)) {
                        PipLayer layer = new PipLayer();
                        layer.bitmap = bitmap;
                        layer.filter = f;
                        PipRepository.add(layer);
                    }

                    // The adapter gets the layers read back from the repository, not the local
                    // list built above.
                    List<PipLayer> layers = PipRepository.getLayers(context);

                    LinearLayoutManager horizontalLayoutManager =
                            new LinearLayoutManager(context);
                    horizontalLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    // getView() is read inside the posted runnable, so the view must still exist
                    // when the message runs.
                    RecyclerView filterDetailRecyclerView = getView().findViewById(R.id.beauty_RecyclerView);
                    filterDetailRecyclerView.setLayoutManager(horizontalLayoutManager);

                    // ------------------ Click item ForegroundAdapter ------------------

                    ItemCallback listenItemClick = new ItemCallback() {
                        @Override
                        public void onItemAction(PipLayer pipLayer, ImageFilter imageFilter, int position) {

                            // Position 0 is "None" and hides every row. Any other filter shows the
                            // beauty row and clears the overlay and texture choices, because
                            // applyFilterAt only previews while both are 0.
                            if(position == 0){
                                beautyLayout.setVisibility(View.INVISIBLE);
                                overlayLayout.setVisibility(View.INVISIBLE);
                                textureLayout.setVisibility(View.INVISIBLE);
                            }else{
                                beautyLayout.setVisibility(View.VISIBLE);
                                effectParams.overlay = 0;
                                effectParams.texture = 0;
                                textureAdapter.setSelectedPosition(effectParams.texture);
                                overlayAdapter.setSelectedPosition(effectParams.overlay);
                            }
                            // Putting the bar back to full opacity also fires its listener if the
                            // value changes, subject to the 350 ms throttle.
                            beautySeekBar.setProgress(255);
                            // A fresh copy is made on each click, so filters never stack on an
                            // earlier filtered preview.
                            previewBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            // The result is only a preview: onImageUpdated is not called and
                            // previewBitmap keeps the unfiltered copy unless the filter changed it
                            // in place.
                            imageListener.onPreviewUpdated(imageFilter.apply(previewBitmap));

                            if (selectListener != null) {
                                // Listeners get the catalog index, so "None" at position 0 arrives
                                // as -1.
                                selectListener.onFilterSelected(position - 1);
                            }
                        }
                    };

                    filterAdapter = new ForegroundAdapter(layers, context, listenItemClick);
                    filterDetailRecyclerView.setAdapter(filterAdapter);
                    filterDetailRecyclerView.setItemAnimator(new DefaultItemAnimator());

                    if(filterAdapter != null){
                        // The adapter's selected position is shifted by 1 to turn the strip
                        // position into a catalog index before the preview is restored.
                        filterAdapter.updateItem(filterAdapter.getSelectedPosition());
                        applyFilterAt(filterAdapter.getSelectedPosition()-1,effectParams);
                    }
                    filterAdapter.refreshItems();
                }
            }
        });
    }

    /**
     * type 0 blends with OVERLAY, type 2 draws with no xfermode (normal source-over), and any
     * other value uses SCREEN. Because paint is a shared field, the overlay seek bar's alpha
     * applies as well.
     */
    @SuppressLint("NewApi")
    public void drawBlend(final Bitmap overlay, final Bitmap target, final int type, final boolean fill) {
        paint.setFilterBitmap(true);
        PorterDuff.Mode mode = PorterDuff.Mode.SCREEN;
        if (type == 0) {
            mode = PorterDuff.Mode.OVERLAY;
        }
        PorterDuffXfermode xfermode = new PorterDuffXfermode(mode);
        if (type == 2) {
            xfermode = null;
        }
        paint.setXfermode(xfermode);
        final Matrix matrix = new Matrix();
        // Example: a 1000x800 target with a 500x500 overlay gives scaleX 2 and scaleY 1.6. Fill
        // stretches it to 1000x800; otherwise both axes use 2, giving 1000x1000 drawn from the
        // origin, so the bottom 200 px fall outside the target.
        final float scaleX = (float) target.getWidth() / overlay.getWidth();
        final float scaleY = (float) target.getHeight() / overlay.getHeight();
        matrix.reset();
        final Canvas canvas = new Canvas(target);
        if (fill) {
            matrix.postScale(scaleX, scaleY);
        } else {
            final float maxScale = Math.max(scaleX, scaleY);
            matrix.postScale(maxScale, maxScale);
        }
        canvas.drawBitmap(overlay, matrix, paint);
    }

    /**
     * Draws texture number position from EffectData onto target. Position 0 means no texture, and
     * nothing is drawn unless isAdded() or overlayPending is true.
     */
    @SuppressLint("NewApi")

    public void applyOverlay(Bitmap target, int position, boolean fill) {
        if (position == 0 || (!isAdded() && !overlayPending)) {
            return;
        }
        // Multiply entries use MULTIPLY. Overlay entries use OVERLAY above GINGERBREAD_MR1 and
        // MULTIPLY at or below it. Any other texture mode keeps SCREEN.
        PorterDuff.Mode mode = PorterDuff.Mode.SCREEN;

        if (EffectData.textureModes[position] == EffectData.MODE_MULTIPLY) {
            mode = PorterDuff.Mode.MULTIPLY;
        } else if ((EffectData.textureModes[position] == EffectData.MODE_OVERLAY) && Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            mode = PorterDuff.Mode.OVERLAY;
        } else if ((EffectData.textureModes[position] == EffectData.MODE_OVERLAY) && Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            mode = PorterDuff.Mode.MULTIPLY;
        }

        texturePaint.setXfermode(new PorterDuffXfermode(mode));
        // On Android Q and later, MULTIPLY is also set as the paint's BlendMode; the next call's
        // setXfermode replaces it.
        if (mode == PorterDuff.Mode.MULTIPLY && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) texturePaint.setBlendMode(BlendMode.MULTIPLY);
        Matrix matrix = new Matrix();
        Bitmap overlay;
        // fill decodes at full size. Otherwise inSampleSize is 1 when available memory is above
        // 10240000 and 2 below it, which halves each side of the decoded texture.
        if (fill) {
            overlay = BitmapFactory.decodeResource(activity.getResources(), EffectData.textureIds[position]);
        } else {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = EffectData.getAvailableMemory() > 10240000 ? 1 : 2;
            overlay = BitmapFactory.decodeResource(activity.getResources(), EffectData.textureIds[position],
                    options);
        }
        // The texture is always stretched separately on each axis to the target size, whatever
        // fitMode says, so a 600x600 texture on a 1200x900 target is scaled by 2 and 1.5.
        float scaleX = (float) target.getWidth() / overlay.getWidth();
        float scaleY = (float) target.getHeight() / overlay.getHeight();
        matrix.reset();
        Canvas canvas = new Canvas(target);
        matrix.postScale(scaleX, scaleY);
        canvas.drawBitmap(overlay, matrix, texturePaint);

        // The decoded texture is owned by this method and released once it has been drawn.
        if (overlay != null && target != overlay) {
            overlay.recycle();
        }
    }

    /**
     * Tab 0 opens the beauty filter page, tab 1 textures and tab 2 light; reselecting the current
     * tab does nothing, so the params snapshot is not taken again.
     */
    public final void setupTabs(TabLayout tabLayout) {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener(){
            @Override public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override public void onTabSelected(TabLayout.Tab tab) {

                int position = tab.getPosition();
                switch (position) {
                    case 0:
                        onButtonClicked(R.id.button_beauty_filter);
                        break;
                    case 1:
                        onButtonClicked(R.id.button_texture);

                        break;
                    case 2:
                        onButtonClicked(R.id.button_light);
                        break;
                }
            }
        });
    }


    /**
     * Copies the given values into the existing effectParams, which must be non-null, then syncs
     * the adapters and renders.
     */
    public void setParams(final EffectParameters parameters) {
        effectParams.set(parameters);
        refreshAll();
    }

    public void setImageListener(final ImageListener listener) {
        imageListener = listener;
    }

    public void setSelectListener(final FilterSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setEffectListener(final EffectFragment.EffectListener effectListener) {
    }

    public void setPageListener(final EffectFragment.PageChangeListener pageListener) {
        this.pageListener = pageListener;
    }

    /**
     * index is a drawable resource id; loadPatternBitmap treats R.drawable.no_pattern_frame as no
     * pattern. The value is picked up on the next render.
     */
    public void setOverlayState(final boolean state, final int index) {
        hasOverlay = state;
        overlayIndex = index;
    }

    /**
     * Decodes the pattern in ARGB_8888 at full or half resolution depending on available memory,
     * converts it if the decoder chose another config, and turns it to match the source
     * orientation. The caller owns the returned bitmap.
     */
    public Bitmap loadPatternBitmap(final int patternId) {
        if (patternId == R.drawable.no_pattern_frame) {
            return null;
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = EffectData.getAvailableMemory() > 10240000 ? 1 : 2;
        final Bitmap patternBmp = BitmapFactory.decodeResource(activity.getResources(), patternId,
                options);
        Bitmap temp = patternBmp;
        if (patternBmp.getConfig() != Bitmap.Config.ARGB_8888) {
            temp = patternBmp.copy(Bitmap.Config.ARGB_8888, false);
            // The original is recycled only when copy produced a different object, so the bitmap
            // being returned is never released.
            if (temp != patternBmp) {
                patternBmp.recycle();
            }
        }
        int bmpWidth = temp.getWidth();
        int bmpHeight = temp.getHeight();
        // Rotates by 90 degrees only when the source and pattern orientations disagree. Example: a
        // 1080x1920 source with a 1600x900 pattern becomes 900x1600. A square source or a square
        // pattern is never rotated, since the comparisons are strict.
        if (((sourceHeight > sourceWidth) && (bmpHeight < bmpWidth)) || ((sourceHeight
                < sourceWidth) && (bmpHeight > bmpWidth))) {
            final Matrix rotation = new Matrix();
            rotation.postRotate(90.0F);
            final Bitmap rotatedBmp = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(),
                    temp.getHeight(), rotation, true);
            if (rotatedBmp != temp) {
                temp.recycle();
            }
            temp = rotatedBmp;
        }

        return temp;
    }

    public void setBeautyAlpha(int alpha) {
        paint.setAlpha(alpha);
        refreshAll();
    }

    public void setTextureAlpha(int alpha) {
        this.texturePaint.setAlpha(alpha);
        refreshAll();
    }

    /**
     * Positions at or below 0, or past the end of EffectData.overlayIds, give null, so "none" and
     * out-of-range values draw no overlay. Other positions are decoded, converted and turned like
     * patterns.
     */
    public Bitmap loadOverlayBitmap(final int overlayIndex) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = EffectData.getAvailableMemory() > 10240000 ? 1 : 2;
        Bitmap overlayBmp = null;
        if (overlayIndex <= 0 || overlayIndex >= EffectData.overlayIds.length) {
            return null;
        }

        overlayBmp = BitmapFactory.decodeResource(activity.getResources(),EffectData.overlayIds[
                overlayIndex],options);
        Bitmap temp = overlayBmp;
        if (overlayBmp.getConfig() != Bitmap.Config.ARGB_8888) {
            temp = overlayBmp.copy(Bitmap.Config.ARGB_8888, false);
            if (temp != overlayBmp) {
                overlayBmp.recycle();
            }
        }
        int bmpWidth = temp.getWidth();
        int bmpHeight = temp.getHeight();
        if (((sourceHeight > sourceWidth) && (bmpHeight < bmpWidth)) || ((sourceHeight
                < sourceWidth) && (bmpHeight > bmpWidth))) {
            final Matrix rotation = new Matrix();
            rotation.postRotate(90.0F);
            final Bitmap rotatedBmp = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(),
                    temp.getHeight(), rotation, true);
            if (rotatedBmp != temp) {
                temp.recycle();
            }
            temp = rotatedBmp;
        }

        return temp;
    }

    /**
     * Another way to supply the activity besides onAttach. It also replaces effectParams with a
     * new empty set, and onActivityCreated later replaces it again from saved state or arguments.
     */
    public void bindActivity(Activity activity) {
        this.activity = activity;
        context = activity;
        effectParams = new EffectParameters();
    }

    /**
     * Clearing previewBitmap makes the next render copy the new source. A task already running
     * keeps its result only if it too started with a null preview, because onPostExecute compares
     * previewBitmap with startPreview.
     */
    public void setSourceBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
        sourceWidth = this.sourceBitmap.getWidth();
        sourceHeight = this.sourceBitmap.getHeight();
        previewBitmap = null;
    }

    /**
     * Builds the texture and overlay thumbnail strips from sourceBitmap. It must run after the
     * view exists, since it looks up both RecyclerViews through getView().
     */
    public final void setupAdapters() {
        textureAdapter = new ThumbnailAdapter(sourceBitmap, EffectData.textureIds, new ThumbnailAdapter.ItemClickListener() {
            @Override public void onItemClicked(final int position) {
                if (position == 0) {
                    beautyLayout.setVisibility(View.INVISIBLE);
                    overlayLayout.setVisibility(View.INVISIBLE);
                    textureLayout.setVisibility(View.INVISIBLE);
                } else {
                    // The row is revealed before the limit check, so it shows even when a locked
                    // item is refused.
                    textureLayout.setVisibility(View.VISIBLE);
                }
                // Example: with freeLimit 5, clicking position 6 calls notifyCallback and returns,
                // so effectParams and the preview are unchanged; position 5 is still allowed.
                if (!EffectData.limitDisabled && position > textureAdapter.freeLimit) {
                    notifyCallback();
                    return;
                }

                syncParamsFromAdapters();
            }
        }, R.color.main_bottom_menu_background, R.color.red_main, itemSize, EffectData.getDisplayWidth(activity),
                getContext(), 10);
        textureAdapter.setSelectionListener(new ThumbnailAdapter.SelectionListener() {
            // The selection listener only records the position and does not render; clicks render
            // through syncParamsFromAdapters.
            @Override public void onSelected(final int position) {
                effectParams.texture = position;
            }
        });
        overlayAdapter = new ThumbnailAdapter(sourceBitmap, EffectData.overlayIds, new ThumbnailAdapter.ItemClickListener() {
            @Override public void onItemClicked(final int position) {
                if (position == 0) {
                    beautyLayout.setVisibility(View.INVISIBLE);
                    overlayLayout.setVisibility(View.INVISIBLE);
                    textureLayout.setVisibility(View.INVISIBLE);
                } else {
                    overlayLayout.setVisibility(View.VISIBLE);
                }
                if (!EffectData.limitDisabled && position > overlayAdapter.freeLimit) {
                    notifyCallback();
                    return;
                }

                syncParamsFromAdapters();
            }
        }, R.color.main_bottom_menu_background, R.color.red_main, itemSize, EffectData.getDisplayWidth(activity),
                getContext(), 20);
        overlayAdapter.setSelectionListener(new ThumbnailAdapter.SelectionListener() {
            @Override public void onSelected(final int position) {
                effectParams.overlay = position;
            }
        });

        RecyclerView textureRecyclerView = getView().findViewById(R.id.texture_RecyclerView);
        LinearLayoutManager horizontalLayoutManager =
                new LinearLayoutManager(context);
        horizontalLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        textureRecyclerView.setLayoutManager(horizontalLayoutManager);
        textureRecyclerView.setAdapter(textureAdapter);
        textureRecyclerView.setItemAnimator(new DefaultItemAnimator());

        RecyclerView overlayRecyclerView = getView().findViewById(R.id.overlay_RecyclerView);
        LinearLayoutManager overlayLayoutManager =
                new LinearLayoutManager(context);
        overlayLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        overlayRecyclerView.setLayoutManager(overlayLayoutManager);
        overlayRecyclerView.setAdapter(overlayAdapter);
        overlayRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Both strips start highlighting the positions already held in effectParams.
        textureAdapter.setSelectedPosition(effectParams.texture);
        overlayAdapter.setSelectedPosition(effectParams.overlay);
    }

    public void onButtonClicked(final int buttonId) {
    /*
     * Any button other than [Cancel] saves the current parameters, which [Cancel] restores later.
     */
        if (buttonId != R.id.button_lib_cancel) {
            initialParams.set(effectParams);
            beautySeekBar.setProgress(255);
        }

        // The light page shows the fit/scale row, which affects only drawBlend's overlay scaling,
        // and shows the overlay row only when an overlay is selected.
        if (buttonId == R.id.button_light) {
            changeStyleLayout.setVisibility(View.VISIBLE);
            int pageIndex = 2;
            showPage(pageIndex);
            if (overlayAdapter != null) {
                if (overlayAdapter.getSelectedPosition() == 0) {
                    overlayLayout.setVisibility(View.INVISIBLE);
                    beautyLayout.setVisibility(View.INVISIBLE);
                    textureLayout.setVisibility(View.INVISIBLE);
                } else {
                    overlayLayout.setVisibility(View.VISIBLE);
                }
            }

            lightPending = false;
        } else if (buttonId == R.id.button_texture) {
            changeStyleLayout.setVisibility(View.GONE);
            int pageIndex = 3;
            showPage(pageIndex);

            if (textureAdapter != null) {
                if (textureAdapter.getSelectedPosition() == 0) {
                    overlayLayout.setVisibility(View.INVISIBLE);
                    beautyLayout.setVisibility(View.INVISIBLE);
                    textureLayout.setVisibility(View.INVISIBLE);
                } else {
                    textureLayout.setVisibility(View.VISIBLE);
                }
            }
        } else if (buttonId == R.id.button_beauty_filter) {
            updateBeautyLayouts();
        } else if (buttonId == R.id.button_filter_reset) {

            // The snapshot taken at the top already holds the values from before the reset, so
            // pressing cancel next restores them.
            resetParams();
            beautySeekBar.setProgress(255);

        } else if (buttonId == R.id.button_lib_cancel) {
            // Cancel restores the snapshot and switches to child 1, the same view that OK shows.
            restoreParams();
            viewSwitcher.setDisplayedChild(1);

        } else if (buttonId == R.id.button_lib_ok) {

            viewSwitcher.setDisplayedChild(1);

        } else if (buttonId == R.id.btn_filter_change_style) {
            // Flips between stretch (Fit) and cover (Scale) for the overlay, then renders again
            // with the new mode.
            if (fitMode) {
                fitMode = false;
                styleButton.setText("Scale");
            } else {
                fitMode = true;
                styleButton.setText("Fit");

            }

            refreshAll();
        }
    }

    /**
     * Sets the new source, clears the preview, and releases tempBitmap if it is still alive.
     */
    public void replaceSourceBitmap(final Bitmap newBitmap) {
        setSourceBitmap(newBitmap);
        if (tempBitmap != null && !tempBitmap.isRecycled()) {
            tempBitmap.recycle();
        }
        tempBitmap = null;
    }

    /**
     * Hands the bitmap to whichever thumbnail adapters exist; sourceBitmap and the preview are
     * untouched.
     */
    public void setAdapterBitmap(final Bitmap bitmap) {
        if (overlayAdapter != null) {
            overlayAdapter.setBitmap(bitmap);
        }
        if (textureAdapter != null) {
            textureAdapter.setBitmap(bitmap);
        }
    }

    /**
     * Maps page indexes to button slots (3 to 1, 2 to 0, 5 to 2). A negative position, 4 or a
     * page above 5 gives "Effect".
     */
    public String getTabTitle(int position) {
        String title = "Effect";
        if (position >= 0 && position != 4 && position <= 5) {
            final Button tabButton;
            switch (position) {
                case 3:
                    position = 1;
                    break;
                case 2:
                    position = 0;
                    break;
                case 5:
                    position = 2;
                    break;
                default:
                    break;
            }
            // Pages 0 and 1 are left as they are and index slots 0 and 1 directly. bottomButtons
            // must already be filled, which updateTabLabel does on its first call.
            tabButton = bottomButtons[position];
            title = tabButton.getText().toString();
        }
        return title;
    }

    /**
     * Pages 2, 3 and 5 are the light, texture and beauty panels. Indexes 4 and 6 to 12 all share
     * flipper child 4 and leave the label as it is. pageListener is not called while
     * suppressCallback is set, which lasts until onActivityCreated finishes.
     */
    public void showPage(final int index) {
        if (!suppressCallback && pageListener != null) {
            pageListener.onPageChanged(index);
        }

        // Switcher child 0 holds the control pages, so it is brought forward before the flipper
        // changes.
        viewSwitcher.setDisplayedChild(0);
        int index_forward = controlFlipper.getDisplayedChild();
        if (index == 0) {
            updateTabLabel(0);
            if (index_forward == 0) {
                return;
            }
            controlFlipper.setInAnimation(slideInForward);
            controlFlipper.setOutAnimation(slideOutBackward);
            controlFlipper.setDisplayedChild(0);
        }
        if (index == 1) {
            updateTabLabel(1);
            if (index_forward == 1) {
                return;
            }
            if (index_forward == 0) {
                controlFlipper.setInAnimation(slideInBackward);
                controlFlipper.setOutAnimation(slideOutForward);
            } else {
                controlFlipper.setInAnimation(slideInForward);
                controlFlipper.setOutAnimation(slideOutBackward);
            }
            controlFlipper.setDisplayedChild(1);
        }
        if (index == 2) {
            // Pages 2 and 3 map to button slots 0 and 1 (page minus 2). Page 2 sets animations
            // only when moving back from a higher child, and otherwise reuses the last ones set.
            updateTabLabel(2 - 2);
            if (index_forward == index) {
                return;
            }
            if (index_forward > index) {
                controlFlipper.setInAnimation(slideInBackward);
                controlFlipper.setOutAnimation(slideOutBackward);
            }
            controlFlipper.setDisplayedChild(index);
        }
        if (index == 3) {
            updateTabLabel(3 - 2);
            if (index_forward == index) {
                return;
            }
            if (index_forward > index) {
                controlFlipper.setInAnimation(slideInBackward);
                controlFlipper.setOutAnimation(slideOutBackward);
            } else if (index_forward < index) {
                controlFlipper.setInAnimation(slideInForward);
                controlFlipper.setOutAnimation(slideOutForward);
            }
            controlFlipper.setDisplayedChild(index);
        }
        // Page 5 uses button slot 2. Moving to a higher child slides forward and moving to a lower
        // child slides backward.
        if (index == 5) {
            updateTabLabel(2);
            if (index_forward == index) {
                return;
            }
            if (index_forward > index) {
                controlFlipper.setInAnimation(slideInBackward);
                controlFlipper.setOutAnimation(slideOutBackward);
            } else if (index_forward < index) {
                controlFlipper.setInAnimation(slideInForward);
                controlFlipper.setOutAnimation(slideOutForward);
            }
            controlFlipper.setDisplayedChild(index);
        }
        if (index == 4 || index == 6 || index == 7 || index == 8 || index == 9 || index ==
                10 || index == 11 || index == 12) {
            // -1 leaves the label as it is, and the flipper changes only if it is not already on
            // child 4.
            updateTabLabel(-1);
            if (index_forward != 4) {
                controlFlipper.setInAnimation(slideInBackward);
                controlFlipper.setOutAnimation(slideOutForward);
                controlFlipper.setDisplayedChild(4);
            }
        }
    }

    /**
     * index is a button slot from 0 to 2, not a page. The three buttons are looked up once, on the
     * first call, which needs the view; a negative index changes nothing. For example, page 3 maps
     * to slot 1 and shows the texture button's text.
     */
    public final void updateTabLabel(final int index) {
        if (bottomButtons == null) {
            bottomButtons = new Button[3];
            bottomButtons[0] = getView().findViewById(R.id.button_light);
            bottomButtons[1] = getView().findViewById(R.id.button_texture);
            bottomButtons[2] = getView().findViewById(R.id.button_beauty_filter);
        }
        if (index >= 0) {
            adjustmentLabel.setText(bottomButtons[index].getText());


        }
    }

    /**
     * Opens page 5 without the fit/scale row. The rows are hidden when the strip selection is
     * "None" (0) or nothing (-1), and the beauty row is shown otherwise.
     */
    public final void updateBeautyLayouts(){
        changeStyleLayout.setVisibility(View.GONE);
        int pageIndex = 5;
        showPage(pageIndex);


        if (filterAdapter != null) {
            if (filterAdapter.getSelectedPosition() == 0 || filterAdapter.getSelectedPosition() == -1) {
                overlayLayout.setVisibility(View.INVISIBLE);
                beautyLayout.setVisibility(View.INVISIBLE);
                textureLayout.setVisibility(View.INVISIBLE);
            } else {

                beautyLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (autoSaveEnabled) {
            EffectData.loadResources(getActivity());
        }
    }

    @Override public void onSaveInstanceState(final Bundle outState) {
        // Saved under the same key that onActivityCreated reads, so a recreated fragment gets its
        // selections back.
        outState.putParcelable(getString(R.string.effect_parameter_bundle_name), effectParams);
        super.onSaveInstanceState(outState);
    }

    @Override public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Saved state wins over arguments. If neither yields a parameter set, including arguments
        // that lack the key, a new empty one is used.
        if (savedInstanceState == null) {
            Bundle args = getArguments();

            if (args != null) {
                effectParams = (EffectParameters) getArguments().getParcelable(getString(
                        R.string.effect_parameter_bundle_name));
            }
        } else {
            effectParams = (EffectParameters) savedInstanceState
                    .getParcelable(getString(R.string.effect_parameter_bundle_name));
        }

        if (effectParams == null) {
            effectParams = new EffectParameters();
        }
        context = getActivity();
        activity = getActivity();

        // Adapters are built only once effectParams is final, since setupAdapters selects its
        // positions. The flipper, switcher, label and animations are looked up before showPage
        // uses them.
        initPaints();
        setupAdapters();

        viewSwitcher = (ViewSwitcher) getView().findViewById(R.id.viewswitcher);
        controlFlipper = (ViewFlipper) getView().findViewById(R.id.control_container);
        slideInForward = AnimationUtils.loadAnimation(activity,R.anim.slide_right_to_left_for_start);
        slideOutForward = AnimationUtils.loadAnimation(activity,
        R.anim.slide_right_to_left_for_exit);
        slideInBackward = AnimationUtils.loadAnimation(activity,
        R.anim.slide_left_to_right_for_start);
        slideOutBackward = AnimationUtils.loadAnimation(activity,
                R.anim.slide_left_to_right_for_exit);
        adjustmentLabel = (TextView) getView().findViewById(R.id.lib_current_adjustmen_label);

        showPage(initialTab);
        // Child 1 (the empty view) only until updateBeautyLayouts below shows the filter page
        // on child 0, under the tab bar's first tab ("Filter").
        viewSwitcher.setDisplayedChild(1);
        updateTabLabel(initialTab);
        // Both listeners fire one after the other here, after the initial page has been set up.
        if (startListener != null) {
            startListener.onStart();
        }
        if (endListener != null) {
            endListener.onEnd();
        }

        updateBeautyLayouts();

        // Cleared last, so none of the setup showPage calls reached pageListener.
        suppressCallback = false;
    }

    /**
     * onPreviewUpdated gets transient previews (filter clicks, beauty alpha, the plain source),
     * while onImageUpdated gets only the composed bitmap from FilterTask, which is the live
     * previewBitmap.
     */
    public interface ImageListener {
        void onPreviewUpdated(Bitmap previewbitmap);

        void onImageUpdated(Bitmap newbitmap);
    }

    /**
     * Receives a catalog index; the "None" entry arrives as -1.
     */
    public interface FilterSelectListener {
        void onFilterSelected(int position);
    }

    public void setLimitDisabled(boolean disabled) {
        // The flag is static in EffectData, so it affects every adapter click handler that checks
        // it, not just this instance.
        EffectData.limitDisabled = disabled;
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
    }

    @Override public void onPause() {
        super.onPause();
    }

    public void setOverlayPendingFlag(boolean pending) {
        // Lets rendering continue while the fragment is not added; FilterTask and applyOverlay
        // both check it.
        overlayPending = pending;
    }

    public void setNavigationVisible(boolean enabled) {
        // Read only in onCreateView, so it must be set before the view is inflated.
        navigationVisible = enabled;
    }
}
