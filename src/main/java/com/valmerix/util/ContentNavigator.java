package com.valmerix.util;

import android.content.Context;
import android.content.Intent;

import com.valmerix.activity.CourseActivity;
import com.valmerix.activity.LevelActivity;
import com.valmerix.activity.TestActivity;

/** Opens the screens that show one course, test or user. */
public class ContentNavigator {

	public static void openCourse(Context context, String courseId) {
		context.startActivity(new Intent(context, CourseActivity.class).putExtra("courseId", courseId));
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
		Intent intent = new Intent(context, TestActivity.class)
				.putExtra("quizGuid", quizGuid)
				.putExtra("subCourseId", subCourseId)
				.putExtra("courseId", courseId)
				.putExtra("position", position);
		if (docsVideosList != null) {
			intent.putExtra("docsVideosList", docsVideosList);
		}
		context.startActivity(intent);
	}

	/** Opens a user's profile: their level and progress. */
	public static void openUserProfile(Context context, String userId) {
		context.startActivity(new Intent(context, LevelActivity.class).putExtra("userId", userId));
	}
}
