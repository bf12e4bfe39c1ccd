/*
 * Binds the screen shown after a gift is sent. It inflates the layout once and looks up seven text
 * views for the recipient, code and usage steps, plus four buttons. The screen that shows it fills
 * the texts and sets click handlers on the buttons through the public fields. The binding itself
 * holds no logic.
 */
package com.valmerix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import com.valmerix.class7.R;

/** The gift sent: recipient, gift code, how to use it, share (layout gift_success). */
public final class GiftSuccessBinding implements ViewBinding {

	private final View rootView;
	public final TextView titleText;
	public final TextView emailText;
	public final TextView phoneText;
	public final TextView codeText;
	public final TextView shareWithText;
	public final TextView stepOneText;
	public final TextView stepTwoText;
	/**
	 * The buttons are typed as View, so the layout may use any view type for them without a cast
	 * failing here.
	 */
	public final View shareButton;
	public final View whatsAppButton;
	public final View doneButton;
	public final View closeButton;

	private GiftSuccessBinding(View rootView) {
		this.rootView = rootView;
		titleText = rootView.findViewById(R.id.titleText);
		emailText = rootView.findViewById(R.id.emailText);
		phoneText = rootView.findViewById(R.id.phoneText);
		codeText = rootView.findViewById(R.id.codeText);
		shareWithText = rootView.findViewById(R.id.shareWithText);
		stepOneText = rootView.findViewById(R.id.stepOneText);
		stepTwoText = rootView.findViewById(R.id.stepTwoText);
		shareButton = rootView.findViewById(R.id.shareButton);
		whatsAppButton = rootView.findViewById(R.id.whatsAppButton);
		doneButton = rootView.findViewById(R.id.doneButton);
		closeButton = rootView.findViewById(R.id.closeButton);
	}

	public static GiftSuccessBinding inflate(LayoutInflater inflater) {
		// A field stays null if its id is missing from gift_success, since findViewById returns
		// null then.
		return new GiftSuccessBinding(inflater.inflate(R.layout.gift_success, null, false));
	}

	@Override
	public View getRoot() {
		return rootView;
	}
}
