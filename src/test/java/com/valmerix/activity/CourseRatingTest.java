/*
 * Tests the feedback card shown to an enrolled user. A rating below five needs a comment before it
 * is sent and cached. An excellent rating is sent at once and leads to the app-store prompt.
 */
package com.valmerix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.valmerix.class7.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class CourseRatingTest extends CourseTestBase {

	/**
	 * A stored view count of 5 makes opening the screen the sixth visit, the one on which the
	 * feedback card appears.
	 */
	@Before
	public void enrolledSixthVisit() {
		signIn("Asha Verma", "asha@example.com").enrolled.add("101");
		PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("course_view_count", 5).commit();
	}

	@Test
	public void belowFiveNeedsCommentAndChangesServerAverage() throws Exception {
		open("101");
		assertTrue(shown(R.id.cvFeedback));
		click(R.id.rbAverage);
		assertTrue(shown(R.id.llComment));
		click(R.id.tvSubmit);
		assertEquals("Please enter a comment", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.calls("updateCourseRating").size());
		((EditText) activity.findViewById(R.id.etComment)).setText(" More examples please ");
		click(R.id.tvSubmit);
		waitFor(() -> server.calls("updateCourseRating").size() == 1);
		// Average is sent as 3.0, and the comment is sent with its surrounding spaces trimmed.
		assertEquals("3.0", server.calls("updateCourseRating").get(0).param("Rating"));
		assertEquals("More examples please", server.calls("updateCourseRating").get(0).param("feedback"));
		assertFalse(shown(R.id.cvFeedback));
		assertEquals(3f, cached("101").getCourseDetails().getRated(), 0);
		// a silent reload (after a test attempt) brings the server's new average
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("test_attempted"));
		waitFor(() -> cached("101").getCourseDetails().getUsersRated() == 1);
		assertEquals(3f, cached("101").getCourseDetails().getAvgRating(), 0);
	}

	@Test
	public void excellentSubmitsAtOnceAndAsksForPlayStoreRating() throws Exception {
		open("101");
		click(R.id.rbExcellent);
		waitFor(() -> server.calls("updateCourseRating").size() == 1);
		assertEquals("5.0", server.calls("updateCourseRating").get(0).param("Rating"));
		assertTrue(shown(R.id.rating));
		click(R.id.tvOkay);
		assertFalse(shown(R.id.rating));
		// Agreeing is remembered in the apprater preferences and opens the store page for the
		// app's package.
		assertTrue(context.getSharedPreferences("apprater", 0).getBoolean("play_store_rated", false));
		assertEquals("market://details?id=com.valmerix.class7", started().getDataString());
	}
}
