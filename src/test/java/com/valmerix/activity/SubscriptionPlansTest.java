/*
 * Checks what the subscription screen shows once open() has loaded the plans from the test server.
 * For a non-member it covers the prices and preselected plan, the slider, the category's courses,
 * the FAQ with its view-more button and the offer timer. It also shows that plans kept from an
 * earlier visit appear when the server fails, and that a member sees referral and renewal instead
 * of the plans.
 */
package com.valmerix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.valmerix.class7.R;
import com.valmerix.server.ApiServer;
import com.valmerix.server.SubscriptionApi;
import com.valmerix.util.UserSession;

import org.junit.Test;

/** Job 1: plans and prices, slider, what is included, FAQ, the category's courses, the offer; the cache; the subscribed view. */
public class SubscriptionPlansTest extends SubscriptionTestBase {

	@Test
	public void plansSliderFaqCoursesAndOfferForANonMember() throws Exception {
		open();
		assertEquals("₹1499", text(R.id.tvAnnualPrice));
		assertEquals("₹2999", text(R.id.tvAnnualCostPrice));
		assertEquals("₹199", text(R.id.tvMonthlyPrice));
		// a class category starts on the two-year plan
		assertTrue(activity.findViewById(R.id.llBiennial).isSelected());
		// The selected two-year plan sets both the pay-now price and the button's label.
		assertEquals("₹2499", text(R.id.tvPayNowText));
		assertEquals("For 2 Years plan", text(R.id.proceedToPayment));
		assertEquals(5, ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter().getCount());
		// six Class 7 courses of the catalog and the "other categories" tile
		assertEquals(7, ((RecyclerView) activity.findViewById(R.id.rvCategoryCourses)).getAdapter().getItemCount());
		ExpandableListView faq = activity.findViewById(R.id.elvFrequentQuestions);
		// Six FAQ groups show at first, and view more raises that to twelve.
		assertEquals(6, faq.getExpandableListAdapter().getGroupCount());
		assertTrue(activity.findViewById(R.id.cvViewmore1).isShown());
		click(R.id.cvViewmore1);
		assertEquals(12, faq.getExpandableListAdapter().getGroupCount());
		assertEquals("What is the level of the Class 7 courses?", faq.getExpandableListAdapter().getGroup(2));
		assertTrue(((String) faq.getExpandableListAdapter().getGroup(11)).startsWith("What all is included for Class 7"));
		assertTrue(shown(R.id.llTimer));
		// Only the hour part of the offer countdown is fixed; minutes and seconds may be any two
		// digits.
		assertTrue(text(R.id.tvTimer), text(R.id.tvTimer).matches("Launch offer ending in 29h \\d\\dm \\d\\ds"));
		assertTrue(shown(R.id.llPlans));
		assertFalse(shown(R.id.llReferralProcess));
		assertFalse(shown(R.id.llSuccessMessage));
		assertFalse(new UserSession(context).getUserData().isSubscribed());
	}

	@Test
	public void theLastPlansShowWhenTheServerCannotBeReached() throws Exception {
		open();
		// The first screen is destroyed before the reopen, and getSubscriptionDetails then fails,
		// so the second screen can only show what the first visit kept.
		controller.pause().stop().destroy();
		server.on("getSubscriptionDetails", request -> {
			throw new ApiServer.ApiException(503, "down");
		});
		open();
		assertEquals("₹1499", text(R.id.tvAnnualPrice));
		assertEquals("₹2499", text(R.id.tvPayNowText));
		assertEquals(7, ((RecyclerView) activity.findViewById(R.id.rvCategoryCourses)).getAdapter().getItemCount());
	}

	@Test
	public void aMemberSeesMembershipRenewCountdownAndReferral() throws Exception {
		// Records a ten-day subscription for the user on the server before the screen opens.
		SubscriptionApi.subscribe(server, user, 10);
		open();
		assertFalse(shown(R.id.llPlans));
		assertTrue(shown(R.id.llReferralProcess));
		assertTrue(text(R.id.tvReferralMessage), text(R.id.tvReferralMessage).startsWith("Share your invite code VAL101"));
		assertEquals(3, ((RecyclerView) activity.findViewById(R.id.rvReferral)).getAdapter().getItemCount());
		assertTrue(shown(R.id.renew));
		// The ten days remaining may show as 09 or 10, so both are accepted.
		assertTrue(text(R.id.tvDays), text(R.id.tvDays).matches("(09|10) Days :"));
		assertTrue(text(R.id.tvValidMessage).startsWith("Valid till "));
		assertTrue(new UserSession(context).getUserData().isSubscribed());
	}
}
