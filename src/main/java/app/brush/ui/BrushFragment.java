/*
 * Hosts a drawing screen over a caller-supplied bitmap: the fragment scales the bitmap, wraps it
 * in a BrushView and lets the user paint in up to five tab modes (asset brushes, eraser, and three
 * stroke modes driven by a color list), then returns the view's source bitmap through
 * BrushCallback.onSave. onCreateView fixes the setup order: bindViews finds the views and attaches
 * the tab, eraser and layout listeners, setupListeners builds the seek bar listeners, setupAllView
 * creates the BrushView, setupColorAdapter builds the color list and init loads brush folders from
 * the assets. Each tab switch rebinds the shared size and alpha seek bars to that mode's listener
 * pair. The first global layout computes the scale and offsets kept in matrix. The eraser size is
 * stored in shared preferences and is read back as the brush stroke width as well.
 */
package app.brush.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import photo.editor.adapter.BrushListAdapter;
import app.main.adapter.ColorAdapter;
import app.main.data.ColorItem;
import app.material.StickerItem;
import app.listener.IntCallback;
import app.util.BitmapRecycler;
import app.crop.util.BitmapScaler;
import app.main.util.TabColors;

import art.luxury.widgets.customview.CircleSizePaint;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.material.tabs.TabLayout;

import kit.shared.core.modules.image.picker.gallery.BitmapLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import luxury.art.heart.camera.selfie.R;

/**
 * The caller must call setBitmap before the view is created, because setupAllView scales that
 * bitmap. It must also call setCallback before the save or back buttons are pressed, since both
 * call it without a null check.
 */
public class BrushFragment extends Fragment {
    /**
     * Horizontal and vertical offsets used to center the image, computed once in the first
     * onGlobalLayout from the screen size minus the header, recycler and tab heights.
     */
    public float offsetX, offsetY;

    public FrameLayout headerLayout;
    public BrushView brushView;
    public CircleSizePaint circleSizePaint;

    /**
     * viewHeight is the height left for the canvas after the header, brush recycler and tab bar.
     * bitmapWidth and bitmapHeight hold the size after BitmapScaler.scale in setupAllView, not the
     * size that was passed to setBitmap.
     */
    public int viewHeight, bitmapWidth, bitmapHeight, screenHeight, screenWidth;
    public float scale;
    public Bitmap bitmap;
    public TabLayout tabLayout;
    public RecyclerView brushRecycler;
    public LinearLayout customBrushesLayout;
    public LinearLayout eraserLayout;
    public RelativeLayout brushContainer;
    public ImageButton btnBack, btnSave;
    public SeekBar sizeSeekBar, eraserSizeSeekBar, alphaSeekBar;
    public TextView eraserSizeText, sizeText, txtAlpha;
    /**
     * Asset subfolder names under "brushes". The brush click handler indexes this array with the
     * adapter position, so item i is expected to come from folder i.
     */
    public String[] brushFolders;
    /**
     * Filled in place by updateMatrix; this same instance was passed to brushView in setupAllView
     * before any layout had happened.
     */
    public Matrix matrix = new Matrix();
    public boolean initialSizeSet = true;
    public BrushCallback callback;
    /**
     * Makes the global layout listener compute the geometry only on its first call. The listener
     * is never removed, so later layouts reach it but do nothing.
     */
    public boolean isFirstLayout = true;
    /**
     * False when loadBrushItems finds no brush folder. In that case the brush tab is removed and
     * getTabIndex shifts tab positions up by one.
     */
    public boolean hasBrushes;

    public BrushListAdapter brushAdapter;
    public ColorAdapter colorAdapter;
    public ArrayList<StickerItem> brushItems;
    public List<ColorItem> colorItems;

    public BrushView.BrushListener brushListener;
    public IntCallback colorListener;

    public SeekBar.OnSeekBarChangeListener sizeListener, alphaListener;
    public SeekBar.OnSeekBarChangeListener blurSizeListener, blurListener;
    public SeekBar.OnSeekBarChangeListener strokeSizeListener, strokeAlphaListener;
    public SeekBar.OnSeekBarChangeListener markerSizeListener, markerAlphaListener;
    /**
     * Indexed by getTabIndex, not by the raw tab position, so with the brush tab removed, entry 0
     * of each array is never used for a visible tab.
     */
    public int[] selectedIcons = TabColors.selectedIcons;
    public int[] normalIcons = TabColors.normalIcons;


    /**
     * Sets an empty argument bundle only. The bitmap and the callback still have to be supplied
     * through setBitmap and setCallback.
     */
    public static BrushFragment newInstance() {
        BrushFragment brushFragment = new BrushFragment();
        brushFragment.setArguments(new Bundle());
        return brushFragment;
    }

    /**
     * onSave receives brushView.getSourceBitmap() from the save button. onClose is called by the
     * back button and by notifyClose.
     */
    public interface BrushCallback {
        void onSave(Bitmap bitmap);

        void onClose();
    }

    /**
     * Needs brushView to exist already, because loadBrushBitmaps hands the first folder's bitmaps
     * to it. onCreateView therefore calls this after setupAllView.
     */
    public void init() {
        List<StickerItem> brushItems = loadBrushItems();
        // An empty list here means the asset folder could not be listed, or held no folder that
        // yielded an item.
        hasBrushes = brushItems.size() > 0;

        // recycler view
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        brushRecycler.setLayoutManager(layoutManager);
        brushRecycler.setItemAnimator(new DefaultItemAnimator());

        if (hasBrushes) {
            brushAdapter = new BrushListAdapter(brushItems, getContext(), R.layout.item_brush);
            brushAdapter.setSelectable(false);
            // Selecting a brush loads every file in that folder, not just the preview file, and
            // passes them to brushView as one set. The current size slider value is then reapplied
            // to the new bitmaps.
            brushAdapter.setOnItemClickListener((item, position) -> {
                brushAdapter.setSelectedPosition(position);
                List<Bitmap> bitmaps = new ArrayList<>();
                // The bitmaps are collected into a local list and only handed over after all of
                // them load. An IOException therefore leaves brushView with its previous brush
                // set.
                try {
                    String[] list = getActivity().getAssets().list("brushes" + "/" + brushFolders[position]);
                    for (int i = 0; i < list.length; i++) {
                        StickerItem stickerItem = new StickerItem(-1, "brushes" + "/" + brushFolders[position] + "/" + list[i]);
                        bitmaps.add(BitmapLoader.loadAsset(getContext(), stickerItem.path, -1));
                    }
                    brushView.setBitmaps(bitmaps);
                    brushView.setSizeBitmap(sizeSeekBar.getProgress());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });
            brushRecycler.setAdapter(brushAdapter);
            loadBrushBitmaps();
        } else {
            // No brush assets: the brush tab is removed, then selecting tab 0 and then tab 1 makes
            // the onTabSelected listener run for the second tab, which moves the UI off the brush
            // panel. This needs the tab listener from bindViews to be attached already.
            tabLayout.removeTabAt(0);
            tabLayout.selectTab(tabLayout.getTabAt(0));
            tabLayout.getTabAt(1).select();
        }
    }

    /**
     * Replaces the caller's bitmap with a copy scaled to the screen size. The resulting width and
     * height are recorded for the matrix computed in onGlobalLayout. brushListener must already
     * exist, so setupListeners has to run first.
     */
    public final void setupAllView() {
        bitmap = BitmapScaler.scale(bitmap, screenWidth, screenHeight);
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        brushView = new BrushView(getContext(), bitmap);
        brushView.setOnBrushListener(brushListener);
        brushView.setMatrix(matrix);
        brushContainer.addView(brushView);
    }

    /**
     * Appends to the list created in bindViews, so it relies on bindViews having run. Example: a
     * resource array of 20 colors yields 21 items, and resource color i ends up at position i + 1.
     */
    public final List<ColorItem> loadColorItems() {
        String[] stringArray = getResources().getStringArray(R.array.list_colors);
        for (int i = 0; i < stringArray.length; i++) {
            this.colorItems.add(new ColorItem(stringArray[i], false));
        }
        // The "colorPicker" entry is inserted at index 0 after the resource colors, shifting every
        // real color one place to the right.
        this.colorItems.add(0, new ColorItem("colorPicker", false));
        return colorItems;
    }

    /**
     * Each subfolder of "brushes" contributes one item whose path points at the first file that
     * the asset listing returns for that folder. That file acts as the folder's preview. A folder
     * whose listing throws IOException is skipped.
     */
    public final List<StickerItem> loadBrushItems() {
        brushItems = new ArrayList<>();
        try {
            brushFolders = getActivity().getAssets().list("brushes");
            if (brushFolders != null && brushFolders.length > 0) {
                for (int i = 0; i < brushFolders.length; i++) {
                    StickerItem brushItem;
                    try {
                        String[] allBrushes = getActivity().getAssets().list("brushes" + "/" + brushFolders[i]);
                        brushItem = new StickerItem(-1, "brushes" + "/" + brushFolders[i] + "/" + allBrushes[0]);
                        brushItem.setType(3);
                        this.brushItems.add(brushItem);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
        }
        return this.brushItems;
    }

    /**
     * Shares the "setting"/"size" key with saveBrushSize, so the last eraser size becomes the
     * default eraser size and the brush stroke width. The default is 50.
     */
    public final int getSavedSize() {
        SharedPreferences pref = getContext().getSharedPreferences("setting",
                Context.MODE_PRIVATE);
        return pref.getInt("size", 50);
    }

    /**
     * Default is 50 when the "brush" preferences hold no "width" value. loadBrushBitmaps uses it
     * as the initial brush bitmap size.
     */
    public final int getSavedWidth() {
        SharedPreferences pref = getContext().getSharedPreferences("brush",
                Context.MODE_PRIVATE);
        return pref.getInt("width", 50);
    }

    public final void setupButtons() {
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the BrushView's source bitmap rather than the field bitmap, so strokes
                // drawn on the view are part of what the caller receives.
                callback.onSave(brushView.getSourceBitmap());
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onClose();
            }
        });
    }

    public final void setupColorAdapter() {
        // The cast holds because colorItems is created as an ArrayList in bindViews. colorListener
        // must already be set by setupListeners, or the adapter receives null.
        colorAdapter = new ColorAdapter((ArrayList<ColorItem>) loadColorItems(), getContext(), colorListener);
        colorAdapter.setOnCustomClickListener(() -> showColorPicker());
    }

    public final void setupListeners() {
        brushListener = new BrushView.BrushListener() {
            @Override
            public void onBrushChanged() {

            }
        };
        colorListener = new IntCallback() {
            @Override
            public void onSelected(int position) {
                // Picking a color also switches the panel back to brushes and turns eraser mode
                // off. The position is used directly as an index into colorItems, which has the
                // "colorPicker" entry at 0.
                showBrushPanel();
                brushView.setColor(Color.parseColor(colorItems.get(position).getColor()));
            }
        };

        sizeListener = new SeekBar.OnSeekBarChangeListener() {

            // Acts only on user drags. Programmatic setProgress calls made during tab switches
            // therefore just move the thumb and do not change brushView.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    sizeText.setText(progress + "");
                    brushView.setSizeBitmap(progress);
                    circleSizePaint.setShow(true);
                    circleSizePaint.setSize(progress);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // The size preview circle appears during a drag and is hidden as soon as the
                // finger lifts.
                circleSizePaint.setShow(false);
            }
        };

        alphaListener = new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                if (fromUser) {
                    // Converts a 0–100 percentage to a 0–255 paint alpha. Example: progress 50
                    // gives 127.5, which the preview circle truncates to 127, while brushView
                    // receives the float.
                    brushView.setAlphaPaint((progress * 2.55f));
                    txtAlpha.setText(progress + "");
                    circleSizePaint.setShow(true);
                    circleSizePaint.setAlphaPaint((int)(progress * 2.55f));
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                circleSizePaint.setShow(false);
            }

        };
        // The stroke, marker and blur size listeners are identical: each sets brushView's solid
        // stroke width. The drawing mode set in the tab handler decides how that width is used.
        strokeSizeListener = new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    sizeText.setText(progress + "");
                    brushView.setStrokeWidthSolid(progress);
                    circleSizePaint.setShow(true);
                    circleSizePaint.setSize(progress);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                circleSizePaint.setShow(false);
            }

        };
        strokeAlphaListener = new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                if (fromUser) {
                    circleSizePaint.setShow(true);
                    brushView.setAlphaPaint((progress * 2.55f));
                    circleSizePaint.setAlphaPaint((int)(progress * 2.55f));
                    txtAlpha.setText(progress + "");
                }
            }
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            public void onStopTrackingTouch(SeekBar seekBar) {
                circleSizePaint.setShow(false);
            }
        };

        markerSizeListener = new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    sizeText.setText(progress + "");
                    brushView.setStrokeWidthSolid(progress);
                    circleSizePaint.setShow(true);
                    circleSizePaint.setSize(progress);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            public void onStopTrackingTouch(SeekBar seekBar) {
                circleSizePaint.setShow(false);
            }

        };
        markerAlphaListener = new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    circleSizePaint.setShow(true);
                    brushView.setAlphaPaint((progress * 2.55f));
                    txtAlpha.setText(progress + "");
                    circleSizePaint.setAlphaPaint((int)(progress * 2.55f));
                }
            }
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            public void onStopTrackingTouch(SeekBar seekBar) {
                circleSizePaint.setShow(false);
            }
        };

        // Used on tab 4. Size still goes to the solid stroke width, while the alpha slider is
        // repurposed for the blur radius.
        blurSizeListener = new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    sizeText.setText(progress + "");
                    brushView.setStrokeWidthSolid(progress);
                    circleSizePaint.setShow(true);
                    circleSizePaint.setSize(progress);
                }
            }
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            public void onStopTrackingTouch(SeekBar seekBar) {
                circleSizePaint.setShow(false);
            }
        };

        blurListener = new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    circleSizePaint.setShow(true);
                    // The slider value goes unchanged to the blur radius, but the preview circle
                    // still shows it as an alpha. Example: progress 40 sends radius 40 and circle
                    // alpha 102.
                    brushView.setBlurRadiusLight(progress);
                    txtAlpha.setText(progress + "");
                    circleSizePaint.setAlphaPaint((int)(progress * 2.55f));
                }
            }
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            public void onStopTrackingTouch(SeekBar seekBar) {
                circleSizePaint.setShow(false);
            }
        };
    }

    public void notifyClose() {
        callback.onClose();
    }

    /**
     * If the bitmap is taller than the space left for it, the matrix scales it to fit that height
     * and centers it horizontally; otherwise it is only shifted down, unscaled. Example:
     * viewHeight 1500 and a 1080×1800 bitmap on a 1080-wide screen give scale 0.833 and offsetX
     * 90. A 1080×1200 bitmap fails the test and gets translate(0, offsetY).
     */
    public final void updateMatrix() {
        matrix.reset();
        if (bitmapHeight > viewHeight) {
            matrix.postScale(scale, scale);
            matrix.postTranslate(offsetX, 0);
        } else {
            matrix.postTranslate(0, offsetY);
        }
    }

    /**
     * Preloads folder 0 so a brush is usable before any item is tapped. Unlike the click handler,
     * it applies the saved stroke width and saved bitmap size instead of the slider value.
     */
    public final void loadBrushBitmaps() {
        brushAdapter.setSelectedPosition(0);
        List<Bitmap> bitmaps = new ArrayList<>();
        try {
            String[] list = getActivity().getAssets().list("brushes" + "/" + brushFolders[0]);
            for (int i = 0; i < list.length; i++) {
                StickerItem stickerItem = new StickerItem(-1, "brushes" + "/" + brushFolders[0] + "/" + list[i]);
                bitmaps.add(BitmapLoader.loadAsset(getContext(), stickerItem.path, -1));
            }
            brushView.setBitmaps(bitmaps);
            brushView.setStrokeWidth(getSavedSize());
            brushView.setSizeBitmap(getSavedWidth());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the OK button applies the color; moving around the wheel has no effect until then. Each
     * time the dialog opens it starts from white, not from the brush's current color.
     */
    public void showColorPicker() {
        final ColorPickerDialogBuilder builder = ColorPickerDialogBuilder.with(getContext());
        builder.setTitle("Choose color");
        builder.initialColor(Color.WHITE);
        builder.wheelType(ColorPickerView.WHEEL_TYPE.FLOWER);
        builder.density(12);
        builder.setOnColorSelectedListener(selectedColor -> {
        });
        builder.setPositiveButton("OK", new ColorPickerClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int selectedColor, Integer[] allColors) {
                brushView.setColor(selectedColor);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.build().show();
    }

    /**
     * INVISIBLE rather than GONE keeps the views' space, so switching panels does not change the
     * layout heights that the canvas geometry was computed from.
     */
    public void showBrushPanel() {
        brushRecycler.setVisibility(View.VISIBLE);
        customBrushesLayout.setVisibility(View.VISIBLE);
        eraserLayout.setVisibility(View.INVISIBLE);
        brushView.setEraserMode(false);
    }

    public void showEraserPanel() {
        // Reads the saved size again, so the eraser slider shows the last value stored by the
        // eraser listener. This setProgress also fires that listener, which writes the value back.
        eraserSizeText.setText(getSavedSize() + "");
        eraserSizeSeekBar.setProgress(getSavedSize());
        brushRecycler.setVisibility(View.INVISIBLE);
        customBrushesLayout.setVisibility(View.INVISIBLE);
        eraserLayout.setVisibility(View.VISIBLE);
    }

    // Without brush folders the first tab is missing, so positions shift by one
    public final int getTabIndex(TabLayout.Tab tab) {
        // Example without brushes: the eraser tab sits at position 0 and maps to index 1, so it
        // gets the eraser icons and case 1 of the tab switch.
        return hasBrushes ? tab.getPosition() : tab.getPosition() + 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here. bindViews must create colorItems and the views, setupListeners must
        // build brushListener and colorListener before setupAllView and setupColorAdapter read
        // them, and init needs brushView for loadBrushBitmaps.
        View fragView = inflater.inflate(R.layout.fragment_brushes, container, false);
        bindViews(fragView);
        setupListeners();
        setupAllView();
        setupColorAdapter();
        init();
        setupButtons();
        // Sets up the brush tab directly, because adding a tab listener does not fire it for the
        // tab that starts out selected. The listeners ignore non-user changes, so the setProgress
        // calls here only sync the sliders.
        if (hasBrushes) {
            brushView.setMode(1);
            sizeSeekBar.setOnSeekBarChangeListener(sizeListener);
            alphaSeekBar.setOnSeekBarChangeListener(alphaListener);
            sizeText.setText(brushView.getSizeBitmap() + "");
            txtAlpha.setText(brushView.getAlphaPaint() + "");
            sizeSeekBar.setProgress(brushView.getSizeBitmap());
            alphaSeekBar.setProgress(brushView.getAlphaPaint());
        }
        return fragView;
    }

    /**
     * Must be called before onCreateView. setupAllView scales this bitmap and replaces the field
     * with the scaled result.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public final void setTabTextColor(TabLayout.Tab tab, int color) {
        View tabView = tab.getCustomView();
        if (tabView != null) {
            // Only tabs with a custom view that contains android.R.id.text1 are recolored; any
            // other tab is left unchanged.
            TextView tabTitle = tabView.findViewById(android.R.id.text1);
            if (tabTitle != null) {
                tabTitle.setTextColor(ContextCompat.getColor(getContext(), color));
            }
        }
    }

    public void setCallback(BrushCallback callback) {
        this.callback = callback;
    }

    public void bindViews(View view) {
        brushContainer = view.findViewById(R.id.linear_brushes);
        tabLayout = view.findViewById(R.id.tablayout_brushes);
        brushRecycler = (RecyclerView) view.findViewById(R.id.listBrushes);
        customBrushesLayout = (LinearLayout) view.findViewById(R.id.custom_brushes);
        eraserLayout = (LinearLayout) view.findViewById(R.id.eraser_brushes);
        btnBack = view.findViewById(R.id.btnBack_brush);
        headerLayout = view.findViewById(R.id.pip_header_cut);

        sizeSeekBar = view.findViewById(R.id.sizeBitmap);
        eraserSizeSeekBar = (SeekBar) view.findViewById(R.id.sizeEraser);
        alphaSeekBar = view.findViewById(R.id.alphaBitmap);
        eraserSizeText = (TextView) view.findViewById(R.id.txtEraser);
        txtAlpha = view.findViewById(R.id.txtAlpha);
        sizeText = view.findViewById(R.id.txtSizeBitmap);
        // The eraser slider listener is attached further down, so this initial setProgress runs
        // before it exists and never reaches brushView, which is not created yet.
        eraserSizeText.setText(getSavedSize() + "");
        eraserSizeSeekBar.setProgress(getSavedSize());
        btnSave = view.findViewById(R.id.btnSave_brush);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        ImageView imageView = view.findViewById(R.id.imvCircle);
        colorItems = new ArrayList<>();
        circleSizePaint = view.findViewById(R.id.circleSize);
        circleSizePaint.setShow(false);

        BitmapRecycler.applyTabStyle(tabLayout, getActivity());
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // With brushes the threshold is 0 and every tab passes. Without brushes only the
                // removed brush tab (position -1, index 0) fails it.
                if (getTabIndex(tab) >= (hasBrushes ? 0 : 1)) {
                    tab.setIcon(normalIcons[getTabIndex(tab)]);
                    setTabTextColor(tab, R.color.main_title_text);
                }
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tab.setIcon(selectedIcons[getTabIndex(tab)]);
                setTabTextColor(tab, R.color.red_main);
                // Each case rebinds the two shared seek bars to its own listener pair and then
                // syncs their thumbs and labels from brushView's current values. Tab index decides
                // the mode: 0 asset brushes (mode 1), 1 eraser, 2 stroke (mode 2), 3 marker (mode
                // 3) and 4 blur (mode 4).
                switch (getTabIndex(tab)) {
                    case 0: {
                        showBrushPanel();
                        if (brushView != null)
                            brushView.setEraserMode(false);
                        brushRecycler.setAdapter(brushAdapter);
                        brushView.setMode(1);
                        sizeSeekBar.setOnSeekBarChangeListener(sizeListener);
                        alphaSeekBar.setOnSeekBarChangeListener(alphaListener);
                        sizeSeekBar.setProgress(brushView.getSizeBitmap());
                        sizeText.setText(brushView.getSizeBitmap() + "");
                        txtAlpha.setText(brushView.getAlphaPaint() + "");
                        alphaSeekBar.setProgress(brushView.getAlphaPaint());
                    }
                    break;
                    case 1: {
                        showEraserPanel();
                        // Eraser mode only switches the flag on brushView; the brush mode and
                        // slider bindings from the previous tab stay in place.
                        brushView.setEraserMode(true);
                    }
                    break;
                    case 2: {
                        showBrushPanel();
                        brushView.setMode(2);
                        brushView.setEraserMode(false);
                        // Stroke modes show the color list in the same recycler that holds brushes
                        // on tab 0. That tab puts the brush adapter back when it is selected.
                        brushRecycler.setAdapter(colorAdapter);
                        sizeSeekBar.setOnSeekBarChangeListener(strokeSizeListener);
                        alphaSeekBar.setOnSeekBarChangeListener(strokeAlphaListener);
                        sizeText.setText(((int) brushView.getStrokeWidthSolid()) + "");
                        txtAlpha.setText(brushView.getAlphaPaint() + "");
                        sizeSeekBar.setProgress((int) brushView.getStrokeWidthSolid());
                        alphaSeekBar.setProgress(brushView.getAlphaPaint());
                    }
                    break;
                    case 3: {
                        showBrushPanel();
                        brushView.setMode(3);
                        brushView.setEraserMode(false);
                        brushRecycler.setAdapter(colorAdapter);
                        sizeSeekBar.setOnSeekBarChangeListener(markerSizeListener);
                        alphaSeekBar.setOnSeekBarChangeListener(markerAlphaListener);
                        sizeText.setText(((int) brushView.getStrokeWidthSolid()) + "");
                        txtAlpha.setText(brushView.getAlphaPaint() + "");
                        sizeSeekBar.setProgress((int) brushView.getStrokeWidthSolid());
                        alphaSeekBar.setProgress(brushView.getAlphaPaint());
                    }
                    break;
                    case 4:{
                        showBrushPanel();
                        brushView.setMode(4);
                        brushView.setEraserMode(false);
                        brushRecycler.setAdapter(colorAdapter);
                        sizeSeekBar.setOnSeekBarChangeListener(blurSizeListener);
                        alphaSeekBar.setOnSeekBarChangeListener(blurListener);
                        sizeText.setText(((int) brushView.getStrokeWidthSolid()) + "");
                        txtAlpha.setText(brushView.getBlurRadiusLight() + "");
                        sizeSeekBar.setProgress((int) brushView.getStrokeWidthSolid());
                        alphaSeekBar.setProgress(brushView.getBlurRadiusLight());
                    }
                    break;
                }
            }
        });

        TabColors.setIcons(normalIcons, selectedIcons, tabLayout);
        // These calls assume the layout defines at least five tabs. Tab 0 starts with the selected
        // icon because it begins selected.
        tabLayout.getTabAt(0).setIcon(selectedIcons[0]);
        tabLayout.getTabAt(1).setIcon(normalIcons[1]);
        tabLayout.getTabAt(2).setIcon(normalIcons[2]);
        tabLayout.getTabAt(3).setIcon(normalIcons[3]);
        tabLayout.getTabAt(4).setIcon(normalIcons[4]);

        eraserSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                circleSizePaint.setShow(false);
            }

            // Unlike the other sliders, this one has no fromUser check. Any progress change,
            // including setProgress from showEraserPanel, updates brushView's stroke width and
            // saves the size.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                eraserSizeText.setText(progress + "");
                brushView.setStrokeWidth(progress);
                saveBrushSize(progress);
                if (initialSizeSet) {
                    initialSizeSet = false; // Không còn là lần chọn đầu tiên
                }
                circleSizePaint.setShow(true);
                circleSizePaint.setSize(progress);
                // The eraser preview is always drawn fully opaque, whatever alpha the brush
                // currently has.
                circleSizePaint.setAlphaPaint(255);
            }
        });

        tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (isFirstLayout) {
                    // Runs once, on the first layout pass, when the header, recycler and tab
                    // heights are known. Example: screen 1080×2000 with header 150, recycler 200
                    // and tabs 150 gives viewHeight 1500.
                    viewHeight = screenHeight - headerLayout.getHeight() - brushRecycler.getHeight() - tabLayout.getHeight();
                    scale = (float) viewHeight / bitmapHeight;
                    offsetX = (screenWidth - (bitmapWidth * scale)) / 2;
                    // offsetY centers the unscaled bitmap in the remaining height. Example: with
                    // 1500 free and a 1200-high bitmap it is 150. A bitmap taller than the space
                    // gives a negative value, but updateMatrix uses offsetY only when the bitmap
                    // fits.
                    offsetY = (screenHeight - headerLayout.getHeight() - brushRecycler.getHeight() - tabLayout.getHeight() - bitmapHeight) / 2.0f;
                    updateMatrix();
                    isFirstLayout = false;
                }
            }
        });
    }

    /**
     * Uses its own "alpha" preferences file, separate from the "setting" file that holds the brush
     * size.
     */
    public final void saveAlpha(int saveAlpha) {
        SharedPreferences pref = getContext().getSharedPreferences("alpha",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor shareEdit = pref.edit();
        shareEdit.putInt("alpha", saveAlpha);
        shareEdit.apply();
    }

    public final void saveBrushSize(int saveSize) {
        SharedPreferences pref = getContext().getSharedPreferences("setting",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor shareEdit = pref.edit();
        shareEdit.putInt("size", saveSize);
        shareEdit.apply();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resets the stored alpha to fully opaque each time the fragment pauses.
        saveAlpha(255);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host callback when the fragment detaches, so the fragment keeps no reference
        // to it afterwards.
        callback = null;
    }
}
