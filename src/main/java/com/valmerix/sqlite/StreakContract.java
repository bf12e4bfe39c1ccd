package com.valmerix.sqlite;

import android.net.Uri;
import android.provider.BaseColumns;

public final class StreakContract
{
	static final String CONTENT_AUTHORITY = "com.valmerix.class7_streak_data";

	/**
	 * The path "daily_streaks" differs from the table name "user_streaks", and StreakProvider maps
	 * one to the other.
	 */
	static final String PATH_STREAKS = "daily_streaks";

	public static final Uri BASE_URI = Uri.parse ("content://" + CONTENT_AUTHORITY);

	/**
	 * Inserts need date, duration, streak_count and longest_streak. Appending a date segment to
	 * CONTENT_URI addresses rows by the date column.
	 */
	public static final class StreakEntry implements BaseColumns
	{
		/** Table name */
		static final String TABLE_NAME = "user_streaks";

		/** Streak date */
		public static final String COLUMN_DATE = "date";

		/** To be stored in seconds */
		public static final String COLUMN_DURATION = "duration";

		/** Current streak count */
		public static final String COLUMN_STREAK_COUNT = "streak_count";

		/** Longest streak count */
		public static final String COLUMN_LONGEST_STREAK = "longest_streak";

		/** The content URI to access the streaks data in the provider */
		public static final Uri CONTENT_URI = Uri.withAppendedPath (BASE_URI, PATH_STREAKS);
	}
}
