package com.valmerix.datamodels;

/** A coupon the user may apply: its code and its fixed discount. */
public class Coupon {

	private String couponCode;
	private int fixedDiscountAmount;

	public String getCouponCode() {
		return couponCode;
	}

	public int getFixedDiscountAmount() {
		return fixedDiscountAmount;
	}
}
