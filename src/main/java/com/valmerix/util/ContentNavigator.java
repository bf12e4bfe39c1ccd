package com.valmerix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valmerix.activity.LevelActivity;

/** Opens the screens that show one course, test or user. */
public class ContentNavigator {

	// by name: each screen is built on its own, and this class is used by all of them
	private static final String COURSE_SCREEN = "com.valmerix.activity.CourseActivity";
	private static final String TEST_SCREEN = "com.valmerix.activity.TestActivity";

	public static void openCourse(Context context, String courseId) {
		start(context, new Intent().setClassName(context, COURSE_SCREEN).putExtra("courseId", courseId));
	}

	/** Opens a test on its own (not from a content list). */
	public static void openTest(Context context, String quizGuid, String subCourseId, String courseId) {
		openTest(context, quizGuid, subCourseId, courseId, null, -1);
	}

	/**
	 * Opens a test that is entry {@code position} of a course's content list
	 * ({@code docsVideosList}: the list as Gson JSON, null when not opened from a list).
	 */
	public static void openTest(Context context, String quizGuid, String subCourseId, String courseId, String docsVideosList, int position) {
		Intent intent = new Intent().setClassName(context, TEST_SCREEN)
				.putExtra("quizGuid", quizGuid)
				.putExtra("subCourseId", subCourseId)
				.putExtra("courseId", courseId)
				.putExtra("position", position);
		if (docsVideosList != null) {
			intent.putExtra("docsVideosList", docsVideosList);
		}
		start(context, intent);
	}

	/** Opens a user's profile: their level and progress. */
	public static void openUserProfile(Context context, String userId) {
		start(context, new Intent(context, LevelActivity.class).putExtra("userId", userId));
	}

	private static void start(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
