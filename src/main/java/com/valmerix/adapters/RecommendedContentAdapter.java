/*
 * Binds a list of Content objects to item_recommended_content rows in a RecyclerView, showing each
 * title and type, and passes taps to an ItemClickListener by adapter position.
 */
package com.valmerix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valmerix.callbacks.ItemClickListener;
import com.valmerix.class7.R;
import com.valmerix.datamodels.Content;

import java.util.List;

/**
 * Rows of recommended documents: title and type. A tap reports the row's position to the listener.
 */
public class RecommendedContentAdapter extends RecyclerView.Adapter<RecommendedContentAdapter.ContentViewHolder> {
	private final Context context;
	private final List<Content> contents;
	private final ItemClickListener listener;

	/** flag is not read: the one caller passes false, and what true would change is not visible there. */
	public RecommendedContentAdapter(Context context, List<Content> contents, boolean flag, ItemClickListener listener) {
		this.context = context;
		this.contents = contents;
		this.listener = listener;
	}

	@Override
	public ContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_recommended_content, parent, false);
		return new ContentViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ContentViewHolder holder, int position) {
		Content content = contents.get(position);
		holder.titleText.setText(content.getTitle());
		holder.typeText.setText(content.getType());
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, so the RecyclerView shows no rows.
		return contents == null ? 0 : contents.size();
	}

	/**
	 * An inner class, so its click handler can reach the adapter's listener.
	 */
	class ContentViewHolder extends RecyclerView.ViewHolder {
		private final TextView titleText, typeText;

		ContentViewHolder(View v) {
			super(v);
			titleText = v.findViewById(R.id.tvRecContentTitle);
			typeText = v.findViewById(R.id.tvRecContentType);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The position is read at tap time, so it matches the row's current place
					// after inserts or removals; NO_POSITION, for a row no longer bound to data,
					// is not reported.
					int position = getAdapterPosition();
					if (position != RecyclerView.NO_POSITION) {
						listener.onItemClick(view, position);
					}
				}
			});
		}
	}
}
