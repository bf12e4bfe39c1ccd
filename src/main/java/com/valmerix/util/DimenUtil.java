package com.valmerix.util;

import android.content.Context;
import android.content.res.Resources;

/** dp to pixel conversion. */
public class DimenUtil {

	public static int dpToPx(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	/** With the system's display metrics, for callers without a Context. */
	public static int dpToPx(int dp) {
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}
}
