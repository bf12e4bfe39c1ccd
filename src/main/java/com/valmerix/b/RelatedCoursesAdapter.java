/*
 * Shows Course objects in CourseRowHolder rows, title over category name, and hands the given
 * listener to each holder.
 */
package com.valmerix.b;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valmerix.callbacks.ItemClickListener;
import com.valmerix.datamodels.Course;

import java.util.ArrayList;

/** Courses of the same category; a tap reports the row's position. */
public class RelatedCoursesAdapter extends RecyclerView.Adapter<CourseRowHolder> {
	private final ArrayList<Course> courses;
	private final ItemClickListener listener;

	public RelatedCoursesAdapter(ArrayList<Course> courses, ItemClickListener listener) {
		this.courses = courses;
		this.listener = listener;
	}

	@NonNull
	@Override
	public CourseRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// Taps go straight to the listener with the holder's position, unchecked for NO_POSITION.
		return new CourseRowHolder(parent, listener);
	}

	@Override
	public void onBindViewHolder(@NonNull CourseRowHolder holder, int position) {
		Course course = courses.get(position);
		// An empty or null category name hides the subtitle line.
		holder.bind(course.getTitle(), course.getCatName());
	}

	@Override
	public int getItemCount() {
		return courses.size();
	}
}
