package com.valmerix.progress;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valmerix.util.DimenUtil;

/** The one loading dialog of the app: a spinner and a message. Showing it again only updates the message. */
public class LoadingDialog {

	private static Dialog dialog;
	private static TextView messageView;
	private static Context owner;

	public static void show(Context context, String message) {
		if (dialog != null && dialog.isShowing() && owner == context) {
			messageView.setText(message);
			return;
		}
		dismiss();
		int padding = DimenUtil.dpToPx(context, 20);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		messageView = new TextView(context);
		messageView.setPadding(padding, 0, 0, 0);
		messageView.setText(message);
		layout.addView(messageView);
		dialog = new Dialog(context);
		dialog.setContentView(layout);
		dialog.setCancelable(false);
		owner = context;
		dialog.show();
	}

	public static boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	/** Safe when nothing is showing. */
	public static void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (IllegalArgumentException e) {
				// the screen's window is already gone
			}
		}
		dialog = null;
		messageView = null;
		owner = null;
	}
}
