/*
 * Builds a blur editor. onCreateView binds the layout's views, wires the listeners, creates a
 * BlurEffectView fitted to the screen, renders three thumbnail previews and applies default slider
 * values, in that order. Each thumbnail switches the blur view to mode 0, 1 or 2, shows its mask
 * and toggles its option panel. Each slider maps its progress linearly into a setter's range and
 * shares one timestamp, lastUpdateTime, that limits live blur updates to one every 250 ms, with
 * the final value applied on release. Save passes the blurred bitmap to
 * editListener.onBitmapApplied, back reports onEditStateChanged(true), and the eraser hands both
 * bitmaps to the host activity; setSourceBitmap and setEditListener must be called first.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import art.luxury.activity.FrameEditorActivity;
import art.luxury.feature.cut.BlurEffectView;

import com.makeramen.roundedimageview.RoundedImageView;

import app.crop.ui.CropFragment;
import app.core.util.BitmapUtils;

import luxury.art.heart.camera.selfie.R;

public class EffectFragment extends Fragment {

    /**
     * Each thumbnail is paired with a mask; the click handlers and showPreviews hide all three
     * masks and then show one, so one mask marks the active mode.
     */
    public RoundedImageView focalThumb, motionThumb, radiusThumb, focalMask, motionMask, radialMask;
    /**
     * At most one panel is visible, because each thumbnail click hides all three before reopening
     * its own.
     */
    public LinearLayout focalOptions, motionOptions, radialOptions;
    public ImageButton backButton, saveButton, eraserButton;
    public RelativeLayout container;
    public SeekBar distanceFocalSeek, fadeFocalSeek, sizeFocalSeek, hardnessSeek, motionSeek, motionFadeSeek,motionAngleSeek, radialSeek,radialFadeSeek;
    public TextView distanceFocalValue, sizeFocalValue, hardnessValue, fadeFocalValue, motionValue,motionAngleValue,motionFadeValue,radialValue, radialFadeValue;
    /**
     * Created in setupBlurView after the listeners are bound; the handlers read this field when
     * they fire, not when they are registered.
     */
    public BlurEffectView blurView;
    /**
     * Must be set before save or back is tapped; neither handler checks it for null.
     */
    public CropFragment.EditCallback editListener;
    public Bitmap sourceBitmap;

    /**
     * Created with the no-argument constructor inside onCreateView, so it posts to the main
     * thread's looper.
     */
    public Handler uiHandler;

    /**
     * Returns a fragment with no arguments; the caller supplies the bitmap and listener through
     * the setters before the view is created.
     */
    public static EffectFragment newInstance() {
        return new EffectFragment();
    }

    public final void bindListeners() {
        // Only works when the host is a FrameEditorActivity, because of the cast; the original and
        // blurred bitmaps are both passed.
        eraserButton.setOnClickListener(v -> {
            ((FrameEditorActivity) getActivity()).openEraser("effect", sourceBitmap, blurView.getBitmap());
        });
        backButton.setOnClickListener(v -> finishEdit());
        saveButton.setOnClickListener(v -> editListener.onBitmapApplied(blurView.getBitmap()));

        focalThumb.setOnClickListener(v -> {
            hideMasks();
            // Visibility is read before hideOptions so a second tap on the same thumbnail closes
            // its panel: VISIBLE before the tap leaves it INVISIBLE after.
            int visibility = focalOptions.getVisibility();
            hideOptions();

            // Only INVISIBLE counts as closed, which matches what hideOptions sets.
            if (visibility == View.INVISIBLE)
                focalOptions.setVisibility(View.VISIBLE);
            // The mode switches even when the tap closes the panel.
            blurView.setModeView(0);
            focalMask.setVisibility(View.VISIBLE);
        });
        radiusThumb.setOnClickListener(v -> {
            hideMasks();
            int visibility = radialOptions.getVisibility();
            hideOptions();

            if (visibility == View.INVISIBLE)
                radialOptions.setVisibility(View.VISIBLE);
            // The radial thumbnail uses mode 2 and the motion thumbnail mode 1, so the mode
            // numbers do not follow the order the listeners are registered in.
            blurView.setModeView(2);
            radialMask.setVisibility(View.VISIBLE);
        });
        motionThumb.setOnClickListener(v -> {
            hideMasks();
            int visibility = motionOptions.getVisibility();
            hideOptions();

            if (visibility == View.INVISIBLE)
                motionOptions.setVisibility(View.VISIBLE);
            motionMask.setVisibility(View.VISIBLE);
            blurView.setModeView(1);
        });
        // The label updates on every change, but the blur only updates when more than 250 ms have
        // passed since the last update on any slider; progress 70 maps to 70 × 255 / 100 = 178.5.
        fadeFocalSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                fadeFocalValue.setText(i + "");
                // lastUpdateTime is shared by every slider, so a drag on one slider also delays
                // live updates from the others.
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();

                    // b is the fromUser flag, so programmatic setProgress calls update only the
                    // label; resetDefaults applies its values to the blur view itself.
                    if (b)
                        blurView.setFadeFocal(mapProgress(i, 0, 255));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Resetting the timer here means changes within 250 ms of touching down are
                // skipped; onStopTrackingTouch applies the final value.
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Applied without the throttle, so the released position always reaches the blur
                // view even if the last live update was skipped.
                int i = seekBar.getProgress();
                blurView.setFadeFocal(mapProgress(i, 0, 255));
                fadeFocalValue.setText(i + "");
            }
        });
        // Drives the same setFadeFocal setter as the focal fade slider, with the same 0–255
        // mapping.
        radialFadeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                radialFadeValue.setText(i + "");
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();

                    if (b)
                        blurView.setFadeFocal(mapProgress(i, 0, 255));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int i = seekBar.getProgress();
                blurView.setFadeFocal(mapProgress(i, 0, 255));
                radialFadeValue.setText(i + "");
            }
        });
        // Maps to 1–300: progress 25 gives 1 + 25 × 299 / 100 = 75.75.
        sizeFocalSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                sizeFocalValue.setText(i + "");
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();

                    if (b)
                        blurView.setSizeFocal(mapProgress(i, 1, 300));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int i = seekBar.getProgress();
                blurView.setSizeFocal(mapProgress(i, 1, 300));
                sizeFocalValue.setText(i + "");
            }
        });
        // The 0–100 range equals the progress scale, so progress 25 gives 25.0.
        hardnessSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                hardnessValue.setText(i + "");
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();

                    if (b)
                        blurView.setHardness(mapProgress(i, 0, 100));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int i = seekBar.getProgress();
                blurView.setHardness(mapProgress(i, 0, 100));
                hardnessValue.setText(i + "");
            }
        });
        // Maps to 0–0.002: progress 25 gives 0.0005.
        distanceFocalSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                distanceFocalValue.setText(i + "");
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();

                    if (b)
                        blurView.setBlurFocal(mapProgress(i, 0, 0.002f));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int i = seekBar.getProgress();
                blurView.setBlurFocal(mapProgress(i, 0, 0.002f));
                distanceFocalValue.setText(i + "");
            }
        });
        motionFadeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                motionFadeValue.setText(i + "");
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();

                    // No fromUser check here, so a programmatic setProgress also reaches
                    // setFadeFocal whenever the throttle allows.
                    blurView.setFadeFocal(mapProgress(i, 0, 255));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int i = seekBar.getProgress();
                blurView.setFadeFocal(mapProgress(i, 0, 255));
                motionFadeValue.setText(i + "");
            }
        });
        // setMotionBlur receives progress scaled to 0–1 (25 gives 0.25) plus the raw progress
        // value.
        motionSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                motionValue.setText(i + "");
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();

                    if (b)
                        blurView.setMotionBlur(scaleUnit(i, 0, 1), i);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int i = seekBar.getProgress();
                blurView.setMotionBlur(scaleUnit(i, 0, 1), i);
                motionValue.setText(i + "");
            }
        });
        // Maps to 0–0.1: progress 50 gives 0.05.
        radialSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                radialValue.setText(i + "");
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();

                    if (b)
                        blurView.setValueBlurRadius(mapProgress(i, 0, 0.1f));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int i = seekBar.getProgress();
                blurView.setValueBlurRadius(mapProgress(i, 0, 0.1f));
                radialValue.setText(i + "");
            }
        });
        bindAngleListener();
    }

    /**
     * The angle's upper bound is half of getDistanceMotion(), read again on every change, so it
     * follows the current motion distance: with a distance of 40, progress 50 gives 50 × 20 / 100
     * = 10.
     */
    public final void bindAngleListener() {
        motionAngleSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                motionAngleValue.setText(i + "");
                if (System.currentTimeMillis() - lastUpdateTime > 250) {
                    lastUpdateTime = System.currentTimeMillis();

                    if (b)
                        blurView.setAngleMotion(mapProgress(i, 0, blurView .getDistanceMotion( ) / 2.0f));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int i = seekBar.getProgress();
                blurView.setAngleMotion(mapProgress(i, 0, blurView .getDistanceMotion( ) / 2.0f));
                motionAngleValue.setText(i + "");
            }
        });
    }

    /**
     * INVISIBLE keeps each panel's layout space and is the state the thumbnail handlers test for
     * when toggling.
     */
    public final void hideOptions() {
        focalOptions.setVisibility(View.INVISIBLE);
        motionOptions.setVisibility(View.INVISIBLE);
        radialOptions.setVisibility(View.INVISIBLE);
    }

    public void finishEdit() {
        editListener.onEditStateChanged(true);
    }

    /**
     * The blur view works at the bitmap's full size, and the fit matrix scales the bitmap into the
     * screen width by the screen height minus 156 dp. At density 2.75 that is 429 px, so a 2340 px
     * screen leaves 1911. Requires sourceBitmap and container to be set already.
     */
    public final void setupBlurView() {
        blurView = new BlurEffectView(getContext(), sourceBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        int h = getResources( ) . getDisplayMetrics( ) . heightPixels;
        Matrix matrix = BitmapUtils.getFitMatrix(sourceBitmap, getResources( ) .getDisplayMetrics( ) . widthPixels, (int) (h - TypedValue . applyDimension ( TypedValue.COMPLEX_UNIT_DIP, 156, getResources( ) . getDisplayMetrics( ) )));
        blurView.setMatrixSetup(matrix);
        container.addView(blurView);
    }

    /**
     * Sets each slider's progress and label, and where a setter is called, passes it the same
     * mapped value directly, because the slider listeners ignore non-user changes for most
     * sliders.
     */
    public final void resetDefaults() {
        motionSeek.setProgress(25);
        blurView.setMotionBlur(scaleUnit(25, 0, 1), 25);
        motionValue.setText("25");
        // The motion and radial fade sliders get only their progress and label here; the fade
        // value that reaches the blur view comes from fadeFocalSeek's default of 70 further down.
        motionFadeSeek.setProgress(70);
        motionFadeValue.setText("70");
        motionAngleSeek.setProgress(0);
        // Progress 0 maps to 0 whatever the current motion distance is.
        blurView.setAngleMotion( mapProgress(0, 0, blurView .getDistanceMotion( ) / 2.0f));
        motionAngleValue.setText("0");

        radialSeek.setProgress(50);
        blurView.setValueBlurRadius(mapProgress(50, 0, 0.1f));
        radialValue.setText("50");
        radialFadeSeek.setProgress(70);
        radialFadeValue.setText("70");

        distanceFocalSeek.setProgress(25);
        blurView.setBlurFocal(mapProgress(25, 0, 0.002f));
        distanceFocalValue.setText("25");
        fadeFocalSeek.setProgress(70);
        blurView.setFadeFocal(mapProgress(70, 0, 255));
        fadeFocalValue.setText("70");
        sizeFocalSeek.setProgress(25);
        blurView.setSizeFocal(mapProgress(25, 1, 300));
        sizeFocalValue.setText("25");
        hardnessSeek.setProgress(25);
        blurView.setHardness(mapProgress(25, 0, 100));
        hardnessValue.setText("25");
    }

    /**
     * Computes min + i × (max − min) / 100, the same formula as mapProgress. Because max − min is
     * a float, the product is float and nothing truncates: 25 with 0 and 1 gives 0.25.
     */
    public float scaleUnit(int i, float min, float max) {
        return min + i * (max - min) / 100;
    }

    /**
     * Linear map from a 0–100 progress value to min–max; progress 100 gives exactly max, and
     * values outside 0–100 extrapolate past the range.
     */
    public float mapProgress(int i, float min, float max) {
        return min + i * (max - min) / 100;
    }

    public final void showPreviews() {
        // Posted so the preview rendering runs after onCreateView returns, while the mask change
        // below takes effect immediately.
        uiHandler.post(() -> {
            // Quarter-size copy built with integer division, for example 1200 × 800 becomes 300 ×
            // 200; a side shorter than 4 px gives 0, which createScaledBitmap rejects.
            Bitmap scaled = Bitmap.createScaledBitmap(sourceBitmap, sourceBitmap.getWidth() / 4, sourceBitmap.getHeight() / 4, false);
            // One throwaway preview view is reused for all three thumbnails; each thumbnail gets
            // the bitmap read after that mode and its strength at progress 50 are set.
            BlurEffectView previewView = new BlurEffectView(getContext(), scaled, scaled.getWidth(), scaled.getHeight());
            // The identity matrix draws the preview at its own pixel size.
            previewView.setMatrixSetup(new Matrix());

            previewView.setModeView(0);
            previewView.setBlurFocal(mapProgress(50, 0, 0.002f));
            previewView.invalidate();
            focalThumb.setImageBitmap(previewView.getBitmap());

            previewView.setModeView(1);
            previewView.setMotionBlur(scaleUnit(50, 0, 1), 50);
            previewView.invalidate();
            motionThumb.setImageBitmap(previewView.getBitmap());

            previewView.setModeView(2);
            previewView.setValueBlurRadius( mapProgress(50, 0, 0.1f));
            previewView.invalidate();
            radiusThumb.setImageBitmap(previewView.getBitmap());
        });
        // Marks the focal thumbnail as selected at start.
        hideMasks();
        focalMask.setVisibility(View.VISIBLE);
    }

    public final void hideMasks() {
        focalMask.setVisibility(View.INVISIBLE);
        radialMask.setVisibility(View.INVISIBLE);
        motionMask.setVisibility(View.INVISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the parent's context, so container must be non-null; the parameter shadows the
        // field, which is why the next line uses this.container.
        View mView = LayoutInflater.from(container.getContext()).inflate(R.layout.effect_fragment, container, false);
        this.container = mView.findViewById(R.id.layout);

        distanceFocalSeek = mView.findViewById(R.id.DistanceFocal);
        fadeFocalSeek = mView.findViewById(R.id.fadeFocal);
        sizeFocalSeek = mView.findViewById(R.id.sizeFocal);
        hardnessSeek = mView.findViewById(R.id.hardnessFocal);

        motionSeek = mView.findViewById(R.id.seekBarMotion);
        motionFadeSeek = mView.findViewById(R.id.seekBarMotionFade);
        motionAngleSeek = mView.findViewById(R.id.seekBarMotionAngle);

        radialSeek = mView.findViewById(R.id.seekBarRadial);
        radialFadeSeek = mView.findViewById(R.id.fadeRadial);

        focalThumb = mView.findViewById(R.id.imvFocal);
        motionThumb = mView.findViewById(R.id.imvMotion);
        radiusThumb = mView.findViewById(R.id.imvRadius);

        focalMask = mView.findViewById(R.id.maskFocal);
        motionMask = mView.findViewById(R.id.maskMotion);
        radialMask = mView.findViewById(R.id.maskRadial);

        focalOptions = mView.findViewById(R.id.optionFocal);
        motionOptions = mView.findViewById(R.id.optionMotion);
        radialOptions = mView.findViewById(R.id.optionRadial);

        distanceFocalValue = mView.findViewById(R.id.textValueDistanceFocal);
        sizeFocalValue = mView.findViewById(R.id.textValuesizeFocal);
        hardnessValue = mView.findViewById(R.id.textValuehardnessFocal);
        fadeFocalValue = mView.findViewById(R.id.textValueFade);
        motionValue = mView.findViewById(R.id.textValueseekBarMotion);
        motionAngleValue = mView.findViewById(R.id.textValueseekBarMotionAngle);
        motionFadeValue = mView.findViewById(R.id.textValueseekBarMotionFade);
        radialValue = mView.findViewById(R.id.textValueseekBarRadial);
        radialFadeValue = mView.findViewById(R.id.textValuefadeRadial);

        backButton = mView.findViewById(R.id.btnBack);
        saveButton = mView.findViewById(R.id.btnSave);
        eraserButton = mView.findViewById(R.id.btnEraser);

        // Created before the setup calls below because showPreviews posts to it.
        uiHandler = new Handler();



        // Listeners are bound before resetDefaults so its setProgress calls go through them, and
        // setupBlurView must come before resetDefaults, which calls blurView directly.
        bindListeners();
        setupBlurView();
        showPreviews();
        resetDefaults();

        return mView;
    }

    public void setSourceBitmap(Bitmap sourceBitmap) {
        // Reads the argument's size first, so a null bitmap throws here; must be called before
        // onCreateView, which reads the stored bitmap.
        this.sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, sourceBitmap.getWidth(), sourceBitmap.getHeight(), false);
    }

    /**
     * Must be called before save or back is tapped; both buttons call this listener.
     */
    public void setEditListener(CropFragment.EditCallback editListener) {
        this.editListener = editListener;
    }

    // time of the last live blur update; seek bar changes apply at most once per 250 ms
    public long lastUpdateTime = 0;
    public interface PageChangeListener { void onPageChanged(int page); }
    public interface EffectListener {}
}
