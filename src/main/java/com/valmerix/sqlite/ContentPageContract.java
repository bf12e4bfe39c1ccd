/*
 * Builds content URIs for three offline-content tables under their own authority, each nested
 * class appending its public table name to the shared base URI.
 */
package com.valmerix.sqlite;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ContentPageContract
{
	static final String CONTENT_AUTHORITY = "com.valmerix.class7content_page";

	public static final Uri BASE_URI = Uri.parse ("content://" + CONTENT_AUTHORITY);

	public static final class ContentPageOffline implements BaseColumns
	{
		public static final String TABLE_NAME = "content_page_offline";

		public static final Uri CONTENT_URI = Uri.withAppendedPath (BASE_URI, TABLE_NAME);
	}

	/**
	 * Unlike its siblings, this class does not implement BaseColumns, so it carries no _ID or
	 * _COUNT constants.
	 */
	public static final class DiscussOffline
	{
		public static final String TABLE_NAME = "discuss_offline";

		public static final Uri CONTENT_URI = Uri.withAppendedPath (BASE_URI, TABLE_NAME);
	}

	public static final class QuestionsOffline implements BaseColumns
	{
		public static final String TABLE_NAME = "questions_offline";

		public static final Uri CONTENT_URI = Uri.withAppendedPath (BASE_URI, TABLE_NAME);
	}
}
