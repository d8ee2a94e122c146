/*
 * Callbacks for a dialog's outcome, each passing the dialog and a message.
 */
package com.mitabex.interfaces;

import android.app.Dialog;

public interface DialogInterface {

	public void onSuccess(Dialog custDialog, String message);

	public void onFailure(Dialog custDialog, String message);

}
