/*
 * Drives the subscription screen through paying, using SubscriptionTestBase helpers to open it,
 * click views and hand the payment request to PaymentOptionActivity, whose result is fed back to
 * the screen. The test server records each API call for the assertions. The gateway activity
 * answers with a failure unless answerNextPaymentWith(RESULT_OK) is called first. A success only
 * unlocks membership when payThroughGateway is given a user, which records the payment on the
 * server. alarmTargets reads the AlarmManager shadow to show which receivers were scheduled before
 * and after paying.
 */
package com.valmerix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.valmerix.class7.R;
import com.valmerix.server.ApiServer;
import com.valmerix.service.FailureStatusReceiver;
import com.valmerix.service.MyNotificationPublisher;
import com.valmerix.util.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Job 3: paying; the gateway's stand-in answers "not paid" unless the test says otherwise. */
public class SubscriptionPaymentTest extends SubscriptionTestBase {

	/**
	 * Collects the class name of the component each scheduled alarm's PendingIntent would start,
	 * so a test can check which receiver an alarm targets without depending on times or order.
	 */
	private List<String> alarmTargets() {
		List<String> targets = new ArrayList<>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			targets.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		}
		return targets;
	}

	@Test
	public void anUnpaidAnswerShowsTheFailureAndAProblemCanBeReported() throws Exception {
		open();
		click(R.id.cvProceedToPay);
		// peek leaves the request in place, so payThroughGateway can still take it with
		// getNextStartedActivityForResult later.
		Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;
		assertEquals(PaymentOptionActivity.class.getName(), request.getComponent().getClassName());
		// The screen starts on the two-year plan, so the request carries purchase type 4, 2499 as
		// finalAmount and 5998 as actualAmount.
		assertEquals(4, request.getIntExtra("purchaseType", 0));
		assertEquals(2499.0, request.getDoubleExtra("finalAmount", 0), 0);
		assertEquals(5998.0, request.getDoubleExtra("actualAmount", 0), 0);
		// An alarm for MyNotificationPublisher is already scheduled once paying starts, before any
		// answer comes back.
		assertTrue(alarmTargets().contains(MyNotificationPublisher.class.getName()));

		// null means the payment is not recorded on the server, so nothing confirms it.
		String txnId = payThroughGateway(null);
		// The failure reaches the server asynchronously, so the views are checked only after that
		// call has arrived.
		waitFor(() -> server.calls("paymentCancelledByUser").size() == 1);
		assertTrue(shown(R.id.paymentFailure));
		assertFalse(shown(R.id.paymentSuccess));
		assertEquals("Transaction Id: " + txnId, text(R.id.tvFailureTxnId));
		assertEquals("Amount: ₹2499.0", text(R.id.tvFailureAmount));
		assertTrue(text(R.id.tvFailureStatement).contains("5550100199"));
		assertEquals("Transaction Failed", ShadowToast.getTextOfLatestToast());
		assertEquals(txnId, server.calls("paymentCancelledByUser").get(0).param("OrderId"));
		assertEquals("Transaction Failed", server.calls("paymentCancelledByUser").get(0).param("Message"));
		// A failure leaves failed_status set in the default preferences and schedules
		// FailureStatusReceiver, and the session stays unsubscribed.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("failed_status", false));
		assertTrue(alarmTargets().contains(FailureStatusReceiver.class.getName()));
		assertFalse(new UserSession(context).getUserData().isSubscribed());

		// Contact us > payment options > cash on delivery
		click(R.id.tvContactUs);
		((ListView) dialog().findViewById(R.id.lvOptions)).performItemClick(null, 1, 1);
		ListView problems = dialog().findViewById(R.id.lvOptions);
		problems.performItemClick(null, 2, 2);
		// Choosing cash on delivery relabels the submit button.
		assertEquals("Get COD Option", ((android.widget.TextView) dialog().findViewById(R.id.tvSubmitProblem)).getText().toString());
		// Kept so the wait below can tell the next dialog from this one, and so the test can check
		// that submitting closed it.
		android.app.Dialog problemDialog = dialog();
		problemDialog.findViewById(R.id.tvSubmitProblem).performClick();
		// The loading dialog has no message view, so waiting for android.R.id.message skips past
		// it to the confirmation.
		waitForDialogAfter(problemDialog, android.R.id.message);
		assertTrue(((android.widget.TextView) dialog().findViewById(android.R.id.message)).getText().toString().contains("registered mobile number"));
		assertFalse(problemDialog.isShowing());
		ApiServer.Request report = server.calls("submitProblemDuringPayment").get(0);
		// stepOneValue is the first list's clicked position plus one (item 1 gives 2), while
		// stepTwoValue is the second list's position as clicked (item 2 gives 2).
		assertEquals("2", report.param("stepOneValue"));
		assertEquals("2", report.param("stepTwoValue"));
		assertEquals("I want to pay cash on delivery", report.param("textData"));
	}

	@Test
	public void payingBeforeAPlanIsChosenAsksForOne() throws Exception {
		// the plans never load, so no plan is chosen
		server.on("getSubscriptionDetails", request -> {
			throw new ApiServer.ApiException(503, "down");
		});
		// Built directly rather than with open(), which would wait for plans that never arrive;
		// with no plans loaded or kept from an earlier visit, no plan is selected.
		activity = Robolectric.buildActivity(SubscriptionPaymentActivity.class, new Intent(context, SubscriptionPaymentActivity.class).putExtra("catId", "27")).setup().get();
		click(R.id.cvProceedToPay);
		// Nothing is started and only a toast asks for a plan.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals("Please select an option first", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPaidAnswerTheServerDoesNotKnowUnlocksNothing() throws Exception {
		open();
		click(R.id.cvProceedToPay);
		// Makes the gateway's next answer RESULT_OK.
		PaymentOptionActivity.answerNextPaymentWith(Activity.RESULT_OK);
		// With no user, the OK answer refers to a transaction the server has no record of.
		payThroughGateway(null);
		// The gift coupon call and the hidden placeholder show the screen has finished handling
		// the answer, so the negative checks below are not made too early.
		waitFor(() -> server.calls("fetchGiftCouponAfterPaymentSuccess").size() == 1 && !shown(R.id.rlPlaceholder));
		assertFalse(shown(R.id.paymentSuccess));
		// User info is never refreshed, so neither the session nor the server's user becomes a
		// member.
		assertTrue(server.calls("getUserInfo").isEmpty());
		assertFalse(new UserSession(context).getUserData().isSubscribed());
		assertFalse(user.subscribed);
	}

	@Test
	public void aPaymentTheServerConfirmsMakesTheUserAMember() throws Exception {
		List<String> broadcasts = new ArrayList<>();
		// Registered before open, so a content_purchased broadcast is caught whenever it is sent.
		LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				broadcasts.add(intent.getAction());
			}
		}, new IntentFilter("content_purchased"));
		open();
		// Picking the annual plan makes the amount 1499 instead of the default two-year 2499.
		click(R.id.llAnnual);
		click(R.id.cvProceedToPay);
		PaymentOptionActivity.answerNextPaymentWith(Activity.RESULT_OK);
		// Passing the user records the payment on the server under this transaction id, with the
		// plan type and gift fields taken from the request.
		String txnId = payThroughGateway(user);
		// Membership arrives only after the server confirms and user info is refreshed, so the
		// test waits for both.
		waitFor(() -> !server.calls("getUserInfo").isEmpty() && new UserSession(context).getUserData().isSubscribed());
		assertTrue(shown(R.id.paymentSuccess));
		assertEquals("Transaction Id: " + txnId, text(R.id.tvSuccessTxnId));
		assertEquals("Amount: ₹1499.0", text(R.id.tvSuccessAmount));
		assertTrue(user.subscribed);
		assertTrue(broadcasts.contains("content_purchased"));
	}
}
