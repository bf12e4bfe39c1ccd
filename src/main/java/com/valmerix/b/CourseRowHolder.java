/*
 * Inflates course_row into the given parent and forwards taps with the holder's current adapter
 * position.
 */
package com.valmerix.b;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valmerix.callbacks.ItemClickListener;
import com.valmerix.class7.R;

/** The title and subtitle row (R.layout.course_row) the course screen's lists share; a tap reports the row's position. */
class CourseRowHolder extends RecyclerView.ViewHolder {
	final TextView titleText, subtitleText;

	CourseRowHolder(ViewGroup parent, final ItemClickListener listener) {
		super(LayoutInflater.from(parent.getContext()).inflate(R.layout.course_row, parent, false));
		titleText = itemView.findViewById(R.id.tvRowTitle);
		subtitleText = itemView.findViewById(R.id.tvRowSubtitle);
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passed unchecked, so a listener can see NO_POSITION for a row no longer bound.
				listener.onItemClick(v, getAdapterPosition());
			}
		});
	}

	void bind(String title, String subtitle) {
		titleText.setText(title);
		subtitleText.setText(subtitle);
		// Visibility is reset on each bind, so a recycled row shows its subtitle again once one is
		// given.
		subtitleText.setVisibility(subtitle == null || subtitle.isEmpty() ? View.GONE : View.VISIBLE);
	}
}
