/*
 * createAlertDialog makes an AlertDialogFragment and fills its theme, title, message and
 * cancelable flag; callers then add buttons with setPositiveButton and setNegativeButton.
 * onCreateDialog builds a platform AlertDialog from those fields when the fragment is shown, so
 * every setter must be called before showing it.
 */
package com.brivitra.patientengagement.core.utilities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.session.IPETheme;

public class AlertUtil {
    /**
     * cancelable is a boxed Boolean, so passing null fails when it is unboxed for setCancelable.
     */
    public static AlertDialogFragment createAlertDialog(Context context, @Nullable IPETheme theme, String title, String message, Boolean cancelable) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        // The outer class can set the nested class's private fields directly.
        fragment.theme = theme;
        fragment.title = title;
        fragment.message = message;
        fragment.setCancelable(cancelable);
        return fragment;
    }

    /**
     * An alert with a title, a message and up to two buttons; the buttons take the theme's
     * tint colour.
     */
    public static class AlertDialogFragment extends DialogFragment {
        private IPETheme theme;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        /**
         * Only stored here; the text and listener reach the dialog when onCreateDialog runs.
         */
        public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
        }

        public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            // A button whose text is null or empty is left out of the dialog, so an alert with no
            // buttons set shows none.
            AlertDialog dialog = new AlertDialog.Builder(requireContext())
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(positiveText, positiveListener)
                    .setNegativeButton(negativeText, negativeListener)
                    .create();
            // Without a theme the buttons keep the platform colours.
            if (theme != null) {
                // The dialog's buttons exist only once it is shown, so the tint is applied in the
                // show listener.
                dialog.setOnShowListener(d -> {
                    int tint = theme.getBrandedColor(requireContext(), IPETheme.BrandedColor.TINT_COLOR);
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(tint);
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(tint);
                });
            }
            return dialog;
        }
    }
}
