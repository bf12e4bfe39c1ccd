package com.valmerix.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valmerix.AppTestBase;
import com.valmerix.class7.R;
import com.valmerix.server.ApiServer;
import com.valmerix.server.SubscriptionApi;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Opens the subscription screen as the course screen's upsell does, for a signed-in user. */
abstract class SubscriptionTestBase extends AppTestBase {

	ApiServer.User user;
	ActivityController<SubscriptionPaymentActivity> controller;
	SubscriptionPaymentActivity activity;

	@Before
	public void signInUser() {
		user = signIn("Asha Verma", "asha@example.com");
	}

	/** Starts the screen with CourseActivity's extras and waits until the server's plans are shown. */
	SubscriptionPaymentActivity open() throws InterruptedException {
		int asked = server.calls("getSubscriptionDetails").size();
		Intent intent = new Intent(context, SubscriptionPaymentActivity.class)
				.putExtra("catId", "27").putExtra("catName", "Class 7").putExtra("courseId", "101")
				.putExtra("source", "Course Ad").putExtra("ad_text", "Join Infinity").putExtra("id", "cid=101");
		controller = Robolectric.buildActivity(SubscriptionPaymentActivity.class, intent).setup();
		activity = controller.get();
		waitFor(() -> activity.findViewById(R.id.rlPlaceholder).getVisibility() == View.GONE);
		waitForAnswers("getSubscriptionDetails", asked + 1); // plans kept from an earlier visit show first
		return activity;
	}

	String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	boolean shown(int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The dialog shown last (the screen's AlertDialogs and Dialogs alike). */
	android.app.Dialog dialog() {
		return org.robolectric.shadows.ShadowDialog.getLatestDialog();
	}

	/** Types a code into the apply-coupon dialog and applies it. */
	void applyCode(String code) throws InterruptedException {
		click(R.id.tvApplyReferral);
		android.app.Dialog dialog = dialog();
		((TextView) dialog.findViewById(R.id.etCoupon)).setText(code);
		dialog.findViewById(R.id.tvApplyCoupon).performClick();
		waitFor(() -> dialog() != dialog && (dialog().findViewById(R.id.tvMessage) != null || dialog().findViewById(R.id.message) != null));
	}

	/** Waits until a dialog other than the given one shows a view with this id (the loading dialog has none). */
	void waitForDialogAfter(android.app.Dialog before, int viewId) throws InterruptedException {
		waitFor(() -> dialog() != before && dialog().findViewById(viewId) != null);
	}

	/** Runs the payment gateway's stand-in on the screen's payment request and hands its answer back; returns the transaction id. */
	String payThroughGateway(ApiServer.User paidBy) {
		org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		PaymentOptionActivity gateway = Robolectric.buildActivity(PaymentOptionActivity.class, request.intent).setup().get();
		Intent answer = shadowOf(gateway).getResultIntent();
		String txnId = answer.getStringExtra("txnId");
		if (paidBy != null) {
			SubscriptionApi.recordPayment(server, txnId, paidBy, request.intent.getIntExtra("purchaseType", 0),
					request.intent.getStringExtra("GiftName"), request.intent.getStringExtra("GiftEmail"), request.intent.getStringExtra("GiftPhn"));
		}
		shadowOf(activity).receiveResult(request.intent, shadowOf(gateway).getResultCode(), answer);
		return txnId;
	}

	/** Installs a (pretend) app that handles this kind of intent, as a device has for dial, mail, share. */
	void installAppFor(Intent intent) {
		android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
		info.activityInfo = new android.content.pm.ActivityInfo();
		info.activityInfo.packageName = "com.example.handler";
		info.activityInfo.name = "com.example.handler.Main";
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(intent, info);
	}

	/** The intent the screen starts next, after clearing what it started before. */
	Intent startedBy(int viewId) {
		shadowOf(activity).clearNextStartedActivities();
		click(viewId);
		return shadowOf(activity).getNextStartedActivity();
	}

	void click(int id) {
		activity.findViewById(id).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
