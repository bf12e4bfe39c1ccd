/*
 * Exercises the streak screen against the in-process ApiServer and the streak content provider,
 * with each test seeding state before it opens the screen. putRow writes day rows by offset from
 * today, practised stores a practice session in the "pref_streak_cache" preferences, and
 * saveOnServer posts streak days through the real REST client. open() then builds the activity,
 * which loads its data asynchronously, so assertions first waitFor a text to settle. The practice
 * goal shows in the numbers: 10 minutes (600 s), so 480 s gives progress 80 and "2 mins Left".
 */
package com.valmerix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valmerix.AppTestBase;
import com.valmerix.class7.R;
import com.valmerix.constants.DateFormats;
import com.valmerix.retrofit2.CommonParams;
import com.valmerix.retrofit2.RestClient;
import com.valmerix.server.ApiServer;
import com.valmerix.sqlite.StreakContract;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/** The streak screen: its jobs through the screen, then the streak rules they rest on. */
public class StreakDetailsActivityTest extends AppTestBase {

	/**
	 * Indexed directly by Calendar.DAY_OF_WEEK, which runs from 1 (Sunday) to 7 (Saturday); slot 0
	 * is a filler. For example, Tuesday is 3 and maps to tvStreakTuesday.
	 */
	private static final int[] WEEK_COLUMNS = {0, R.id.tvStreakSunday, R.id.tvStreakMonday, R.id.tvStreakTuesday,
			R.id.tvStreakWednesday, R.id.tvStreakThursday, R.id.tvStreakFriday, R.id.tvStreakSaturday};

	/**
	 * Set by open(). The text and row helpers read it, so it is null until a test opens the
	 * screen.
	 */
	private StreakDetailsActivity screen;

	// ---- jobs

	@Test
	public void openContinuesYesterdaysStreakStoresAndSendsTheDayThenLoads() throws Exception {
		ApiServer.User user = signIn("Asha Verma", "asha@example.com");
		// Yesterday reached the goal (900 s) with a streak of 2, and today has 700 s, which is
		// over 600 s, so the streak should continue.
		putRow(-1, 900, 2, 2, 5);
		practised(0, 700);
		open();
		waitFor(() -> text(R.id.tvStreakCount).equals("3 days"));

		// Today's row: 700 s, streak 2+1=3, longest raised from 2 to 3, learning days 5+1=6. Its
		// _id equals the day of the year.
		assertEquals("700 3 3 6 " + Calendar.getInstance().get(Calendar.DAY_OF_YEAR), row(0, "duration", "streak_count",
				"longest_streak", "total_learning_days", "_id"));
		ApiServer.Request save = server.calls("saveStreakData").get(0);
		assertEquals(user.token, save.param("token"));
		// The saved day carries the server-format date, readtime 700, streakcount 3 and totaldays
		// 6.
		assertEquals(DateFormats.SERVER_DATE_FORMAT.format(new Date()) + " 700 3 6", save.param("date") + " "
				+ save.param("readtime") + " " + save.param("streakcount") + " " + save.param("totaldays"));
		// Each of these four loads runs exactly once after the day is saved.
		for (String load : new String[]{"getRecommendations", "getWeeklyStreakData", "getLearningStats", "getStreakLeaderBoard"}) {
			assertEquals(load, 1, server.calls(load).size());
		}
	}

	@Test
	public void weekTakesTheLargerOfLocalAndServerMinutesAndShowsTodaysProgress() throws Exception {
		signIn("Asha Verma", "asha@example.com");
		// Local 300 s is 5 minutes and the server has 480 s (8 minutes); the larger, 08, should
		// show.
		putRow(0, 300, 0, 0, 0);
		saveOnServer(new Date(), 480);
		open();
		waitFor(() -> text(R.id.tvStreakProgress).equals("08"));

		// Today's column is picked by DAY_OF_WEEK, and the progress is 80 because 8 of 10 minutes
		// is 80%.
		assertEquals("08\nmins", text(WEEK_COLUMNS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK)]));
		assertEquals(80, ((ProgressBar) screen.findViewById(R.id.pbStreakProgress)).getProgress());
		assertEquals("8 mins completed", text(R.id.tvRemainingStreak));
		assertEquals("2 mins Left", text(R.id.tvTimeLeft));
	}

	@Test
	public void statsLeaderboardAndRecommendationsOpenTheirScreens() throws Exception {
		ApiServer.User ravi = server.addUser("Ravi Nair", "ravi@example.com", "secret");
		// Ravi's yesterday: 1500 s (25 minutes) with a streak of 4, posted with his own token so
		// it ranks on the leaderboard.
		saveOnServer(ravi.token, new Date(System.currentTimeMillis() - 86400000L), 1500, 4);
		signIn("Asha Verma", "asha@example.com");
		putRow(-1, 900, 1, 1, 1);
		practised(0, 700);
		open();
		waitFor(() -> text(R.id.tvStreakCount).equals("2 days") && screen.findViewById(R.id.cvStreakLeaderBoard).isShown()
				&& screen.findViewById(R.id.llRecommendedTests).isShown());

		// minutes: the local rows' 15 + 11, more than the server's 700 s; days: the server's one goal day
		assertEquals("26 2 1", text(R.id.tvTotalMinutes) + " " + text(R.id.tvLongestStreak) + " " + text(R.id.tvTotalDays));
		// The stats card hides its document and test counts along with their labels.
		for (int hidden : new int[]{R.id.tvTotalDocs, R.id.tvLabelDocuments, R.id.tvTotalTests, R.id.tvLabelTests}) {
			assertEquals(View.GONE, screen.findViewById(hidden).getVisibility());
		}

		View first = row(R.id.rvStreakLeaderBoard, 0), second = row(R.id.rvStreakLeaderBoard, 1);
		// Ranks follow streak length, 4 days ahead of 2. Minutes are truncated: 1500 s is 25, and
		// 700 s is 11.67, shown as 11.
		assertEquals("1 Ravi Nair 4 days 25", rowText(first, R.id.tvRank, R.id.tvUserName, R.id.tvStreakCount, R.id.tvTotalMinutes));
		assertEquals("2 Asha Verma 2 days 11", rowText(second, R.id.tvRank, R.id.tvUserName, R.id.tvStreakCount, R.id.tvTotalMinutes));
		// Tapping a leaderboard row opens LevelActivity with that user's id.
		first.findViewById(R.id.rlMainLayout).performClick();
		Intent profile = shadowOf(screen).getNextStartedActivity();
		assertEquals(LevelActivity.class.getName() + " " + ravi.id, profile.getComponent().getClassName() + " " + profile.getStringExtra("userId"));

		row(R.id.rvRecommendedContent, 0).performClick();
		Intent document = shadowOf(screen).getNextStartedActivity();
		assertEquals(ContentPageActivity.class.getName(), document.getComponent().getClassName());
		// A recommended document opens ContentPageActivity with its content id, type "doc" and the
		// click source "Streak Details".
		assertEquals("1001 doc Streak Details", document.getLongExtra("conId", 0) + " "
				+ document.getStringExtra("contentType") + " " + document.getStringExtra("click_src"));

		row(R.id.rvRecommendedTests, 0).performClick();
		Intent test = shadowOf(screen).getNextStartedActivity();
		assertEquals("com.valmerix.activity.TestActivity quiz-101 101", test.getComponent().getClassName() + " "
				+ test.getStringExtra("quizGuid") + " " + test.getStringExtra("courseId"));
	}

	@Test
	public void pullToRefreshReloadsInfoExplainsAndBackCloses() throws Exception {
		signIn("Asha Verma", "asha@example.com");
		// 30 s is 5% of the 600 s goal, which the wait below checks as a progress of 5.
		putRow(0, 30, 0, 0, 0); // no streak, no whole minute: both lines hidden
		open();
		waitFor(() -> ((ProgressBar) screen.findViewById(R.id.pbStreakProgress)).getProgress() == 5
				&& screen.findViewById(R.id.tvStreakCount).getVisibility() == View.GONE
				&& screen.findViewById(R.id.tvRemainingStreak).getVisibility() == View.GONE);

		// The day now reaches the goal both locally and on the server before the refresh runs.
		putRow(0, 720, 1, 1, 1);
		saveOnServer(new com.valmerix.util.UserSession(context).getToken(), new Date(), 720, 1);
		SwipeRefreshLayout swipe = screen.findViewById(R.id.mSwipeRefreshLayout);
		// The refreshing state is set first, as a pull would, so the test can check that the
		// reload clears it.
		swipe.setRefreshing(true);
		// The gesture is skipped: the refresh listener is read from SwipeRefreshLayout's private
		// field and called directly.
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
		waitFor(() -> text(R.id.tvStreakProgress).equals("12"));
		// 720 s shows as 12 minutes, and a second weekly request shows the data was fetched again.
		assertEquals(2, server.calls("getWeeklyStreakData").size());
		assertEquals(false, swipe.isRefreshing());
		// Once the goal is reached, the completed text replaces the remaining-time line and the
		// time-left text is hidden.
		assertEquals(screen.getString(R.string.streak_completed), text(R.id.tvRemainingStreak));
		assertEquals(View.GONE, screen.findViewById(R.id.tvTimeLeft).getVisibility());
		assertTrue(screen.findViewById(R.id.tvRemainingStreak).isShown());
		waitFor(() -> text(R.id.tvStreakCount).equals("1 day"));
		assertTrue(screen.findViewById(R.id.tvStreakCount).isShown());

		// The info icon opens a dialog whose message is the streak definition string.
		screen.findViewById(R.id.ivInfo).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(screen.getString(R.string.streak_definition), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.dismiss();

		// The back icon finishes the screen.
		screen.findViewById(R.id.ivBackButton).performClick();
		assertTrue(screen.isFinishing());
	}

	// ---- rules

	@Test
	public void aDayUnderTheGoalBreaksTheStreakKeepingLongestAndDaysAndReopeningUpdatesTheRow() throws Exception {
		signIn("Asha Verma", "asha@example.com");
		// Yesterday's streak is 4 with a longest of 6 over 9 learning days. Today's 300 s is under
		// the 600 s goal.
		putRow(-1, 900, 4, 6, 9);
		practised(0, 300);
		open();
		waitFor(() -> text(R.id.tvLongestStreak).equals("6"));
		// The streak drops to 0 while longest (6) and learning days (9) stay; today does not count
		// as a learning day.
		assertEquals("300 0 6 9", row(0, "duration", "streak_count", "longest_streak", "total_learning_days"));
		assertEquals("0 9", server.calls("saveStreakData").get(0).param("streakcount") + " "
				+ server.calls("saveStreakData").get(0).param("totaldays"));
		// A streak of 0 hides the count line.
		assertEquals(View.GONE, screen.findViewById(R.id.tvStreakCount).getVisibility());

		// more practice the same day: the day's row is recomputed in place, the longest kept
		practised(0, 650);
		open();
		waitFor(() -> text(R.id.tvStreakCount).equals("5 days"));
		assertEquals("650 5 6 10", row(0, "duration", "streak_count", "longest_streak", "total_learning_days"));
		// Only yesterday's and today's rows exist, so reopening updated today's row instead of
		// inserting a second one.
		try (Cursor all = context.getContentResolver().query(StreakContract.StreakEntry.CONTENT_URI, null, null, null, null)) {
			assertEquals(2, all.getCount());
		}
	}

	@Test
	public void weekComesFromLocalRowsWhenTheServerFails() throws Exception {
		// Every weekly-data request fails with HTTP 500, forcing the screen onto its local rows.
		server.on("getWeeklyStreakData", request -> {
			throw new ApiServer.ApiException(500, "Server down");
		});
		signIn("Asha Verma", "asha@example.com");
		putRow(0, 420, 0, 0, 0);
		Calendar calendar = Calendar.getInstance();
		boolean sunday = calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
		// On Sunday, yesterday falls in the previous week and outside the fallback's range, so its
		// row and check are skipped.
		if (!sunday) { // the fallback covers Sunday to today
			putRow(-1, 130, 0, 0, 0);
		}
		open();
		// Today's 420 s is 7 minutes, leaving 3 of the 10-minute goal.
		waitFor(() -> text(R.id.tvTimeLeft).equals("3 minutes left"));

		assertEquals("07", text(R.id.tvStreakProgress));
		assertEquals(70, ((ProgressBar) screen.findViewById(R.id.pbStreakProgress)).getProgress());
		assertEquals(View.GONE, screen.findViewById(R.id.tvRemainingStreak).getVisibility());
		assertEquals("07\nmins", text(WEEK_COLUMNS[calendar.get(Calendar.DAY_OF_WEEK)]));
		if (!sunday) {
			// Yesterday's 130 s truncates to 2 minutes. DAY_OF_WEEK - 1 is at least 1 here, since
			// Sunday is excluded.
			assertEquals("02\nmins", text(WEEK_COLUMNS[calendar.get(Calendar.DAY_OF_WEEK) - 1]));
		}
	}

	// ---- helpers

	private void open() {
		// setup() runs the create, start and resume steps; data then arrives asynchronously, so
		// callers wait on the views.
		screen = Robolectric.buildActivity(StreakDetailsActivity.class, new Intent(context, StreakDetailsActivity.class)).setup().get();
	}

	/** What TestActivity keeps after a practice session: the day and its seconds. */
	private void practised(int dayOffset, long seconds) {
		// commit() writes synchronously, so the values are in place when open() runs right after.
		context.getSharedPreferences("pref_streak_cache", 0).edit()
				.putString("streak_date", DateFormats.DATE_FORMAT.format(day(dayOffset)))
				.putLong("streak_duration", seconds).commit();
	}

	private static Date day(int offset) {
		Calendar calendar = Calendar.getInstance();
		// Adding days to DAY_OF_YEAR rolls over month and year boundaries; negative offsets give
		// past days.
		calendar.add(Calendar.DAY_OF_YEAR, offset);
		return calendar.getTime();
	}

	private Uri dayUri(int offset) {
		// A day's row is addressed by the provider Uri with its formatted date appended, which
		// both putRow and row use.
		return Uri.withAppendedPath(StreakContract.StreakEntry.CONTENT_URI, DateFormats.DATE_FORMAT.format(day(offset)));
	}

	private void putRow(int offset, long duration, int streak, int longest, int days) {
		ContentValues values = new ContentValues();
		values.put("date", DateFormats.DATE_FORMAT.format(day(offset)));
		values.put("duration", duration);
		values.put("streak_count", streak);
		values.put("longest_streak", longest);
		values.put("total_learning_days", days);
		// Update first and insert only when no row matched, so seeding the same day twice replaces
		// its values instead of duplicating the row.
		if (context.getContentResolver().update(dayUri(offset), values, null, null) == 0) {
			context.getContentResolver().insert(StreakContract.StreakEntry.CONTENT_URI, values);
		}
	}

	private String row(int offset, String... columns) {
		try (Cursor cursor = context.getContentResolver().query(dayUri(offset), columns, null, null, null)) {
			// Exactly one row must match the day; each requested column is read as a string and
			// joined with spaces.
			assertEquals(1, cursor.getCount());
			cursor.moveToFirst();
			StringBuilder values = new StringBuilder();
			for (int i = 0; i < columns.length; i++) {
				values.append(i == 0 ? "" : " ").append(cursor.getString(i));
			}
			return values.toString();
		}
	}

	private void saveOnServer(Date date, long seconds) throws Exception {
		// Uses the signed-in user's session token and a streak of 0.
		saveOnServer(new com.valmerix.util.UserSession(context).getToken(), date, seconds, 0);
	}

	/** A streak day as another device of that user would have sent it. */
	private void saveOnServer(String token, Date date, long seconds, int streak) throws Exception {
		Map<String, String> params = new CommonParams.Builder().add("token", token).add("apiKey", "YOUR_API_KEY")
				.add("date", DateFormats.SERVER_DATE_FORMAT.format(date)).add("readtime", seconds)
				.add("streakcount", streak).add("totaldays", streak).build().getMap();
		// The save must succeed here, so a seeding failure shows at this point rather than as a
		// later wait that never finishes.
		assertTrue(RestClient.getNewApiInterface().saveStreakData(params).execute().isSuccessful());
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private View row(int list, int position) {
		// Returns the item view of a holder the RecyclerView has already laid out, so callers wait
		// for the list to show first.
		return ((RecyclerView) screen.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
	}

	/**
	 * Joins the texts of the given views in order, separated by single spaces.
	 */
	private static String rowText(View row, int... ids) {
		StringBuilder text = new StringBuilder();
		for (int id : ids) {
			text.append(text.length() == 0 ? "" : " ").append(((TextView) row.findViewById(id)).getText());
		}
		return text.toString();
	}
}
