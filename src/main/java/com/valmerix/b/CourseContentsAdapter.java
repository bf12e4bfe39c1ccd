/*
 * Lists CourseContentList items in CourseRowHolder rows, with title and type, and opens the tapped
 * item. Each holder's click handler looks up the item by its current position, logs the click,
 * then opens either the test screen or the content page.
 */
package com.valmerix.b;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valmerix.activity.ContentPageActivity;
import com.valmerix.callbacks.ItemClickListener;
import com.valmerix.datamodels.CourseContentList;
import com.valmerix.util.AppUtils;
import com.valmerix.util.ContentNavigator;

import java.util.ArrayList;

/**
 * The contents of a course. A tap on a test (one with a quizGuid) opens it through ContentNavigator.openTest;
 * any other content opens ContentPageActivity with conId, contentType and click_src.
 */
public class CourseContentsAdapter extends RecyclerView.Adapter<CourseRowHolder> {
	private final Activity activity;
	private final ArrayList<CourseContentList> contents;
	private final String courseId, source;

	public CourseContentsAdapter(Activity activity, ArrayList<CourseContentList> contents, String courseId, String subCourseId, String categoryId, String categoryName, String courseName, String source) {
		this.activity = activity;
		this.contents = contents;
		this.courseId = courseId;
		this.source = source;
	}

	@NonNull
	@Override
	public CourseRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// The position comes from the holder at tap time, so the item is read from the list as it
		// is then; NO_POSITION is ignored here.
		return new CourseRowHolder(parent, new ItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				if (position != RecyclerView.NO_POSITION) {
					open(contents.get(position));
				}
			}
		});
	}

	private void open(CourseContentList content) {
		// Logged before either branch, so tests and other content are both counted under source.
		AppUtils.logContentClick(activity, source, content.getType());
		if (!TextUtils.isEmpty(content.getQuizGuid())) {
			// Returns right after, so a test never also opens the content page.
			ContentNavigator.openTest(activity, content.getQuizGuid(), "", courseId);
			return;
		}
		Bundle bundle = new Bundle();
		// conId goes in as a long and contentType and click_src as strings, so the reader must use
		// the matching getters.
		bundle.putLong("conId", content.getConId());
		bundle.putString("contentType", content.getType());
		bundle.putString("click_src", source);
		Intent intent = new Intent(activity, ContentPageActivity.class);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	@Override
	public void onBindViewHolder(@NonNull CourseRowHolder holder, int position) {
		CourseContentList content = contents.get(position);
		holder.bind(content.getTitle(), content.getType());
	}

	@Override
	public int getItemCount() {
		return contents.size();
	}
}
