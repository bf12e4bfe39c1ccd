/*
 * Exercises the join-a-course screen end to end against the fake API server. It covers the sign-up
 * hand-off, browsing the category tiles and stepping back, search and picking up to eight courses,
 * and enrolling with its timed loading messages. It also covers the half-hour reminder alarm with
 * its notification and the links to other screens. Views are found by their visible text through
 * find, which walks the decor view depth-first and skips hidden subtrees; clickText then climbs to
 * the nearest ancestor with a click listener. Each test starts the screen through launch or builds
 * it directly, and all waiting runs the main looper through settle, waitFor or idleFor.
 */
package com.valmerix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.valmerix.AppTestBase;
import com.valmerix.class7.R;
import com.valmerix.progress.LoadingDialog;
import com.valmerix.retrofit2.RestClient;
import com.valmerix.server.ApiServer;
import com.valmerix.service.MyNotificationPublisher;
import com.valmerix.sqlite.CourseContract;
import com.valmerix.util.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class JoinNewCourseActivityTest extends AppTestBase {

	/**
	 * Set by launch or built directly in a test; every helper below reads this instance.
	 */
	private JoinNewCourseActivity activity;

	// ---- job 1: sign-up hand-off

	@Test
	public void signUpExtrasCreateTheAccountAndSaveTheUser() throws Exception {
		// The extras carry a full sign-up, so opening the screen is expected to create the account
		// with no further input.
		launch(signUpIntent("asha@example.com"));
		waitFor(() -> !new UserSession(context).getToken().isEmpty());
		ApiServer.User user = server.findUser("asha@example.com");
		assertEquals("Asha Verma", user.name);
		assertEquals("Female", user.gender);
		assertEquals(user.token, new UserSession(context).getToken());
		// The accounts_created counter goes from 0 to 1 for the one account made.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(context).getInt("accounts_created", 0));
		// a new account has no courses yet: it stays here to pick some
		assertFalse(activity.isFinishing());
		assertEquals("Explore", text(R.id.tvWelcomeBack));
	}

	@Test
	public void takenEmailOffersLogInWithThatEmail() throws Exception {
		server.addUser("Asha Verma", "asha@example.com", "other");
		launch(signUpIntent("asha@example.com"));
		// The server already holds this email, so the sign-up is expected to fail with a dialog
		// whose positive button leads to log-in.
		waitFor(() -> dialogText().contains("already exists"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("asha@example.com", login.getStringExtra("email"));
		assertTrue(activity.isFinishing());
		// The token stays empty because no account was created or signed in.
		assertEquals("", new UserSession(context).getToken());
	}

	// ---- job 2 and 5: browse, back, open a course

	@Test
	public void launcherShowsTilesAndBrowsingStepsDownToACourse() throws Exception {
		// Opening through the package's launch intent checks that the launcher entry starts this
		// screen.
		launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
		assertTrue(shown("Class 1 - Class 12") && shown("Scholarship Exams") && shown("Sainik School Entrance"));

		clickText("Class 1 - Class 12");
		waitFor(() -> shown("7th"));
		assertEquals("Choose Your Class", text(R.id.tvWelcomeBack));
		clickText("7th");
		waitFor(() -> shown("Mathematics"));
		assertEquals("Class 7", text(R.id.tvWelcomeBack));
		clickText("Mathematics");
		waitFor(() -> shown("Fractions and Decimals"));
		clickText("Integers");
		waitFor(() -> shown("Integers practice set"));
		clickText("Integers: the complete chapter");
		// A course row starts CourseActivity at once, so the intent can be read without waiting.
		Intent course = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.valmerix.activity.CourseActivity", course.getComponent().getClassName());
		assertEquals("101", course.getStringExtra("courseId"));

		// back: first the child categories go, then the courses, the classes staying
		activity.onBackPressed();
		// settle lets the view changes posted by the back step run before visibility is checked.
		settle();
		assertFalse(shown("Integers"));
		assertTrue(shown("Integers practice set") && shown("7th"));
		assertEquals(activity.getString(R.string.select_a_sub_category), text(R.id.tvWelcomeBack));
		activity.onBackPressed();
		settle();
		assertFalse(shown("Integers practice set"));
		assertTrue(shown("7th"));
	}

	@Test
	public void othersAndEntranceTilesShowTheirCategories() throws Exception {
		launch(new Intent(context, JoinNewCourseActivity.class));
		clickText("Others");
		RecyclerView mainList = activity.findViewById(R.id.rvMainCategories);
		// the two lowest in order are the tiles' own categories
		assertEquals(3, mainList.getAdapter().getItemCount());
		assertFalse(shown(mainList, "Entrance Exams"));
		clickText("Olympiads");
		waitFor(() -> shown("Maths Olympiad"));
		// "-1" is no category: it turns the strip back into the full grid
		mainList.scrollToPosition(2);
		settle();
		clickText("Other Categories");
		assertEquals(3, mainList.getAdapter().getItemCount());
		assertTrue(shown(mainList, "Olympiads") && shown(mainList, "Skill Development"));

		clickText("Entrance Exams");
		View examList = activity.findViewById(R.id.elvEntranceExams1);
		// The exam list loads asynchronously, so the test polls for its group heading.
		waitFor(() -> shown(examList, "School Entrance"));
		assertEquals("Select your Exam", text(R.id.tvWelcomeBack));
		clickText(examList, "NTSE Stage 1");
		waitFor(() -> shown("NTSE mental ability"));
	}

	@Test
	public void singleExamGroupFillsTheGridAndBackKeepsIt() throws Exception {
		// one heading: the exams come as a grid, no tile tapped; a category found by search opens below it
		for (JsonElement sub : server.catalog.getAsJsonArray("subCategories")) {
			// Every sub-category gets the same heading before the screen is built, which leaves a
			// single exam group.
			sub.getAsJsonObject().addProperty("heading", "Exams");
		}
		activity = Robolectric.buildActivity(JoinNewCourseActivity.class).setup().get();
		// Waits for the placeholder to go and for the grid to hold all three exams.
		waitFor(() -> activity.findViewById(R.id.rlPlaceholder).getVisibility() == View.GONE
				&& ((RecyclerView) activity.findViewById(R.id.rvSubCategories)).getAdapter().getItemCount() == 3);
		search("heat");
		clickText(activity.findViewById(R.id.rvSearchCategories), "Heat");
		// the search results list the course too: wait for the category's own list, which closes them
		waitFor(() -> activity.findViewById(R.id.rlSearchLayout).getVisibility() == View.GONE);
		assertTrue(shown("Heat and temperature"));
		activity.onBackPressed();
		settle();
		assertFalse(shown("Heat and temperature"));
		assertTrue(shown("NTSE Stage 1"));
		assertEquals(activity.getString(R.string.select_a_sub_category), text(R.id.tvWelcomeBack));
	}

	@Test
	public void categoryGoneOffersRetry() throws Exception {
		launch(new Intent(context, JoinNewCourseActivity.class));
		clickText("Class 1 - Class 12");
		waitFor(() -> shown("7th"));
		JsonArray subs = server.catalog.getAsJsonArray("subCategories");
		// Taking the entry at index 1 out of the server's catalog after the classes are listed
		// makes the tap on 7th find nothing. It is put back before Retry, so the retry loads.
		JsonElement class7 = subs.remove(1);
		clickText("7th");
		waitFor(() -> dialogText().contains("no longer available"));
		subs.add(class7);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shown("Mathematics"));
	}

	@Test
	public void noConnectionOffersTryAgain() throws Exception {
		String url = server.getBaseUrl();
		// The screen is pointed at the stopped server's address, so its first load cannot connect.
		// The property is switched to the new server before Try again.
		server.stop();
		server = ApiServer.start();
		System.setProperty(RestClient.BASE_URL_PROPERTY, url);
		activity = Robolectric.buildActivity(JoinNewCourseActivity.class).setup().get();
		waitFor(() -> activity.findViewById(R.id.llNoInternet).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rlPlaceholder).getVisibility());
		System.setProperty(RestClient.BASE_URL_PROPERTY, server.getBaseUrl());
		activity.findViewById(R.id.tvTryAgain).performClick();
		waitFor(() -> activity.findViewById(R.id.rlPlaceholder).getVisibility() == View.GONE);
		clickText("Others");
		assertTrue(shown("Skill Development"));
	}

	// ---- job 3: search and pick

	@Test
	public void searchPicksAtMostEightAndLeavesPickedOut() throws Exception {
		launch(new Intent(context, JoinNewCourseActivity.class));
		search("a");
		RecyclerView results = activity.findViewById(R.id.rvSearchCourses);
		RecyclerView strip = activity.findViewById(R.id.rvEnrolledCourses);
		// A one-letter search returns nine courses, one more than can be picked.
		assertEquals(9, results.getAdapter().getItemCount());
		for (int i = 0; i < 9; i++) {
			// The first row is clicked each time because a picked course leaves the results and
			// the next one moves up.
			results.getChildAt(0).performClick();
			settle();
		}
		assertEquals(8, strip.getAdapter().getItemCount());
		assertEquals(1, results.getAdapter().getItemCount());
		// Nine taps pick only eight courses: the last stays in the results, and the button counts
		// the eight.
		assertEquals("Join 8 courses", text(R.id.tvProceed));

		// a tap on a pick removes it
		strip.scrollToPosition(0);
		settle();
		// The strip cuts long titles short with an ellipsis.
		assertEquals("Integers: the…", ((TextView) strip.getChildAt(0).findViewById(R.id.tvCategoryName)).getText().toString());
		strip.getChildAt(0).findViewById(R.id.tvCategoryName).performClick();
		settle();
		assertEquals(7, strip.getAdapter().getItemCount());
		assertEquals("Join 7 courses", text(R.id.tvProceed));

		// picked courses are left out of new results: 102 is picked, 101 no longer
		search("integers");
		assertEquals(1, results.getAdapter().getItemCount());
		assertTrue(shown(results, "Integers: the complete chapter"));
		assertTrue(shown(activity.findViewById(R.id.rvSearchCategories), "Integers"));

		// a word of more than three letters and a space searches by itself
		((EditText) activity.findViewById(R.id.etSearch)).setText("heat ");
		waitFor(() -> shown(activity.findViewById(R.id.rvSearchCategories), "Heat"));
		// No course matches this query, so the course list is empty while the category list shows
		// Heat.
		assertEquals(0, results.getAdapter().getItemCount());
		// a category found opens on the screen
		clickText(activity.findViewById(R.id.rvSearchCategories), "Heat");
		waitFor(() -> activity.findViewById(R.id.rlSearchLayout).getVisibility() == View.GONE);
		assertEquals("Heat", text(R.id.tvWelcomeBack));
		assertTrue(shown("Heat and temperature"));
	}

	// ---- job 4 and 6: join, the reminder

	@Test
	public void joinShowsProgressEnrolsAndGoesHome() throws Exception {
		// The user signs in first, so the enrol call carries a token;
		// failedJoinRetriesOnceThenOffersRetry starts signed out instead.
		ApiServer.User user = signIn("Asha Verma", "asha@example.com");
		ContentValues cached = new ContentValues();
		cached.put(CourseContract.Courses.COLUMN_COURSE_ID, "101");
		cached.put(CourseContract.Courses.COLUMN_COURSE_STRING, "{}");
		cached.put(CourseContract.Courses.COLUMN_COURSE_DATE, "12/16/2026 09:00:00 AM");
		// A cached course row that is expected to be removed after enrolment.
		context.getContentResolver().insert(CourseContract.Courses.CONTENT_URI, cached);
		// is_leave set to false is expected to schedule the reminder alarm that is counted just
		// below.
		launch(new Intent(context, JoinNewCourseActivity.class).putExtra("is_leave", false));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		assertEquals(1, alarms.getScheduledAlarms().size());
		search("integers");
		pickAll();
		// the server holds its answer while the loading messages run their course
		synchronized (server) {
			activity.findViewById(R.id.tvProceed).performClick();
			assertEquals("Setting up your courses...", dialogText());
			// The messages advance every 1.5 s of looper time, so each idle step below should show
			// the next one.
			String[] messages = {"Setting up account", "Creating Your Profile", "Adding your Courses"};
			for (String message : messages) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
				assertEquals(message, dialogText());
			}
			// After the three messages at 4.5 s, 5.5 s more, 10 s in all, is expected to bring up
			// the longer-wait text.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
			assertTrue(dialogText().startsWith("Sorry, this is taking longer"));
		}
		// the answer cancels the reminder
		waitFor(() -> alarms.getScheduledAlarms().isEmpty());
		assertEquals("[101, 102]", user.enrolled.toString());
		Intent home = nextStarted();
		assertFalse(LoadingDialog.isShowing());
		assertTrue(activity.isFinishing());
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// CLEAR_TASK makes home the only screen left in the task.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		// PostEnrollmentTask drops the course details cached before the enrolment
		waitFor(() -> cachedCourses() == 0);
	}

	@Test
	public void failedJoinRetriesOnceThenOffersRetry() throws Exception {
		launch(new Intent(context, JoinNewCourseActivity.class));
		search("heat");
		pickAll();
		activity.findViewById(R.id.tvProceed).performClick();
		// signed out: the screen waits 2 s for a sign-up, then sends no token
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		waitFor(() -> dialogText().contains("session has expired"));
		// Two calls, the first attempt and one retry, both go out without a token before the
		// expired-session dialog appears.
		assertEquals(2, server.calls("enrollMultipleCourses").size());
		assertFalse(LoadingDialog.isShowing());

		// Signing in while the dialog is up gives the retry a token, so the retry enrols course
		// 105 and goes home.
		ApiServer.User user = signIn("Asha Verma", "asha@example.com");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(user.enrolled.contains("105"));
	}

	@Test
	public void reminderIsSetForHalfAnHourAndPostsItsNotification() throws Exception {
		long now = System.currentTimeMillis();
		launch(new Intent(context, JoinNewCourseActivity.class).putExtra("first_name", "Asha").putExtra("is_leave", false));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// The trigger time must lie within one minute of 30 × 60 × 1000 = 1800000 ms after the
		// time read at the start of the test.
		assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 30 * 60 * 1000) < 60 * 1000);
		Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(MyNotificationPublisher.class.getName(), broadcast.getComponent().getClassName());
		// The first name given to the screen is not passed on to the alarm's broadcast.
		assertNull(broadcast.getStringExtra("first_name"));

		// when it goes off, the receiver declared in the manifest posts the reminder
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		// The first posted notification is the reminder; tapping it opens this screen again with
		// is_leave false.
		Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("Don't miss out on learning", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Please select a category and discover the new way of learning", notification.extras.getString(Notification.EXTRA_TEXT));
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(JoinNewCourseActivity.class.getName(), opens.getComponent().getClassName());
		assertFalse(opens.getBooleanExtra("is_leave", true));
	}

	// ---- job 7: the links; show_all_courses browsing

	@Test
	public void linksOpenHomeLeaveAndCategoryScreens() throws Exception {
		// The explore link and its label are expected to come from the stored class category, id
		// 27 and name Class 7.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("catId", "27").putString("catName", "Class 7").apply();
		launch(new Intent(context, JoinNewCourseActivity.class).putExtra("show_all_courses", true).putExtra("show_category_courses", true));
		assertEquals("Change your class", text(R.id.tvJoinLeave));
		assertEquals("View courses of Class 7", text(R.id.tvExploreAllCourses));
		activity.findViewById(R.id.cvExploreAllCourses).performClick();
		Intent category = shadowOf(activity).getNextStartedActivity();
		assertEquals(CategoryCourseActivity.class.getName(), category.getComponent().getClassName());
		assertEquals("27", category.getStringExtra("catId"));
		assertEquals("Class 7", category.getStringExtra("catName"));
		activity.findViewById(R.id.tvJoinLeave).performClick();
		assertEquals(LeaveCategoryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// with show_all_courses a class loads its subjects and courses here, the classes in a strip
		clickText("Class 1 - Class 12");
		waitFor(() -> shown("7th"));
		clickText("7th");
		waitFor(() -> shown("Science"));
		// The class's category id is sent as the CategoryIds parameter of the first course-list
		// request.
		assertEquals("27", server.calls("getCategoriesCoursesList").get(0).param("CategoryIds"));

		activity.findViewById(R.id.btnViewCourses).performClick();
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// Home is opened at tab index 0 and this screen finishes.
		assertEquals(0, home.getIntExtra("tab_index", -1));
		assertTrue(activity.isFinishing());
	}

	// ---- helpers

	private Intent signUpIntent(String email) {
		// The sign-up fields, with only the email varying between callers.
		return new Intent(context, JoinNewCourseActivity.class).putExtra("first_name", "Asha").putExtra("last_name", "Verma")
				.putExtra("email_address", email).putExtra("password", "secret").putExtra("gender", "Female");
	}

	/** Starts the screen and waits for its first loads (main categories, the exam groups). */
	private void launch(Intent intent) throws Exception {
		activity = Robolectric.buildActivity(JoinNewCourseActivity.class, intent).setup().get();
		// The placeholder being gone and the second exam list being visible together mark the
		// first loads as done; settle then lets layout run.
		waitFor(() -> activity.findViewById(R.id.rlPlaceholder).getVisibility() == View.GONE
				&& activity.findViewById(R.id.elvEntranceExams2).getVisibility() == View.VISIBLE);
		settle();
	}

	private void search(String query) throws Exception {
		// The search box is opened only when hidden, so repeated searches reuse the open one.
		if (activity.findViewById(R.id.rlSearchLayout).getVisibility() != View.VISIBLE) {
			activity.findViewById(R.id.ivSearch).performClick();
		}
		EditText box = activity.findViewById(R.id.etSearch);
		box.setText(query);
		// Counting the calls before the search action lets the wait tell this request apart from
		// earlier ones.
		int calls = server.calls("searchCourseWithCategories").size();
		// Sends the keyboard's search action directly, as pressing search on the soft keyboard
		// would.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Also waits for the prompt to hide, which marks the results as displayed.
		waitFor(() -> server.calls("searchCourseWithCategories").size() > calls && activity.findViewById(R.id.tvSearchPrompt).getVisibility() == View.GONE);
		settle();
	}

	private void pickAll() {
		RecyclerView results = activity.findViewById(R.id.rvSearchCourses);
		// Each pick removes its row, so clicking the top row until the count reaches zero picks
		// them all.
		while (results.getAdapter().getItemCount() > 0) {
			results.getChildAt(0).performClick();
			settle();
		}
	}

	/** The screen started next, once the clock has run on to it (the screen leaves a second after the answer). */
	private Intent nextStarted() throws Exception {
		// Each poll runs 100 ms of looper time, so the one-second delay passes after about ten
		// polls.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return shadowOf(activity).peekNextStartedActivity() != null;
		});
		return shadowOf(activity).getNextStartedActivity();
	}

	private int cachedCourses() {
		try (Cursor cursor = context.getContentResolver().query(CourseContract.Courses.CONTENT_URI, null, null, null, null)) {
			// Counts every row the provider returns for the course table.
			return cursor.getCount();
		}
	}

	/** Lets posted work and a layout pass run. */
	private void settle() {
		// 50 ms of looper time is enough for posted runnables and a layout pass.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private boolean shown(String text) {
		return shown(activity.getWindow().getDecorView(), text);
	}

	private static boolean shown(View root, String text) {
		return find(root, text) != null;
	}

	/** The shown TextView under root whose text (trimmed) is or starts a line with text. */
	private static View find(View root, String text) {
		// A hidden view hides its children as well, so the search stops there.
		if (!root.isShown()) {
			return null;
		}
		// Only the first line of the trimmed text is compared, so a label such as " Heat\nmore"
		// matches "Heat".
		if (root instanceof TextView && ((TextView) root).getText().toString().trim().split("\n")[0].equals(text)) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void clickText(String text) {
		clickText(activity.getWindow().getDecorView(), text);
	}

	/** Clicks the shown text, or the nearest view above it that listens for clicks. */
	private void clickText(View root, String text) {
		View view = find(root, text);
		assertNotNull("not shown: " + text, view);
		// Climbs through the parents until one has a click listener, because a row may listen on
		// its container rather than on the text view.
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
		settle();
	}

	/** The texts of the latest dialog, if it is showing. */
	private static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		StringBuilder texts = new StringBuilder();
		// A dismissed dialog counts as having no text, so waits on dialogText need the dialog to
		// be open.
		if (dialog != null && dialog.isShowing()) {
			collect(dialog.getWindow().getDecorView(), texts);
		}
		// Texts are joined with spaces and the trailing space is trimmed, so contains and
		// startsWith checks work across views.
		return texts.toString().trim();
	}

	private static void collect(View view, StringBuilder texts) {
		// Buttons are left out, so the checks see the title and message but not the button labels.
		if (view instanceof TextView && view.isShown() && !(view instanceof android.widget.Button)) {
			texts.append(((TextView) view).getText()).append(' ');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
