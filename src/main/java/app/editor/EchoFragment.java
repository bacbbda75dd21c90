/*
 * Shows a source bitmap in an ImageView and overlays a StickerEditView built from the DrawConfig's
 * saved sticker bitmap, sized to the screen width and the screen height minus 112 dp. setSource
 * and setSaveCallback must be called before initViews runs, because initViews wires buttons that
 * use saveCallback and addEffectView reads stickerSource. Save hands the sticker view's bitmap to
 * onBitmapReady, back reports onFinish(false), and button1 switches the sticker view's mode and
 * shows the new mode in a toast.
 */
package app.editor;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.base.BaseFragment;
import app.fensazo.FensaZoFragment;

import app.sticker.DrawConfig;
import app.core.util.EffectHelper;
import app.core.widget.sticker.StickerEditView;

import luxury.art.heart.camera.selfie.R;

/**
 * Editor screen that shows a source bitmap beneath a StickerEditView. It reports save and cancel
 * through a FensaZoFragment.ResultListener.
 */
public class EchoFragment extends BaseFragment {

    public ImageButton backButton;
    public ImageButton saveButton;

    /**
     * Must be set before either button is tapped; both click handlers call it without a null
     * check.
     */
    public FensaZoFragment.ResultListener saveCallback;

    public ImageView sourceView;
    /**
     * Optional; when null the source ImageView is left empty.
     */
    public Bitmap sourceBitmap;
    public EffectHelper helper;
    public StickerEditView effectView;
    public RelativeLayout container;
    public DrawConfig stickerSource;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_echo; 
    }

    @Override
    public void onFragmentCreated() {

    }

    @Override
    public void initViews(View rootView) {
        sourceView = rootView.findViewById(R.id.imvSrc);
        backButton = rootView.findViewById(R.id.btnBack);
        saveButton = rootView.findViewById(R.id.btnSave);
        backButton.setOnClickListener(v -> cancelEdit());
        // The bitmap is read from effectView at click time, so it reflects every edit made up to
        // the tap.
        saveButton.setOnClickListener(v -> saveCallback.onBitmapReady(effectView.getBitmap()));

        if (sourceBitmap != null)
            sourceView.setImageBitmap(sourceBitmap);

        container = rootView.findViewById(R.id.layout);

        View button = rootView.findViewById(R.id.button1);
        button.setOnClickListener(v -> {
            // Guards against a click before addEffectView has assigned effectView.
            if (effectView != null) {
                effectView.switchMode();
                Toast.makeText(hostContext, "mode : " + effectView .getMode(), Toast.LENGTH_SHORT).show();
            }
        });
        // Created before addEffectView because the StickerEditView constructor receives it.
        helper = new EffectHelper(getActivity());
        addEffectView();
    }

    @Override
    public void afterViewReady() {

    }

    public final void addEffectView() {
        // stickerSource must already be set through setSource, or this throws.
        effectView = new StickerEditView(getContext(), stickerSource.getSavedStickerBitmap(), helper);
        // The height leaves 112 dp for the bars: at density 3, 112 dp is 336 px, so a 2400 px
        // screen gives 2064; the cast truncates any fraction.
        effectView.setViewSize(getResources().getDisplayMetrics().widthPixels,(int) (getResources().getDisplayMetrics().heightPixels - TypedValue. applyDimension ( TypedValue.COMPLEX_UNIT_DIP, 112, getResources( ) . getDisplayMetrics( ) )));
        container.addView(effectView);

    }


    /**
     * Reports false to onFinish, whereas EffectFragment.finishEdit reports true.
     */
    public void cancelEdit()
    {
        saveCallback.onFinish(false);
    }

    /**
     * Must run before the view is built: initViews reads sourceBitmap and addEffectView reads
     * stickerSource.
     */
    public void setSource(Bitmap bitmap, Matrix matrix, DrawConfig stickerSrc) {
        sourceBitmap = bitmap;
        stickerSource = stickerSrc;
    }

    public void setSaveCallback(FensaZoFragment. ResultListener saveCallback) {
        this.saveCallback = saveCallback;
    }
}
