package com.valmerix.sqlite;

import android.net.Uri;

/**
 * The name under which the streak screen reaches the streak rows; it is StreakContract's table.
 */
public final class StreakDbContract
{
	public static final class StreakTable
	{
		public static final Uri CONTENT_URI = StreakContract.StreakEntry.CONTENT_URI;
	}
}
