/*
 * Binds a dialog with one message text and an okay button. The caller sets the message through
 * tvMessage, sets a click handler on btnOkay, then shows getRoot.
 */
package com.valmerix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.valmerix.class7.R;

/** A message with an okay button (layout message_dialog). */
public final class MessageDialogBinding implements ViewBinding {

	private final View rootView;
	public final TextView tvMessage;
	public final View btnOkay;

	private MessageDialogBinding(View rootView) {
		this.rootView = rootView;
		tvMessage = rootView.findViewById(R.id.tvMessage);
		btnOkay = rootView.findViewById(R.id.btnOkay);
	}

	public static MessageDialogBinding inflate(LayoutInflater inflater) {
		// No parent is passed, so the view appears only after the caller puts it into a dialog or
		// container.
		return new MessageDialogBinding(inflater.inflate(R.layout.message_dialog, null, false));
	}

	@Override
	public View getRoot() {
		return rootView;
	}
}
