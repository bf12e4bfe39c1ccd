/*
 * Checks the course screen's subscription upsells for a signed-in user through the shared base
 * helpers. It covers the banner and upgrade card, the renewal reminder with its day and hour
 * countdown, the timed offer, and reloads after a purchase or a test attempt. Each upsell tap is
 * expected to start SubscriptionPaymentActivity with the course's category, its id and a source
 * label, which assertSubscriptionScreen checks. Time-dependent cases move the clock with the main
 * looper's idleFor and seed the stored countdown preferences. One case swaps the default time zone
 * and restores it in a finally block.
 */
package com.valmerix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.valmerix.class7.R;
import com.valmerix.datamodels.UserData;
import com.valmerix.server.ApiServer;
import com.valmerix.util.UserSession;

import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class CourseUpsellTest extends CourseTestBase {

	/**
	 * The server-side record of the signed-in user; tests change its enrolled list or subscription
	 * flag before the screen opens.
	 */
	private ApiServer.User user;
	private SharedPreferences prefs;

	@Before
	public void signInUnsubscribed() {
		user = signIn("Asha Verma", "asha@example.com");
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Consumes the next started intent, so two calls in a row check two separate taps; only the
	 * source and the ad text vary between callers.
	 */
	private void assertSubscriptionScreen(String source, String adText) {
		Intent intent = started();
		assertEquals(SubscriptionPaymentActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("111", intent.getStringExtra("catId"));
		assertEquals("Integers", intent.getStringExtra("catName"));
		assertEquals("101", intent.getStringExtra("courseId"));
		assertEquals(source, intent.getStringExtra("source"));
		assertEquals(adText, intent.getStringExtra("ad_text"));
		assertEquals("cid=101", intent.getStringExtra("id"));
	}

	@Test
	public void bannerAndUpgradeCardOpenSubscription() throws Exception {
		user.enrolled.add("101");
		// Seeds the stored view count at 1 before the screen opens, with the user enrolled but not
		// subscribed.
		prefs.edit().putLong("course_view_count", 1).commit();
		open("101");
		click(R.id.cvInfinityBanner);
		assertSubscriptionScreen("Course Ad", "Unlock all Courses");
		activity.findViewById(R.id.cvUpgrade).performClick();
		assertSubscriptionScreen("Course Ad", "StudyHub Infinity");
	}

	@Test
	public void renewViewOpensSubscriptionForSubscriber() throws Exception {
		user.subscribed = true;
		// The session's copy of the user must be subscribed as well, so the server's JSON for the
		// user is parsed and saved locally.
		new UserSession(context).saveUserData(ApiServer.GSON.fromJson(server.userJson(user), UserData.class));
		// a zone where it is now 23:50, and the plan ends two days and ten minutes from now
		long now = System.currentTimeMillis();
		TimeZone zone = TimeZone.getDefault();
		// The offset puts local time at 23:50: it is one day less ten minutes less the current UTC
		// time of day, taken modulo a day. At 10:00 UTC, for example, it is (86400000 − 600000 −
		// 36000000 + 86400000) mod 86400000 = 49800000 ms, which is 13 h 50 min, and 10:00 plus
		// that gives 23:50.
		TimeZone.setDefault(new SimpleTimeZone((int) ((86400_000L - 600_000L - now % 86400_000L + 86400_000L) % 86400_000L), "23:50"));
		try {
			// Only a date is stored, with no time of day, so the end falls at the start of the day
			// three days ahead.
			prefs.edit().putString("infinity_end_date", new SimpleDateFormat("MMM dd, yyyy").format(new Date(now + 3 * 86400_000L))).commit();
			open("101");
			assertFalse(shown(R.id.cvInfinityBanner));
			click(R.id.renew);
			// The ad text is expected to equal the remaining time that the reminder shows.
			assertSubscriptionScreen("Course Screen Renew Reminder", text(R.id.tvTimeLeft));
			click(R.id.tvEnrollNow); // binds the course again
			waitFor(() -> !shown(R.id.tvEnrollNow));
			// Twelve minutes after 23:50 is 00:02, which leaves 1 day 23 h 58 min to the end date
			// and hence the 01 and 23 below.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(12)); // past midnight: 1 day 23 hours left
			assertEquals("01 23", text(R.id.tvDays).substring(0, 2) + " " + text(R.id.tvHours).substring(0, 2));
			controller.destroy(); // no countdown of an earlier bind keeps running
			((TextView) activity.findViewById(R.id.tvDays)).setText("");
			// Two more seconds of looper time after the field is blanked must leave it empty,
			// which shows that no countdown still writes to it.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertEquals("", text(R.id.tvDays));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void offerCountdownIsKeptAcrossPause() throws Exception {
		// Seeds a 7200-second offer stamped with the current time, so the countdown starts from
		// the full amount.
		prefs.edit().putLong("infinity_time_long", 7200).putString("infinity_time_date", new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US).format(new Date(System.currentTimeMillis()))).commit();
		open("101");
		assertTrue(text(R.id.tvTimer).startsWith("Offer ends in: 0"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		controller.pause();
		long saved = prefs.getLong("infinity_time_long", 0);
		// Pausing stores the remaining seconds: 7200 less the 600 that have passed gives 6600, and
		// the lower bound allows for a little extra time having run.
		assertTrue(String.valueOf(saved), saved > 6500 && saved <= 6600);
		controller.resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After resume the timer continues from the stored value: 6600 s less one second is 1 h 49
		// min 59 s, so the text starts with 01h 4.
		assertTrue(text(R.id.tvTimer), text(R.id.tvTimer).startsWith("Offer ends in: 01h 4"));
	}

	@Test
	public void purchaseAndTestAttemptReloadTheCourseOnce() throws Exception {
		user.enrolled.add("101");
		prefs.edit().putLong("course_view_count", 1).putLong("infinity_time_long", 7200).putString("infinity_time_date", new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US).format(new Date(System.currentTimeMillis()))).commit();
		open("101");
		assertTrue(shown(R.id.cvInfinityBanner) && shown(R.id.cvUpgrade) && shown(R.id.tvTimer));
		// Pause and resume cycles run around each reload, so any extra details request caused by
		// resuming would show up in the call counts.
		controller.pause().resume();
		// A result of OK for request code 200 is expected to cause one more details request,
		// making two.
		activity.onActivityResult(200, Activity.RESULT_OK, null);
		waitFor(() -> server.calls("getAllCourseDetails").size() == 2 && shown(R.id.mScroll));
		controller.pause().resume();
		assertFalse(shown(R.id.cvInfinityBanner) || shown(R.id.cvUpgrade) || shown(R.id.tvTimer)); // no upsell once paid
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("test_attempted"));
		waitFor(() -> server.calls("getAllCourseDetails").size() == 3);
		// Sleeps and then drains the looper, so a second queued reload would have time to reach
		// the server before the count is checked.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, server.calls("getAllCourseDetails").size());
		// The reload after a test attempt sends an empty lastUpdateDateTime value.
		assertEquals("", server.calls("getAllCourseDetails").get(2).param("lastUpdateDateTime"));
	}
}
