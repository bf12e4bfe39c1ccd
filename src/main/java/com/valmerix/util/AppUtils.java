package com.valmerix.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.valmerix.activity.HomeActivity;
import com.valmerix.class7.R;
import com.valmerix.constants.DateFormats;
import com.valmerix.datamodels.StatusMessage;
import com.valmerix.datamodels.UserData;
import com.valmerix.datamodels.contentPage.ContentPageList;
import com.valmerix.progress.LoadingDialog;
import com.valmerix.retrofit2.APIError;
import com.valmerix.retrofit2.CommonParams;
import com.valmerix.retrofit2.ResponseResolver;
import com.valmerix.retrofit2.RestClient;
import com.valmerix.service.MyNotificationPublisher;
import com.valmerix.sqlite.StreakContract;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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
		return parts.isEmpty() ? "" : "Includes: " + TextUtils.join(", ", parts);
	}

	private static void addCount(List<String> parts, String count, String noun) {
		if (isNumeric(count) && Double.parseDouble(count) > 0) {
			parts.add(count + " " + noun + (count.equals("1") ? "" : "s"));
		}
	}

	/** Analytics: a new account was made (the standard sign-up event). */
	public static void onAccountCreated(Context context) {
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.METHOD, "email");
		FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
	}

	/** Opens a link that led into the app on the app's own screen for it, else as any link. */
	public static void openDeepLink(Uri uri, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(context.getPackageName());
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			openUri(uri, context);
			return;
		}
		context.startActivity(intent);
	}

	public static void showKeyboard(Context context, View view) {
		view.requestFocus();
		InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideKeyboard(Context context, View view) {
		InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** The signed-in user's name, "" when nobody is signed in. */
	public static String getUserName(Context context) {
		return new UserSession(context).getUserName();
	}

	// SubscriptionPaymentActivity

	/** Analytics: the screen the user is on, by name. */
	public static void setScreenName(Activity activity, String screenName) {
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
		bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, activity.getClass().getSimpleName());
		FirebaseAnalytics.getInstance(activity).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
	}

	/** Keeps a text under a key in the app's default preferences (read back by cache.DataCache). */
	public static void saveString(Context context, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
	}

	/** Styled text from simple HTML, without white space at its ends. */
	public static CharSequence toStyledText(String html) {
		Spanned spanned = fromHtml(html);
		return trimSpanned(spanned, 0, spanned.length());
	}

	/** Analytics: where the user came to a screen from (a reminder, an ad ...). */
	public static void logSource(Context context, String source) {
		Bundle bundle = new Bundle();
		bundle.putString("Source", source);
		FirebaseAnalytics.getInstance(context).logEvent("Screen_Source", bundle);
	}

	/** "dark_mode_yes" when the app shows in night mode, else "dark_mode_no". */
	public static String getThemeMode(Context context) {
		int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
		return night == Configuration.UI_MODE_NIGHT_YES ? "dark_mode_yes" : "dark_mode_no";
	}

	/** The text from start to end without white space at its ends (Html leaves trailing new lines). */
	public static CharSequence trimSpanned(Spanned text, int start, int end) {
		while (start < end && Character.isWhitespace(text.charAt(start))) {
			start++;
		}
		while (end > start && Character.isWhitespace(text.charAt(end - 1))) {
			end--;
		}
		return text.subSequence(start, end);
	}

	// CourseActivity

	/** The text a screen shows when its content could not be loaded. */
	public static String getDefaultErrorMessage(Context context) {
		return context.getString(R.string.default_error_message);
	}

	/** Shows a one-time hint card until its "show_demo" flag (set when the user dismisses it) is true. */
	public static void showDemoHint(Activity activity, View card, String key) {
		boolean seen = activity.getSharedPreferences("show_demo", 0).getBoolean(key, false);
		card.setVisibility(seen ? View.GONE : View.VISIBLE);
	}

	/** Writes a screen's message to the log. */
	public static void logMessage(Context context, String message) {
		Logger.log(context.getClass().getSimpleName(), message);
	}

	/** Analytics: an ad (upsell banner or card) was tapped, at the given place. */
	public static void logAdClick(Context context, String source) {
		Bundle bundle = new Bundle();
		bundle.putString("Source", source);
		FirebaseAnalytics.getInstance(context).logEvent("Ad_Click", bundle);
	}

	/** Shows the offer banner for a category: its images, the category line and the call to start. */
	public static void setupStudyGroupCard(Context context, LinearLayout bannerLayout, TextView adMainText, TextView adSubText, TextView adSubText2, ImageView logo, ImageView bannerAd, TextView startText, String categoryName) {
		bannerLayout.setVisibility(View.VISIBLE);
		logo.setImageResource(R.drawable.ic_valmerix_50dp);
		bannerAd.setImageResource(R.drawable.ic_vip_pass);
		adSubText2.setText(context.getString(R.string.study_group_ad_category, categoryName));
		startText.setText(R.string.study_group_ad_start);
	}

	/** Opens the app's page in the store so the user can rate it. */
	public static void rateOnPlayStore(Activity activity) {
		openUri(Uri.parse("market://details?id=" + activity.getPackageName()), activity);
	}

	/**
	 * Signs in with a Google account (loginWithGoogle; the server checks the ID token) and keeps the
	 * user as sign-up does. openHome: go on to the home screen; otherwise the screen reloads signed in.
	 */
	public static void loginWithGoogle(Activity activity, String email, String name, String googleId, String idToken, String photoUrl, boolean openHome) {
		CommonParams params = new CommonParams.Builder()
				.add("apiKey", "YOUR_API_KEY")
				.add("Email", email)
				.add("FullName", name)
				.add("GoogleId", googleId)
				.add("IdToken", idToken)
				.add("PhotoUrl", photoUrl)
				.build();
		RestClient.getNewApiInterface().loginWithGoogle(params.getMap()).enqueue(new LoginResolver(activity, "LoginWithGoogle", params.toString(), openHome));
	}

	/** Signs in with a saved email and password (loginWithPassword) and keeps the user as sign-up does. */
	public static void loginWithPassword(Activity activity, String email, String password) {
		CommonParams params = new CommonParams.Builder()
				.add("apiKey", "YOUR_API_KEY")
				.add("Email", email)
				.add("Password", password)
				.build();
		RestClient.getNewApiInterface().loginWithPassword(params.getMap()).enqueue(new LoginResolver(activity, "LoginWithPassword", "{Email=" + email + "}", false));
	}

	/** The one-tap sign-in prompt was closed: the sign-in flow's loader goes too. */
	public static void onOneTapDismissed(Activity activity) {
		LoadingDialog.dismiss();
	}

	private static class LoginResolver extends ResponseResolver<UserData> {
		private final Activity activity;
		private final boolean openHome;

		LoginResolver(Activity activity, String apiName, String params, boolean openHome) {
			super(activity, false, true, apiName, params);
			this.activity = activity;
			this.openHome = openHome;
		}

		@Override
		public void success(UserData user) {
			LoadingDialog.dismiss();
			if (user == null || user.getUserId() <= 0) {
				Toast.makeText(activity, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
				return;
			}
			new UserSession(activity).saveUserData(user);
			if (openHome) {
				activity.startActivity(new Intent(activity, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
				activity.finish();
			} else {
				activity.recreate();
			}
		}

		@Override
		public void failure(APIError error) {
		}
	}

	// TestActivity

	/** Analytics: the user chose to look at the subscription, from the given place. */
	public static void trackSubscriptionClick(Context context, String source) {
		Bundle bundle = new Bundle();
		bundle.putString("Source", source);
		FirebaseAnalytics.getInstance(context).logEvent("Subscription_Click", bundle);
	}

	/** Analytics: a test was started, e.g. "OneTime: Fractions". */
	public static void trackTestStarted(Context context, String testName) {
		Bundle bundle = new Bundle();
		bundle.putString("Test_Name", testName);
		FirebaseAnalytics.getInstance(context).logEvent("Test_Started", bundle);
	}

	/** Keeps the content item to offer next (e.g. on the home screen), as Gson JSON in "pref_up_next". */
	public static void setUpNextContent(Context context, ContentPageList content) {
		context.getSharedPreferences(PREF_UP_NEXT, Context.MODE_PRIVATE).edit()
				.putString("up_next_content", new Gson().toJson(content)).apply();
	}

	/** The content list has no next item: nothing is offered next. */
	public static void clearUpNextContent(Context context) {
		context.getSharedPreferences(PREF_UP_NEXT, Context.MODE_PRIVATE).edit().remove("up_next_content").apply();
	}

	public static boolean isNotificationChannelCreated(Context context, String channelId) {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.O
				|| context.getSystemService(NotificationManager.class).getNotificationChannel(channelId) != null;
	}

	/** The app's notification channels: "6432" for level-ups and the reminders' channel. */
	public static void createNotificationChannels(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager manager = context.getSystemService(NotificationManager.class);
			manager.createNotificationChannel(new NotificationChannel("6432", context.getString(R.string.test_level_channel), NotificationManager.IMPORTANCE_DEFAULT));
			manager.createNotificationChannel(new NotificationChannel(MyNotificationPublisher.CHANNEL_ID, context.getString(R.string.reminders), NotificationManager.IMPORTANCE_DEFAULT));
		}
	}

	/**
	 * Writes the day's practice seconds into that day's streak row (date as dd_MM_yyyy), counted as
	 * the streak screen counts them: 600 s or more continues the previous day's streak, less ends it.
	 */
	public static void saveStreakProgress(Context context, String date, long seconds) {
		try {
			Calendar day = Calendar.getInstance();
			day.setTime(DateFormats.DATE_FORMAT.parse(date));
			Calendar dayBefore = (Calendar) day.clone();
			dayBefore.add(Calendar.DATE, -1);
			int[] before = streakRow(context, dayBefore.getTime());
			int streakCount = seconds >= STREAK_GOAL_SECONDS ? before[0] + 1 : 0;
			ContentValues values = new ContentValues();
			values.put("_id", day.get(Calendar.DAY_OF_YEAR));
			values.put("date", date);
			values.put("duration", seconds);
			values.put("streak_count", streakCount);
			values.put("longest_streak", Math.max(streakCount, before[1]));
			values.put("total_learning_days", before[2] + (seconds >= STREAK_GOAL_SECONDS ? 1 : 0));
			ContentResolver resolver = context.getContentResolver();
			if (resolver.update(Uri.withAppendedPath(StreakContract.StreakEntry.CONTENT_URI, date), values, null, null) == 0) {
				resolver.insert(StreakContract.StreakEntry.CONTENT_URI, values);
			}
		} catch (Exception e) {
			Logger.log("Streak", "progress not saved: " + e);
		}
	}

	/** Reminds the user at 8 pm today to practise the minutes still missing from the day's goal. */
	public static void updateStreakReminder(Context context, int minutesLeft) {
		Calendar at = Calendar.getInstance();
		at.set(Calendar.HOUR_OF_DAY, 20);
		at.set(Calendar.MINUTE, 0);
		at.set(Calendar.SECOND, 0);
		if (at.getTimeInMillis() <= System.currentTimeMillis()) {
			return;
		}
		Intent intent = new Intent(context, MyNotificationPublisher.class)
				.putExtra("title", context.getString(R.string.test_streak_reminder_title))
				.putExtra("text", context.getString(R.string.test_streak_reminder_text, minutesLeft))
				.putExtra(MyNotificationPublisher.NOTIFICATION_ID, STREAK_REMINDER_ID);
		context.getSystemService(AlarmManager.class).set(AlarmManager.RTC_WAKEUP, at.getTimeInMillis(),
				PendingIntent.getBroadcast(context, STREAK_REMINDER_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT));
	}

	/** The day's goal is met: no reminder today. */
	public static void onStreakCompleted(Context context) {
		context.getSystemService(AlarmManager.class).cancel(PendingIntent.getBroadcast(context, STREAK_REMINDER_ID,
				new Intent(context, MyNotificationPublisher.class), PendingIntent.FLAG_UPDATE_CURRENT));
	}

	/** A new day's practice begins: the server gets the final total of the last day (still in pref_streak_cache). */
	public static void onStreakDayChanged(Context context, Date lastDay) {
		sendStreakData(context, lastDay, null);
	}

	/** Tells the server of the day's first practice (once a day: flag streak_complete_first_open_call). */
	public static void sendStreakFirstOpen(Context context, Date day) {
		sendStreakData(context, day, "streak_complete_first_open_call");
	}

	/** Tells the server the day's goal is met (once a day: flag streak_complete_api_call). */
	public static void sendStreakCompleted(Context context, Date day) {
		sendStreakData(context, day, "streak_complete_api_call");
	}

	/** The streak changed: open screens showing it (local broadcast "streak_updated") refresh. */
	public static void refreshStreak(Context context) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("streak_updated"));
	}

	private static final String PREF_UP_NEXT = "pref_up_next";
	private static final long STREAK_GOAL_SECONDS = 600;
	private static final int STREAK_REMINDER_ID = 6433;

	/** streak_count, longest_streak and total_learning_days of the day's streak row; zeros when none. */
	private static int[] streakRow(Context context, Date day) {
		int[] row = new int[3];
		Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(StreakContract.StreakEntry.CONTENT_URI, DateFormats.DATE_FORMAT.format(day)),
				new String[]{"streak_count", "longest_streak", "total_learning_days"}, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				for (int i = 0; i < 3; i++) {
					row[i] = cursor.getInt(i);
				}
			}
			cursor.close();
		}
		return row;
	}

	/** saveStreakData for the day, with the seconds kept in pref_streak_cache; sets the flag (if any) once sent. */
	private static void sendStreakData(final Context context, Date day, final String flag) {
		final SharedPreferences prefs = context.getSharedPreferences("pref_streak_cache", Context.MODE_PRIVATE);
		int[] row = streakRow(context, day);
		CommonParams params = new CommonParams.Builder()
				.add("token", new UserSession(context).getToken())
				.add("apiKey", "YOUR_API_KEY")
				.add("date", DateFormats.SERVER_DATE_FORMAT.format(day))
				.add("readtime", prefs.getLong("streak_duration", 0))
				.add("streakcount", row[0])
				.add("totaldays", row[2])
				.build();
		RestClient.getNewApiInterface().saveStreakData(params.getMap()).enqueue(new ResponseResolver<StatusMessage>(context, "saveStreakData", params.toString()) {
			@Override
			public void success(StatusMessage statusMessage) {
				if (flag != null) {
					prefs.edit().putBoolean(flag, true).apply();
				}
			}

			@Override
			public void failure(APIError error) {
			}
		});
	}
}
