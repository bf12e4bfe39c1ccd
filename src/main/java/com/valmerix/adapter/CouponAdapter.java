/*
 * Binds a list of Coupon into item_view_coupon rows, showing each code and its fixed discount
 * amount. The adapter holds the caller's list by reference, so a caller that changes it must
 * notify the adapter. Each holder gets one click listener, attached when it is created. The
 * listener reads getAdapterPosition at tap time, so it follows rebinding. That position is -1
 * (NO_POSITION) while the row's item is being removed, and it is passed to the listener as is.
 */
package com.valmerix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valmerix.callbacks.ItemClickListener;
import com.valmerix.class7.R;
import com.valmerix.datamodels.Coupon;

import java.util.ArrayList;

/** The available coupons of the apply-coupon dialog: code and discount; a tap picks the coupon. */
public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.CouponViewHolder> {

	private final Context context;
	private final ArrayList<Coupon> coupons;
	private final ItemClickListener itemClickListener;

	public CouponAdapter(Context context, ArrayList<Coupon> coupons, ItemClickListener itemClickListener) {
		this.context = context;
		this.coupons = coupons;
		this.itemClickListener = itemClickListener;
	}

	@Override
	public CouponViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_view_coupon, parent, false);
		final CouponViewHolder holder = new CouponViewHolder(view);
		// Set once per holder, not in onBindViewHolder, so rebinding adds no listeners.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				itemClickListener.onItemClick(v, holder.getAdapterPosition());
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(CouponViewHolder holder, int position) {
		Coupon coupon = coupons.get(position);
		holder.codeView.setText(coupon.getCouponCode());
		// The amount goes into the sub_coupon_discount format string.
		holder.discountView.setText(context.getString(R.string.sub_coupon_discount, coupon.getFixedDiscountAmount()));
	}

	@Override
	public int getItemCount() {
		return coupons.size();
	}

	static class CouponViewHolder extends RecyclerView.ViewHolder {
		final TextView codeView;
		final TextView discountView;

		CouponViewHolder(View itemView) {
			super(itemView);
			codeView = itemView.findViewById(R.id.tvCouponCode);
			discountView = itemView.findViewById(R.id.tvCouponOff);
		}
	}
}
