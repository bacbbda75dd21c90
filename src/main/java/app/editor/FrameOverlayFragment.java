/*
 * Lets the user place a photo inside a picture frame and export the result. Frame groups come from
 * the bundled "frames" asset folder and from a downloaded frame directory. listFrames builds the
 * group list and keeps frameNames in step with it, and showFrameList puts either the groups or one
 * group's frames into a horizontal RecyclerView. Tapping a frame decodes it off the main thread
 * and passes it through applyFrameBitmap to setFrameBitmaps, which stores the frame as
 * overlayBitmap and a same-size opaque black bitmap as frameBitmap, sets selectedIndex and has the
 * inner FrameOverlayView rebuild its matrices. The view masks the photo into the black bitmap,
 * lays the frame art on top, and lets the user drag, pinch and rotate the photo through
 * frameMatrix, a fragment field it shares. Done, when a callback is set, renders that same drawing
 * into a new bitmap and hands it over.
 */
package app.editor;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import art.luxury.activity.FrameEditorActivity;

import app.core.adapter.FrameListAdapter;
import app.base.BaseFragment;
import app.material.StickerItem;
import app.core.gesture.rotation.RotationGestureDetector;
import app.util.BitmapRecycler;
import app.util.DisplayUtil;

import luxury.art.heart.camera.selfie.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * sourceBitmap and activity must be set before initViews runs, because the overlay view is built
 * there and its constructor reads the photo's width and height. All matrices and bitmaps live on
 * the fragment and the inner view reads and writes them directly, so any method here can change
 * what the next onDraw shows.
 */
public class FrameOverlayFragment extends BaseFragment {

    
    /**
     * Wall-clock milliseconds stored when a drag on the opacity bar begins.
     */
    public long lastTouchTime;
    
    /**
     * Maps photo pixels to view pixels. layoutImage rebuilds it from scratch and gestures then
     * post further transforms onto it, so any relayout discards the user's drags, pinches and
     * rotations.
     */
    public Matrix frameMatrix;

    //  Control điều chỉnh khung
    public int frameMode = 2;
    public RecyclerView frameRecycler;
    public ImageView backFrameView;

    public ImageView shopButton;

    /**
     * Built in initViews and added centred in rootLayout; it reads this fragment's fields while
     * drawing and handling touches.
     */
    public FrameOverlayView overlayView;
    /**
     * Places overlayBitmap on screen: scale by imageScale, then move to imageLeft, imageTop.
     */
    public Matrix overlayMatrix;
    public RelativeLayout rootLayout;
    public ImageButton cancelButton;
    public ImageButton doneButton;

    public SeekBar opacitySeekBar;
    public LinearLayout seekBarContainer;

    /**
     * The photo being framed; it must be non-null before the overlay view is constructed, and
     * setSourceBitmap swaps it later and relays out.
     */
    public Bitmap sourceBitmap;

 
    /**
     * Same transform as overlayMatrix, used for frameBitmap; because frameBitmap is made at the
     * overlay's size, the black mask and the frame art line up pixel for pixel.
     */
    public Matrix scaleMatrix;
    /**
     * Drawn instead of sourceBitmap when it is present, not recycled, and frameMode is 0 or 2.
     */
    public Bitmap previewBitmap;

    
    /**
     * Display height minus 150dp; the vertical extent used for centring and for the layer bounds
     * in drawOverlay.
     */
    public int panelHeight = 0;
    public int screenWidth = 0;

    
    /**
     * Group entries from listFrames, one per frame folder; index i matches frameNames.get(i).
     */
    public List<StickerItem> frameItems = new ArrayList<>();
    /**
     * Frames of the group currently open in item mode; selectFrame indexes into it.
     */
    public List<StickerItem> currentItems = new ArrayList<>();
    /**
     * Folder names in the order of the list listFrames last returned; cleared and refilled on
     * every call, so it follows that most recent list.
     */
    public List<String> frameNames = new ArrayList<>();

    public FrameListAdapter frameAdapter;

    /**
     * 140dp converted to pixels, e.g. 420 at density 3.
     */
    public float thumbHeight;
    /**
     * Added to panelHeight when centring vertically and subtracted when computing fitHeight; its
     * default is 0.
     */
    public float footerHeight;

    public FragmentActivity activity;
    /**
     * -1 means no frame is chosen: drawing shows the plain photo, touches are declined and
     * rendering crops to the photo alone. Any other value is the position of the applied frame in
     * the current list.
     */
    public int selectedIndex = -1;

    /**
     * onFrameRendered receives the bitmap made when Done is pressed; onFrameToggled(false) is sent
     * on Cancel and from dismissFrame.
     */
    public interface FrameCallback {
        void onFrameRendered(Bitmap frameBitmap);
        void onFrameToggled(boolean isActive);
    }

 
    public FrameCallback callback;

 

    @Override
    public void afterViewReady() {
 
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_frame_image;
    }

    @Override
    public void onFragmentCreated() {

    
        this.activity = this.getActivity();
        this.thumbHeight = getResources().getDisplayMetrics().density * 140;


        this.screenWidth = DisplayUtil.width;
        // Leaves 150dp below the frame area: on a 2340 px display at density 3, 150dp is 450 px
        // and panelHeight becomes 1890.
        this.panelHeight = DisplayUtil.height - (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                150,
                getContext().getResources().getDisplayMetrics()
        );
    }

    /**
     * Asset pass: each entry under "frames" that BitmapRecycler.isFileName rejects is taken as a
     * group folder and gets a type 3 item pointing at the top-level asset findAssetFrame matches
     * to it. Download pass: each subfolder of the "/f/" directory gets a type 0 item pointing at a
     * "<name>.dat" file beside it. Each folder name is added to frameNames as its item is added,
     * so the two lists stay index-aligned.
     */
    public final List<StickerItem> listFrames() {
        List<StickerItem> items = new ArrayList<>();
        this.frameNames.clear();

        try {
            // Any exception in the asset pass is swallowed, so downloaded frames are still listed
            // when reading assets fails.
            String[] entries = this.activity.getAssets().list("frames");
            if (entries != null && entries.length > 0) {
                for (int i = 0; i < entries.length; i++) {
                    if (!BitmapRecycler.isFileName(entries[i])) {
                        try {
                            if (this.getContext().getAssets().list("frames/" + entries[i]) != null) {
                                // This item's path is the group's preview image, not a frame
                                // inside the group; loadFrameItems lists the frames themselves.
                                StickerItem item = new StickerItem(
                                        -1,
                                        "frames/" + findAssetFrame(entries[i])
                                );
                                item.setType(3);
                                items.add(item);
                                this.frameNames.add(entries[i]);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }


        // File.list returns null when the path is not a readable directory, and the null checks
        // here and below skip that case.
        String[] files = BitmapRecycler.getDirectory(this.activity, "/f/", "").list();
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                // Only subfolders count; a plain file makes list() return null and is skipped.
                if (new File(BitmapRecycler.getDirectory(this.activity, "/f/", ""),
                        files[i]).list() != null) {
                    StickerItem item = new StickerItem(
                            -1,
                            BitmapRecycler.getDirectory(this.activity, "/f/", "") + "/" + files[i] + ".dat"
                    );
                    item.setType(0);
                    items.add(item);
                    this.frameNames.add(files[i]);
                }
            }
        }

        return items;
    }

    /**
     * Wires the back and shop buttons and fills the strip. With exactly one group the grid step is
     * skipped: that group opens in item mode and its first frame is applied. With no groups
     * nothing is shown.
     */
    public final void setupListeners() {
        // Back re-reads the folders, which also refreshes frameNames, before showing the group
        // grid again.
        this.backFrameView.setOnClickListener(v -> this.showFrameList(listFrames(), true));
        // Passes 2312 to the host's openShop; the cast requires the host to be a
        // FrameEditorActivity.
        this.shopButton.setOnClickListener(v -> ((FrameEditorActivity) getActivity()).openShop(2312));

        this.frameItems = listFrames();
        if (this.frameItems.size() > 0) {
            if (this.frameItems.size() == 1) {
                this.currentItems = loadFrameItems(this.frameNames.get(0), this.frameItems.get(0).getType());
                this.showFrameList(this.currentItems, false);
                loadFrameAt(this.currentItems.get(0), 0);
            } else {
                this.showFrameList(this.frameItems, true);
            }
        }
    }


    /**
     * Only tells the host to turn the frame tool off; the fragment's bitmaps and selection are
     * left as they are.
     */
    public void dismissFrame() {
        FrameCallback callback = this.callback;
        if (callback != null) {
            callback.onFrameToggled(false);
        }
    }

    /**
     * Refreshes frameItems and frameNames without touching the strip on screen.
     */
    public void reloadFrames() { 
        this.frameItems = listFrames();
    }
    /**
     * Opaque black bitmap of the overlay's size. In drawOverlay it is the destination the photo is
     * masked into with SRC_IN, so the photo is kept across this whole rectangle.
     */
    public Bitmap createBlackBitmap(Bitmap source) {
    
        Bitmap blackBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(blackBitmap);
        canvas.drawColor(Color.BLACK); // Màu đen
        return blackBitmap;
    }

    /**
     * Type 3 lists the asset folder "frames/<name>"; type 0 lists the downloaded folder and skips
     * names containing ".io". Any other type, or an asset listing that throws, gives an empty
     * list. Each item keeps the type it was built from, which loadFrameAt uses to pick the
     * decoder.
     */
    public final List<StickerItem> loadFrameItems(String directoryName, int type) {
        List<StickerItem> list = new ArrayList<>();
        String[] files;
        if (type == 3) {
            try {
                files = this.activity.getAssets().list("frames/" + directoryName);

                for (String fname : files) {
                    StickerItem item = new StickerItem(
                            -1,
                            "frames/" + directoryName + "/" + fname
                    );
                    item.setType(3);
                    list.add(item);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (type == 0) {
            String[] names = new File(BitmapRecycler.getDirectory(this.activity, "/f/", ""), directoryName).list();

            //  Loc file theo dinh dang
            for (String fname : names) {
                if (!fname.contains(".io")) {
                    StickerItem item = new StickerItem(
                            -1,
                            BitmapRecycler.getDirectory(this.activity, "/f/", "") + "/" + directoryName + "/" + fname
                    );
                    item.setType(0);
                    list.add(item);
                }
            }
        }

        return list;
    }
    /**
     * A negative index is stored as 0. If either bitmap is null the selection is cleared and the
     * view relaid out while the previous bitmaps stay in their fields; otherwise the old overlay
     * and mask are recycled before the new ones replace them, so callers must not keep drawing
     * bitmaps they passed in earlier.
     */
    public final void setFrameBitmaps(int index, Bitmap overlay, Bitmap background) {
        if (index < 0) {
            index = 0;
        }

        if (overlay == null || background == null) {
            this.selectedIndex = -1;
            if (this.overlayView != null) {
                this.overlayView.layoutImage();
                this.overlayView.invalidate();
            }
            return;
        }

        this.selectedIndex = index;

        if (this.overlayBitmap != null) {
            this.overlayBitmap.recycle();
        }
        this.overlayBitmap = overlay;

        if (this.frameBitmap != null) {
            this.frameBitmap.recycle();
        }
        this.frameBitmap = background;

        if (this.overlayView != null) {
            // layoutImage runs after both fields are set because its matrices depend on the new
            // frame size; it also resets frameMatrix, discarding earlier drags.
            this.overlayView.layoutImage();
            this.overlayView.invalidate();
        }
    }

    /**
     * Runs on the main thread from loadFrameAt's post. A null decode clears the frame; otherwise a
     * black mask of the same size is paired with it.
     */
    public final void applyFrameBitmap(Bitmap overlay, int index) {
        if (overlay == null) {
            setFrameBitmaps(index, null, null);
            return;
        }

        Bitmap background = createBlackBitmap(overlay);
        setFrameBitmaps(index, overlay, background);
    }

    public void setCallback(FrameCallback callback) {
        this.callback = callback;
    }

    /**
     * Builds a new adapter on every call. Grid mode lists groups with their names, hides the
     * opacity bar and back button and shows the shop; item mode does the opposite. Clicks are
     * bound per mode, so a group tap reopens the strip in item mode and a frame tap applies that
     * frame.
     */
    public final void showFrameList(List<StickerItem> items, boolean gridMode) {
        int layoutResId = gridMode ? R.layout.item_frame_03 : R.layout.item_frame_02;
        this.frameAdapter = new FrameListAdapter(items, this.activity, gridMode, layoutResId);

        if (gridMode) {
            this.frameAdapter.setFrameNames(this.frameNames);
            this.seekBarContainer.setVisibility(View.GONE);
            this.shopButton.setVisibility(View.VISIBLE);
        } else {
            this.seekBarContainer.setVisibility(View.VISIBLE);
            this.shopButton.setVisibility(View.GONE);
        }

        this.backFrameView.setVisibility(gridMode ? View.GONE : View.VISIBLE);

     
        this.frameAdapter.setOnFrameClickListener((frame, index) -> {
            if (gridMode) {

                // The index is the group's position, valid for frameNames only while the grid
                // shows the list from the latest listFrames call.
                List<StickerItem> loaded = loadFrameItems(this.frameNames.get(index), frame.getType());
                this.currentItems = loaded;
                showFrameList(loaded, false);
            } else {
                loadFrameAt(frame, index);
            }
        });

        // Moves the selection mark between two rows; findViewHolderForAdapterPosition returns null
        // for rows not laid out, and those are skipped.
        this.frameAdapter.setOnSelectionChangedListener((previousIndex, currentIndex) -> {
            FrameListAdapter.FrameViewHolder prevHolder =
                    (FrameListAdapter.FrameViewHolder) frameRecycler.findViewHolderForAdapterPosition(previousIndex);
            if (prevHolder != null) {
                prevHolder.selectedIndicator.setVisibility(View.INVISIBLE);
            }

            FrameListAdapter.FrameViewHolder currHolder =
                    (FrameListAdapter.FrameViewHolder) frameRecycler.findViewHolderForAdapterPosition(currentIndex);
            if (currHolder != null) {
                currHolder.selectedIndicator.setVisibility(View.VISIBLE);
            }
        });


        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(
                this.activity,
                R.anim.layout_animation_fall_down
        );
        // A single row scrolling horizontally.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);

        this.frameRecycler.setLayoutAnimation(animation);
        this.frameRecycler.setLayoutManager(layoutManager);
        this.frameRecycler.setAdapter(this.frameAdapter);
    }


    public Bitmap overlayBitmap;

    /**
     * Swaps the photo and relays out; the layout resets frameMatrix, so earlier drags, pinches and
     * rotations are lost.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        if (this.overlayView != null) {
            this.overlayView.updateLayoutValues();
            this.overlayView.layoutImage();
            this.overlayView.postInvalidate();
        }
    }

    /**
     * Decodes on a worker thread and applies the result on the main thread. Each post applies the
     * bitmap its own thread decoded, so a quick second tap cannot hand the first post its bitmap.
     */
    public final void loadFrameAt(StickerItem item, int index) {
        Runnable runnable;

        // Marks the row at once, before the decode finishes.
        this.frameAdapter.setSelectedPosition(index);

        // Type 3 paths are asset paths and type 0 paths are files; any other type leaves bitmap
        // null, which clears the frame when applied.
        runnable = () -> {
            Bitmap bitmap = null;
            FrameOverlayFragment.this.pendingBitmap = null;
            if (item.getType() == 3) {
                bitmap = loadAssetBitmap(item.getPath());
                FrameOverlayFragment.this.pendingBitmap = bitmap;
            } else if (item.getType() == 0) {
                bitmap = BitmapFactory.decodeFile(item.getPath());
                FrameOverlayFragment.this.pendingBitmap = bitmap;
            }

            Bitmap decoded = bitmap;
            // The view's fields and the recycler must be updated on the main thread, hence the
            // post through the main looper.
            new Handler(Looper.getMainLooper()).post(() -> applyFrameBitmap(decoded, index));
        };


        new Thread(runnable).start();
    }

    /**
     * Last bitmap a worker thread in loadFrameAt decoded.
     */
    public Bitmap pendingBitmap;
    /**
     * Black mask made at the overlay's size and drawn with scaleMatrix; setFrameBitmaps only sets
     * selectedIndex to a frame after storing a non-null mask here.
     */
    public Bitmap frameBitmap;

    /**
     * Returns the first top-level entry under "frames" that isFileName accepts and whose name
     * contains groupName as a substring, or null if none matches or the listing throws.
     */
    public final String findAssetFrame(String groupName) {
        try {
            String[] entries = this.getContext().getAssets().list("frames");

            for (int i = 0; i < entries.length; i++) {
                if (BitmapRecycler.isFileName(entries[i]) && entries[i].contains(groupName)) {
                    return entries[i];
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns null when the asset cannot be opened or decoded; the stream is closed either way.
     */
    public final Bitmap loadAssetBitmap(String path) {
        AssetManager assetManager = this.activity.getAssets();
        Bitmap bitmap = null;

        try (InputStream in = assetManager.open(path)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException ignored) {
        }

        return bitmap;
    }

    /**
     * Subtracted from the height left for the image in layoutImage; initViews sets it to 0.
     */
    public int topPadding;

    /**
     * Builds the overlay view in code and centres it in rootLayout, then fills the strip through
     * setupListeners, which needs the recycler and buttons found here.
     */
    @Override
    public void initViews(View rootView) {
        this.frameRecycler = rootView.findViewById(R.id.rcv_frame_overlay_list);
        this.rootLayout = rootView.findViewById(R.id.rootView);
        this.cancelButton = rootView.findViewById(R.id.buttonCancel);
        this.doneButton = rootView.findViewById(R.id.buttonDone);
        this.seekBarContainer = rootView.findViewById(R.id.seekBarView);

        this.opacitySeekBar = rootView.findViewById(R.id.skbOpacityFrame);
        this.opacitySeekBar.setOnSeekBarChangeListener(this.seekListener);

     
        this.overlayView = new FrameOverlayView(this.activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        this.rootLayout.addView(this.overlayView, params);

        this.backFrameView = rootView.findViewById(R.id.back_frame1);
        this.shopButton = rootView.findViewById(R.id.btnShopFrame);
        this.topPadding = 0;

        this.setupListeners();

        // Done acts only when a callback is set; the rendered bitmap is a new allocation handed to
        // it.
        this.doneButton.setOnClickListener(v -> {
            if (FrameOverlayFragment.this.callback != null) {
                Bitmap rendered = FrameOverlayFragment.this.overlayView.renderBitmap();
                FrameOverlayFragment.this.callback.onFrameRendered(rendered);
            }
        });

        this.cancelButton.setOnClickListener(v -> {
            FrameCallback callback = FrameOverlayFragment.this.callback;
            if (callback != null) {
                callback.onFrameToggled(false);
            }
        });
    }


    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    /**
     * Picks the first group whose folder name contains frameName. listFrames runs again before the
     * group is opened and the index found beforehand is reused, so the folder listing must come
     * out in the same order both times.
     */
    public void selectFrameByName(String frameName) {
        int targetIndex = -1;

        for (int i = 0; i < this.frameNames.size(); i++) {
            if (this.frameNames.get(i).contains(frameName)) {
                targetIndex = i;
                break;
            }
        }

        if (targetIndex != -1) {
            this.frameItems = listFrames();
            List<StickerItem> list = loadFrameItems(this.frameNames.get(targetIndex), this.frameItems.get(targetIndex).getType());
            this.currentItems = list;
            this.showFrameList(list, false);
        }
    }
    
    /**
     * An index past the end falls back to the first frame; with an empty list nothing is loaded.
     */
    public void selectFrame(int index) {
        if (index >= this.currentItems.size()) {
            index = 0;
        }
    
        if (index < this.currentItems.size()) {
            this.loadFrameAt(this.currentItems.get(index), index);
        }
    }

    
    public SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (FrameOverlayFragment.this.overlayView != null) {
                // Progress goes straight to Paint.setAlpha, which takes 0 to 255. It fades the
                // frame art, or the photo itself when no frame is chosen, since both are drawn
                // with bitmapPaint.
                FrameOverlayFragment.this.overlayView.bitmapPaint.setAlpha(progress);
                FrameOverlayFragment.this.overlayView.postInvalidate();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            FrameOverlayFragment.this.lastTouchTime = System.currentTimeMillis();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };


    /**
     * Draws and edits the framed photo. It shares selectedIndex, the bitmaps and the matrices with
     * the fragment and keeps only gesture and layout state of its own.
     */
    public class FrameOverlayView extends View {

        // Cho phép vẽ bitmap overlay
        public Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // Paint dùng cho mask frame
        public Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);


        /**
         * Id of the pointer that drives dragging; -1 when none is down.
         */
        public int pointerId = -1;           
        /**
         * Longest side of the exported bitmap, before BitmapRecycler.getPixelSize converts it.
         */
        public int maxSize = 1280;          


        public float lastX;                 
        public float lastY;                 

       
        /**
         * The frame's on-screen rectangle; each ACTION_DOWN sets touchOutside from it, and while
         * that is true moves are ignored.
         */
        public RectF touchArea = new RectF();              
        public boolean touchOutside = true;         

  
        /**
         * Result buffer of getImageCenter; callers get this same array on every call.
         */
        public float[] framePoint = new float[2];            
        public float[] tmpPoint = new float[2];             
        public PointF center = new PointF();                
        /**
         * Guide paths after mapping through frameMatrix, refilled on every snapped draw.
         */
        public Path rotatedPath1 = new Path();             
        public Path rotatedPath2 = new Path();             
        /**
         * Detector angle at the previous rotation callback; each callback rotates by the change
         * from it. Reset to 0 when a finger lifts.
         */
        public float angle = 0.0f;                 
        /**
         * Degrees within which a rotation is pulled onto 0, ±90 or ±180.
         */
        public float snapThreshold = 4.0f;          
        /**
         * True while a rotation is held on a right angle; drawOverlay then shows the dashed centre
         * guides.
         */
        public boolean snapped = false;
        public RectF clipRect = new RectF();                
        public RectF frameBounds = new RectF();             
        public RectF viewBounds = new RectF();              
        public RectF drawClip = new RectF();                 
        /**
         * Photo width and height, read in the constructor; the guides and getCenter treat them as
         * the photo's own coordinates.
         */
        public float viewWidth;               
        public float viewHeight;
        public float scaledHeight;
        public float availableWidth;
        // Copy of the screen width taken when the layout values are refreshed
        public float contentWidth;
        /**
         * Height left for the image: panelHeight minus footerHeight, topPadding and the opacity
         * bar's dimension.
         */
        public float fitHeight;
        /**
         * fitLeft, fitTop and fitScale place the photo alone when no frame is chosen.
         */
        public float fitLeft;
        public float fitTop;
        public float fitScale;
        /**
         * imageLeft, imageTop and imageScale place the overlay (or the photo, without one) and
         * define the export area when a frame is chosen.
         */
        public float imageLeft;
        public float imageTop;
        public float imageScale;

   
        /**
         * Both detectors get every touch event before the drag handling in onTouchEvent.
         */
        public ScaleGestureDetector scaleDetector;
        public RotationGestureDetector rotationDetector;  
        public Paint guidePaint = new Paint();             
        public Path guidePath1 = new Path();              
        public Path guidePath2 = new Path();              

     
        public Paint previewPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);           

        @Override
        public void onDraw(Canvas canvas) {
          
            drawOverlay(canvas);
        }

        /**
         * Shared by onDraw and renderBitmap, so the export matches the screen. With a frame, the
         * black mask and the photo go into a separate layer where SRC_IN keeps photo pixels only
         * over the opaque mask; restoring the layer merges the result, then the frame art is
         * painted on top. Without the layer, SRC_IN would combine with whatever the canvas already
         * holds.
         */
        public final void drawOverlay(Canvas canvas) {
            int count;
     
            if (selectedIndex != -1) {
             
                // The layer runs from the origin to screenWidth by panelHeight; masked drawing
                // outside it is not kept.
                drawClip.set(0.0f, 0.0f, screenWidth, panelHeight);
             
                if (frameBitmap != null && !frameBitmap.isRecycled()) {
                 
                    count = canvas.saveLayer(drawClip, null, Canvas.ALL_SAVE_FLAG);

                    // Vẽ frameBitmap (biên cho nền)
                    canvas.drawBitmap(frameBitmap, scaleMatrix, previewPaint);
                    if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                        // preview mode 0/2 vẽ previewBitmap, còn lại sourceBitmap
                        boolean useOriginal = (previewBitmap != null && !previewBitmap.isRecycled())
                                && (frameMode == 0 || frameMode == 2);
                        Bitmap activeBitmap = useOriginal ? previewBitmap : sourceBitmap;
                        
                        // Dùng maskPaint (SRC_IN) để ảnh ăn vào hình frame
                        canvas.drawBitmap(activeBitmap, frameMatrix, maskPaint);
                    }
       
                    canvas.restoreToCount(count);
                }

                // Drawn after restoreToCount so the frame art is not masked and stays above the
                // photo.
                if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
                    canvas.drawBitmap(overlayBitmap, overlayMatrix, bitmapPaint);
                }
            } else if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                boolean useOriginal = (previewBitmap != null && !previewBitmap.isRecycled())
                        && (frameMode == 0 || frameMode == 2);
                Bitmap activeBitmap = useOriginal ? previewBitmap : sourceBitmap;

  
                canvas.drawBitmap(activeBitmap, frameMatrix, bitmapPaint);
            }

      
            if (snapped) {
              
                // Guides are defined in photo coordinates, so mapping them through frameMatrix
                // makes them move and turn with the photo.
                guidePath1.transform(frameMatrix, this.rotatedPath1);
                guidePath2.transform(frameMatrix, this.rotatedPath2);
           
                canvas.drawPath(this.rotatedPath1, guidePaint);
                canvas.drawPath(this.rotatedPath2, guidePaint);
            }
        }



        /**
         * True when the bitmap scaled to availableWidth is no taller than fitHeight, so width is
         * the limit. Example: availableWidth 1080 and a 1000×800 bitmap give scale 1.08 and height
         * 864; with fitHeight 1500 it returns true.
         */
        public boolean isTall(Bitmap bitmap) {
            float scaleWidth = this.availableWidth / bitmap.getWidth();
            return this.fitHeight >= bitmap.getHeight() * scaleWidth;
        }

      
        public FrameOverlayView(Context context) {
            super(context);

            // With SRC_IN the drawn photo keeps only the parts over opaque destination pixels,
            // here the black mask.
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            availableWidth = screenWidth;
            updateLayoutValues();
            layoutImage();

           
            scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

            viewWidth = sourceBitmap.getWidth();
            viewHeight = sourceBitmap.getHeight();

           
            rotationDetector = new RotationGestureDetector(rotationListener);

            clipRect.set(0.0f, 0.0f, viewWidth, viewHeight);

           
            // Dash and gap length is screenWidth/40 and stroke width a sixth of that; at 1080 px
            // that is 27 px dashes and a 4.5 px stroke. The 5.0 fallbacks apply when screenWidth
            // is 0.
            float offset = screenWidth / 40.0f;
            if (offset <= 0.0f) {
                offset = 5.0f;
            }
            float strokeW = offset / 6.0f;
            if (strokeW <= 0.0f) {
                strokeW = 5.0f;
            }

    
            guidePaint.setStrokeWidth(strokeW);
            guidePaint.setPathEffect(new DashPathEffect(new float[]{offset, offset}, 0.0f));
            guidePaint.setStyle(Paint.Style.STROKE);

            // Needed again because updateLayoutValues above ran resetGuides while viewWidth and
            // viewHeight were still 0.
            resetGuides();
        }

        /**
         * Whole degrees from atan2 of the first two matrix entries; a uniform scale cancels out,
         * and rounding lets the rotation listener compare against exact values such as 90.
         */
        public float getRotation(Matrix matrix) {
            float[] values = new float[9];
            matrix.getValues(values);
            return Math.round(Math.atan2(values[1], values[0]) * 57.29577951308232);
        }

        /**
         * frameBounds becomes the photo's rectangle on screen under the current transform;
         * viewBounds is the untransformed photo size.
         */
        public final void refreshBounds() {
            frameBounds.set(0.0f, 0.0f, sourceBitmap.getWidth(), sourceBitmap.getHeight());
            frameMatrix.mapRect(frameBounds);
            viewBounds.set(0.0f, 0.0f, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        }

        /**
         * Steps the photo by the change in detector angle since the last callback, pivoting on the
         * photo's centre. When the resulting orientation comes within snapThreshold of 0, 90, 180,
         * -180 or -90, the step is adjusted to land exactly on it and snapped is set.
         */
        public RotationGestureDetector.OnRotationListener rotationListener =
                new RotationGestureDetector.OnRotationListener() {
                    @Override
                    public void onRotation(RotationGestureDetector detector) {
                     
                        float rawAngle = detector.getAngle();

                        float currentAngle = getRotation(frameMatrix);
                        float diff;
                      
                        // Already exactly on a right angle, motion under snapThreshold is ignored.
                        // angle is not updated on this path, so the difference builds up until it
                        // reaches 4 degrees and the photo breaks away.
                        if (currentAngle == 0.0f || currentAngle == 90.0f || currentAngle == 180.0f || currentAngle == -180.0f || currentAngle == -90.0f) {
                            diff = Math.abs(angle - rawAngle);
                            if (diff < snapThreshold) {
                                // Already on a right angle: keep the guides shown without rotating
                                snapped = true;
                                return;
                            }
                        }
                     
                        // currentAngle - angle + rawAngle is what getRotation would return after
                        // an unadjusted step; each branch compares it with one right angle.
                        diff = Math.abs(currentAngle - angle + rawAngle);
                        if (diff < snapThreshold) {
                            rawAngle = angle - currentAngle;
                            snapped = true;
                        } else {
                          
                            // Example: angle 10, currentAngle 88, rawAngle 13 gives 88 - 10 + 13 =
                            // 91, off by 1, so rawAngle becomes 10 + 90 - 88 = 12, the step is 10
                            // - 12 = -2, and getRotation then reads 88 - 10 + 12 = 90.
                            diff = Math.abs(90.0f - (currentAngle - angle + rawAngle));
                            if (diff < snapThreshold) {
                                rawAngle = (angle + 90.0f) - currentAngle;
                                snapped = true;
                            } else {
                              
                                diff = Math.abs(180.0f - (currentAngle - angle + rawAngle));
                                if (diff < snapThreshold) {
                                    rawAngle = (angle + 180.0f) - currentAngle;
                                    snapped = true;
                                } else {
                                
                                    diff = Math.abs(-180.0f - (currentAngle - angle + rawAngle));
                                    if (diff < snapThreshold) {
                                        rawAngle = (angle - 180.0f) - currentAngle;
                                        snapped = true;
                                    } else {
                                        // [-90]
                                        diff = Math.abs(-90.0f - (currentAngle - angle + rawAngle));
                                        if (diff < snapThreshold) {
                                            rawAngle = (angle - 90.0f) - currentAngle;
                                            snapped = true;
                                        } else {
                                            snapped = false;
                                        }
                                    }
                                }
                            }
                        }
               
                        // Pivoting on the photo's own centre keeps that point fixed on screen
                        // while it turns.
                        PointF pivot = getCenter();
                    
                        frameMatrix.postRotate(angle - rawAngle, pivot.x, pivot.y);

                        // Stores the possibly adjusted angle, so the next step is measured from
                        // where this one ended.
                        angle = rawAngle;
                   
                        invalidate();
                    }
                };
   
        /**
         * Maps the photo's centre, from viewWidth and viewHeight, through frameMatrix. The
         * returned PointF is a shared field overwritten on each call.
         */
        public PointF getCenter() {
            if (center == null) {
                center = new PointF();
            }

            if (tmpPoint == null) {
                tmpPoint = new float[2];
            }
     
            // The mapped point is the bitmap centre in screen space.
            float cy = viewHeight / 2.0f;
            float cx = viewWidth / 2.0f;

            tmpPoint[0] = cx;
            tmpPoint[1] = cy;
        
            frameMatrix.mapPoints(tmpPoint);
      
            center.set(tmpPoint[0], tmpPoint[1]);
        
            return center;
        }

        /**
         * Centre of the mask mapped through scaleMatrix, i.e. the frame's centre on screen; pinch
         * scaling pivots here. Needs frameBitmap non-null.
         */
        public float[] getImageCenter() {
            float cx = frameBitmap.getWidth() / 2.0f;
            float cy = frameBitmap.getHeight() / 2.0f;
            this.framePoint[0] = cx;
            this.framePoint[1] = cy;
            scaleMatrix.mapPoints(this.framePoint);
            return this.framePoint;
        }

        /**
         * Crops the on-screen area of the photo (no frame) or of the frame art (with one) and
         * scales it so its longer side equals size. Example: a 1080×810 area with size 1280 gives
         * zoom about 1.185 and a 1280×960 bitmap. The matrix translates first so the area's
         * top-left becomes the origin, then zooms, and drawOverlay draws into it exactly as on
         * screen.
         */
        public final Bitmap renderBitmap() {
            float left;
            float top;
            int scaledWidth;
            int scaledHeight;
            Matrix renderMatrix;
            Canvas renderCanvas;
       
            int size = BitmapRecycler.getPixelSize(activity, (float) this.maxSize);
            Bitmap outputBitmap;
        
            if (selectedIndex == -1) {
                float w = sourceBitmap.getWidth();
                float h = sourceBitmap.getHeight();
                float fit;
                // Same fit layoutImage uses for frameMatrix without a frame, so the crop matches
                // the photo on screen.
                if (isTall(sourceBitmap)) {
                    fit = availableWidth / sourceBitmap.getWidth();
                    left = (int) ((screenWidth - contentWidth) / 2.0f);
                } else {
                    fit = fitHeight / sourceBitmap.getHeight();
                    left = screenWidth / 2.0f - sourceBitmap.getWidth() * fit / 2.0f;
                }
                top = (panelHeight + footerHeight) / 2.0f - sourceBitmap.getHeight() * fit / 2.0f;
                scaledWidth = (int) (w * fit);
                scaledHeight = (int) (h * fit);
                float zoom = (float) size / Math.max(scaledHeight, scaledWidth);
                int outWidth = (int) (scaledWidth * zoom);
                int outHeight = (int) (scaledHeight * zoom);

                // If rounding after zoom gives 0, the unzoomed size is used instead, since
                // createBitmap rejects sizes of 0.
                outputBitmap = Bitmap.createBitmap(outWidth > 0 ? outWidth : scaledWidth,
                        outHeight > 0 ? outHeight : scaledHeight, Bitmap.Config.ARGB_8888);
                renderCanvas = new Canvas(outputBitmap);
                renderMatrix = new Matrix();
                renderMatrix.reset();
                renderMatrix.postTranslate(-left, -top);
                renderMatrix.postScale(zoom, zoom);
                renderCanvas.setMatrix(renderMatrix);
            } else {
                // With a frame the crop is the overlay's rectangle from layoutImage, so anything
                // outside the frame art is left out.
                left = this.imageLeft;
                top = this.imageTop;
                float w = overlayBitmap.getWidth();
                float h = overlayBitmap.getHeight();
                float scale = this.imageScale;
                scaledWidth = (int) (w * scale);
                scaledHeight = (int) (h * scale);
                float zoom = (float) size / Math.max(scaledHeight, scaledWidth);
                int outWidth = (int) (scaledWidth * zoom);
                int outHeight = (int) (scaledHeight * zoom);
  
                outputBitmap = Bitmap.createBitmap(outWidth > 0 ? outWidth : scaledWidth,
                        outHeight > 0 ? outHeight : scaledHeight, Bitmap.Config.ARGB_8888);
                renderCanvas = new Canvas(outputBitmap);
                renderMatrix = new Matrix();
                renderMatrix.reset();
                renderMatrix.postTranslate(-left, -top);
                renderMatrix.postScale(zoom, zoom);
                renderCanvas.setMatrix(renderMatrix);
            }

            drawOverlay(renderCanvas);
            return outputBitmap;
        }

        /**
         * Recomputes all placement from the current bitmaps and drops gesture transforms. The
         * reference bitmap (overlay if set, else photo) is fitted to the screen width or to
         * fitHeight, whichever is tighter, and centred. Without a frame, frameMatrix fits the
         * photo the same way; with one, frameMatrix scales the photo to cover the frame, centres
         * the overflow, then applies the frame's screen placement.
         */
        public void layoutImage() {
            float sx;
            float px;

            float py;
            if (sourceBitmap == null) {
                return;
            }

            // Sets contentWidth to screenWidth and rebuilds the guides before anything below reads
            // them.
            updateLayoutValues();
            this.availableWidth = screenWidth;
           
            float targetW;
            float targetH;
            if (frameBitmap == null) {
                targetW = sourceBitmap.getWidth();
                targetH = sourceBitmap.getHeight();
            } else {
                targetW = frameBitmap.getWidth();
                targetH = frameBitmap.getHeight();
            }
  
            float originW = sourceBitmap.getWidth();
            float originH = sourceBitmap.getHeight();
          
            // Cover scale: the photo is scaled until both sides reach the frame's. Example: a
            // 2000×1000 photo over a 1000×1000 frame gives max(0.5, 1) = 1, so the photo stays
            // 2000 wide and overflows by 1000.
            float baseScale = Math.max(targetW / originW, targetH / originH);

            // This is the vertical space left for the image. panelHeight is built from the display
            // height in onFragmentCreated.
            fitHeight = panelHeight - footerHeight - topPadding
                    - getResources().getDimension(R.dimen.frame_opacity_height);
     
            boolean vertical;
            int refWidth;
            if (overlayBitmap == null) {
                vertical = this.isTall(sourceBitmap);
                refWidth = sourceBitmap.getWidth();
            } else {
                vertical = this.isTall(overlayBitmap);
                refWidth = overlayBitmap.getWidth();
            }
            int refHeight;
            if (overlayBitmap == null) {
                refHeight = sourceBitmap.getHeight();
            } else {
                refHeight = overlayBitmap.getHeight();
            }

            if (vertical) {
                this.imageScale = this.availableWidth / (float) refWidth;
              
                // contentWidth was just set to screenWidth, so this is 0 and the image starts at
                // the left edge.
                sx = (int) ((screenWidth - contentWidth) / 2.0f);
            } else {
                // Height is the limit here: fit to fitHeight and centre horizontally.
                this.imageScale = fitHeight / (float) refHeight;
                sx = (screenWidth / 2.0f) - ((refWidth * this.imageScale) / 2.0f);
            }

            imageLeft = sx;
            // Vertical centring uses the midpoint of panelHeight + footerHeight, not of fitHeight.
            scaledHeight = refHeight * this.imageScale;
            // Tính top để canh giữa vùng hiển thị
            imageTop = ((panelHeight + footerHeight) / 2.0f) - (scaledHeight / 2.0f);

            // RESET các ma trận trước khi set scale/pos
            if (selectedIndex == -1) {
                if (frameMatrix == null) {
                    frameMatrix = new Matrix();
                }
                frameMatrix.reset();
                // Thiết lập frameMatrix: scale + translate để căn giữa
                if (isTall(sourceBitmap)) {
                    fitScale = availableWidth / (float) sourceBitmap.getWidth();
                    fitLeft = (int) ((screenWidth - contentWidth) / 2.0f);
                } else {
                    fitScale = fitHeight / (float) sourceBitmap.getHeight();
                    fitLeft = (screenWidth / 2.0f)
                            - ((sourceBitmap.getWidth() * fitScale) / 2.0f);
                }
                fitTop = ((panelHeight + footerHeight) / 2.0f)
                        - ((sourceBitmap.getHeight() * fitScale) / 2.0f);

                // Scale first, then translate, so fitLeft and fitTop are in screen pixels.
                frameMatrix.postScale(fitScale, fitScale);
                frameMatrix.postTranslate(fitLeft, fitTop);
            } else {
                if (frameMatrix == null) {
                    frameMatrix = new Matrix();
                }
                frameMatrix.reset();

                // The frame case is finished below, once imageScale is known.
                frameMatrix.postScale(baseScale, baseScale);
            }

            // Shifts that centre the overflow: in the example above px = -(2000 - 1000) / 2 = -500
            // and py = 0, scaled by imageScale when applied.
            px = -((originW * baseScale) - targetW) / 2.0f;
            py = -((originH * baseScale) - targetH) / 2.0f;

            // RESET overlayMatrix rồi áp scale + translate
            overlayMatrix = new Matrix();
            overlayMatrix.reset();
            // overlayMatrix and scaleMatrix are new objects on each call, so a reference held to
            // an earlier one stops following the layout.
            overlayMatrix.postScale(this.imageScale, this.imageScale);
            overlayMatrix.postTranslate(this.imageLeft, this.imageTop);

         
            scaleMatrix = new Matrix();
            scaleMatrix.reset();
            scaleMatrix.postScale(this.imageScale, this.imageScale);

            // CHỈ post-transform lên frameMatrix khi selectedIndex != -1
            if (selectedIndex != -1) {
                // Order within frameMatrix: cover scale, then screen scale, then the translate
                // below.
                frameMatrix.postScale(this.imageScale, this.imageScale);
            }
            // post translate lên scaleMatrix
            scaleMatrix.postTranslate(imageLeft, imageTop);
            if (selectedIndex != -1) {
                frameMatrix.postTranslate(
                        imageLeft + px * this.imageScale,
                        imageTop + py * this.imageScale
                );
     
                // The drag hit area is the mask's rectangle on screen; it is only refreshed with a
                // frame chosen, since without one onTouchEvent declines touches first.
                touchArea.set(0.0f, 0.0f,
                        frameBitmap.getWidth(),
                        frameBitmap.getHeight()
                );
                scaleMatrix.mapRect(this.touchArea);
            }
        }

        /**
         * Two crosshair lines through the photo's centre, each running a fifth of the photo's size
         * past both edges; for a 1000×800 photo the vertical line goes from (500, -160) to (500,
         * 960).
         */
        public final void resetGuides() {
            guidePath1.reset();
            guidePath2.reset();

            guidePath1.moveTo(viewWidth / 2.0f, (-viewHeight) / 5.0f);
            guidePath1.lineTo(viewWidth / 2.0f, (viewHeight * 6.0f) / 5.0f);

            guidePath2.moveTo((-viewWidth) / 5.0f, viewHeight / 2.0f);
            guidePath2.lineTo((viewWidth * 6.0f) / 5.0f, viewHeight / 2.0f);
        }


        /**
         * Keeps contentWidth equal to screenWidth and rebuilds the guides alongside it.
         */
        public void updateLayoutValues() {
            contentWidth = screenWidth;
            resetGuides();
        }

        /**
         * The detectors always see the event, but without a frame this returns false, so Android
         * stops delivering the rest of that gesture here. DOWN records the pointer and whether it
         * landed inside touchArea; MOVE drags frameMatrix by the tracked pointer's delta; UP and
         * CANCEL drop the pointer.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float dx;
            float dy;
          
            // Bắt scale & rotate gesture
            scaleDetector.onTouchEvent(event);
            rotationDetector.onTouchEvent(event);
            int rawAction = event.getAction();
            if (selectedIndex == -1) {
        
                return false;
            }
            int action = rawAction & MotionEvent.ACTION_MASK;
            if (action != MotionEvent.ACTION_DOWN) {
                if (action != MotionEvent.ACTION_UP) {
                    if (action == MotionEvent.ACTION_MOVE) {
                        // A gesture that began outside the frame never drags.
                        if (touchOutside) {
                            return false;
                        }
                
                        // Only the tracked pointer drives the drag, so a second finger does not
                        // make the photo jump.
                        int idx = event.findPointerIndex(pointerId);
                        float x = event.getX(idx);
                        float y = event.getY(idx);
              
                        dx = x - lastX;
                        dy = y - lastY;
                        // Dịch frameMatrix theo delta này
                        frameMatrix.postTranslate(dx, dy);
                        // Cập nhật lại bounds
                        refreshBounds();
                        // Lưu lại để lần move sau tính delta tiếp theo
                        lastX = x;
                        lastY = y;
                        invalidate();
                    } else if (action != MotionEvent.ACTION_CANCEL) {
                        if (action == MotionEvent.ACTION_POINTER_UP) {
                     
                            // Ending a two-finger gesture resets the rotation baseline, so the
                            // next rotation is measured from 0.
                            angle = 0.0f;
                            snapped = false;
                            // When the tracked finger lifts, the other of the first two pointers
                            // takes over and lastX, lastY restart from it, so the next MOVE delta
                            // does not jump.
                            int ptrIndex = (rawAction & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                            // Nếu pointer chính đang rảnh thì chọn pointer khác
                            if (event.getPointerId(ptrIndex) == pointerId) {
                                int newPtrIndex = (ptrIndex == 0) ? 1 : 0;
                                lastX = event.getX(newPtrIndex);
                                lastY = event.getY(newPtrIndex);
                                pointerId = event.getPointerId(newPtrIndex);
                            }
                        }
                    } else {
                        pointerId = -1;
                        snapped = false;
                    }
                } else {
                    //  Reset trạng thái, bỏ trạng thái đang chạm
                    pointerId = -1;
                    snapped = false;
                }
            }  else {
                float evX = event.getX();
                float evY = event.getY();
                lastX = evX;
                lastY = evY;
                pointerId = event.getPointerId(0);
                if (evX < touchArea.left
                        || evX > touchArea.right
                        || evY < touchArea.top
                        || evY > touchArea.bottom) {
                    touchOutside = true;
                } else {
                    touchOutside = false;
                }
            }
            // Trigger vẽ lại View
            postInvalidate();
            return true;

        }

        /**
         * Pinch scaling pivots on the frame's centre from getImageCenter, not on the fingers'
         * focus. Each event's factor is clamped to 0.1 to 5 first, so a reported 7 is applied as
         * 5, and refreshBounds then updates frameBounds.
         */
        public class ScaleListener
                extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            public ScaleListener() {
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {

                float scaleFactor = detector.getScaleFactor();
                float centerX;
                float focusX;
                float centerY;
                float focusY;
                float scale;
                if (detector.isInProgress()) {
                    float[] center = FrameOverlayFragment.FrameOverlayView.this.getImageCenter();
                    centerX = center[0];
                    centerY = center[1];
                    scale = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                    frameMatrix.postScale(scale, scale, centerX, centerY);
                } else {
                    float[] center = FrameOverlayFragment.FrameOverlayView.this.getImageCenter();
                    focusX = center[0];
                    focusY = center[1];
                    scale = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
                    frameMatrix.postScale(scale, scale, focusX, focusY);
                }

                FrameOverlayFragment.FrameOverlayView.this.refreshBounds();
                FrameOverlayFragment.FrameOverlayView.this.invalidate();
                return true;
            }
        }
    }
    

}
