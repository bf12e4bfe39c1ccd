package com.valmerix.callbacks;

import android.view.View;

/** A click on the item at a position of a list. */
public interface ItemClickListener {
	void onItemClick(View view, int position);
}
