/*
 * Drives the subscription screen opened by SubscriptionTestBase: tapping plans, the coupon link
 * and coupon rows, then reading the price texts and the dialogs shown. With no code the annual
 * plan costs ₹1499 and the amount to pay is ₹2499, and each discount is checked against these.
 */
package com.valmerix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valmerix.class7.R;
import com.valmerix.server.SubscriptionApi;

import org.junit.Test;

/** Job 2: choose a plan; coupons from the list or typed, referral codes, the wallet, removing the coupon; the price rules. */
public class SubscriptionCouponTest extends SubscriptionTestBase {

	/**
	 * Reads a text from the given dialog rather than from the latest one.
	 */
	private String dialogText(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void choosingAPlanSetsThePriceToPay() throws Exception {
		open();
		click(R.id.llMonthly);
		assertEquals("₹199", text(R.id.tvPayNowText));
		assertEquals("For 1 Month plan", text(R.id.proceedToPayment));
		// Selecting the monthly row marks llMonthly2 as selected.
		assertTrue(activity.findViewById(R.id.llMonthly2).isSelected());
		click(R.id.llAnnual2);
		assertEquals("₹1499", text(R.id.tvPayNowText));
		assertEquals("For 1 Year plan", text(R.id.proceedToPayment));
		// codes do not apply to the monthly plan: the link explains why instead
		click(R.id.llMonthly);
		// On the monthly plan, the coupon link opens a dialog with a close button, and no coupon
		// list is requested.
		click(R.id.tvApplyReferral);
		assertTrue(dialog().findViewById(R.id.btnClose) != null);
		assertTrue(server.calls("getAvailableCoupons").isEmpty());
	}

	@Test
	public void aListedCouponLowersTheLongPlansAndRemovingItRestoresThem() throws Exception {
		open();
		click(R.id.tvApplyReferral);
		Dialog couponDialog = dialog();
		RecyclerView coupons = couponDialog.findViewById(R.id.rvCoupons);
		waitFor(() -> coupons.getAdapter() != null);
		// Measured and laid out by hand so the RecyclerView creates its rows before getChildAt(0)
		// is read.
		coupons.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		coupons.layout(0, 0, 480, 800);
		assertEquals(2, coupons.getAdapter().getItemCount());
		coupons.getChildAt(0).performClick();
		// Waits for a new dialog to replace the coupon list.
		waitForDialogAfter(couponDialog, R.id.tvCouponName);
		assertEquals("Code SAVE200 applied!", dialogText(dialog(), R.id.tvCouponName));
		assertEquals("₹200", dialogText(dialog(), R.id.tvCouponDiscount));
		// SAVE200 takes ₹200 off: the annual plan drops from ₹1499 to ₹1299, ₹2499 drops to ₹2299,
		// and the monthly plan stays ₹199.
		assertEquals("₹1299", text(R.id.tvAnnualPrice));
		assertEquals("₹1499", text(R.id.tvAnnualCostPrice));
		assertEquals("₹2299", text(R.id.tvBiennialPrice));
		assertEquals("₹199", text(R.id.tvMonthlyPrice));
		assertEquals("₹2299", text(R.id.tvPayNowText));
		assertEquals("SAVE200 (Coupon Applied)", text(R.id.tvCouponApplied).trim());
		assertEquals("₹200 off", text(R.id.tvCouponDetail));

		click(R.id.tvRemoveCoupon);
		assertFalse(shown(R.id.llCoupon));
		assertEquals("₹1499", text(R.id.tvAnnualPrice));
		assertEquals("₹2499", text(R.id.tvPayNowText));
		click(R.id.cvProceedToPay);
		Intent payment = shadowOf(activity).getNextStartedActivityForResult().intent;
		// After removal the payment starts at the full ₹2499 with an empty invite code.
		assertEquals(2499.0, payment.getDoubleExtra("finalAmount", 0), 0);
		assertEquals("", payment.getStringExtra("inviteCode"));
	}

	@Test
	public void anUnknownCodeIsRefused() throws Exception {
		open();
		applyCode("nope1");
		assertTrue(dialogText(dialog(), R.id.tvMessage).contains("has either expired or is invalid"));
		assertEquals("₹1499", text(R.id.tvAnnualPrice));
		assertFalse(shown(R.id.llCoupon));
	}

	@Test
	public void theWalletPaysPartOfEachPlanAlsoWithACoupon() throws Exception {
		SubscriptionApi.setWallet(server, user, 300);
		open();
		assertEquals("ValmeRix Money applied!", dialogText(dialog(), R.id.tvCouponName));
		assertEquals("₹300", dialogText(dialog(), R.id.tvCouponDiscount));
		assertEquals("₹300", text(R.id.tvWalletAmount));
		// The ₹300 wallet brings the annual plan from ₹1499 to ₹1199 and the amount to pay from
		// ₹2499 to ₹2199.
		assertEquals("₹1199", text(R.id.tvAnnualPrice));
		assertEquals("₹2199", text(R.id.tvPayNowText));
		// the whole wallet would cover the monthly plan: it keeps its price
		assertEquals("₹199", text(R.id.tvMonthlyPrice));

		applyCode("MEGA900");
		// With MEGA900 and the wallet, the annual plan falls from ₹1499 to ₹699, which is ₹800 off
		// including the ₹300 wallet, leaving ₹500 as the coupon's detail. The amount to pay falls
		// from ₹2499 to ₹1299.
		assertEquals("₹699", text(R.id.tvAnnualPrice));
		assertEquals("₹1299", text(R.id.tvPayNowText));
		assertEquals("₹800", dialogText(dialog(), R.id.tvCouponDiscount));
		assertTrue(dialogText(dialog(), R.id.tvSavings).contains("includes ₹300"));
		assertEquals("₹500 off", text(R.id.tvCouponDetail));
	}
}
