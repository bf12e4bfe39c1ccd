/*
 * Registers the course, streak and user data providers under their authorities and checks them
 * through the content resolver. It checks how item URIs narrow updates and queries, which inputs
 * are refused and with which exception, and what the user data URI returns before and after a user
 * is saved. Helpers build the content values and read a course's JSON back by its id.
 */
package com.valmerix.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;
import com.valmerix.datamodels.UserData;
import com.valmerix.util.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The course cache, the streak rows and the saved user data, reached through the content resolver as the screens reach them. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
	private Context context;
	private ContentResolver resolver;

	@Before
	public void setUp() {
		context = ApplicationProvider.getApplicationContext();
		Robolectric.setupContentProvider(CourseProvider.class, "com.valmerix.class7");
		Robolectric.setupContentProvider(StreakProvider.class, "com.valmerix.class7_streak_data");
		Robolectric.setupContentProvider(UserDataProvider.class, "com.valmerix.class7.userdata");
		// The resolver is taken after all three providers are registered, and the tests reach them
		// only through it.
		resolver = context.getContentResolver();
	}

	/**
	 * Builds every value a course insert needs; the date is a fixed string because no test reads
	 * it.
	 */
	private static ContentValues course(String id, String json) {
		ContentValues values = new ContentValues();
		values.put("course_id", id);
		values.put("course_string", json);
		values.put("course_date", "12/16/2026 10:00:00 AM");
		return values;
	}

	/**
	 * Reads a course through its item URI; index 2 is course_string in this projection, and null
	 * means no row for the id.
	 */
	private String courseJson(String id) {
		Cursor cursor = resolver.query(Uri.withAppendedPath(CourseContract.Courses.CONTENT_URI, id),
				new String[] {"_id", "course_id", "course_string"}, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getString(2) : null;
		} finally {
			cursor.close();
		}
	}

	@Test
	public void anUpdateOfOneCourseReplacesTheSelectionWithItsId() {
		// The insert returns an item URI for the new row, and the update below uses it.
		Uri inserted = resolver.insert(CourseContract.Courses.CONTENT_URI, course("12", "{\"a\":1}"));
		resolver.insert(CourseContract.Courses.CONTENT_URI, course("13", "{\"b\":2}"));
		ContentValues changed = new ContentValues();
		changed.put("course_string", "{\"a\":3}");
		assertEquals(1, resolver.update(inserted, changed, "course_id=?", new String[] {"13"})); // the URI insert returns addresses course 12
		assertEquals("{\"a\":3}", courseJson("12"));
		assertEquals("{\"b\":2}", courseJson("13"));
	}

	@Test
	public void courseCacheRejectsMissingValuesAndUnknownUris() {
		// course_string is removed instead of set to null, so the values lack the column entirely,
		// and the insert is refused.
		ContentValues noJson = course("5", null);
		noJson.remove("course_string");
		assertThrows(IllegalArgumentException.class, () -> resolver.insert(CourseContract.Courses.CONTENT_URI, noJson));
		// An update that sets course_date to null is refused as well.
		ContentValues nullDate = new ContentValues();
		nullDate.putNull("course_date");
		assertThrows(IllegalArgumentException.class, () -> resolver.update(CourseContract.Courses.CONTENT_URI, nullDate, null, null));
		Uri item = Uri.withAppendedPath(CourseContract.Courses.CONTENT_URI, "5");
		// Inserts go only to the table URI, so an item URI is refused.
		assertThrows(IllegalArgumentException.class, () -> resolver.insert(item, course("5", "{}")));
		Uri unknown = Uri.parse("content://com.valmerix.class7/lessons");
		assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
		assertThrows(IllegalArgumentException.class, () -> resolver.delete(unknown, null, null));
		// getType reports an unknown URI with IllegalStateException, unlike query and delete.
		assertThrows(IllegalStateException.class, () -> resolver.getType(unknown));
	}

	/**
	 * Builds all six streak columns, so a test can remove one to check that the insert is refused.
	 */
	private static ContentValues day(int id, String date, long seconds, int streak, int longest, int days) {
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("date", date);
		values.put("duration", seconds);
		values.put("streak_count", streak);
		values.put("longest_streak", longest);
		values.put("total_learning_days", days);
		return values;
	}

	@Test
	public void theSameDayOfAnotherYearIsARowOfItsOwn() {
		Uri table = StreakContract.StreakEntry.CONTENT_URI;
		// Both rows carry _id 350 and the same day and month, and only the year differs, yet the
		// second insert succeeds.
		resolver.insert(table, day(350, "16_12_2026", 120, 0, 5, 9));
		Uri inserted = resolver.insert(table, day(350, "16_12_2025", 60, 0, 1, 1));
		assertNotNull(inserted);
		Cursor cursor = resolver.query(table, new String[] {"duration"}, null, null, null);
		assertEquals(2, cursor.getCount());
		cursor.close();
		cursor = resolver.query(inserted, new String[] {"duration"}, null, null, null); // the URI insert returns addresses that day
		// The item query finds exactly the 2025 row, with its 60 seconds.
		assertTrue(cursor.getCount() == 1 && cursor.moveToFirst() && cursor.getLong(0) == 60);
		cursor.close();
	}

	@Test
	public void streakRowsRejectMissingValuesAndUnknownUris() {
		Uri table = StreakContract.StreakEntry.CONTENT_URI;
		ContentValues noStreak = day(1, "01_01_2026", 10, 0, 0, 0);
		noStreak.remove("streak_count");
		assertThrows(IllegalArgumentException.class, () -> resolver.insert(table, noStreak));
		ContentValues badDuration = new ContentValues();
		// A non-numeric duration makes the update fail.
		badDuration.put("duration", "long");
		assertThrows(IllegalArgumentException.class, () -> resolver.update(table, badDuration, null, null));
		Uri unknown = Uri.parse("content://com.valmerix.class7_streak_data/weekly");
		assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
	}

	@Test
	public void userDataIsTheSavedStringOrEmpty() {
		// The user data URI answers with a row even before anything is saved, with data_saved
		// empty.
		Uri uri = Uri.parse("content://com.valmerix.class7.userdata/user_data");
		Cursor cursor = resolver.query(uri, null, null, null, null);
		assertTrue(cursor.moveToFirst());
		assertEquals("", cursor.getString(cursor.getColumnIndex("data_saved")));
		cursor.close();

		UserData user = new Gson().fromJson("{\"userId\":7,\"name\":\"Asha\"}", UserData.class);
		// After saving through UserSession, the first column holds the saved user as JSON, here
		// with userId 7.
		new UserSession(context).saveUserData(user);
		cursor = resolver.query(uri, null, null, null, null);
		assertTrue(cursor.moveToFirst());
		assertEquals(7, new Gson().fromJson(cursor.getString(0), UserData.class).getUserId());
		cursor.close();
	}
}
