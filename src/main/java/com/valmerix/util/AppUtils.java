package com.valmerix.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.valmerix.class7.R;

import java.util.ArrayList;
import java.util.List;

/** Small helpers several screens share. */
public class AppUtils {

	/** Common window set-up of a screen: portrait, status bar in the app's dark primary colour. */
	public static void prepareActivity(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
	}

	/** The text shown while something loads. */
	public static CharSequence getLoadingMessage(Context context) {
		return context.getString(R.string.loading);
	}

	/** Parses simple HTML (entities, &lt;b&gt;, &lt;br&gt; ...) into styled text; null gives "". */
	@SuppressWarnings("deprecation")
	public static Spanned fromHtml(String html) {
		if (html == null) {
			html = "";
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
		}
		return Html.fromHtml(html);
	}

	/** True for a plain decimal number such as "12" or "-3.5". */
	public static boolean isNumeric(String text) {
		return text != null && text.trim().matches("-?\\d+(\\.\\d+)?");
	}

	/** Opens a link in the app that handles it (browser, store ...). */
	public static void openUri(Uri uri, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
		}
	}

	/** Analytics: a content item was opened from the given screen. */
	public static void logContentClick(Context context, String screen, String contentType) {
		Bundle bundle = new Bundle();
		bundle.putString("Screen_Name", screen);
		bundle.putString("Content_Type", contentType);
		FirebaseAnalytics.getInstance(context).logEvent("Content_Click", bundle);
	}

	/** Analytics: the user chose to share, from the given place. */
	public static void logShareClick(Context context, String source) {
		Bundle bundle = new Bundle();
		bundle.putString("Source", source);
		FirebaseAnalytics.getInstance(context).logEvent("Share_Click", bundle);
	}

	/** "Includes: 3 Documents, 2 Tests, 1 Video" from the counts as text; counts of 0 are left out. */
	public static String getIncludesText(String docCount, String quizCount, String vidCount) {
		List<String> parts = new ArrayList<>();
		addCount(parts, docCount, "Document");
		addCount(parts, quizCount, "Test");
		addCount(parts, vidCount, "Video");
		return parts.isEmpty() ? "" : "Includes: " + android.text.TextUtils.join(", ", parts);
	}

	private static void addCount(List<String> parts, String count, String noun) {
		if (isNumeric(count) && Double.parseDouble(count) > 0) {
			parts.add(count + " " + noun + (count.equals("1") ? "" : "s"));
		}
	}
}
