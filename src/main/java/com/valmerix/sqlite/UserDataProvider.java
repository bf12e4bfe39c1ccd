/*
 * Serves one saved user-data string from a private SharedPreferences file through a read-only
 * content provider. onCreate opens the preference store, and query wraps the stored string in a
 * one-row cursor. Insert, update and delete change nothing.
 */
package com.valmerix.sqlite;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class UserDataProvider extends ContentProvider
{
	// Define integers for each URI
	private static final int USER_DATA = 101;

	// UriMatcher instance
	public static final UriMatcher URI_MATCHER = new UriMatcher (UriMatcher.NO_MATCH);

	// Preference store
	public SharedPreferences preferences;

	static {
		URI_MATCHER.addURI ("com.valmerix.class7.userdata", "user_data", USER_DATA);
	}

	@Override
	public boolean onCreate () {
		if (getContext () == null)
			return false;

		// initialise preference store
		preferences = getContext ().getSharedPreferences ("com.valmerix.class7user_data", Context.MODE_PRIVATE);
		return true;
	}

	@Override
	public Cursor query (Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		final int match = URI_MATCHER.match (uri);
		switch (match) {
			case USER_DATA:
				// retrieve data and place it to cursor.
				String data = retrieveData ();
				// Projection, selection and sort order are ignored. The cursor always holds one
				// row in column data_saved, and when nothing is saved that value is the empty
				// default from retrieveData rather than null.
				final String[] COLUMN_NAME = {"data_saved"};
				MatrixCursor cursor = new MatrixCursor (COLUMN_NAME);
				cursor.addRow (new String[] {
						data
				});
				return cursor;
			default:
				throw new IllegalArgumentException ("Cannot query unknown URI " + uri);
		}
	}

	@Override
	public Uri insert (Uri uri, ContentValues contentValues) {
		return null;
	}

	@Override
	public int update (Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete (Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType (Uri uri) {
		final int m = URI_MATCHER.match (uri);
		switch (m) {
			case USER_DATA:
				return "vnd.android.cursor.item/com.valmerix.class7.userdata/user_data";
			default:
				throw new IllegalStateException ("Unknown URI " + uri + " with match " + m);
		}
	}

	/***
	 * Retrieves user data from preferences
	 *
	 * @return user data string, or an empty string if none is saved
	 */
	private String retrieveData () {
		return preferences.getString ("prefs_user_data", "");
	}
}
