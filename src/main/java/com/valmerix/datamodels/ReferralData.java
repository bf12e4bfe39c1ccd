package com.valmerix.datamodels;

/**
 * The server's answer to a coupon, referral or gift code: whether it was a gift subscription code,
 * whether the code was applied, a message, and the plan prices with the code.
 */
public class ReferralData {

	private boolean giftSubCodeApplied;
	private boolean codeApplied;
	private String message;
	private InfinityOfferPrice infinityOfferPrice;

	public boolean isGiftSubCodeApplied() {
		return giftSubCodeApplied;
	}

	public boolean isCodeApplied() {
		return codeApplied;
	}

	public String getMessage() {
		return message;
	}

	public InfinityOfferPrice getInfinityOfferPrice() {
		return infinityOfferPrice;
	}

	/** The prices with the code: per plan, and after the wallet too; the discounts on the yearly plan. */
	public static class InfinityOfferPrice {
		private double yearlyMinPayAmount;
		private String finalBiYearlyPriceAfterUseEmoney;
		private String finalYearlyPriceAfterUseEmoney;
		private String finalMonthlyPriceAfterUseEmoney;
		private double yearlyprice;
		private double biyearlyprice;
		private double monthlyprice;
		private double yearlyCouponDiscount;
		private double yearlyTotalDiscount;

		public double getYearlyMinPayAmount() {
			return yearlyMinPayAmount;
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

		public double getYearlyprice() {
			return yearlyprice;
		}

		public double getBiyearlyprice() {
			return biyearlyprice;
		}

		public double getMonthlyprice() {
			return monthlyprice;
		}

		public double getYearlyCouponDiscount() {
			return yearlyCouponDiscount;
		}

		public double getYearlyTotalDiscount() {
			return yearlyTotalDiscount;
		}
	}
}
