package art.luxury.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.editor.EffectFragment2;
import app.helper.PremiumChecker;

import luxury.art.heart.camera.selfie.R;
import media.photo.kit.editor.common.util.BitmapRotator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The editor every tool works on: shows the current photo, hosts one tool panel at a time in
 * fml_editor_tool_container and saves the photo. Tools add their button to llEditorTools.
 */
public class FrameEditorActivity extends AppCompatActivity {

    /** Maps the full-size photo to the shown view. */
    public Matrix scaleSource = new Matrix();
    public ImageView imgEditorPhoto;
    public Bitmap photo;
    public Fragment tool;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame_editor);
        imgEditorPhoto = findViewById(R.id.imgEditorPhoto);
        setPhoto(loadPhoto());
        findViewById(R.id.btnEditorSave).setOnClickListener(v -> savePhoto());
        findViewById(R.id.btnEditorEffect).setOnClickListener(v -> toggleEffect());
        if (getIntent().getBooleanExtra("hideEffect", false)) {
            findViewById(R.id.btnEditorEffect).setVisibility(View.GONE);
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
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (options.outWidth / options.inSampleSize > maxSize || options.outHeight / options.inSampleSize > maxSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        int degrees = CutActivity.getRotationDegrees(intent.getIntExtra("orientationImage", 0));
        Bitmap turned = BitmapRotator.rotate(bitmap, degrees);
        return turned == null ? bitmap : turned;
    }

    public Bitmap getPhoto() {
        return photo;
    }

    /** Replaces the current photo and shows it. */
    public void setPhoto(Bitmap bitmap) {
        photo = bitmap;
        imgEditorPhoto.setImageBitmap(bitmap);
    }

    /** Shows a tool panel over the editor, replacing any open one. */
    public void showTool(Fragment fragment) {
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

    /** Writes the current photo as a PNG into the app's picture folder and opens it to share. */
    public final void savePhoto() {
        File folder = new File(Environment.getExternalStorageDirectory() + getString(R.string.directory));
        folder.mkdirs();
        File file = new File(folder, System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Intent intent = new Intent(this, SaveAndShareActivity.class);
        intent.putExtra("KEY_CHOOSE", file.getAbsolutePath());
        startActivity(intent);
    }

    /**
     * Opens the effects panel on the photo, or closes it when it is open. The photo takes every
     * image the panel sends, so it keeps the last one.
     */
    public void toggleEffect() {
        if (tool instanceof EffectFragment2) {
            closeTool();
            return;
        }
        EffectFragment2 effect = EffectFragment2.newInstance();
        effect.bindActivity(this);
        effect.setSourceBitmap(photo);
        effect.setLimitDisabled(PremiumChecker.isPremium(this));
        effect.setImageListener(new EffectFragment2.ImageListener() {
            @Override public void onPreviewUpdated(Bitmap bitmap) {
                setPhoto(bitmap);
            }

            @Override public void onImageUpdated(Bitmap bitmap) {
                setPhoto(bitmap);
            }
        });
        showTool(effect);
        getSupportFragmentManager().executePendingTransactions();
        effect.loadFilters(photo);
    }

    public void openEraser(String mode, Bitmap source, Bitmap effected) {
    }

    public void openShop(int materialType) {
    }

    @Override
    public void onBackPressed() {
        if (isToolOpen()) {
            closeTool();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
