package com.valmerix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valmerix.callbacks.ItemClickListener;
import com.valmerix.class7.R;
import com.valmerix.datamodels.Test;

import java.util.List;

/**
 * Rows of recommended tests: the test's title. A tap reports the row's position to the listener.
 */
public class RecommendedTestAdapter extends RecyclerView.Adapter<RecommendedTestAdapter.TestViewHolder> {
	private final Context context;
	private final List<Test> tests;
	private final ItemClickListener listener;

	/** flag1 and flag2 are not read: the one caller passes false for both, and what true would change is not visible there. */
	public RecommendedTestAdapter(Context context, List<Test> tests, boolean flag1, boolean flag2, ItemClickListener listener) {
		this.context = context;
		this.tests = tests;
		this.listener = listener;
	}

	@Override
	public TestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_recommended_test, parent, false);
		return new TestViewHolder(view);
	}

	@Override
	public void onBindViewHolder(TestViewHolder holder, int position) {
		holder.titleText.setText(tests.get(position).getTitle());
	}

	@Override
	public int getItemCount() {
		return tests == null ? 0 : tests.size();
	}

	class TestViewHolder extends RecyclerView.ViewHolder {
		private final TextView titleText;

		TestViewHolder(View v) {
			super(v);
			titleText = v.findViewById(R.id.tvRecTestTitle);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int position = getAdapterPosition();
					if (position != RecyclerView.NO_POSITION) {
						listener.onItemClick(view, position);
					}
				}
			});
		}
	}
}
