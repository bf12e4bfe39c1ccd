/*
 * Binds the rating dialog's views: a radio group for the score, a comment row with its text field,
 * and a submit view. All are looked up by id when inflate builds the layout, and the caller reads
 * the checked choice and the comment through the public fields.
 */
package com.valmerix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.viewbinding.ViewBinding;

import com.valmerix.class7.R;

/** View binding of R.layout.rating_dialog (rating asked after leaving a course). */
public final class RatingDialogBinding implements ViewBinding {
	private final View rootView;
	public final RadioGroup ratingGroup;
	public final View commentLayout, submitButton;
	public final EditText commentEdit;

	private RatingDialogBinding(View rootView) {
		this.rootView = rootView;
		ratingGroup = rootView.findViewById(R.id.rgDialogRating);
		// The comment row is bound as a plain View and the field inside it as an EditText, so the
		// row's visibility and the typed text are reached separately.
		commentLayout = rootView.findViewById(R.id.llDialogComment);
		commentEdit = rootView.findViewById(R.id.etDialogComment);
		submitButton = rootView.findViewById(R.id.tvDialogSubmit);
	}

	public static RatingDialogBinding inflate(LayoutInflater inflater) {
		return new RatingDialogBinding(inflater.inflate(R.layout.rating_dialog, null, false));
	}

	@Override
	public View getRoot() {
		return rootView;
	}
}
