package com.valmerix.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valmerix.AppTestBase;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Opens the course screen as ContentNavigator.openCourse does and reads what it shows. */
abstract class CourseTestBase extends AppTestBase {

	protected ActivityController<CourseActivity> controller;
	protected CourseActivity activity;

	/** Starts the screen for the course and waits until the details are shown. */
	protected CourseActivity open(String courseId) throws InterruptedException {
		controller = Robolectric.buildActivity(CourseActivity.class, new Intent(context, CourseActivity.class).putExtra("courseId", courseId)).setup();
		activity = controller.get();
		waitFor(() -> activity.courseDetailsObject != null && server.calls("getRelatedCourses").size() > 0 && shown(com.valmerix.class7.R.id.mScroll));
		return activity;
	}

	protected boolean shown(int id) {
		View view = activity.findViewById(id);
		return view != null && view.isShown();
	}

	protected String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected void click(int id) {
		activity.findViewById(id).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	protected Intent started() {
		return shadowOf(activity).getNextStartedActivity();
	}
}
