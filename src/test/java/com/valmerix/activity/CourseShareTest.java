/*
 * Drives the course screen's two share paths through the shared base helpers and the fake API
 * server, and checks the chooser intents they start. The first test signs in, opens course 101,
 * taps the share icon and then an option in its dialog, and waits for the started activity. It
 * then reads the wrapped send intent from the chooser: a JPEG screenshot served through the app's
 * content provider, with text ending in the referral link. The second test seeds the stored
 * share-text index and blocks the screenshot file so the share falls back to plain text. It also
 * checks the toast shown when the other option's app is absent.
 */
package com.valmerix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.valmerix.class7.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class CourseShareTest extends CourseTestBase {

	@Test
	public void referralShareMakesLinkThenSharesScreenshot() throws Exception {
		signIn("Asha Verma", "asha@example.com");
		open("101");
		click(R.id.ivShare);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvValmeRixShare).performClick();
		// Polls because the chooser is started only after the link request has been answered, and
		// the call log is read only after that.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals("49", server.calls("createWebUrl").get(0).param("linkType"));
		// started() consumes the chooser intent, and the actual send intent sits inside it under
		// EXTRA_INTENT.
		Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/jpeg", share.getType());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("on StudyHub " + server.getBaseUrl() + "share/13/101?ref=1&src=49"));
		Uri screenshot = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("com.valmerix.class7.provider", screenshot.getAuthority());
		// Reading one byte proves that the provider URI opens a file with content, not only that
		// it carries the right authority: read() returns -1 on an empty stream.
		assertTrue(context.getContentResolver().openInputStream(screenshot).read() >= 0);
		// the link is kept: the WhatsApp share needs no second request
		click(R.id.ivShare);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvWhatsAppShare).performClick();
		assertEquals("com.whatsapp", ((Intent) started().getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
		// A count of one proves that the second option reused the link fetched for the first.
		assertEquals(1, server.calls("createWebUrl").size());
	}

	@Test
	public void shareDialogRotatesTextAndFallsBackToPlainText() throws Exception {
		signIn("Asha Verma", "asha@example.com");
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("course_share_index", 2).commit();
		open("101");
		// no screenshot can be written here, so the share goes out as text
		assertTrue(new File(activity.getExternalCacheDir(), "screenshot.jpeg").mkdirs());
		ResolveInfo chat = new ResolveInfo();
		chat.activityInfo = new ActivityInfo();
		chat.activityInfo.packageName = "com.example.chat";
		chat.activityInfo.name = "ShareActivity";
		// Registers one app for plain-text sends so that the chooser has a target in the test
		// package manager.
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), chat);
		click(R.id.cvShareCourse);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Help a friend prepare with this course and Earn \u20b950\nStudyHub Money when a friend joins", ((TextView) dialog.findViewById(R.id.tvShareText)).getText().toString());
		// Index 2 was seeded before the screen opened, and showing the dialog is expected to leave
		// 0 stored for the next time.
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(context).getInt("course_share_index", -1));
		dialog.findViewById(R.id.llAppShare).performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals("16", server.calls("createWebUrl").get(0).param("linkType"));
		Intent text = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", text.getType());
		assertEquals("Check this course I joined on StudyHub - \"Integers: the complete chapter\"\non StudyHub " + server.getBaseUrl() + "share/13/101?ref=1&src=16", text.getStringExtra(Intent.EXTRA_TEXT));
		click(R.id.cvShareCourse);
		ShadowDialog.getLatestDialog().findViewById(R.id.llWhatsAppShare).performClick();
		// No package is registered for this option's target, so the screen reports it with a toast
		// and starts nothing.
		assertEquals("WhatsApp application not installed.", ShadowToast.getTextOfLatestToast());
	}
}
