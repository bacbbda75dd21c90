package app.cut.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import luxury.art.heart.camera.selfie.R;

/**
 * Fragment cho phần "Blur" (làm mờ) của màn hình cắt.
 * Quản lý SeekBar cho hiệu ứng mờ.
 */
public class BlurCutFragment extends Fragment {

    public View rootView;
    public SeekBar blurSeekBar;
    public TextView blurCountText;
    public OnBlurChangeListener blurListener;

    /**
     * Callback interface để thông báo khi giá trị blur thay đổi.
     */
    public interface OnBlurChangeListener {
        void onBlurChanged(int progress);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cut_blur_fragment, container, false);

        blurSeekBar = rootView.findViewById(R.id.seekbar_blur_cut);
        blurCountText = rootView.findViewById(R.id.tvBlurCount);

        // The progress is set before the listener is attached, so this initial value never reaches
        // blurListener and the host must assume 10 itself.
        int defaultProgress = 10;
        blurCountText.setText(String.valueOf(defaultProgress));
        blurSeekBar.setProgress(defaultProgress);

        // Every progress change, including programmatic ones made after this point, updates the
        // label and then calls blurListener, so a listener must be set first.
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                blurCountText.setText(String.valueOf(progress));
                // This equals the progress argument; the fragment keeps no copy of the value.
                blurListener.onBlurChanged(seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        return rootView;
    }

    /**
     * Đặt listener để nhận thông báo về sự thay đổi giá trị blur.
     * @param blurListener Listener cần đặt.
     */
    public void setBlurListener(OnBlurChangeListener blurListener) {
        this.blurListener = blurListener;
    }

    /**
     * Empty: the fragment ignores blur values pushed to it from outside.
     */
    public void onBlurProgress(int progress) {
    }
}
