/*
 * Shows a list of Reason objects in a RecyclerView, each as an item_view_referral row whose image
 * resource and text come from the Reason.
 */
package com.valmerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valmerix.class7.R;
import com.valmerix.datamodels.Reason;

import java.util.ArrayList;

/** The steps of how referring works: an icon and a text each. */
public class ReferralAdapter extends RecyclerView.Adapter<ReferralAdapter.ReferralViewHolder> {

	private final Context context;
	private final ArrayList<Reason> steps;

	public ReferralAdapter(Context context, ArrayList<Reason> steps) {
		this.context = context;
		this.steps = steps;
	}

	@Override
	public ReferralViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflates with the parent but attachToRoot false, as RecyclerView attaches the row
		// itself; the parent still supplies the layout params.
		return new ReferralViewHolder(LayoutInflater.from(context).inflate(R.layout.item_view_referral, parent, false));
	}

	@Override
	public void onBindViewHolder(ReferralViewHolder holder, int position) {
		Reason step = steps.get(position);
		// getIcon is passed to setImageResource, so it must be a drawable resource id.
		holder.iconView.setImageResource(step.getIcon());
		holder.textView.setText(step.getText());
	}

	@Override
	public int getItemCount() {
		return steps.size();
	}

	/**
	 * Looks up both views once, when the row is created, so binding only sets their content.
	 */
	static class ReferralViewHolder extends RecyclerView.ViewHolder {
		final ImageView iconView;
		final TextView textView;

		ReferralViewHolder(View itemView) {
			super(itemView);
			iconView = itemView.findViewById(R.id.ivReferralIcon);
			textView = itemView.findViewById(R.id.tvReferralStep);
		}
	}
}
