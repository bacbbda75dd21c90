/*
 * Decodes the photo file from the "path" extra and passes it, the path and the "orientationImage"
 * extra (0 when absent) to BitmapRecycler.applyRotation, then shows the result in the slim-body
 * image view.
 */
package art.luxury.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.BitmapRecycler;

import luxury.art.heart.camera.selfie.R;

/**
 * The slim-body screen: shows the photo it is opened with ("path", turned by "orientationImage").
 */
public class SlimBodyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slim_body);
        String path = getIntent().getStringExtra("path");
        int orientation = getIntent().getIntExtra("orientationImage", 0);
        ImageView image = findViewById(R.id.imvSlimBody);
        // The file is decoded at full resolution, with no sampling.
        image.setImageBitmap(BitmapRecycler.applyRotation(BitmapFactory.decodeFile(path), path, orientation));
    }
}
