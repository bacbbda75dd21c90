/*
 * Builds one untitled, non-cancelable dialog holding a ProgressBar on a transparent window the
 * first time it is needed, and reuses it for every later show. show and hide only forward to
 * showProgress and hideProgress.
 */
package app.core.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A modal loading indicator (a dialog holding a spinning ProgressBar) over the given activity.
 */
public class EffectHelper {

    public Context context;
    public Dialog dialog;

    public EffectHelper(Context context) {
        this.context = context;
    }

    public void showProgress() {
        // For a finishing activity nothing is built or shown.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (dialog == null) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(new ProgressBar(context));
            // Back and outside taps cannot close it; only hideProgress does.
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Repeated calls do not stack; nothing counts them, so one hide ends any number of shows.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void hideProgress() {
        // Hiding before any show, or hiding twice, does nothing.
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        // A destroyed activity has lost its window; the dialog went with it.
        if (context instanceof Activity && ((Activity) context).isDestroyed()) {
            return;
        }
        dialog.dismiss();
    }

    public void show() {
        showProgress();
    }

    public void hide() {
        hideProgress();
    }
}
