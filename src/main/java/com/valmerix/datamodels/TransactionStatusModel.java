package com.valmerix.datamodels;

/** The server's account of a finished payment: a gift (with the recipient and the gift code) or the buyer's own purchase. */
public class TransactionStatusModel {

	private boolean isGift;
	private boolean ispaymentComplete;
	private String amount;
	private String giftSubName;
	private String giftSubEmailId;
	private String giftSubphn;
	private String giftSubCoupon;
	private String subscriptionPageLink;

	public boolean getIsGift() {
		return isGift;
	}

	public boolean getIspaymentComplete() {
		return ispaymentComplete;
	}

	public String getAmount() {
		return amount;
	}

	public String getGiftSubName() {
		return giftSubName;
	}

	public String getGiftSubEmailId() {
		return giftSubEmailId;
	}

	public String getGiftSubphn() {
		return giftSubphn;
	}

	public String getGiftSubCoupon() {
		return giftSubCoupon;
	}

	public String getSubscriptionPageLink() {
		return subscriptionPageLink;
	}
}
