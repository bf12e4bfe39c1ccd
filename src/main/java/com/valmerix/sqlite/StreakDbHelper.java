package com.valmerix.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the user_streaks table that StreakProvider serves: one row a day, keyed by its date.
 * The streak screen supplies _id as the day of the year, so _id is not a key: the same day of
 * another year gets a row of its own.
 */
public class StreakDbHelper extends SQLiteOpenHelper
{
	private static final String DATABASE_NAME = "streaks.db";
	private static final int DATABASE_VERSION = 1;

	/** Days on which the daily goal was met, up to and including this row's day */
	static final String COLUMN_TOTAL_LEARNING_DAYS = "total_learning_days";

	public StreakDbHelper (Context context) {
		super (context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate (SQLiteDatabase db) {
		db.execSQL ("CREATE TABLE " + StreakContract.StreakEntry.TABLE_NAME + " ("
				+ StreakContract.StreakEntry._ID + " INTEGER, "
				+ StreakContract.StreakEntry.COLUMN_DATE + " TEXT NOT NULL, "
				+ StreakContract.StreakEntry.COLUMN_DURATION + " INTEGER NOT NULL DEFAULT 0, "
				+ StreakContract.StreakEntry.COLUMN_STREAK_COUNT + " INTEGER NOT NULL DEFAULT 0, "
				+ StreakContract.StreakEntry.COLUMN_LONGEST_STREAK + " INTEGER NOT NULL DEFAULT 0, "
				+ COLUMN_TOTAL_LEARNING_DAYS + " INTEGER NOT NULL DEFAULT 0)");
	}

	@Override
	public void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL ("DROP TABLE IF EXISTS " + StreakContract.StreakEntry.TABLE_NAME);
		onCreate (db);
	}
}
