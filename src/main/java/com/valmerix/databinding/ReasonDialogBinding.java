/*
 * Binds a dialog showing a payment link with copy, share and close buttons. inflate looks each
 * view up by id once; the caller writes the link into linkText and sets the buttons' click
 * handlers.
 */
package com.valmerix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.valmerix.class7.R;

/** A payment link to copy or share (layout reason_dialog). */
public final class ReasonDialogBinding implements ViewBinding {

	private final View rootView;
	public final TextView linkText;
	public final View copyButton;
	public final View shareButton;
	public final View closeButton;

	private ReasonDialogBinding(View rootView) {
		this.rootView = rootView;
		linkText = rootView.findViewById(R.id.linkText);
		// The three buttons are plain Views, so clicks and visibility can be set on them without
		// any cast.
		copyButton = rootView.findViewById(R.id.copyButton);
		shareButton = rootView.findViewById(R.id.shareButton);
		closeButton = rootView.findViewById(R.id.closeButton);
	}

	public static ReasonDialogBinding inflate(LayoutInflater inflater) {
		return new ReasonDialogBinding(inflater.inflate(R.layout.reason_dialog, null, false));
	}

	@Override
	public View getRoot() {
		return rootView;
	}
}
