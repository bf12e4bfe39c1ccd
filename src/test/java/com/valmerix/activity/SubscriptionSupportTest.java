/*
 * Covers the support side of the subscription screen against the test server. It exercises a
 * payment link made for the selected plan and then copied or shared, and the call, mail and chat
 * buttons. It also covers the contact-us dialog with its FAQ search and free-text report, the
 * survey on some back presses along with page events, and referral sharing and claiming by a
 * member. sharedText unwraps a chooser to the text it shares, and installAppFor registers handlers
 * before open so the contact buttons have something to start.
 */
package com.valmerix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.valmerix.class7.R;
import com.valmerix.datamodels.UserData;
import com.valmerix.server.ApiServer;
import com.valmerix.server.SubscriptionApi;
import com.valmerix.util.UserSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4, 6, 7 and 8: the payment link, support, the back-press survey and page events, refer and claim. */
public class SubscriptionSupportTest extends SubscriptionTestBase {

	/**
	 * Share buttons start a chooser whose EXTRA_INTENT holds the actual send intent, and the text
	 * sits on that inner intent.
	 */
	private static String sharedText(Intent chooser) {
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void aPaymentLinkIsMadeForTheChosenPlanToCopyOrShare() throws Exception {
		open();
		click(R.id.tvAskToPay);
		// null lets any dialog count, as long as it has the link view, which the loading dialog
		// lacks.
		waitForDialogAfter(null, R.id.linkText);
		ApiServer.Request request = server.calls("createDirectPaymentLink").get(0);
		// 4 is the two-year plan the screen starts on, and 27 is the category open() passes.
		assertEquals("4", request.param("PurchasedType"));
		assertEquals("27", request.param("catId"));
		String link = ((TextView) dialog().findViewById(R.id.linkText)).getText().toString();
		// Each new link gets the next number, so the second request below yields pay/2.
		assertTrue(link, link.startsWith(server.getBaseUrl() + "pay/1?user=1&plan=4"));
		dialog().findViewById(R.id.copyButton).performClick();
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// Copying also closes the dialog.
		assertFalse(dialog().isShowing());
		click(R.id.tvAskToPay);
		// Asking again makes a second link in a new dialog; waiting for the share button keeps the
		// test from acting on the loading dialog.
		waitFor(() -> server.calls("createDirectPaymentLink").size() == 2 && dialog().isShowing() && dialog().findViewById(R.id.shareButton) != null);
		// Cleared so the next started activity is the share chooser and not anything started
		// earlier.
		shadowOf(activity).clearNextStartedActivities();
		dialog().findViewById(R.id.shareButton).performClick();
		assertTrue(sharedText(shadowOf(activity).getNextStartedActivity()).startsWith("Payment Link: " + server.getBaseUrl() + "pay/2"));
	}

	@Test
	public void callMailWhatsAppAndTheFaqAndFreeTextOfContactUs() throws Exception {
		// Handlers are registered before open so these dial, mail and chat intents resolve when
		// the buttons are clicked.
		installAppFor(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:5550100199")));
		installAppFor(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@learnpro.example")));
		installAppFor(new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.whatsapp.com/send?phone=915550100199")));
		open();
		assertEquals("tel:5550100199", startedBy(R.id.tvCall).getDataString());
		assertEquals("mailto:support@learnpro.example", startedBy(R.id.tvMail).getDataString());
		assertEquals("https://api.whatsapp.com/send?phone=915550100199", startedBy(R.id.tvWhatsApp).getDataString());

		click(R.id.tvContactUs);
		Dialog contact = dialog();
		ListView options = contact.findViewById(R.id.lvOptions);
		// back in the free-text form returns to the list
		options.performItemClick(null, 3, 3);
		contact.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		contact.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(contact.isShowing() && options.isShown());
		options.performItemClick(null, 2, 2);
		// Item 2 opens the FAQ in a dialog of its own, holding all twelve questions.
		Dialog faq = dialog();
		ExpandableListView questions = faq.findViewById(R.id.elvFrequentQuestions);
		assertEquals(12, questions.getExpandableListAdapter().getGroupCount());
		((TextView) faq.findViewById(R.id.etSearch)).setText("PAYMENT");
		// Upper-case PAYMENT still matches, leaving only the payment options question.
		assertEquals(1, questions.getExpandableListAdapter().getGroupCount());
		assertEquals("Which payment options can I use?", questions.getExpandableListAdapter().getGroup(0));
		faq.findViewById(R.id.tvAskDifferent).performClick();
		((TextView) faq.findViewById(R.id.etComment)).setText("  Where is my receipt?  ");
		// Asking something different switches to a comment box, and the text reported is trimmed
		// of its surrounding spaces.
		faq.findViewById(R.id.tvSubmitProblem).performClick();
		waitForDialogAfter(faq, android.R.id.message);
		ApiServer.Request report = server.calls("submitProblemDuringPayment").get(0);
		// stepOneValue 4 is item 3 plus one, and stepTwoValue is 0 because the free-text path has
		// no second list.
		assertEquals("4", report.param("stepOneValue"));
		assertEquals("0", report.param("stepTwoValue"));
		assertEquals("Where is my receipt?", report.param("textData"));
	}

	@Test
	public void everyFifthBackPressAsksWhyAndSendsTheAnswer() throws Exception {
		// The stored counter starts at 3, and this press raises it to 4 and finishes the screen
		// without asking anything.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("infinity_back_pressed", 3).apply();
		open();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(4, PreferenceManager.getDefaultSharedPreferences(context).getLong("infinity_back_pressed", 0));

		// With the counter at 5, the press shows the reasons dialog instead of finishing, and the
		// counter still rises to 6.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("infinity_back_pressed", 5).apply();
		open();
		// Choosing the monthly plan is logged as a page event with its action type and label.
		click(R.id.llMonthly);
		waitFor(() -> server.calls("saveSubscriptionPageEvents").stream().anyMatch(r -> r.param("actionType").equals("Sub_plan_monthly")
				&& r.param("actionText").equals("1 Month")));
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		AlertDialog reasons = (AlertDialog) dialog();
		// Five reasons are offered, and picking item 1 opens a second dialog that asks for detail.
		assertEquals(5, reasons.getListView().getAdapter().getCount());
		reasons.getListView().performItemClick(null, 1, 1);
		// Lets the follow-up dialog from the list click show before dialog() reads it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AlertDialog answer = (AlertDialog) dialog();
		((TextView) answer.findViewById(R.id.etUserInput)).setText("300 a year");
		answer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !server.calls("submitProblemDuringPayment").isEmpty() && !answer.isShowing());
		ApiServer.Request report = server.calls("submitProblemDuringPayment").get(0);
		assertEquals("5", report.param("stepOneValue"));
		assertEquals("1", report.param("stepTwoValue"));
		// The report joins the chosen reason's text with the typed answer, and stepTwoValue is the
		// clicked position.
		assertEquals("I am not able to afford this: 300 a year", report.param("textData"));
		assertEquals(6, PreferenceManager.getDefaultSharedPreferences(context).getLong("infinity_back_pressed", 0));
	}

	@Test
	public void aMemberRefersFriendsAndClaimsOnceOneJoined() throws Exception {
		// A year-long subscription makes the user a member whose invite code is VAL101.
		SubscriptionApi.subscribe(server, user, 365);
		open();
		assertTrue(sharedText(startedBy(R.id.tvShare1)).endsWith("Subscription?invite=VAL101"));
		shadowOf(activity).clearNextStartedActivities();
		click(R.id.tvRefer);
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertTrue(sharedText(shadowOf(activity).getNextStartedActivity()).endsWith("&referrer=VAL101"));
		click(R.id.tvClaim);
		waitFor(() -> server.calls("claimForReferral").size() == 1 && ShadowToast.getLatestToast() != null);
		// Claiming before any friend has used the code gets the generic error toast.
		assertEquals(context.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());

		// A second user signs in, applies the first user's code and subscribes, which gives the
		// claim something to count.
		ApiServer.User friend = signIn("Ravi Kumar", "ravi@example.com");
		open();
		applyCode("VAL101");
		SubscriptionApi.subscribe(server, friend, 365);
		// Puts the first user's current server data back into the session, so the next open and
		// claim are made as the referrer.
		new UserSession(context).saveUserData(ApiServer.GSON.fromJson(server.userJson(user), UserData.class));
		open();
		click(R.id.tvClaim);
		// waitForAnswers counts the earlier failed claim too, so 2 means the second claim has been
		// answered.
		waitForAnswers("claimForReferral", 2);
		assertEquals("We have received your request and will contact you soon", ShadowToast.getTextOfLatestToast());
	}
}
