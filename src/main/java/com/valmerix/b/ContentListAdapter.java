/*
 * Shows a list of strings in the shared CourseRowHolder row and hands the adapter's listener
 * straight to each holder.
 */
package com.valmerix.b;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valmerix.callbacks.ItemClickListener;

import java.util.ArrayList;

/** Suggestion titles under the raise-demand topic; a tap reports the row's position. */
public class ContentListAdapter extends RecyclerView.Adapter<CourseRowHolder> {
	private final ArrayList<String> titles;
	private final ItemClickListener listener;

	public ContentListAdapter(Context context, ArrayList<String> titles, ItemClickListener listener) {
		this.titles = titles;
		this.listener = listener;
	}

	@NonNull
	@Override
	public CourseRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// The holder reports getAdapterPosition unchecked, so the listener can receive
		// NO_POSITION.
		return new CourseRowHolder(parent, listener);
	}

	@Override
	public void onBindViewHolder(@NonNull CourseRowHolder holder, int position) {
		// A null subtitle hides the subtitle line, so each row shows only its title.
		holder.bind(titles.get(position), null);
	}

	@Override
	public int getItemCount() {
		return titles.size();
	}
}
