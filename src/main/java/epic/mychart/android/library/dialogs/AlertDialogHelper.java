/*
 * Builds and shows a platform alert dialog with a confirm and a cancel button, and routes both
 * button presses and the dismissal to the three callbacks of one listener.
 */
package epic.mychart.android.library.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * Shows a two-button alert. Empty button titles get the platform's OK and Cancel, an empty title
 * none.
 */
public final class AlertDialogHelper {

    /**
     * Pressing either button also dismisses the dialog, so onDismiss runs after onConfirmClick or
     * onCancelClick as well as on back or outside taps.
     */
    public interface DialogListener {
        void onCancelClick(DialogInterface dialog, int which);

        void onConfirmClick(DialogInterface dialog, int which);

        void onDismiss(DialogInterface dialog);
    }

    private AlertDialogHelper() {
    }

    /**
     * The listener must be non-null, because the method references to it are bound while the
     * builder is set up, before anything is shown.
     */
    public static void showDialog(Context context, String title, String message, String positiveTitle, String negativeTitle, DialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(TextUtils.isEmpty(positiveTitle) ? context.getString(android.R.string.ok) : positiveTitle, listener::onConfirmClick)
                .setNegativeButton(TextUtils.isEmpty(negativeTitle) ? context.getString(android.R.string.cancel) : negativeTitle, listener::onCancelClick)
                .setOnDismissListener(listener::onDismiss);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        // show() creates and displays the dialog at once, so the context must be able to host a
        // window and the call must run on the main thread.
        builder.show();
    }
}
