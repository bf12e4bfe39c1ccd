package com.valmerix.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

/** Checks form fields and shows the error on the field itself. */
public class FieldValidator {
	public FieldValidator(Context context) {
	}

	/** An empty or blank field gets errorMessage and the focus; returns whether it was filled. */
	public boolean validateRequired(EditText editText, String errorMessage) {
		if (TextUtils.isEmpty(editText.getText().toString().trim())) {
			editText.setError(errorMessage);
			editText.requestFocus();
			return false;
		}
		editText.setError(null);
		return true;
	}
}
