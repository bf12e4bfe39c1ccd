package com.valmerix.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * STAND-IN for the payment gateway's screen. The real gateway (cards, UPI, wallets) cannot be had
 * here, so this screen takes no payment: it answers at once that the payment did not go through
 * (result 3, "failed", with a transaction id of its own), as the subscription screen expects the
 * gateway to answer. Only a test's own call to {@link #answerNextPaymentWith} gives another answer
 * (RESULT_OK paid, RESULT_CANCELED cancelled), and only to the next payment.
 * Extras it is started with: catId, catName, courseId, purchaseType, inviteCode, finalAmount,
 * actualAmount, GiftName, GiftEmail, GiftPhn, subscriptionValidDate. Its answer carries "txnId".
 */
public class PaymentOptionActivity extends BaseActivity {

	public static final int RESULT_FAILED = 3;

	private static int nextResult = RESULT_FAILED;
	private static int transactions;

	/** For tests only: the answer the next payment gets instead of "failed". */
	public static void answerNextPaymentWith(int resultCode) {
		nextResult = resultCode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int result = nextResult;
		nextResult = RESULT_FAILED;
		transactions++;
		setResult(result, new Intent().putExtra("txnId", "STANDIN-" + transactions));
		finish();
	}
}
