/*
 * Opens courses.db and creates its one table on first use, with column names from
 * CourseContract.Courses.
 */
package com.valmerix.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the courses table that CourseProvider serves: one cached course JSON per course id.
 */
public class CourseDbHelper extends SQLiteOpenHelper
{
	private static final String DATABASE_NAME = "courses.db";
	/**
	 * Raising this makes onUpgrade run on existing installs.
	 */
	private static final int DATABASE_VERSION = 1;

	public CourseDbHelper (Context context) {
		super (context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate (SQLiteDatabase db) {
		db.execSQL ("CREATE TABLE " + CourseContract.Courses.TABLE_NAME + " ("
				+ CourseContract.Courses._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ CourseContract.Courses.COLUMN_COURSE_ID + " TEXT NOT NULL, "
				+ CourseContract.Courses.COLUMN_COURSE_STRING + " TEXT NOT NULL, "
				+ CourseContract.Courses.COLUMN_COURSE_DATE + " TEXT NOT NULL)");
	}

	/**
	 * Any version change drops the table with all cached courses and recreates it empty.
	 */
	@Override
	public void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL ("DROP TABLE IF EXISTS " + CourseContract.Courses.TABLE_NAME);
		onCreate (db);
	}
}
