/*
 * Shows a course's sub-courses as RecyclerView rows, each with the sub-course's title and a line
 * built from its document, quiz and video counts; a tap opens that sub-course's course screen
 * through ContentNavigator. The adapter keeps the list passed in by reference, so a change to that
 * list shows only after the caller notifies the adapter.
 */
package com.valmerix.b;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valmerix.callbacks.ItemClickListener;
import com.valmerix.datamodels.Course;
import com.valmerix.util.AppUtils;
import com.valmerix.util.ContentNavigator;

import java.util.ArrayList;

/** The sub-courses of a course; a tap opens the sub-course's own course screen. */
public class SubCoursesAdapter extends RecyclerView.Adapter<CourseRowHolder> {
	private final Activity activity;
	private final ArrayList<Course> courses;

	public SubCoursesAdapter(Activity activity, ArrayList<Course> courses, boolean enrolled, String courseId) {
		this.activity = activity;
		this.courses = courses;
	}

	@NonNull
	@Override
	public CourseRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new CourseRowHolder(parent, new ItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				// The holder may report NO_POSITION (-1) for a row being removed or laid out
				// again, and courses.get(-1) would throw, so such taps are dropped.
				if (position != RecyclerView.NO_POSITION) {
					ContentNavigator.openCourse(activity, courses.get(position).getCourseId());
				}
			}
		});
	}

	@Override
	public void onBindViewHolder(@NonNull CourseRowHolder holder, int position) {
		Course course = courses.get(position);
		// The three counts go to AppUtils.getIncludesText as strings, in document, quiz, video
		// order.
		holder.bind(course.getTitle(), AppUtils.getIncludesText(String.valueOf(course.getDocCount()), String.valueOf(course.getQuizCount()), String.valueOf(course.getVidCount())));
	}

	@Override
	public int getItemCount() {
		return courses.size();
	}
}
