/*
 * Every public method builds its dialog through show, which creates, shows and returns an
 * AlertDialog. A button given no listener gets DISMISS, which just closes the dialog. The methods
 * differ in which buttons get listeners and in whether back or outside touches may cancel the
 * dialog.
 */
package com.mitabex.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Alert dialogs used across the screens. A button is added only when its text is non-empty.
 */
public class Utility {

    private static final DialogInterface.OnClickListener DISMISS = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    /**
     * The dialog is shown at once, so this runs on the main thread with a context that can host a
     * window, such as an Activity.
     */
    private static Dialog show(Context context, String title, String message, String posText,
                               DialogInterface.OnClickListener posListener, String negText,
                               DialogInterface.OnClickListener negListener, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable);
        // Null or empty text leaves the button out, so passing two empty texts gives a dialog with
        // no buttons.
        if (posText != null && !posText.equals(""))
            builder.setPositiveButton(posText, posListener != null ? posListener : DISMISS);
        if (negText != null && !negText.equals(""))
            builder.setNegativeButton(negText, negListener != null ? negListener : DISMISS);
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * Both buttons only dismiss, and the dialog can be cancelled.
     */
    public static void alert_view(Context context, String title, String message, String posText, String negText) {
        show(context, title, message, posText, null, negText, null, true);
    }

    // mode 1 shows the message without buttons; the last argument is not used
    public static void showAlert(Context context, int mode, String title, String message,
                                 String posText, DialogInterface.OnClickListener posListener,
                                 String negText, DialogInterface.OnClickListener negListener,
                                 boolean cancelable, int unused) {
        // Mode 1 passes empty texts, so no buttons appear and the given listeners are ignored.
        if (mode == 1)
            show(context, title, message, "", null, "", null, cancelable);
        else
            show(context, title, message, posText, posListener, negText, negListener, cancelable);
    }

    public static Dialog alert_view_dialog(Context context, String title, String message, String posText,
                                           String negText, boolean cancelable,
                                           DialogInterface.OnClickListener posListener,
                                           DialogInterface.OnClickListener negListener, String unused) {
        // Returns the shown dialog so the caller can dismiss it later.
        return show(context, title, message, posText, posListener, negText, negListener, cancelable);
    }

    /**
     * Not cancelable: back or outside touches don't close it, only its buttons do.
     */
    public static void nonCancelableAlertView(Context context, String title, String message, String posText, String negText) {
        show(context, title, message, posText, null, negText, null, false);
    }
}
