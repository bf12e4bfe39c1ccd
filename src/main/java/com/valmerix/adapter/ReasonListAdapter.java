/*
 * Feeds a ListView or similar AdapterView from a list of strings, inflating one item_view_reason
 * row per position and reusing rows handed back as convertView.
 */
package com.valmerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmerix.class7.R;

import java.util.ArrayList;

/** A list of options to pick from (reasons, kinds of help), one text row each; showArrow adds a chevron. */
public class ReasonListAdapter extends BaseAdapter {

	private final Context context;
	private final ArrayList<String> items;
	private final boolean showArrow;

	public ReasonListAdapter(Context context, ArrayList<String> items, boolean showArrow) {
		this.context = context;
		this.items = items;
		this.showArrow = showArrow;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public String getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so ids stay meaningful only while the list is not
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when none is offered for reuse; a reused row keeps its old text
		// and drawable until the lines below overwrite both.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_view_reason, parent, false);
		}
		TextView textView = convertView.findViewById(R.id.tvReason);
		textView.setText(items.get(position));
		// The end-side drawable is set on every call, 0 meaning none, so a recycled row never
		// keeps a chevron when showArrow is false.
		textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, showArrow ? R.drawable.ic_arrow_right_gray : 0, 0);
		return convertView;
	}
}
