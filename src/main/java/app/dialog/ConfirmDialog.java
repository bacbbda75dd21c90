/*
 * Builds and shows an AlertDialog; only the positive button runs the listener.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Yes/no dialog; the positive button runs the listener.
 */
public class ConfirmDialog {

    public static void show(Activity activity, String title, String message, String positiveText,
                            boolean cancelable, boolean showCancel, DialogInterface.OnClickListener listener) {
        // When cancelable is false, back and outside taps cannot close the dialog, so a button
        // must be pressed.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveText, listener);
        if (showCancel) {
            // A null listener means the cancel button only dismisses, with no callback.
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        builder.show();
    }
}
