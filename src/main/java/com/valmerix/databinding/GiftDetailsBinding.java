/*
 * Holds the gift form's three inputs and its submit view, each found by id once when inflate
 * builds the layout. The caller reads the typed name, email and phone from the public fields and
 * shows getRoot.
 */
package com.valmerix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.viewbinding.ViewBinding;

import com.valmerix.class7.R;

/** The gift form: the recipient's name, email and phone (layout gift_details). */
public final class GiftDetailsBinding implements ViewBinding {

	private final View rootView;
	public final EditText nameInput;
	public final EditText emailInput;
	public final EditText phoneInput;
	public final View submitButton;

	private GiftDetailsBinding(View rootView) {
		this.rootView = rootView;
		nameInput = rootView.findViewById(R.id.nameInput);
		emailInput = rootView.findViewById(R.id.emailInput);
		phoneInput = rootView.findViewById(R.id.phoneInput);
		submitButton = rootView.findViewById(R.id.submitButton);
	}

	public static GiftDetailsBinding inflate(LayoutInflater inflater) {
		// Inflated with no parent, so the view is shown only once the caller places getRoot in its
		// own container.
		return new GiftDetailsBinding(inflater.inflate(R.layout.gift_details, null, false));
	}

	@Override
	public View getRoot() {
		return rootView;
	}
}
