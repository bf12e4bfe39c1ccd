package com.valmerix.sqlite;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

/**
 * Serves the user_streaks table. "daily_streaks" addresses the table, and "daily_streaks/<date>"
 * addresses rows whose date column equals that segment. The comparison is exact text, so the
 * segment must be written the same way as the stored dates.
 */
public class StreakProvider extends ContentProvider
{
	// Define integers for each URI
	private static final int DAILY_STREAKS = 100;
	/**
	 * These match CourseProvider's codes, which is harmless because each provider has its own
	 * matcher.
	 */
	private static final int DAILY_STREAKS_DATE = 101;

	// UriMatcher instance
	public static final UriMatcher URI_MATCHER = new UriMatcher (UriMatcher.NO_MATCH);

	static {
		URI_MATCHER.addURI (StreakContract.CONTENT_AUTHORITY, StreakContract.PATH_STREAKS, DAILY_STREAKS);
		// "*" matches one segment, and getLastPathSegment returns it decoded, so an escaped date
		// is compared unescaped.
		URI_MATCHER.addURI (StreakContract.CONTENT_AUTHORITY, StreakContract.PATH_STREAKS + "/*", DAILY_STREAKS_DATE);
	}

	public StreakDbHelper dbHelper;

	@Override
	public boolean onCreate () {
		dbHelper = new StreakDbHelper (getContext ());
		return true;
	}

	@Override
	public Cursor query (Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getReadableDatabase ();
		Cursor cursor;
		int match = URI_MATCHER.match (uri);
		switch (match) {
			case DAILY_STREAKS:
				cursor = db.query (StreakContract.StreakEntry.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
				break;
			// For a date URI, the caller's selection and selectionArgs are discarded.
			case DAILY_STREAKS_DATE:
				selection = StreakContract.StreakEntry.COLUMN_DATE + "=?";
				selectionArgs = new String[] {uri.getLastPathSegment ()};

				// query streaks table with the specified parameters
				cursor = db.query (StreakContract.StreakEntry.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
				break;
			default:
				throw new IllegalArgumentException ("Cannot query unknown URI " + uri);
		}

		// Set notification URI on the Cursor so we know which URI the Cursor was created for
		cursor.setNotificationUri (getContext ().getContentResolver (), uri);
		return cursor;
	}

	@Override
	public int update (Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
		final int match = URI_MATCHER.match (uri);
		switch (match) {
			case DAILY_STREAKS:
				return updateStreaks (uri, contentValues, selection, selectionArgs);
			case DAILY_STREAKS_DATE:
				selection = StreakContract.StreakEntry.COLUMN_DATE + "=?";
				selectionArgs = new String[] { uri.getLastPathSegment () };

				return updateStreaks (uri, contentValues, selection, selectionArgs);
			default:
				throw new IllegalArgumentException ("Update is not supported for " + uri);
		}
	}

	/**
	 * Only keys present are checked. A duration that getAsLong cannot turn into a Long comes back
	 * null and is rejected. Streak counts are not checked on update. An empty ContentValues
	 * returns 0 after the checks.
	 */
	public int updateStreaks (Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {

		if (contentValues.containsKey (StreakContract.StreakEntry.COLUMN_DATE)) {
			String date = contentValues.getAsString (StreakContract.StreakEntry.COLUMN_DATE);
			if (date == null)
				throw new IllegalArgumentException ("Streaks require a date");
		}

		if (contentValues.containsKey (StreakContract.StreakEntry.COLUMN_DURATION)) {
			Long duration = contentValues.getAsLong (StreakContract.StreakEntry.COLUMN_DURATION);
			if (duration == null)
				throw new IllegalArgumentException ("Streaks require duration in seconds");
		}

		// No need to update database in case values hasn't got anything in it
		if (contentValues.size () == 0)
			return 0;

		// Get writeable database
		SQLiteDatabase db = dbHelper.getWritableDatabase ();

		// Perform the update on the database and get the no.of.rows updated
		int rowsUpdated = db.update (StreakContract.StreakEntry.TABLE_NAME, contentValues, selection, selectionArgs);

		// If we have any rows updated then notify all listeners that the data has changed
		if (rowsUpdated != 0) {
			getContext ().getContentResolver ().notifyChange (uri, null);
		}

		return rowsUpdated;
	}

	@Override
	public int delete (Uri uri, String selection, String[] selectionArgs) {
		// Get writeable database
		SQLiteDatabase db = dbHelper.getWritableDatabase ();

		int rowsDeleted;
		final int m = URI_MATCHER.match (uri);
		switch (m) {
			// A null selection deletes every streak row.
			case DAILY_STREAKS:
				rowsDeleted = db.delete (StreakContract.StreakEntry.TABLE_NAME, selection, selectionArgs);
				break;
			case DAILY_STREAKS_DATE:
				// This uses the same exact date match as query and update, written inline.
				rowsDeleted = db.delete (StreakContract.StreakEntry.TABLE_NAME, StreakContract.StreakEntry.COLUMN_DATE + "=?", new String [] { uri.getLastPathSegment ()});
				break;
			default:
				throw new IllegalArgumentException ("Deletion is not supported for " + uri);
		}

		// If we have any rows deleted then notify all listeners that the data has changed
		if (rowsDeleted != 0) {
			getContext ().getContentResolver ().notifyChange (uri, null);
		}

		// Return the number of rows deleted
		return rowsDeleted;
	}

	@Override
	public String getType (Uri uri) {
		final int m = URI_MATCHER.match (uri);
		switch (m) {
			case DAILY_STREAKS:
				// "dir" is the whole table and "item" is the rows for one date. Unknown URIs throw
				// IllegalStateException.
				return "vnd.android.cursor.dir/com.valmerix.class7_streak_data/daily_streaks";
			case DAILY_STREAKS_DATE:
				return "vnd.android.cursor.item/com.valmerix.class7_streak_data/daily_streaks";
			default:
				throw new IllegalStateException ("Unknown URI " + uri + " with match " + m);
		}
	}

	/**
	 * Only the directory URI accepts inserts; inserting on a date URI throws.
	 */
	@Override
	public Uri insert (Uri uri, ContentValues contentValues) {
		final int match = URI_MATCHER.match (uri);
		switch (match) {
			case DAILY_STREAKS:
				return insertStreak (uri, contentValues);
			default:
				throw new IllegalArgumentException ("Insertion is not supported for " + uri);
		}
	}

	/**
	 * Inserts a new streak row.
	 *
	 * @param uri = streaks content URI
	 * @param values = new streak values to be saved.
	 * @return uri with the date of the new row appended, or null if the insert failed
	 */
	private Uri insertStreak (Uri uri, ContentValues values) {
		// Sanitize values
		String date = values.getAsString (StreakContract.StreakEntry.COLUMN_DATE);
		// Insert requires all four columns. getAsLong and getAsInteger also return null for values
		// they cannot convert, so a non-numeric duration string is rejected here too.
		if (date == null)
			throw new IllegalArgumentException ("Streaks require a date");

		Long duration = values.getAsLong (StreakContract.StreakEntry.COLUMN_DURATION);
		if (duration == null)
			throw new IllegalArgumentException ("Streaks require a duration in seconds");

		Integer streakCount = values.getAsInteger (StreakContract.StreakEntry.COLUMN_STREAK_COUNT);
		if (streakCount == null)
			throw new IllegalArgumentException ("Insert query requires a streak count");

		Integer longestStreak = values.getAsInteger (StreakContract.StreakEntry.COLUMN_LONGEST_STREAK);
		if (longestStreak == null)
			throw new IllegalArgumentException ("Insert query requires longest streak count as well");

		// Get writable database
		SQLiteDatabase db = dbHelper.getWritableDatabase ();
		// Insert the new streaks with the given values
		long id = db.insert (StreakContract.StreakEntry.TABLE_NAME, null, values);
		// Failure is reported as a null URI and a log line, not an exception.
		if (id == -1) {
			Log.e ("StreakProvider", "Failed to insert row for " + uri);
			return null;
		}

		// Notify all listeners that the data has changed for the inserted streak content URI
		getContext ().getContentResolver ().notifyChange (uri, null);

		// Return uri with the date appended at the end, as item URIs match the date
		return Uri.withAppendedPath (uri, date);
	}
}
