/*
 * Shows one AlertDialog at a time for a screen: getInstance keeps a single shared helper and
 * replaces it when asked for another Context, and show dismisses any dialog still open before
 * building the new one, so only the last question can answer.
 */
package com.valmerix.dialogs;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/** A yes/no question. One per screen; asking a new question replaces the last. */
public class ConfirmDialog {

	private static ConfirmDialog instance;

	private final Context context;
	private AlertDialog dialog;

	private ConfirmDialog(Context context) {
		this.context = context;
	}

	public static synchronized ConfirmDialog getInstance(Context context) {
		// Contexts are compared by identity: a different screen, even of the same class, gets a
		// fresh helper, and the old helper's dialog is not dismissed here.
		if (instance == null || instance.context != context) {
			instance = new ConfirmDialog(context);
		}
		return instance;
	}

	/** @param title null for none; cancelling the dialog (when cancelable) counts as negative */
	public void show(String title, String message, String positiveText, String negativeText, boolean cancelable, final ConfirmDialogListener listener) {
		dismiss();
		dialog = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(cancelable)
				.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// listener must be non-null: each button and the cancel path call it
						// without a check.
						listener.onPositive();
					}
				})
				.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						listener.onNegative();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface d) {
						listener.onNegative();
					}
				})
				.show();
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}

	public interface ConfirmDialogListener {
		void onPositive();

		void onNegative();
	}
}
