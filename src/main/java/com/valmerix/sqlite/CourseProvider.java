package com.valmerix.sqlite;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

/**
 * Serves the courses table under CourseContract.CONTENT_AUTHORITY. The path "courses" addresses
 * the whole table, and "courses/<n>" addresses rows whose course_id equals n rather than the
 * SQLite row id.
 */
public class CourseProvider extends ContentProvider
{
	// Define integers for each URI
	private static final int COURSES = 100;			// all courses
	/**
	 * These codes belong to this matcher only. StreakProvider reuses 100 and 101 with its own
	 * matcher, so the two never collide.
	 */
	private static final int COURSES_LONG_ID = 101;	// individual course

	// UriMatcher instance
	public static final UriMatcher URI_MATCHER = new UriMatcher (UriMatcher.NO_MATCH);

	static 	{
		URI_MATCHER.addURI (CourseContract.CONTENT_AUTHORITY, CourseContract.PATH_COURSE, COURSES);
		// "*" matches any single segment. A non-numeric segment still matches here and then makes
		// ContentUris.parseId throw NumberFormatException.
		URI_MATCHER.addURI (CourseContract.CONTENT_AUTHORITY, CourseContract.PATH_COURSE + "/*", COURSES_LONG_ID);
	}

	public CourseDbHelper dbHelper;

	@Override
	public boolean onCreate () {
		// This logs at error level every time the provider is created.
		Log.e("appstart", " CourseDbHelper");
		dbHelper = new CourseDbHelper (getContext ());
		return true;
	}

	/**
	 * For an item URI, the caller's selection and selectionArgs are discarded and replaced by a
	 * course_id match.
	 */
	@Override
	public Cursor query (Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		SQLiteDatabase db = dbHelper.getReadableDatabase ();
		Cursor cursor;
		int match = URI_MATCHER.match (uri);
		switch (match) {
			case COURSES:
				cursor = db.query (CourseContract.Courses.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
				break;
			case COURSES_LONG_ID:
				selection = CourseContract.Courses.COLUMN_COURSE_ID + "=?";
				selectionArgs = new String[] {String.valueOf (ContentUris.parseId (uri))};

				// query course table with the specified parameters
				cursor = db.query (CourseContract.Courses.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
				break;
			default:
				throw new IllegalArgumentException ("Cannot query unknown URI " + uri);
		}

		// Set notification URI on the Cursor so we know which URI the Cursor was created for
		cursor.setNotificationUri (getContext ().getContentResolver (), uri);
		return cursor;
	}

	@Override
	public Uri insert (Uri uri, ContentValues contentValues) {
		final int match = URI_MATCHER.match (uri);
		switch (match) {
			case COURSES:
				return insertCourse (uri, contentValues);
			default:
				throw new IllegalArgumentException ("Insertion is not supported for " + uri);
		}
	}

	private Uri insertCourse (Uri uri, ContentValues values) {
		// sanitise values
		String courseID = values.getAsString (CourseContract.Courses.COLUMN_COURSE_ID);
		if (courseID == null)
			throw new IllegalArgumentException ("Course requires a course id");

		String json = values.getAsString (CourseContract.Courses.COLUMN_COURSE_STRING);
		if (json == null)
			throw new IllegalArgumentException ("Course requires data string");

		String lastSavedTimeStamp = values.getAsString (CourseContract.Courses.COLUMN_COURSE_DATE);
		if (lastSavedTimeStamp == null)
			throw new IllegalArgumentException ("Course requires a date");

		// Get writeable database
		SQLiteDatabase db = dbHelper.getWritableDatabase ();
		// Insert the new Course with the given values
		long id = db.insert (CourseContract.Courses.TABLE_NAME, null, values);
		// SQLiteDatabase.insert reports failure as -1 instead of throwing, so callers get null
		// rather than a URI.
		if (id == -1) {
			Log.e ("CourseProvider", "Failed to insert row for " + uri);
			return null;
		}

		// Notify all listeners that the data has changed for the inserted Course content URI
		getContext ().getContentResolver ().notifyChange (uri, null);

		// Return uri with the course id appended at the end, as item URIs match course_id
		return Uri.withAppendedPath(uri, courseID);
	}

	@Override
	public int update (Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
		final int match = URI_MATCHER.match (uri);
		switch (match) {
			case COURSES:
				return updateCourses (uri, contentValues, selection, selectionArgs);
			// Narrows the update to a single course_id and ignores the caller's selection.
			case COURSES_LONG_ID:
				selection = CourseContract.Courses.COLUMN_COURSE_ID + "=?";
				selectionArgs = new String[] {
						String.valueOf (ContentUris.parseId (uri))
				};
				return updateCourses (uri, contentValues, selection, selectionArgs);
			default:
				throw new IllegalArgumentException ("Update is not supported for " + uri);
		}
	}

	/**
	 * Only keys present in values are checked, and a present key mapped to null throws. The checks
	 * run before the empty test, so an empty ContentValues returns 0 without opening the database.
	 * Listeners are told only when at least one row changed.
	 */
	public int updateCourses (Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		// sanitise values
		if (values.containsKey (CourseContract.Courses.COLUMN_COURSE_ID)) {
			String courseID = values.getAsString (CourseContract.Courses.COLUMN_COURSE_ID);
			if (courseID == null)
				throw new IllegalArgumentException ("Course requires a course id");
		}

		if (values.containsKey (CourseContract.Courses.COLUMN_COURSE_STRING)) {
			String json = values.getAsString (CourseContract.Courses.COLUMN_COURSE_STRING);
			if (json == null)
				throw new IllegalArgumentException ("Course requires data string");
		}

		if (values.containsKey (CourseContract.Courses.COLUMN_COURSE_DATE)) {
			String lastSavedTimeStamp = values.getAsString (CourseContract.Courses.COLUMN_COURSE_DATE);
			if (lastSavedTimeStamp == null)
				throw new IllegalArgumentException ("Course requires a date");
		}

		// No need to update database in case values hasn't got anything in it
		if (values.size () == 0)
			return 0;

		// Get writeable database
		SQLiteDatabase db = dbHelper.getWritableDatabase ();

		// Perform the update on the database and get the no.of.rows updated
		int rowsUpdated = db.update (CourseContract.Courses.TABLE_NAME, values, selection, selectionArgs);

		// If we have any rows updated then notify all listeners that the data has changed
		if (rowsUpdated != 0) {
			getContext ().getContentResolver ().notifyChange (uri, null);
		}

		return rowsUpdated;
	}

	@Override
	public int delete (Uri uri, String selection, String[] selectionArgs)
	{
		// Get writeable database
		SQLiteDatabase db = dbHelper.getWritableDatabase ();
		int rowsDeleted;
		final int m = URI_MATCHER.match (uri);
		switch (m) {
			case COURSES:
				// With a null selection, SQLiteDatabase.delete removes every row and returns how
				// many were removed.
				rowsDeleted = db.delete (CourseContract.Courses.TABLE_NAME, selection, selectionArgs);
				break;
			case COURSES_LONG_ID:
				selection = CourseContract.Courses.COLUMN_COURSE_ID + "=?";
				selectionArgs = new String[] {
						String.valueOf (ContentUris.parseId (uri))
				};
				rowsDeleted = db.delete (CourseContract.Courses.TABLE_NAME, selection, selectionArgs);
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

	/**
	 * "dir" is the whole table and "item" is one course. Unknown URIs throw IllegalStateException
	 * here, where the other methods throw IllegalArgumentException.
	 */
	@Override
	public String getType (Uri uri) {
		final int m = URI_MATCHER.match (uri);
		switch (m) {
			case COURSES:
				return "vnd.android.cursor.dir/com.valmerix.class7/courses";
			case COURSES_LONG_ID:
				return "vnd.android.cursor.item/com.valmerix.class7/courses";
			default:
				throw new IllegalStateException ("Unknown URI " + uri + " with match " + m);
		}
	}
}
