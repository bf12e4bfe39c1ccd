package com.valmerix.sqlite;

import android.net.Uri;
import android.provider.BaseColumns;

public final class CourseContract
{
	static final String CONTENT_AUTHORITY = "com.valmerix.class7";

	/**
	 * CourseProvider's matcher is built from this same value, so changing it moves both together.
	 */
	static final String PATH_COURSE = "courses";

	public static final Uri BASE_URI = Uri.parse ("content://" + CONTENT_AUTHORITY);

	public static final class Courses implements BaseColumns
	{
		/** Table name */
		static final String TABLE_NAME = "courses";

		/** Course ID */
		public static final String COLUMN_COURSE_ID = "course_id";

		/** Course data string */
		public static final String COLUMN_COURSE_STRING = "course_string";

		/** Course date */
		public static final String COLUMN_COURSE_DATE = "course_date";

		/** The content URI to access the course data in the provider */
		public static final Uri CONTENT_URI = Uri.withAppendedPath (BASE_URI, PATH_COURSE);
	}

}
