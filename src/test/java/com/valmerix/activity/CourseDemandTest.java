/*
 * Drives the raise-demand dialog of the course screen. An empty submission is refused with a toast
 * and a field error. Typing a topic fetches suggestions, and clicking one opens that content. A
 * valid submission is saved and confirmed, and a repeated topic gets a different reply depending
 * on who asks.
 */
package com.valmerix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.valmerix.class7.R;
import com.valmerix.server.ApiServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CourseDemandTest extends CourseTestBase {

	@Test
	public void demandIsValidatedSuggestedAndSaved() throws Exception {
		signIn("Asha Verma", "asha@example.com");
		open("101");
		click(R.id.cvRaiseDemand);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Button submit = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		EditText topic = dialog.findViewById(R.id.etTopicName);
		// Submitting with nothing chosen checks type and topic together and keeps the dialog open.
		submit.performClick();
		assertEquals("Please select a type", ShadowToast.getTextOfLatestToast());
		assertEquals("Please enter a related topic", topic.getError().toString());
		assertTrue(dialog.isShowing());

		dialog.findViewById(R.id.rbTest).performClick();
		assertTrue(topic.isShown());
		topic.setText("Integers ");
		RecyclerView suggestions = dialog.findViewById(R.id.rvSuggestions);
		waitFor(() -> suggestions.getAdapter().getItemCount() > 0);
		// The trailing space typed into the topic is trimmed before the suggestion query is sent.
		assertEquals("Integers", server.calls("searchContentAutoComplete").get(0).param("query"));
		// The list is measured and laid out by hand so that its first row exists as a child view
		// that can be clicked.
		suggestions.measure(0, 0);
		suggestions.layout(0, 0, 400, 400);
		suggestions.getChildAt(0).performClick();
		Intent content = started();
		assertEquals(ContentPageActivity.class.getName(), content.getComponent().getClassName());
		assertEquals(1001L, content.getLongExtra("conId", 0));
		assertEquals("Course Screen raise demand", content.getStringExtra("click_src"));

		topic.setText("Integers word problems");
		submit.performClick();
		waitFor(() -> !dialog.isShowing() && server.calls("saveDemand").size() == 1);
		ApiServer.Request saved = server.calls("saveDemand").get(0);
		assertEquals("Integers word problems", saved.param("Topic"));
		// Choosing the test type is sent as DemandType 3, and the course on screen is sent as the
		// suggested course.
		assertEquals("3", saved.param("DemandType"));
		assertEquals("101", saved.param("SuggestedCourseId"));
		waitFor(() -> dialogMessage().startsWith("Your request has been shared with the Course Creator"));
	}

	@Test
	public void repeatedTopicIsBlocked() throws Exception {
		signIn("Asha Verma", "asha@example.com");
		open("101");
		// submitDemand is called directly, twice with the same topic, to reach the server's
		// duplicate check without going through the dialog.
		activity.submitDemand("Fractions", 1);
		waitFor(() -> dialogMessage().startsWith("Your request has been shared"));
		activity.submitDemand("Fractions", 1);
		waitFor(() -> dialogMessage().startsWith("You have already asked for this topic"));
		// someone else's repeat gets the link to the question, or a search for the topic
		signIn("Ravi Nair", "ravi@example.com");
		// Another user repeating the topic in lower case still counts as a repeat.
		activity.submitDemand("fractions", 2);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button opens the forum question's link, built on the server's base URL.
		assertEquals(server.getBaseUrl() + "forum/F1", started().getDataString());
		// Clearing the recorded dialogs lets the next wait see only the dialog of the second
		// attempt.
		ShadowAlertDialog.reset();
		activity.submitDemand("fractions", 2);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent search = started();
		assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("fractions", search.getStringExtra("query"));
	}
}
