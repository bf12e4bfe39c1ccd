package com.valmerix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valmerix.class7.R;

import org.junit.Test;

public class SubscriptionPlansTest extends SubscriptionTestBase {

	@Test
	public void plansAndPricesShown() throws Exception {
		open();
		assertEquals("₹1499", text(R.id.tvAnnualPrice));
		assertTrue(text(R.id.tvPayNowText), text(R.id.tvPayNowText).length() > 0);
	}
}
