package com.valmerix.sqlite;

import android.net.Uri;

/**
 * The name under which the course screen reaches the course cache; it is CourseContract's table.
 */
public final class DatabaseContract
{
	public static final class CourseTable
	{
		public static final Uri CONTENT_URI = CourseContract.Courses.CONTENT_URI;
	}
}
