package art.luxury.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.brush.ui.BrushFragment;
import app.core.util.BitmapUtils;
import app.editor.EchoFragment;
import app.editor.EffectFragment2;
import app.editor.FrameOverlayFragment;
import app.editor.PipFragment;
import app.editor.PreviewFragment;
import app.editor.StickerFragment;
import app.editor.TextLibFragment;
import app.fensazo.FensaZoFragment;
import app.helper.DialogHelper;
import app.helper.PremiumChecker;
import app.material.MaterialClickListener;
import app.material.StickerItem;
import app.shop.StickerShopFragment;
import app.sticker.DrawConfig;
import app.sticker.StickerLayerView;
import app.util.MediaCatalog;
import kit.shared.core.modules.image.picker.gallery.BitmapLoader;
import luxury.art.heart.camera.selfie.R;
import media.photo.kit.editor.common.util.BitmapRotator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The editor every tool works on: shows the current photo, hosts one tool panel at a time in
 * fml_editor_tool_container and saves the photo. Tools add their button to llEditorTools.
 */
public class FrameEditorActivity extends AppCompatActivity implements MaterialClickListener {

    /** Maps the full-size photo to the shown view. */
    public Matrix scaleSource = new Matrix();
    public ImageView imgEditorPhoto;
    public Bitmap photo;
    public Fragment tool;
    public StickerShopFragment shop;
    /** The stickers over the photo; photo holds them drawn into basePhoto, the photo under them. */
    public StickerLayerView stickerLayer;
    public Bitmap basePhoto;
    /** Set while a sticker tool opens: it works on the stickers, so they stay on their layer. */
    public boolean keepStickers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_editor);
        imgEditorPhoto = findViewById(R.id.imgEditorPhoto);
        // The ImageView sets its fit matrix during layout, so scaleSource is refreshed after every
        // layout.
        imgEditorPhoto.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> scaleSource.set(imgEditorPhoto.getImageMatrix()));
        // This must come before setPhoto, which draws the stickers through stickerLayer.
        setupStickerTools();
        setupBlurTools();
        setPhoto(loadPhoto());
        findViewById(R.id.btnEditorSave).setOnClickListener(v -> savePhoto());
        findViewById(R.id.btnEditorText).setOnClickListener(v -> openText());
        findViewById(R.id.btnEditorBrush).setOnClickListener(v -> openBrush());
        findViewById(R.id.btnEditorFrame).setOnClickListener(v -> openFrames());
        findViewById(R.id.btnEditorPip).setOnClickListener(v -> openPip());
        findViewById(R.id.btnEditorEffect).setOnClickListener(v -> toggleEffect());
        if (getIntent().getBooleanExtra("hideEffect", false)) {
            findViewById(R.id.btnEditorEffect).setVisibility(View.GONE);
        }
        findViewById(R.id.btnEditorMotion).setOnClickListener(v -> openMotion());
        findViewById(R.id.btnEditorCrop).setOnClickListener(v -> openCrop());
        findViewById(R.id.btnEditorShop).setOnClickListener(v -> openShop(0));
        if (getIntent().getBooleanExtra("shop", false) && "sticker".equals(getIntent().getStringExtra("typeItem"))) {
            // A launch that asks for the sticker shop opens it with the sticker topic preset.
            openShop(2311);
        }
    }

    /**
     * fromFrame -3 (the cut screen) hands the photo over in the private file tmp191119; otherwise
     * selectedImagePath is decoded within MAX_SIZE and turned by the EXIF orientationImage.
     */
    public final Bitmap loadPhoto() {
        Intent intent = getIntent();
        String path = intent.getIntExtra("fromFrame", 0) == -3
                ? getFileStreamPath("tmp191119").getAbsolutePath()
                : intent.getStringExtra("selectedImagePath");
        int maxSize = intent.getIntExtra("MAX_SIZE", 1500);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the size; no pixels are decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // The sample size doubles until both sides fit. For example, 4000x3000 with MAX_SIZE 1500
        // needs 4 to reach 1000x750.
        while (options.outWidth / options.inSampleSize > maxSize || options.outHeight / options.inSampleSize > maxSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        int degrees = CutActivity.getRotationDegrees(intent.getIntExtra("orientationImage", 0));
        Bitmap turned = BitmapRotator.rotate(bitmap, degrees);
        // If rotating gives no bitmap, the photo stays as decoded.
        return turned == null ? bitmap : turned;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    /** A tool's result, made at the size the tool showed the photo, back at the photo's size. */
    public Bitmap atPhotoSize(Bitmap bitmap) {
        // The result is stretched to exactly the photo's width and height, so a result of another
        // aspect is distorted.
        return Bitmap.createScaledBitmap(bitmap, photo.getWidth(), photo.getHeight(), true);
    }

    /** Replaces the current photo and shows it. */
    public void setPhoto(Bitmap bitmap) {
        photo = bitmap;
        imgEditorPhoto.setImageBitmap(bitmap);
        scaleSource.set(imgEditorPhoto.getImageMatrix());
        // The new photo becomes the base. Any stickers still on the layer are drawn over it again.
        basePhoto = bitmap;
        drawStickers();
    }

    /** Shows a tool panel over the editor, replacing any open one. */
    public void showTool(Fragment fragment) {
        // Before any tool that doesn't work on stickers, the stickers are drawn into the photo for
        // good and leave their layer, so that tool sees them.
        if (!keepStickers) {
            applyStickers();
        }
        // The flag covers only this one opening and must be set again for the next sticker tool.
        keepStickers = false;
        tool = fragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.fml_editor_tool_container, fragment).commit();
    }

    public void closeTool() {
        if (tool != null) {
            getSupportFragmentManager().beginTransaction().remove(tool).commit();
            tool = null;
        }
    }

    public boolean isToolOpen() {
        return tool != null;
    }

    /** Motion cut: the photo with the lifted piece's trail becomes the new photo. */
    public void openMotion() {
        app.crop.ui.CropFragment fragment = app.crop.ui.CropFragment.newInstance();
        // photo already holds the stickers drawn in, so the tool gets them even though showTool
        // applies them only afterwards.
        fragment.setSourceBitmap(photo);
        fragment.setCallback(new app.crop.ui.CropFragment.EditCallback() {
            @Override
            public void onEditStateChanged(boolean isEditing) {
                if (!isEditing) closeTool();
            }

            @Override
            public void onBitmapApplied(Bitmap bitmap) {
                setPhoto(atPhotoSize(bitmap));
                closeTool();
            }
        });
        showTool(fragment);
    }

    /** Rectangle crop: the photo is cut to the chosen rectangle. */
    public void openCrop() {
        app.crop.cut.CropFragment fragment = new app.crop.cut.CropFragment();
        fragment.setBitmap(photo);
        fragment.setCropListener(new app.crop.cut.CropFragment.CropCallback() {
            @Override
            public void onCrop(int left, int top, int right, int bottom) {
                // The rectangle is in photo pixels: right - left is the width.
                setPhoto(Bitmap.createBitmap(photo, left, top, right - left, bottom - top));
                closeTool();
            }

            @Override
            public void onCancel() {
                closeTool();
            }
        });
        showTool(fragment);
    }

    /** Writes the current photo as a PNG into the app's picture folder and opens it to share. */
    public final void savePhoto() {
        // The string is appended to the storage path as is, so it must start with a separator.
        File folder = new File(Environment.getExternalStorageDirectory() + getString(R.string.directory));
        folder.mkdirs();
        // Named by the time in milliseconds, so each save makes a new file.
        File file = new File(folder, System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value is ignored.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            // If writing fails, the share screen does not open.
            return;
        }
        Intent intent = new Intent(this, SaveAndShareActivity.class);
        intent.putExtra("KEY_CHOOSE", file.getAbsolutePath());
        startActivity(intent);
    }

    /** The blur panel (hidden when the intent says hideBlur) and the two brush modes of FensaZoFragment. */
    public final void setupBlurTools() {
        findViewById(R.id.btnEditorBlur).setOnClickListener(v -> openBlur());
        if (getIntent().getBooleanExtra("hideBlur", false)) {
            findViewById(R.id.btnEditorBlur).setVisibility(View.GONE);
        }
        findViewById(R.id.btnEditorBlurBrush).setOnClickListener(v -> openEraser("blur", photo, null));
        findViewById(R.id.btnEditorColorSplash).setOnClickListener(v -> openEraser("colorSplash", photo, null));
    }

    /**
     * Opens the effects panel on the photo, or closes it when it is open. Every image the panel
     * sends is drawn over the photo it opened with, and that becomes the photo, so it keeps the
     * last one. A locked item opens the premium dialog.
     */
    public void toggleEffect() {
        if (tool instanceof EffectFragment2) {
            closeTool();
            return;
        }
        EffectFragment2 effect = EffectFragment2.newInstance();
        effect.bindActivity(this);
        effect.setSourceBitmap(photo);
        // Premium users have no limit. After the premium dialog, the state is checked again.
        effect.setLimitDisabled(PremiumChecker.isPremium(this));
        effect.callback = () -> DialogHelper.showPremiumDialog(this, R.id.fml_preview_buy_premium_dialog, false,
                () -> effect.setLimitDisabled(PremiumChecker.isPremium(this)));
        // Each update is drawn onto a fresh copy of the photo as it was when the panel opened, so
        // effects don't stack on each other.
        Bitmap opened = photo;
        effect.setImageListener(new EffectFragment2.ImageListener() {
            @Override public void onPreviewUpdated(Bitmap bitmap) {
                onImageUpdated(bitmap);
            }

            @Override public void onImageUpdated(Bitmap bitmap) {
                Bitmap shown = opened.copy(Bitmap.Config.ARGB_8888, true);
                new Canvas(shown).drawBitmap(bitmap, 0, 0, null);
                setPhoto(shown);
            }
        });
        showTool(effect);
        // The panel's transaction runs now, so the fragment is attached before loadFilters uses
        // it.
        getSupportFragmentManager().executePendingTransactions();
        effect.loadFilters(photo);
    }

    public final void setupStickerTools() {
        stickerLayer = new StickerLayerView(this);
        // Runs on every sticker or selection change. Echo and the sticker eraser need a selection,
        // and the photo is drawn again with the stickers.
        stickerLayer.changeListener = () -> {
            findViewById(R.id.btnEditorEcho).setEnabled(getSelectedSticker() != null);
            findViewById(R.id.btnEditorStickerEraser).setEnabled(getSelectedSticker() != null);
            drawStickers();
        };
        ((FrameLayout) findViewById(R.id.fml_editor_photo)).addView(stickerLayer);
        findViewById(R.id.btnEditorSticker).setOnClickListener(v -> {
            // Set just before showTool, which reads and then resets it.
            keepStickers = true;
            showTool(StickerFragment.newInstance(getIntent().getExtras(), false));
        });
        findViewById(R.id.btnEditorEcho).setOnClickListener(v -> openEcho());
        findViewById(R.id.btnEditorStickerEraser).setOnClickListener(v -> {
            keepStickers = true;
            // The eraser gets the photo without stickers, because the sticker stays on its layer.
            openEraser("eraser_sticker", basePhoto, null);
        });
    }

    /** The echo editor on the selected sticker; Save makes its result the sticker's bitmap. */
    public void openEcho() {
        DrawConfig sticker = getSelectedSticker();
        EchoFragment echo = new EchoFragment();
        echo.setSource(basePhoto, scaleSource, sticker);
        echo.setSaveCallback(new FensaZoFragment.ResultListener() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                // The new bitmap keeps the sticker's centre, scale and turn.
                sticker.setStickerBitmap(bitmap);
                // Selecting again runs the listener, which draws the photo with the new bitmap.
                stickerLayer.select(sticker);
                closeTool();
            }

            @Override
            public void onFinish(boolean notify) {
                closeTool();
            }
        });
        keepStickers = true;
        showTool(echo);
    }

    /**
     * The sticker as the "eraser_sticker" brush is to show it over the photo, which that shows at
     * the screen's width: the brush scales the sticker's matrix by BitmapUtils.getRatio(scaleSource)
     * about the sticker's origin, so this copy's matrix maps the sticker onto the photo so shown,
     * times the scale the photo is shown at here.
     */
    public DrawConfig stickerForEraser(DrawConfig sticker) {
        // A separate sticker with its own matrix; the original sticker's matrix is not changed.
        DrawConfig shown = new DrawConfig(this, sticker.getSavedStickerBitmap(), null, null, null, null, null);
        Matrix matrix = shown.getStickerData().getMatrix();
        // The matrix starts as view-to-photo. Pre-concatenating the sticker's matrix makes it map
        // the sticker's pixels to photo pixels.
        scaleSource.invert(matrix);
        matrix.preConcat(sticker.getStickerData().getMatrix());
        float screenScale = getWindowManager().getDefaultDisplay().getWidth() / (float) basePhoto.getWidth();
        // Then it maps to the photo shown at the screen's width: a 2000 px wide photo on a 1080 px
        // screen scales by 0.54.
        matrix.postScale(screenScale, screenScale);
        // Pre-applied, so it works in the sticker's own space about its origin and cancels the
        // brush's own scale by the same ratio.
        matrix.preScale(1 / BitmapUtils.getRatio(scaleSource), 1 / BitmapUtils.getRatio(scaleSource));
        return shown;
    }

    /** Places a new sticker at the photo's centre, at the photo's scale (at most half its width), and selects it. */
    public DrawConfig addSticker(Bitmap bitmap) {
        DrawConfig sticker = new DrawConfig(this, bitmap, null, BitmapFactory.decodeResource(getResources(), R.drawable.ic_delete),
                BitmapFactory.decodeResource(getResources(), R.drawable.ic_zoom), null, null);
        // The photo's centre, in photo pixels, mapped to the view where stickers live.
        float[] centre = {photo.getWidth() / 2f, photo.getHeight() / 2f};
        scaleSource.mapPoints(centre);
        // In photo pixels, the sticker is at most half the photo's width and never enlarged. On a
        // 2000 px photo, a 1500 px sticker gets 0.667 and a 400 px one gets 1.
        float scale = Math.min(1f, photo.getWidth() / 2f / bitmap.getWidth()) / BitmapUtils.getRatio(scaleSource);
        sticker.getStickerData().getMatrix().setScale(scale, scale);
        // The scale comes first, so the shift uses the scaled size to centre the sticker.
        sticker.getStickerData().getMatrix().postTranslate(centre[0] - bitmap.getWidth() * scale / 2f, centre[1] - bitmap.getHeight() * scale / 2f);
        // Adding selects it, which runs the listener and draws it into the photo.
        stickerLayer.add(sticker);
        return sticker;
    }

    public DrawConfig getSelectedSticker() {
        return stickerLayer.selected;
    }

    /** The photo becomes basePhoto with the stickers drawn in (so every tool and the save get them). */
    public void drawStickers() {
        // With no stickers, the photo is basePhoto itself and no copy is made.
        photo = basePhoto;
        if (!stickerLayer.stickers.isEmpty()) {
            // A fresh copy each time, so basePhoto never gets stickers and every change redraws
            // from scratch.
            photo = basePhoto.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(photo);
            Matrix toPhoto = new Matrix();
            // Sticker matrices are in view coordinates. The inverse of scaleSource brings them to
            // photo pixels.
            scaleSource.invert(toPhoto);
            canvas.concat(toPhoto);
            stickerLayer.drawStickers(canvas);
        }
    }

    /** Another tool opens: the stickers stay drawn in the photo and leave their layer. */
    public void applyStickers() {
        // The photo with stickers is taken first, because clear runs the listener, which resets
        // photo to basePhoto.
        Bitmap withStickers = photo;
        stickerLayer.clear();
        // The photo with stickers becomes the new basePhoto.
        setPhoto(withStickers);
    }

    /** A sticker tapped in the sticker panel's grid (an asset, or a file of a downloaded group) goes on the photo. */
    @Override
    public void onItemSelected(StickerItem item, int position) {
        // Only shop materials have a category.
        if (item.getCategory() != null) {
            // a downloaded shop material whose preview says "USE"
            onMaterialClick(item, position);
            return;
        }
        // Type 0 is a file path; any other type is an asset path.
        addSticker(item.getType() == 0 ? BitmapFactory.decodeFile(item.getPath()) : BitmapLoader.loadAsset(this, item.getPath(), -1));
        closeTool();
    }

    /** The shop's row of a material just downloaded in the preview shows it so. */
    @Override
    public void onItemDownloaded(StickerItem item, int position) {
        if (shop != null) {
            shop.refreshItem(position);
        }
    }

    /**
     * A downloaded shop material opens in its tool: a frame group in the frames tool, a sticker
     * pack in the sticker panel at its page. The shop (and its preview) closes.
     */
    @Override
    public void onMaterialClick(StickerItem item, int position) {
        // The preview and shop leave in one transaction. Losing state is allowed because this can
        // run after the activity's state is saved.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        PreviewFragment preview = DialogHelper.findPreviewFragment(this);
        if (preview != null) {
            transaction.remove(preview);
        }
        if (shop != null) {
            transaction.remove(shop);
            shop = null;
        }
        transaction.commitAllowingStateLoss();
        if ("frame".equals(item.getCategory())) {
            openFrames();
            // Runs the frames tool's transaction, so the fragment is added before the frame is
            // chosen. tool holds it since openFrames.
            getSupportFragmentManager().executePendingTransactions();
            ((FrameOverlayFragment) tool).selectFrameByName(item.getFolder());
        } else {
            Bundle args = new Bundle();
            args.putString("selectedSticker", item.getFolder());
            // Set just before showTool, which reads and then resets it.
            keepStickers = true;
            showTool(StickerFragment.newInstance(args, false));
        }
    }

    /** Blur and PIP: Save makes their bitmap the photo, Back leaves it; both close the tool. */
    public final app.crop.ui.CropFragment.EditCallback toolResult = new app.crop.ui.CropFragment.EditCallback() {
        @Override
        public void onEditStateChanged(boolean isEditing) {
            closeTool();
        }

        @Override
        public void onBitmapApplied(Bitmap bitmap) {
            setPhoto(bitmap);
            closeTool();
        }
    };

    /** Focal, motion or radial blur; Save makes the blurred photo the photo, Back leaves it. */
    public void openBlur() {
        app.editor.EffectFragment fragment = app.editor.EffectFragment.newInstance();
        fragment.setSourceBitmap(photo);
        fragment.setEditListener(toolResult);
        showTool(fragment);
    }

    /** The text editor; its text is placed on the photo as a sticker. */
    public void openText() {
        TextLibFragment fragment = new TextLibFragment();
        fragment.setArguments(new Bundle());
        fragment.setTextResultListener(data -> {
            // The panel closes before the text goes on as a sticker. keepStickers left the other
            // stickers on their layer.
            closeTool();
            addSticker(data.toBitmap());
        });
        keepStickers = true;
        showTool(fragment);
    }

    /** The brushes; the painted photo, at the photo's size, becomes the new photo. */
    public void openBrush() {
        BrushFragment fragment = BrushFragment.newInstance();
        fragment.setBitmap(getPhoto());
        fragment.setCallback(new BrushFragment.BrushCallback() {
            @Override
            public void onSave(Bitmap bitmap) {
                setPhoto(atPhotoSize(bitmap));
                closeTool();
            }

            @Override
            public void onClose() {
                closeTool();
            }
        });
        showTool(fragment);
    }

    /** Brush editor over the source; "effect" erases the effected layer. Its result becomes the photo. */
    public void openEraser(String mode, Bitmap source, Bitmap effected) {
        app.fensazo.FensaZoFragment fragment = app.fensazo.FensaZoFragment.newInstance(mode);
        fragment.setSourceBitmap(source);
        fragment.setOverlayBitmap(effected);
        // The selection at opening is the sticker that receives the result, even if the selection
        // changes meanwhile.
        DrawConfig sticker = getSelectedSticker();
        if (mode.equals("eraser_sticker")) {
            // This mode needs a selected sticker; its button is enabled only while one is
            // selected.
            fragment.setStickerView(stickerForEraser(sticker));
        }
        fragment.setListener(new app.fensazo.FensaZoFragment.ResultListener() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                if (mode.equals("eraser_sticker")) {
                    sticker.setStickerBitmap(bitmap);
                    stickerLayer.select(sticker);
                } else {
                    // Every other mode's result becomes the photo at the photo's size.
                    setPhoto(atPhotoSize(bitmap));
                }
                closeTool();
            }

            @Override
            public void onFinish(boolean notify) {
                closeTool();
            }
        });
        showTool(fragment);
    }

    /**
     * The materials shop over the editor, once the catalogue is loaded; the type presets its topic
     * (0 none, 2311 stickers, 2312 frames).
     */
    public void openShop(int materialType) {
        // done also runs when the catalogue can't be loaded, so the shop still opens and shows its
        // no-connection view.
        MediaCatalog.load(this, () -> {
            shop = new StickerShopFragment();
            shop.setCategoryByType(materialType);
            shop.setBackListener(this::closeShop);
            // The shop has its own container, so an open tool panel stays under it.
            getSupportFragmentManager().beginTransaction().replace(R.id.fml_main_sticker_shop_fragment, shop).commitAllowingStateLoss();
        });
    }

    /** Back in the shop: an open preview (or its premium dialog) closes first, then the shop. */
    public void closeShop() {
        // handleBack returns true only when the shop itself closed. Otherwise it closed the
        // preview or dialog, and the shop stays.
        if (shop.handleBack()) {
            shop = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes things in order: the shop first, then the premium dialog, then a tool panel,
        // and only then the screen.
        if (shop != null) {
            closeShop();
            return;
        }
        if (DialogHelper.findPremiumDialog(this) != null) {
            DialogHelper.findPremiumDialog(this).closeDialog();
        } else if (isToolOpen()) {
            closeTool();
        } else {
            super.onBackPressed();
        }
    }

    /** The frames tool: the framed photo becomes the new photo. */
    public final void openFrames() {
        FrameOverlayFragment fragment = new FrameOverlayFragment();
        fragment.setSourceBitmap(getPhoto());
        fragment.setCallback(new FrameOverlayFragment.FrameCallback() {
            @Override
            public void onFrameRendered(Bitmap frameBitmap) {
                setPhoto(frameBitmap);
                closeTool();
            }

            @Override
            public void onFrameToggled(boolean isActive) {
                closeTool();
            }
        });
        showTool(fragment);
    }

    /** The picture-in-picture tool: the composite becomes the new photo. */
    public final void openPip() {
        PipFragment fragment = new PipFragment();
        // photo already holds the stickers drawn in, so the tool gets them even though showTool
        // applies them only afterwards.
        fragment.setBaseBitmap(getPhoto());
        fragment.setCallback(toolResult);
        showTool(fragment);
    }
}
