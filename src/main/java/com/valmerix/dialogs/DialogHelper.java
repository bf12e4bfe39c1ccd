/*
 * Works like ConfirmDialog with a single button: one shared helper per Context, replaced when
 * another Context asks, and each showDialog dismisses the previous dialog first.
 */
package com.valmerix.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/** A message dialog with one button. One helper per screen; showing a new message replaces the last. */
public class DialogHelper {

	private static DialogHelper instance;

	private final Context context;
	private AlertDialog dialog;

	private DialogHelper(Context context) {
		this.context = context;
	}

	public static synchronized DialogHelper getInstance(Context context) {
		if (instance == null || instance.context != context) {
			instance = new DialogHelper(context);
		}
		return instance;
	}

	/** @param title null for none */
	public void showDialog(String title, String message, String buttonText, boolean cancelable, final DialogCallback callback) {
		dismiss();
		dialog = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(cancelable)
				.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// callback may be null; the button then only closes the dialog, which
						// AlertDialog does after any button click.
						if (callback != null) {
							callback.onConfirm();
						}
					}
				})
				.show();
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Clearing the field even when the dialog was not showing makes a later dismiss do
		// nothing, so calling it twice is harmless.
		dialog = null;
	}

	public interface DialogCallback {
		void onConfirm();
	}
}
