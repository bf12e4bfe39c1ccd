package com.valmerix.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

/** An ExpandableListView as tall as all its rows, for use inside a scrolling page: it does not scroll itself. */
public class NonScrollExpandableListView extends ExpandableListView {

	public NonScrollExpandableListView(Context context) {
		super(context);
	}

	public NonScrollExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandedSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandedSpec);
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params != null) {
			params.height = getMeasuredHeight();
		}
	}
}
