/*
 * Loads a bold typeface from the app's assets and applies it whenever the field is built, from
 * either constructor.
 */
package com.valmerix.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/** A text field in the app's bold font (assets/fonts/Lato-Bold.ttf). */
public class LatoBoldEditText extends AppCompatEditText {

	public LatoBoldEditText(Context context) {
		super(context);
		init();
	}

	public LatoBoldEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// The layout editor's preview skips the asset load and keeps the default font.
		if (!isInEditMode()) {
			setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Lato-Bold.ttf"));
		}
	}
}
