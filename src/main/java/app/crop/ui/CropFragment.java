/*
 * Runs a freehand crop screen over a bitmap supplied through setSourceBitmap before the view is
 * created. onCreateView scales that bitmap to fit between two header-height bands and centres a
 * CropView on it with margins. When the view reports a closed outline, the eraser button and the
 * footer with the copy-count seek bar appear. The eraser button writes the crop to an app-private
 * file and opens CutActivity, and the returned result is read back from the same file into the
 * view. Apply and cancel report through EditCallback, with a rendered bitmap or a signal that
 * editing ended.
 */
package app.crop.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.Fragment;

import art.luxury.activity.CutActivity;

import androidx.fragment.app.FragmentActivity;

import app.crop.util.BitmapScaler;

import luxury.art.heart.camera.selfie.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class CropFragment extends Fragment implements View.OnClickListener, CropView.CropListener{

    public View rootView;
    public CropView cropView;

    public LinearLayout cropContainer;

    /**
     * Its margins centre the crop view in the free area, so the view's own coordinates match the
     * scaled bitmap's pixels.
     */
    public LinearLayout.LayoutParams layoutParams;

    public ImageButton applyButton;

    /**
     * Replaced in onCreateView by the scaled copy, so it must be set before the view is created.
     */
    public Bitmap sourceBitmap;

    /**
     * Cleared in onDetach, so every use checks it for null.
     */
    public EditCallback callback;


    public LinearLayout footer;
    public AppCompatSeekBar seekBar;
    public TextView countView;

    /**
     * The arguments bundle stays empty, so the bitmap and the callback come only from the setters.
     */
    public static CropFragment newInstance(){
        CropFragment currentFragment=new CropFragment();
        Bundle args=new Bundle();
        currentFragment.setArguments(args);
        return currentFragment;
    }

    public void activateEditing() {
        if (callback != null) {
            callback.onEditStateChanged(true);
        }
    }

    /**
     * Captured in onCreate and used in onCreateView for the toast, the display size and file
     * access, so it must be set before the view is built.
     */
    public FragmentActivity hostActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.fragment_motion, container, false);
        applyButton = rootView.findViewById(R.id.button_apply_action);
        rootView.findViewById(R.id.button_cancel_action).setOnClickListener(this);
        rootView.findViewById(R.id.btnReset).setOnClickListener(this);
        rootView.findViewById(R.id.btnEraser).setOnClickListener(this);

        cropContainer = rootView.findViewById(R.id.linear);
        FrameLayout applyHeader = rootView.findViewById(R.id.apply_header);

        footer = rootView.findViewById(R.id.footer);
        LinearLayout supportFooter = rootView.findViewById(R.id.supportFooter);
        seekBar = rootView.findViewById(R.id.seekBar);
        countView = rootView.findViewById(R.id.tvCount);

        seekBar.setOnSeekBarChangeListener(seekBarListener);
        applyButton.setOnClickListener(this);

        Toast.makeText(hostActivity,getResources().getString(R.string.toast_draw),Toast.LENGTH_LONG).show();


        final int width = hostActivity.getWindowManager().getDefaultDisplay().getWidth();
        final int height = hostActivity.getWindowManager().getDefaultDisplay().getHeight();
        final int margin=(int) getResources().getDimension(R.dimen.header_height);
        // The height reserves one header height above and one below the image. For example, on a
        // 1080x1920 display with a 150 px header, the bitmap must fit 1080x1620.
        sourceBitmap = BitmapScaler.scaleToFit(sourceBitmap,width,height-2*margin);
        // Half of the leftover space goes on each side. If the scaled bitmap is 1080x810,
        // verticalAdding is (1620-810)/2 = 405 and horizontalAdding is 0, so the top and bottom
        // margins are 150+405 = 555.
        final int verticalAdding= (height-2*margin-sourceBitmap.getHeight())/2;
        final int horizontalAdding=(width-sourceBitmap.getWidth())/2;
        cropView = new CropView(getContext(), sourceBitmap, this);
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(horizontalAdding,margin+verticalAdding,horizontalAdding,margin+verticalAdding);

        cropContainer.addView(cropView, layoutParams);

        // Keeps the apply header above the crop view that was just added to the layout.
        applyHeader.bringToFront();
        // The footer stays hidden until onCropComplete, because the copy count only matters once a
        // crop exists.
        footer.setVisibility(View.INVISIBLE);
        // Starts at 5 to match CropView's default imageCount. Setting the progress can call the
        // listener, which relies on cropView already existing.
        seekBar.setProgress(5);
        countView.setText("5");
        return rootView;
    }

    /**
     * Progress is clamped to at least 1 because CropView divides by imageCount in onDraw, and a
     * zero count would make its integer alpha step divide by zero.
     */
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (progress <=1) {
                countView.setText(String.valueOf(1));
                cropView.setImageCount(1);
            } else {
                countView.setText(String.valueOf(progress));
                cropView.setImageCount(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2312 is the request code passed to startActivityForResult in the eraser branch. On
        // success, the edited image is read back from the same private file that branch wrote.
        if (requestCode == 2312) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (cropView != null) {
                    try {
                        FileInputStream fis = hostActivity.openFileInput("tmp191119");
                        Bitmap bitmap = BitmapFactory.decodeStream(fis);
                        cropView.setCroppedBitmap(bitmap);
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Must be called before onCreateView, which scales this bitmap and sizes the crop view from
     * it.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
    }

    public void setCallback(EditCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        hostActivity=getActivity();
    }

    /**
     * Once these are dropped, click handlers skip any work that needs cropView.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        this.callback = null;
        cropView = null;
        rootView = null;
    }

    /**
     * Called from CropView.applyCrop once the outline closes. It shows the eraser button and the
     * seek-bar footer.
     */
    @Override
    public void onCropComplete() {
        rootView.findViewById(R.id.btnEraser).setVisibility(View.VISIBLE);
        footer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // With a finished crop, renderResult draws the view without its outline into a
            // source-sized bitmap that goes to the callback. Without one, applying simply ends
            // editing.
            case R.id.button_apply_action:
                if (cropView != null) {
                    if (cropView.getResultReady()) {
                        Bitmap bitmap = cropView.renderResult();
                        if (callback != null) {
                            callback.onBitmapApplied(bitmap);
                        }
                    } else {
                        if (callback != null) {
                            callback.onEditStateChanged(false);
                        }
                    }
                }
                break;

            case R.id.button_cancel_action:
                if (callback != null) {
                    callback.onEditStateChanged(false);
                }
                break;

            // Clears the outline and the trail and hides the footer again, so the count slider
            // reappears only after a new crop.
            case R.id.btnReset:
                if (cropView != null) {
                    cropView.reset();
                    rootView.findViewById(R.id.footer).setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.btnEraser:
                if (cropView != null) {
                    final Bitmap croppedBitmap = cropView.getCroppedBitmap();
                    // The cast holds because CropView always creates its point list as an
                    // ArrayList.
                    ArrayList<Point> list = (ArrayList<Point>) cropView.getPointsList();


                    FileOutputStream fos = null;
                    try {
                        // The crop is handed to CutActivity through an app-private file in place
                        // of the intent, as a full-quality PNG. MODE_PRIVATE replaces any earlier file.
                        fos = hostActivity.openFileOutput("tmp191119", Context.MODE_PRIVATE);
                        croppedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                        fos.close();
                    } catch (Exception e) {
                    }
                    // The outline points go under two keys, along with the crop's top-left offset,
                    // so the receiving activity can place the cut-out image back in view
                    // coordinates.
                    Intent intent = new Intent(hostActivity, CutActivity.class);
                    intent.putParcelableArrayListExtra("crop_path", list);
                    intent.putExtra("from", 999);
                    intent.putParcelableArrayListExtra("points", cropView.getListPoint());
                    intent.putExtra("boundLeft", cropView.getBoundLeft());
                    intent.putExtra("boundTop", cropView.getBoundTop());
                    startActivityForResult(intent, 2312);
                }
                break;

        }
    }

    /**
     * onEditStateChanged gets true from activateEditing and false on cancel or on apply without a
     * result. onBitmapApplied gets the rendered image.
     */
    public interface EditCallback {

        void onEditStateChanged(final boolean isEditing);

        void onBitmapApplied(Bitmap bitmap);
    }

}
