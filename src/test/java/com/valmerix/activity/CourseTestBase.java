package com.valmerix.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.valmerix.AppTestBase;
import com.valmerix.datamodels.CourseDetailsObject;
import com.valmerix.sqlite.CourseContract;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Opens the course screen as ContentNavigator.openCourse does and reads what it shows. */
abstract class CourseTestBase extends AppTestBase {

	protected ActivityController<CourseActivity> controller;
	protected CourseActivity activity;

	/** A screen left open would still hear the app's local broadcasts in the next test. */
	@After
	public void closeScreen() {
		if (activity != null && !activity.isDestroyed()) {
			controller.destroy();
		}
	}

	/** Starts the screen for the course. */
	protected CourseActivity start(String courseId) {
		controller = Robolectric.buildActivity(CourseActivity.class, new Intent(context, CourseActivity.class).putExtra("courseId", courseId)).setup();
		return activity = controller.get();
	}

	/** Starts the screen for the course and waits until its details and related courses are in. */
	protected CourseActivity open(String courseId) throws InterruptedException {
		int related = server.calls("getRelatedCourses").size();
		start(courseId);
		waitFor(() -> activity.courseDetailsObject != null && server.calls("getRelatedCourses").size() > related && shown(com.valmerix.class7.R.id.mScroll));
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
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the row at the position of a list on the screen. */
	protected void clickRow(int listId, int position) {
		RecyclerView list = activity.findViewById(listId);
		list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1000, 2000);
		list.findViewHolderForAdapterPosition(position).itemView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected Intent started() {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The message of the dialog shown last. */
	protected String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
		return message == null ? "" : message.getText().toString();
	}

	/** Caches a course row as the screen would have saved it at the given time. */
	protected void store(String courseId, String title, long savedAt) {
		String stamp = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US).format(new Date(savedAt));
		ContentValues values = new ContentValues();
		values.put("course_id", courseId);
		values.put("course_string", "{\"courseDetails\":{\"courseId\":\"" + courseId + "\",\"title\":\"" + title + "\",\"catId\":\"111\",\"catName\":\"Integers\"},\"lastUpdateTime\":\"" + stamp + "\"}");
		values.put("course_date", stamp);
		context.getContentResolver().delete(Uri.withAppendedPath(CourseContract.Courses.CONTENT_URI, courseId), null, null);
		context.getContentResolver().insert(CourseContract.Courses.CONTENT_URI, values);
	}

	/** The course's row in the course provider, or null. */
	protected CourseDetailsObject cached(String courseId) {
		try (Cursor cursor = context.getContentResolver().query(Uri.withAppendedPath(CourseContract.Courses.CONTENT_URI, courseId), null, null, null, null)) {
			return cursor.moveToFirst() ? new Gson().fromJson(cursor.getString(cursor.getColumnIndexOrThrow("course_string")), CourseDetailsObject.class) : null;
		}
	}
}
