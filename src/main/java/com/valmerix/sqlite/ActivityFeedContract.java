/*
 * Builds the content URIs for three activity-feed tables under one authority. Each nested class
 * appends its table name to the shared base URI and, through BaseColumns, inherits the standard
 * _ID and _COUNT column names.
 */
package com.valmerix.sqlite;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ActivityFeedContract
{
	static final String CONTENT_AUTHORITY = "com.valmerix.class7activity_feed";

	public static final Uri BASE_URI = Uri.parse ("content://" + CONTENT_AUTHORITY);

	public static final class TimelineDocVideo implements BaseColumns
	{
		static final String TABLE_NAME = "timeline_doc_video";

		public static final Uri CONTENT_URI = Uri.withAppendedPath (BASE_URI, TABLE_NAME);
	}

	public static final class TimelineQuestion implements BaseColumns
	{
		static final String TABLE_NAME = "timeline_question";

		public static final Uri CONTENT_URI = Uri.withAppendedPath (BASE_URI, TABLE_NAME);
	}

	public static final class ActivityFeedOffline implements BaseColumns
	{
		static final String TABLE_NAME = "activity_feed_offline";

		public static final Uri CONTENT_URI = Uri.withAppendedPath (BASE_URI, TABLE_NAME);
	}
}
