package com.valmerix.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.viewbinding.ViewBinding;

import com.valmerix.class7.R;

/** Why codes do not apply to the monthly plan, with a close button (layout dialog_monthly_coupon). */
public final class DialogMonthlyCouponBinding implements ViewBinding {

	private final View rootView;
	public final View btnClose;

	private DialogMonthlyCouponBinding(View rootView) {
		this.rootView = rootView;
		btnClose = rootView.findViewById(R.id.btnClose);
	}

	public static DialogMonthlyCouponBinding inflate(LayoutInflater inflater) {
		return new DialogMonthlyCouponBinding(inflater.inflate(R.layout.dialog_monthly_coupon, null, false));
	}

	@Override
	public View getRoot() {
		return rootView;
	}
}
