/*
 * Displays the image file named by the launching intent's KEY_CHOOSE extra and shares it on the
 * share button. onCreate stores that path in the field path, which share later reads, so share
 * relies on onCreate having run first.
 */
package art.luxury.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import luxury.art.heart.camera.selfie.R;

import java.io.File;

/**
 * Shows a saved image (its path in the extra KEY_CHOOSE) and shares it through the system chooser.
 */
public class SaveAndShareActivity extends Activity {

    public String path;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_and_share);
        path = getIntent().getStringExtra("KEY_CHOOSE");
        ((ImageView) findViewById(R.id.imgSavedPhoto)).setImageBitmap(BitmapFactory.decodeFile(path));
        findViewById(R.id.btnShare).setOnClickListener(v -> share());
    }

    public final void share() {
        // The authority must match a FileProvider declared for this package whose paths cover the
        // file, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(path));
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("image/png");
        send.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the app picked in the chooser read the content URI, which it could not open
        // otherwise.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(send, getString(R.string.share_image)));
    }
}
