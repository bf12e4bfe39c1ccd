/*
 * Holds the answer of getSubscriptionDetails: membership state, the three plans (monthly, yearly,
 * bi-yearly), the offer timer, contact numbers, the category's courses and referral details. Each
 * plan has a base amount, a shown amount, a price after wallet money, messages and an end date.
 * The class has only the implicit no-arg constructor, so every field starts at 0, false or null
 * until it is filled, and only the three base amounts have setters.
 */
package com.valmerix.datamodels;

import java.util.ArrayList;

/** The subscription screen's data: plans and prices, wallet, offer timer, courses, referral, the user's membership. Cached as JSON. */
public class SubscriptionPaymentData {

	/**
	 * Primitive flags cannot be null: a field the answer leaves out reads false here, not unknown.
	 */
	private boolean alreadySubscribed;
	private boolean showTimer;
	/**
	 * A double, so the timer may carry fractions of a second; convert before using it as whole
	 * milliseconds, e.g. 90.5 seconds is 90500 ms.
	 */
	private double remainingSeconds;
	private int catId;
	private String catName;
	private String subscriptionEndDate;
	private String totalEmoney;
	/**
	 * The after-wallet prices are text, unlike the double amounts below, so arithmetic on them
	 * needs parsing first.
	 */
	private String finalBiYearlyPriceAfterUseEmoney;
	private String finalYearlyPriceAfterUseEmoney;
	private String finalMonthlyPriceAfterUseEmoney;
	/**
	 * Each plan has a base amount and a separate showing amount below; neither is derived from the
	 * other here.
	 */
	private double oneMonthAmount;
	private double oneYearAmount;
	private double biYearlySubscriptionAmount;
	/**
	 * The showing amounts have no setters, so changing a base amount through its setter leaves the
	 * matching showing amount as it was.
	 */
	private double oneMonthShowingAmount;
	private double oneYearShowingAmount;
	private double biYearlySubscriptionShowingAmount;
	private String showCurrencySymbol;
	private String showCurrencyType;
	private String contactNumber;
	private String whatsAppNumber;
	/**
	 * Both lists stay null when the answer leaves them out, so check for null before iterating.
	 */
	private ArrayList<Course> catCourseElasticList;
	private ArrayList<String> whatYouGet;
	private String inviteAmount;
	private String referralCode;
	private int joinedInLastOneHour;
	private String monthlyOffer;
	private String monthlySTypeMessage;
	private String yearlySTypeMessage;
	private String biyearlySTypeMessage;
	private String monthlyMessage;
	private String yearlyMessage;
	private String biyearlyMessage;
	private String biyearlyMessageLine2;
	private String yearlyOffer;
	private String monthlyEndDate;
	private String yearlyEndDate;
	private String biYearlyEndDate;

	public boolean isAlreadySubscribed() {
		return alreadySubscribed;
	}

	public boolean isShowTimer() {
		return showTimer;
	}

	public double getRemainingSeconds() {
		return remainingSeconds;
	}

	public int getCatId() {
		return catId;
	}

	public String getCatName() {
		return catName;
	}

	public String getSubscriptionEndDate() {
		return subscriptionEndDate;
	}

	public String getTotalEmoney() {
		return totalEmoney;
	}

	public String getFinalBiYearlyPriceAfterUseEmoney() {
		return finalBiYearlyPriceAfterUseEmoney;
	}

	public String getFinalYearlyPriceAfterUseEmoney() {
		return finalYearlyPriceAfterUseEmoney;
	}

	public String getFinalMonthlyPriceAfterUseEmoney() {
		return finalMonthlyPriceAfterUseEmoney;
	}

	public double getOneMonthAmount() {
		return oneMonthAmount;
	}

	public void setOneMonthAmount(double oneMonthAmount) {
		this.oneMonthAmount = oneMonthAmount;
	}

	public double getOneYearAmount() {
		return oneYearAmount;
	}

	public void setOneYearAmount(double oneYearAmount) {
		this.oneYearAmount = oneYearAmount;
	}

	public double getBiYearlySubscriptionAmount() {
		return biYearlySubscriptionAmount;
	}

	public void setBiYearlySubscriptionAmount(double biYearlySubscriptionAmount) {
		this.biYearlySubscriptionAmount = biYearlySubscriptionAmount;
	}

	public double getOneMonthShowingAmount() {
		return oneMonthShowingAmount;
	}

	public double getOneYearShowingAmount() {
		return oneYearShowingAmount;
	}

	public double getBiYearlySubscriptionShowingAmount() {
		return biYearlySubscriptionShowingAmount;
	}

	public String getShowCurrencySymbol() {
		return showCurrencySymbol;
	}

	public String getShowCurrencyType() {
		return showCurrencyType;
	}

	public String getContactNumber() {
		return contactNumber;
	}

	public String getWhatsAppNumber() {
		return whatsAppNumber;
	}

	/**
	 * Returns the held list itself, not a copy, so changes a caller makes to it change this object
	 * too.
	 */
	public ArrayList<Course> getCatCourseElasticList() {
		return catCourseElasticList;
	}

	public ArrayList<String> getWhatYouGet() {
		return whatYouGet;
	}

	public String getInviteAmount() {
		return inviteAmount;
	}

	public String getReferralCode() {
		return referralCode;
	}

	public int getJoinedInLastOneHour() {
		return joinedInLastOneHour;
	}

	public String getMonthlyOffer() {
		return monthlyOffer;
	}

	public String getMonthlySTypeMessage() {
		return monthlySTypeMessage;
	}

	public String getYearlySTypeMessage() {
		return yearlySTypeMessage;
	}

	public String getBiyearlySTypeMessage() {
		return biyearlySTypeMessage;
	}

	public String getMonthlyMessage() {
		return monthlyMessage;
	}

	public String getYearlyMessage() {
		return yearlyMessage;
	}

	public String getBiyearlyMessage() {
		return biyearlyMessage;
	}

	public String getBiyearlyMessageLine2() {
		return biyearlyMessageLine2;
	}

	public String getYearlyOffer() {
		return yearlyOffer;
	}

	/**
	 * End dates are kept as the server's text; this class neither parses nor checks their format.
	 */
	public String getMonthlyEndDate() {
		return monthlyEndDate;
	}

	public String getYearlyEndDate() {
		return yearlyEndDate;
	}

	public String getBiYearlyEndDate() {
		return biYearlyEndDate;
	}
}
