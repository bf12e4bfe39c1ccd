/*
 * Follows a signed-in user who enrols in a course and then leaves it. Each step checks the
 * server's enrolment list, the screen, the cached details and the local broadcast sent on each
 * change. It ends with the rating dialog shown after leaving.
 */
package com.valmerix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.DialogInterface;
import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valmerix.class7.R;
import com.valmerix.server.ApiServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import android.os.Looper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class CourseEnrolTest extends CourseTestBase {

	@Test
	public void enrolThenLeaveUpdatesServerScreenAndCache() throws Exception {
		ApiServer.User user = signIn("Asha Verma", "asha@example.com");
		// A one-element array lets the anonymous receiver count broadcasts, since a captured local
		// must be effectively final.
		int[] broadcasts = new int[1];
		LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				broadcasts[0]++;
			}
		}, new IntentFilter("enrolled_courses"));
		open("101");
		click(R.id.tvEnrollNow);
		waitFor(() -> !shown(R.id.tvEnrollNow));
		assertTrue(user.enrolled.contains("101"));
		assertTrue(cached("101").getCourseDetails().getIsEnrolled());
		assertEquals(1, broadcasts[0]);

		click(R.id.cvViewMoreOthers);
		click(R.id.cvLeaveCourse);
		assertEquals("Are you sure you want to leave the course?", dialogMessage());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Advancing the main looper by 600 ms runs anything posted with a delay up to then, before
		// the wait starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// Waiting for a cache entry as well keeps the next assertion from reading the cache while
		// it is absent.
		waitFor(() -> !user.enrolled.contains("101") && shown(R.id.tvEnrollNow) && cached("101") != null);
		assertFalse(cached("101").getCourseDetails().getIsEnrolled());
		assertEquals(2, broadcasts[0]);
		assertFalse(shown(R.id.cvLeaveCourse));

		// the rating dialog that follows needs a comment below 5 stars
		Dialog rating = ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.rgDialogRating) != null).findFirst().get();
		rating.findViewById(R.id.rbPoor).performClick();
		assertTrue(rating.findViewById(R.id.llDialogComment).isShown());
		rating.findViewById(R.id.tvDialogSubmit).performClick();
		assertEquals("Please enter a comment", ShadowToast.getTextOfLatestToast());
		// A poor rating without a comment sends nothing to the server.
		assertEquals(0, server.calls("updateCourseRating").size());
	}
}
