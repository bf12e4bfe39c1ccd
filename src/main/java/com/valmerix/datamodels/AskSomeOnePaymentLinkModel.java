package com.valmerix.datamodels;

/** A payment link that someone else can open to pay for this user's plan. */
public class AskSomeOnePaymentLinkModel {

	private String urlLink;

	public String getUrlLink() {
		return urlLink;
	}
}
