/*
 * Renders a list of strings as RadioButton rows for a ListView. singleChoice is fixed per adapter,
 * so every row is in the same mode. The checked row comes from selectedPosition, which
 * setSelectedPosition only stores; the caller must call notifyDataSetChanged to redraw.
 */
package com.valmerix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.valmerix.class7.R;

import java.util.ArrayList;

/**
 * The problems to choose from in the problem dialog. With singleChoice each row shows a radio
 * button and the row at setSelectedPosition is checked (none at first).
 */
public class ProblemOptionAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<String> options;
	private final boolean singleChoice;
	/**
	 * -1 matches no row, so nothing is checked until a position is set.
	 */
	private int selectedPosition = -1;

	public ProblemOptionAdapter(Context context, ArrayList<String> options, boolean singleChoice) {
		this.context = context;
		this.options = options;
		this.singleChoice = singleChoice;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	@Override
	public int getCount() {
		return options.size();
	}

	@Override
	public String getItem(int position) {
		return options.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_view_problem_option, parent, false);
		}
		RadioButton option = convertView.findViewById(R.id.rbOption);
		option.setText(options.get(position));
		if (!singleChoice) {
			// Without singleChoice, the radio circle is replaced by a transparent drawable and
			// only the text shows.
			option.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		// The checked state is set on every bind, so a recycled row never keeps an old check. With
		// selectedPosition 2, only row 2 is checked.
		option.setChecked(singleChoice && position == selectedPosition);
		return convertView;
	}
}
