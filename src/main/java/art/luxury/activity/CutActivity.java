/*
 * Loads a photo picked by the "from" intent extra, shows it in a cut view, and lets the user
 * switch by tab between an eraser view and a blur-edge cut view before saving a crop of the
 * result. onCreate calls init, setupImage, eventListener, event and setupTabLayout in that order:
 * from must be read before the image is decoded, and the listeners and fragments must exist before
 * createDrawView or loadCutPathFromIntent use them. srcBitmap is the shared working bitmap; eraser
 * callbacks, mode switches and fillViewCut all overwrite it, and the save button crops it. Saving
 * runs in SaveImgAsync, whose onPostExecute picks the next screen from the value of from.
 */
package art.luxury.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Region;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;

import app.core.analytics.Analytics;
import app.sticker.DrawConfig;
import app.cut.ui.BlurCutFragment;
import app.cut.ui.EraserCutFragment;
import app.cut.ui.EraserView;
import app.cut.ui.UndoStateListener;
import app.cut.ui.ZoomIconListener;
import app.crop.cut.CutView;
import app.util.BitmapRecycler;
import app.core.util.EffectHelper;
import app.core.util.WindowHelper;
import luxury.art.heart.camera.selfie.R;
import media.photo.kit.editor.common.util.BitmapRotator;
import kit.shared.core.modules.image.picker.gallery.SaveHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class CutActivity extends AppCompatActivity {

    /**
     * Static, so it outlives this activity instance and is shared by all of them; it is assigned
     * in setupImage (from 999) and in onImageReady.
     */
    public static Bitmap savedBitmap;
    public CutView crop_view_cut;
    public ImageButton btnBack;
    public ImageButton btnSave;
    /**
     * Holds fragment_brush_cut after setupTabLayout; onBackPressed asks it to refresh its zoom
     * icon.
     */
    public ZoomIconListener currentPanel;
    /**
     * Cut outline in image coordinates, after loadCutPathFromIntent shifts it by the bounds; each
     * new CutView gets it, and the save button falls back to it when the crop view has no path.
     */
    public Path path_cut;
    public RelativeLayout linear;
    public ImageView copedImage;
    public Bitmap srcBitmap;
    public int boundLeft;
    public int boundTop;
    public EraserView eraserView;
    public TabLayout tablayout_cut;
    /**
     * Starts true and becomes false in onImageReady; while false, back resets the screen to the
     * first cut view instead of finishing.
     */
    public boolean isIdle = true;
    public SaveHelper saveHelper;
    public UndoStateListener onUndoListener;
    public EffectHelper progressDialog;
    public FrameLayout pip_header_cut;
    public String savePath;
    public static Matrix imageMatrix = new Matrix();
    /**
     * Read again after scaling in setupImage, so they give the size of the displayed bitmap rather
     * than of the decoded file.
     */
    public int wImage;
    public int hImage;
    public double ratio;
    public int widthPhone;
    public int heightPhone;
    public float scale;
    /**
     * One-shot guard, so the layout listener in init computes scale, dx and dy on the first layout
     * only.
     */
    public boolean scaleLayout = true;
    public float dx;
    public float dy;
    public Bitmap original;
    public int from;
    public EraserCutFragment fragment_brush_cut;
    public EraserView.OnEraserChangeListener callbackErase;
    public BlurCutFragment.OnBlurChangeListener chageBlurListener;
    public BlurCutFragment fragment_size_cut;
    /**
     * When one of these flags is true, the next matching slider callback is swallowed and the flag
     * is cleared.
     */
    public boolean skipChangeSize = false;
    public boolean skipChangeBlur = false;
    public boolean skipFirstBlur = false;
    public boolean fromShop = false;
    /**
     * Built only when from is 999; fillViewCut shows it in place of a CutView.
     */
    public EraserView previewErase;

    public EraserCutFragment.EraserCallbacks chageEraseSizeListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut);
        WindowHelper.setup(this);
        // init has to run first because initImage, called from setupImage, branches on the from
        // value that init reads.
        init();
        setupImage();
        eventListener();
        event();
        // Creates fragment_brush_cut, which loadCutPathFromIntent and createDrawView below both
        // use.
        setupTabLayout(tablayout_cut);
        hideContent();
        if (from == 999) {
            loadCutPathFromIntent();
            // Built before fillViewCut, which shows previewErase when from is 999. crop_view_cut
            // is still null at this point, so the eraser view is created without a crop path.
            previewErase = createDrawView(original);
        }

        fromShop = getIntent().getExtras().getBoolean("shop", false);
        fillViewCut(original);
        saveHelper = new SaveHelper(this);
        saveHelper.setSaveListener(new SaveHelper.SaveListener() {
            @Override
            public void onSaveStarted() {
                progressDialog.showProgress();
            }

            @Override
            public void onSaveComplete() {
                // Reached after SaveHelper has handled the gallery result; it opens the editor
                // with the path from SaveImgAsync as the image and SaveHelper's output as the
                // background.
                int maxSize = BitmapRecycler.computeMaxSize(CutActivity.this, 1, 1500.0f);
                Intent i = new Intent(getApplicationContext(), FrameEditorActivity.class);
                i.putExtra("selectedImagePath", savePath);
                i.putExtra("background", saveHelper.outputPath);
                i.putExtra("MAX_SIZE", maxSize);
                i.putExtra("selectedFrameRes", 0);
                i.putExtra("selectedFrameType", 0);
                i.putExtra("fromFrame", -2);
                BitmapRecycler.releaseMemory(CutActivity.this);
                startActivity(i);
                finish();
            }

            @Override
            public void onSaveFinished() {
                progressDialog.hideProgress();
            }
        });
    }

    /**
     * Maps an EXIF orientation constant to clockwise degrees; for example ORIENTATION_ROTATE_90
     * gives 90. Flips, transposes and undefined values all give 0.
     */
    public static int getRotationDegrees(int orientation) {
        if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        }
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        }
        if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }

        return 0;
    }

    public final void init() {
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnSave = (ImageButton) findViewById(R.id.btnSave);
        linear = (RelativeLayout) findViewById(R.id.linear);
        copedImage = findViewById(R.id.copedImage);
        tablayout_cut = findViewById(R.id.tablayout_cut);
        pip_header_cut = findViewById(R.id.pip_header_cut);
        BitmapRecycler.applyTabStyle(tablayout_cut, this);
        // Fires on every layout pass, but it acts only after fillViewCut has set crop_view_cut and
        // only once. Example: heightPhone 2000, header 200, hImage 1200 and wImage 1080 on a
        // 1080-wide screen give scale 1800/1200 = 1.5 and dx = (1080 - 1620)/2 = -270.
        pip_header_cut.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (crop_view_cut != null) {
                if (scaleLayout) {
                    scaleLayout = false;
                    scale = (float) (heightPhone - pip_header_cut.getHeight()) / hImage;
                    dx = ((float) (widthPhone - (scale * wImage))) / 2;
                    // dy centres the unscaled image vertically in the space left between the
                    // header and the tab bar.
                    dy = (float) (heightPhone - pip_header_cut.getHeight() - tablayout_cut.getHeight() - hImage) / 2;
                    setupFrame_cut_forImage();
                }
            }
        });
        from = getIntent().getIntExtra("from", 0);
        progressDialog = new EffectHelper(CutActivity.this);
    }

    public final void eventListener() {
        // Slider and mode callbacks for the eraser fragment; each one acts on whatever eraserView
        // currently holds, so createDrawView must have run first.
        chageEraseSizeListener = new EraserCutFragment.EraserCallbacks(){
            @Override
            public void onSizeChanged(int size) {
                if (skipChangeSize){
                    skipChangeSize = false;
                }else {
                    eraserView.setStrokeWidth(size);
                    showPreview(0, size);
                }
            }
            @Override
            public void onHardnessChanged(int intensity) {
                if (skipChangeBlur){
                    skipChangeBlur = false;
                }else {
                    // skipFirstBlur drops only one hardness change; it is cleared after that first
                    // call.
                    if (!skipFirstBlur) {
                        eraserView.setBlurRadius(intensity);
                        showPreview(1, intensity);
                    }else {
                        skipFirstBlur = false;
                    }
                }
            }
            @Override
            public void onEraserSelected() {
                eraserView.setRestore(false);
            }
            @Override
            public void onRedrawSelected() {
                eraserView.setRestore(true);
            }
            @Override
            public void setViewInteractive(boolean interactive) {
                switchView(interactive);
            }
            @Override
            public void bindUndoState(UndoStateListener manager) {
                onUndoListener = manager;
            }
            @Override
            public void onSizeTouchEnd() {
                // Ending a slider drag removes the circle preview that showPreview overlaid on the
                // image.
                removeView(copedImage);
            }
            @Override
            public void onHardnessTouchEnd() {
                removeView(copedImage);
            }
        };

        chageBlurListener = new BlurCutFragment.OnBlurChangeListener() {
            @Override
            public void onBlurChanged(int blurAmount) {
                // Goes to the CutView that switchMode(1) created for blur mode.
                crop_view_cut.applyStroke(blurAmount);
            }
        };

        callbackErase = new EraserView.OnEraserChangeListener() {

            @Override
            public void onEraserChanged(Bitmap bitmap) {
                // The eraser pushes each edited bitmap here, so srcBitmap always holds the latest
                // edit for saving and for the next mode switch.
                srcBitmap = bitmap;
            }
        };
    }

    public final void hideContent() {
        tablayout_cut.setVisibility(View.GONE);
        findViewById(R.id.content).setVisibility(View.GONE);
    }

    public final void setupImage() {
        original = initImage();
        wImage = original.getWidth();
        hImage = original.getHeight();
        // The aspect ratio is taken from the decoded size before any scaling.
        ratio = (double) wImage / (double) hImage;

        widthPhone = this.getWindowManager().getDefaultDisplay().getWidth();
        heightPhone = this.getWindowManager().getDefaultDisplay().getHeight();

        if (from != 999) {
            Toast.makeText(this, getResources().getString(R.string.toast_draw), Toast.LENGTH_LONG).show();
            // Scales to the screen width and keeps the aspect ratio: a 3000x2000 photo on a
            // 1080-wide screen has ratio 1.5 and becomes 1080x720.
            original = Bitmap.createScaledBitmap(original, widthPhone, (int) (widthPhone / ratio), false);
        } else {
            // For from 999 the bitmap keeps its decoded size, and srcBitmap refers to the same
            // object as original.
            srcBitmap = original;
            savedBitmap = Bitmap.createBitmap(srcBitmap);
        }

        wImage = original.getWidth();
        hImage = original.getHeight();
        setupFrame_cut_forImage();
    }

    public final void showPreview(int type, int pos) {
        // Removes any earlier preview first. showView does not clear the container for copedImage,
        // so the new circle is drawn on top of the current view rather than replacing it.
        removeView(copedImage);

        Bitmap output = null;

        if (type == 0) {// change size
            output = createSizePreview(pos);
        } else {// change blur
            output = createBlurPreview(pos);
        }

        copedImage.setImageBitmap(output);
        showView(copedImage);
    }

    /**
     * Gives the rectangular bounding box of the path, clipped to the bitmap; pixels outside the
     * path but inside that box are kept. A path spanning (50,80)-(450,380) on a 1080x720 bitmap
     * gives a 400x300 bitmap. If createBitmap throws, for example because the box is empty, the
     * uncropped bitmap is returned.
     */
    public final Bitmap cropToPath( Bitmap bitmap, Path selectedPath) {
        if (bitmap == null) {
            bitmap = original;
        }
        if (selectedPath == null) {
            return bitmap;
        }
        Region clip = new Region();
        clip.setPath(selectedPath, new Region(0, 0, bitmap.getWidth(), bitmap.getHeight()));
        Rect bounds = clip.getBounds();
        try {
            bitmap = Bitmap.createBitmap(bitmap, bounds.left, bounds.top, bounds.width(), bounds.height());
        }catch (Exception e){}
        return bitmap;
    }

    public void saveImage(Bitmap bitmap){
        new SaveImgAsync().execute(bitmap);
    }
    public void switchView(boolean isEdit) {
        View view = null;

        // Editing shows the eraser view. Otherwise a new CutView is built from the eraser's
        // cropped bitmap with path_cut and translation on.
        if (isEdit) {
            linear.removeAllViews();
            view = eraserView;
        } else {
            linear.removeAllViews();
            srcBitmap = eraserView.getCropBitmap();
            crop_view_cut = new CutView(this, srcBitmap);
            crop_view_cut.setPath(path_cut);
            crop_view_cut.setTranslate(true);
            view = crop_view_cut;
        }

        showView(view);
    }

    public final void removeView(View view) {
        linear.removeView(view);
    }

    public final void showView(View view) {
        // Any view other than the preview replaces everything in the container.
        if (view != copedImage) {
            linear.removeAllViews();
        }

        linear.addView(view);
    }

    public final void showContent() {
        tablayout_cut.setVisibility(View.VISIBLE);
        findViewById(R.id.content).setVisibility(View.VISIBLE);
    }

    /**
     * Builds a fully transparent round stroke with DST_IN, so drawing it multiplies the
     * destination under the stroke by zero alpha and wipes those pixels. The stroke width is the
     * stored brush size, not twice that size.
     */
    public final Paint getPaint(int blurValue) {
        int size = getSizeValue();
        Paint paint = new Paint();
        paint.setAlpha(0);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(size);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // A blur mask is set only when blurValue lies strictly between 0 and 100. The radius is
        // 1.8 * size * (100 - blur) / 200; with size 50 and blur 60 that gives 1.8 * 50 * 40 / 200
        // = 18.
        if (blurValue < 100 && blurValue > 0) {
            if (blurValue <= 0) {
                paint.setMaskFilter(new BlurMaskFilter(1.8f * ((float) size) / 2.0f, BlurMaskFilter.Blur.NORMAL));
            } else {
                paint.setMaskFilter(new BlurMaskFilter((1.8f * ((float) size)) * ((float) (100 - blurValue)) / 200.0f, BlurMaskFilter.Blur.NORMAL));
            }
        }
        return paint;
    }

    public Bitmap createBlurPreview(int position) {
        // The slider position is halved, a result below 1 becomes 4, and 50 is then added:
        // position 60 gives 80 and position 0 gives 54.
        int blurAmount = position / 2;
        if (blurAmount < 1) {
            blurAmount = 4;
        }
        blurAmount += 50;
        int size = getSizeValue() * 2;
        Bitmap circleBitmap;
        circleBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(circleBitmap);
        float startingRadius;
        // With the default size of 50 the bitmap is 100 px wide; at blurAmount 80 the radius is 50
        // - 20 * 0.001 * 50 = 49.
        startingRadius = size / 2 - ((((float) (100 - blurAmount)) * 0.001f) * ((float) (size / 2)));
        Paint p = new Paint();
        p.setStrokeWidth(1);
        p.setStyle(Paint.Style.FILL);

        c.drawCircle(size / 2, size / 2, startingRadius, p);
        float width = (float) circleBitmap.getWidth();
        Bitmap preview = Bitmap.createBitmap(circleBitmap.getWidth(), circleBitmap.getHeight(), circleBitmap.getConfig());
        Canvas canvas = new Canvas(preview);
        Path path = new Path();
        path.addCircle(width / 2.0f, width / 2.0f, startingRadius, Path.Direction.CW);
        canvas.drawBitmap(circleBitmap, 0.0f, 0.0f, null);
        // Copies the filled circle, then erases along its outline with the blurred stroke, so the
        // edge softness reflects the hardness.
        canvas.drawPath(path, getPaint(blurAmount));
        // Stores (blurAmount - 50) * 2, which gives back an even position (80 gives 60). Odd
        // positions lose 1, and position 0 is stored as 8.
        saveSetting(1, (blurAmount - 50) * 2);
        return preview;
    }

    /**
     * Leaves the idle state: it shows the tabs and the fragment area and enters eraser mode, so a
     * later back press resets the screen instead of finishing.
     */
    public void onImageReady(Bitmap finalBitmap) {
        srcBitmap = Bitmap.createBitmap(finalBitmap);
        savedBitmap = Bitmap.createBitmap(finalBitmap);
        showContent();
        switchMode(0);
        isIdle = false;
    }

    public Bitmap createSizePreview(int strkWidth) {
        // Sizes below 5 are raised to 5, and the bitmap gets a 5 px margin on each side: size 40
        // gives a 50x50 bitmap with a radius-20 circle centred at (25,25).
        int size = strkWidth < 5 ? 5 : strkWidth;
        Bitmap bgBitmap = Bitmap.createBitmap(size + 10, size + 10, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bgBitmap);
        Paint paint = new Paint();
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.FILL);

        c.drawCircle(((float) bgBitmap.getWidth()) / 2.0f, ((float) bgBitmap.getHeight()) / 2.0f, size / 2.0f, paint);
        saveSetting(0, size);
        return bgBitmap;
    }

    public void setCutPath(Path path) {
        path_cut = path;
    }

    public final void setupTabLayout(TabLayout tabLayout) {
        // Both fragments start from the values stored in the "setting" preferences. Tab position 0
        // selects eraser mode and position 1 selects blur mode.
        fragment_brush_cut = EraserCutFragment.newInstance(getSizeValue(), getBlurValue());
        fragment_brush_cut.setEraserListener(chageEraseSizeListener);
        currentPanel = fragment_brush_cut;

        fragment_size_cut = new BlurCutFragment();
        fragment_size_cut.setBlurListener(chageBlurListener);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switchMode(tab.getPosition());
            }

        });
    }

    public final void openSaveAndShare(String uri) {
        Intent openFrame = new Intent(getApplicationContext(), SaveAndShareActivity.class);
        Bundle b = new Bundle();
        // The saved file path travels to the next screen under the key KEY_CHOOSE.
        b.putString("KEY_CHOOSE", uri);
        openFrame.putExtras(b);
        startActivity(openFrame);
    }

    public final void switchMode(int mode) {
        switch (mode) {
            case 0:
                // crop_view_cut must be non-null here. It is only detached, not cleared, so
                // createDrawView can still read its path for the new eraser view.
                crop_view_cut.setStateBlur(false);
                removeView(crop_view_cut);
                createDrawView(srcBitmap);

                showView(eraserView);
                showFragment(fragment_brush_cut);
                break;
            case 1:
                // Blur mode starts from the eraser's current cropped bitmap, in a fresh CutView
                // with path_cut. Mode values other than 0 and 1 do nothing.
                srcBitmap = eraserView.getCropBitmap();
                crop_view_cut = new CutView(this, srcBitmap);
                crop_view_cut.setPath(path_cut);
                crop_view_cut.setStateBlur(true);
                removeView(eraserView);
                showView(crop_view_cut);
                showFragment(fragment_size_cut);
                break;
        }
    }

    /**
     * Each call replaces eraserView with a new view. It is built with the crop view's path when a
     * crop view exists, wired to the shared callbacks, and set to the stored size and hardness.
     * onUndoListener may still be null if the fragment has not yet bound it.
     */
    public final EraserView createDrawView(Bitmap bmOverlay) {
        Bitmap bmDelete = BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete);
        Bitmap bmZoom = BitmapFactory.decodeResource(getResources(), R.drawable.ic_zoom);
        DrawConfig config = new DrawConfig(this, bmOverlay, null, bmDelete, bmZoom, null, null);
        if (crop_view_cut != null) {
            Path crop = crop_view_cut.getPath();
            eraserView = new EraserView(this, config, crop);
        } else {
            eraserView = new EraserView(this, config);
        }
        eraserView.setOnEraserChange(callbackErase);
        eraserView.setOnUndoStateListener(onUndoListener);
        fragment_brush_cut.setUndoRedoListener(eraserView.getOnUndoClickListener());
        eraserView.setStrokeWidth(getSizeValue());
        eraserView.setBlurRadius(getBlurValue());
        return eraserView;
    }

    /**
     * Brush size and hardness both default to 50 when nothing has been saved.
     */
    public final int getSizeValue() {
        SharedPreferences settings = getSharedPreferences("setting", MODE_PRIVATE);
        return settings.getInt("size", 50);
    }

    public final int getBlurValue() {
        SharedPreferences settings = getSharedPreferences("setting", MODE_PRIVATE);
        return settings.getInt("hardness", 50);
    }

    /**
     * imageMatrix is static, so every instance of this activity shares it. It is reset before each
     * layout pass. When the image is taller than the space below the header it is scaled and centred;
     * otherwise it is only translated.
     */
    public final void setupFrame_cut_forImage() {
        imageMatrix.reset();
        if (hImage > heightPhone - pip_header_cut.getHeight()) {
            imageMatrix.postScale(scale, scale);
            imageMatrix.postTranslate(dx, 0);
        } else {
            // For from 999 the image is centred horizontally, and 200 px is subtracted from the
            // vertical space: heightPhone 2000 and hImage 1000 give a vertical offset of (2000 -
            // 1000 - 200)/2 = 400.
            if (from == 999) {
                imageMatrix.postTranslate((widthPhone - wImage) / 2.0f, (heightPhone - hImage - 200) / 2.0f);
            } else {
                imageMatrix.postTranslate(0, dy);
            }
        }
    }

    public final void saveSetting(int type, int iprog) {
        SharedPreferences settings = getSharedPreferences("setting", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Type 0 writes "size" and any other type writes "hardness". apply() stores the value
        // asynchronously.
        editor.putInt(type == 0 ? "size" : "hardness", iprog);
        editor.apply();
    }

    public class SaveImgAsync extends AsyncTask<Bitmap, Void, String> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is skipped if the activity is already finishing.
            if (!isFinishing()) {
                progressDialog.showProgress();
            }
        }

        @Override
        public String doInBackground(Bitmap... bitmaps) {
            FileOutputStream out = null;
            String filename = "";
            try {
                // These modes write to the private file tmp191119, which getBitmapFromGallery
                // reads back for from 999. Only the external-storage branch produces a file path
                // in the result. A failed write gives null.
                if (from == -5
                        || from == 999
                        || from == -3
                        || from == -2) {
                    out = openFileOutput("tmp191119", MODE_PRIVATE);
                } else {
                    // The name is the external storage root, then the directory string resource,
                    // then the current time in milliseconds with ".png" added.
                    filename = Environment.getExternalStorageDirectory().toString() + getString(R.string.directory) + String.valueOf(System.currentTimeMillis()) + ".png";
                    out = new FileOutputStream(new File(filename));
                }
                // PNG is lossless, so the quality argument has no effect.
                bitmaps[0].compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();
            } catch (Exception e) {
                return null;
            }
            // For the private-file modes this is the empty string; onPostExecute treats any
            // non-null result as success.
            return filename;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.hideProgress();
            if (result == null) {
                return;
            }
            savePath = result;
            // For from -2 the caller only gets RESULT_OK with no data.
            if (from == -2) {
                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
            } else {
                if (from == -3 || from == 975) {
                    int MAX_SIZE = BitmapRecycler.computeMaxSize(CutActivity.this, 1, 1500.0f);
                    Intent i = new Intent(getApplicationContext(), FrameEditorActivity.class);
                    i.putExtra("selectedImagePath", savePath);
                    i.putExtra("MAX_SIZE", MAX_SIZE);
                    i.putExtra("selectedFrameRes", 0);
                    i.putExtra("selectedFrameType", 0);
                    i.putExtra("fromFrame", -3);
                    i.putExtra("hideBlur", true);
                    i.putExtra("hideEffect", true);
                    i.putExtra("hideGlitch", true);
                    // Shop details are passed on only when the launching intent asked for them.
                    if (fromShop) {
                        i.putExtra("shop", true);
                        i.putExtra("typeItem", getIntent().getExtras().getString("typeItem"));
                        i.putExtra("package", getIntent().getExtras().getString("package"));
                    } else {
                        i.putExtra("shop", false);
                    }

                    BitmapRecycler.releaseMemory(CutActivity.this);
                    startActivity(i);
                } else {
                    if (from == -4) {
                        // For from -4 the method returns without finishing, so the activity stays
                        // alive to receive the gallery result with request code 999.
                        pickImageFromGallery();
                        return;
                    } else {
                        if (from == 999) {
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("bitmap", result);
                            setResult(RESULT_OK, returnIntent);
                        } else {
                            openSaveAndShare(savePath);
                        }
                    }
                }
            }
            // Every branch except from -4 ends the activity here.
            finish();
        }
    }

    public void pickImageFromGallery() {
        Analytics.logEvent(this, "Home-Frame");
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            // Request code 999 is matched in onActivityResult, which hands the result to
            // SaveHelper.
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 999);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_SHORT).show();
        }
    }

    public void showFragment(Fragment fragment) {
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Replaces whatever fragment is in the content container. commit() runs the transaction
        // asynchronously.
        transaction.replace(R.id.content, fragment);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        if (isIdle) {
            finish();
        } else {
            // Outside the idle state, back rebuilds the layout matrix and the first cut view from
            // original, hides the tools and recreates both fragments.
            setupFrame_cut_forImage();
            fillViewCut(original);
            currentPanel.updateZoomIcon();
            isIdle = true;
            hideContent();
            tablayout_cut.setVisibility(View.GONE);
            setupTabLayout(tablayout_cut);
        }
    }

    public void setWorkingBitmap(Bitmap srcBitmap) {
        this.srcBitmap = srcBitmap;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the gallery request goes on to SaveHelper, whose listener
        // then opens the editor.
        if (requestCode == 999 && resultCode == RESULT_OK) {
            saveHelper.handleActivityResult(data, requestCode);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (imageMatrix != null) {
            // imageMatrix is static, so resetting it here clears state shared by all instances.
            imageMatrix.reset();
        }
        if (crop_view_cut != null) {
            crop_view_cut.recycleBitmaps();
        }
        if (eraserView != null) {
            eraserView.recycleBitmaps();
        }
    }

    public final void event() {
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap cropedBitmap;
                // The live crop view's path is used first and path_cut second; cropToPath handles
                // a null bitmap or a null path.
                if (crop_view_cut != null && crop_view_cut.getPath() != null) {
                    cropedBitmap = cropToPath(srcBitmap, crop_view_cut.getPath());
                } else {
                    cropedBitmap = cropToPath(srcBitmap, path_cut);
                }
                saveImage(cropedBitmap);
                // After a save, back finishes the activity instead of resetting it.
                isIdle = true;
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public final void loadCutPathFromIntent() {
        // The points form an open polyline: the first point starts it and each later point adds a
        // line. An empty list gives an empty path.
        int left = getIntent().getExtras().getInt("boundLeft");
        int top = getIntent().getExtras().getInt("boundTop");
        boundLeft = left;
        boundTop = top;
        ArrayList<Point> points = getIntent().getExtras().getParcelableArrayList("points");
        Path mPath = new Path();
        for (int i = 0; i < points.size(); i++) {
            float x = points.get(i).x;
            float y = points.get(i).y;
            if (i == 0)
                mPath.moveTo(x, y);
            else
                mPath.lineTo(x, y);
        }
        // move the points so that the bounds start at the origin
        Matrix matrix = new Matrix();
        // Example: with bounds (100,150), the point (300,400) becomes (200,250).
        matrix.postTranslate(-left, -top);
        path_cut = new Path();
        path_cut.addPath(mPath, matrix);
        showFragment(fragment_brush_cut);
    }

    public final void fillViewCut(Bitmap bmps) {
        linear.removeAllViews();
        // For from 999 the eraser preview and the tools show at once. Otherwise a new CutView is
        // shown, which also lets the layout listener in init run its one-time scaling.
        if (from == 999) {
            showView(previewErase);
            showContent();
        } else {
            crop_view_cut = new CutView(this, bmps);
            showView(crop_view_cut);
            srcBitmap = bmps;
        }
    }

    private Bitmap getBitmapFromGallery() {
        String mCurrentPhotoPath;

        InputStream inputStream = null;
        try {
            // Reads the private file that SaveImgAsync writes. When the file is missing, the
            // exception is only logged and decoding goes ahead with a null stream.
            inputStream = openFileInput("tmp191119");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

        File tmpFile = getFileStreamPath("tmp191119");
        mCurrentPhotoPath = tmpFile.getAbsolutePath();
        try {
            if (inputStream != null) {
                inputStream.close();
            }
            // Rotation is read from that file's EXIF data and applied to the decoded bitmap.
            int orientation = BitmapRecycler.readRotation(mCurrentPhotoPath);
            bitmap = BitmapRecycler.applyRotation(bitmap, mCurrentPhotoPath, orientation);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public final Bitmap initImage() {
        // The width is normalised into the 500..1500 range before rotation. On an I/O error this
        // branch falls through to the default decode at the end.
        if (from == 975) {
            try {
                String path = getIntent().getStringExtra("path");
                int orientation = BitmapRecycler.readRotation(path);
                InputStream in = new FileInputStream(path);
                Bitmap bitmap =BitmapFactory .decodeStream(in);
                in.close();
                if (bitmap.getWidth() < 500) {
                    bitmap = BitmapRecycler.upscale(bitmap);
                }
                if (bitmap.getWidth() > 1500) {
                    bitmap = BitmapRecycler.downscale(bitmap);
                }
                return BitmapRecycler.applyRotation(bitmap, path, orientation);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (from == -3) {
            String path = getIntent().getStringExtra("path");
            // The orientation comes from an intent extra rather than from the file. The bitmap is
            // decoded as mutable, and any failure returns null.
            int orientation = getIntent().getExtras().getInt("orientationImage", 0);

            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;
                Bitmap decodedImage = BitmapFactory.decodeFile(path, options);
                if (decodedImage.getWidth() < 500) {
                    decodedImage = BitmapRecycler.upscale(decodedImage);
                }
                if (decodedImage.getWidth() > 1500) {
                    decodedImage = BitmapRecycler.downscale(decodedImage);
                }
                return BitmapRecycler.applyRotation(decodedImage, path, orientation);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        if (from == 999) {
            return getBitmapFromGallery();
        }
        String path = getIntent().getStringExtra("path");
        int orientationImage = getIntent().getIntExtra("orientationImage", 0);
        Bitmap decodedImage = BitmapFactory.decodeFile(path);
        // The default path converts the EXIF constant to degrees and falls back to the unrotated
        // bitmap when the rotation returns null.
        Bitmap bitmap = BitmapRotator.rotate(decodedImage, getRotationDegrees(orientationImage));
        if (bitmap == null) {
            bitmap = decodedImage;
        }
        return bitmap;
    }
}
