package com.valmerix.b;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valmerix.class7.R;

/** The title and subtitle row (R.layout.course_row) the course screen's lists share. */
class CourseRowHolder extends RecyclerView.ViewHolder {
	final TextView titleText, subtitleText;

	CourseRowHolder(ViewGroup parent) {
		super(LayoutInflater.from(parent.getContext()).inflate(R.layout.course_row, parent, false));
		titleText = itemView.findViewById(R.id.tvRowTitle);
		subtitleText = itemView.findViewById(R.id.tvRowSubtitle);
	}

	void bind(String title, String subtitle) {
		titleText.setText(title);
		subtitleText.setText(subtitle);
		subtitleText.setVisibility(subtitle == null || subtitle.isEmpty() ? View.GONE : View.VISIBLE);
	}
}
