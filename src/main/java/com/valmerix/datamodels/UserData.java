/*
 * Carries the account fields and the login token; only the subscribed flag and the coupon code can
 * be changed after the object is filled, each through its setter.
 */
package com.valmerix.datamodels;

/** The signed-in user, as the server sends it (signUp, getUserInfo) and UserSession stores it. */
public class UserData {

	/**
	 * An int, so an absent id reads 0.
	 */
	private int userId;
	private String name;
	private String email;
	private String token;
	private boolean showCourses;
	private boolean subscribed;
	private boolean mobileVerified;
	private String couponCode;

	public int getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public String getToken() {
		return token;
	}

	public boolean isShowCourses() {
		return showCourses;
	}

	public boolean isSubscribed() {
		return subscribed;
	}

	public void setSubscribed(boolean subscribed) {
		this.subscribed = subscribed;
	}

	public boolean isMobileVerified() {
		return mobileVerified;
	}

	public String getCouponCode() {
		return couponCode;
	}

	public void setCouponCode(String couponCode) {
		this.couponCode = couponCode;
	}
}
