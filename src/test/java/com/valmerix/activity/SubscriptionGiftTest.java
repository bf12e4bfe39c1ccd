/*
 * Follows one gift from purchase to redemption on the subscription screen of SubscriptionTestBase.
 * The payer fills in the gift form, the payment answers RESULT_OK, and the success dialog's code
 * is shared and closed. A second user then signs in and applies that code.
 */
package com.valmerix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.valmerix.class7.R;
import com.valmerix.util.UserSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 5: a gift: its details, the payment, its success dialog; the gift code then makes its receiver a member. */
public class SubscriptionGiftTest extends SubscriptionTestBase {

	@Test
	public void aGiftIsPaidItsCodeSharedAndRedeemed() throws Exception {
		open();
		click(R.id.llAnnual);
		click(R.id.tvGiftToSomeone);
		Dialog form = dialog();
		// Submitting the empty form is refused with a toast naming the first missing field.
		form.findViewById(R.id.submitButton).performClick();
		assertEquals("Please enter name", ShadowToast.getTextOfLatestToast());
		((TextView) form.findViewById(R.id.nameInput)).setText("Meera");
		((TextView) form.findViewById(R.id.emailInput)).setText("meera@example.com");
		((TextView) form.findViewById(R.id.phoneInput)).setText("5550100777");
		form.findViewById(R.id.submitButton).performClick();
		// peek leaves the payment request queued for payThroughGateway. The request carries the
		// receiver's name and purchaseType 2.
		Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;
		assertEquals("Meera", request.getStringExtra("GiftName"));
		assertEquals(2, request.getIntExtra("purchaseType", 0));
		// The next payment screen is told to return RESULT_OK before the gateway flow runs.
		PaymentOptionActivity.answerNextPaymentWith(Activity.RESULT_OK);
		payThroughGateway(user);
		waitForDialogAfter(form, R.id.codeText);
		Dialog gift = dialog();
		assertEquals("You have successfully gifted StudyNest infinity subscription to Meera!", ((TextView) gift.findViewById(R.id.titleText)).getText().toString());
		assertEquals("Gifting code: GIFT1001 ", ((TextView) gift.findViewById(R.id.codeText)).getText().toString());
		installAppFor(new Intent(Intent.ACTION_SEND).setType("text/plain"));
		// The earlier payment intent is cleared so the next started activity read is the share.
		shadowOf(activity).clearNextStartedActivities();
		gift.findViewById(R.id.shareButton).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		// The share is wrapped in a chooser, so its text sits in the inner intent under
		// EXTRA_INTENT.
		String shared = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared, shared.contains("GIFT1001 valid for 1 Year"));
		gift.findViewById(R.id.doneButton).performClick();
		// Done returns RESULT_OK and finishes, while the payer stays unsubscribed.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
		assertTrue(!user.subscribed);

		// the receiver applies the code
		signIn("Meera", "meera@example.com");
		open();
		// The code is typed in lower case and still accepted.
		applyCode("gift1001");
		assertEquals("Gift code applied. You are now a member of Learnova Infinity.", ((TextView) dialog().findViewById(R.id.message)).getText().toString());
		dialog().findViewById(R.id.btnPositive).performClick();
		// Applying it hides the plans and marks the receiver's session as subscribed.
		waitFor(() -> !shown(R.id.llPlans) && new UserSession(context).getUserData().isSubscribed());
		assertTrue(shown(R.id.llReferralProcess));
	}
}
