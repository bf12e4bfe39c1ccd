/*
 * Feeds the course screen's onActivityResult the results that the two sign-in flows would return,
 * then checks toasts, the loading dialog, stored preferences, the saved session and the fake
 * server's user table. Request code 810 carries a Google sign-in status under the
 * googleSignInStatus extra. Request code 3338 carries a one-tap result built by oneTapResult.
 * Successful one-tap results sign in through the server asynchronously, so those tests poll with
 * waitFor until the session token or the server's call log changes.
 */
package com.valmerix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.preference.PreferenceManager;

import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredential;
import com.valmerix.class7.R;
import com.valmerix.progress.LoadingDialog;
import com.valmerix.util.UserSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class CourseSignInTest extends CourseTestBase {

	/** What one-tap sign-in hands back: a saved password or a Google ID token. */
	private static Intent oneTapResult(String id, String password, String idToken) throws Exception {
		// The declared constructor is opened with setAccessible so that a credential can be built
		// directly. Its arguments are positional: the id comes first, the password sixth and the
		// ID token seventh, and all others are null.
		Constructor<SignInCredential> create = SignInCredential.class.getDeclaredConstructor(String.class, String.class, String.class, String.class, Uri.class, String.class, String.class, String.class, PublicKeyCredential.class);
		create.setAccessible(true);
		Intent data = new Intent();
		// Status and credential are written as safe-parcelable extras under the names that the
		// screen's result handling reads back.
		SafeParcelableSerializer.serializeToIntentExtra(Status.RESULT_SUCCESS, data, "status");
		SafeParcelableSerializer.serializeToIntentExtra(create.newInstance(id, null, null, null, null, password, idToken, null, null), data, "sign_in_credential");
		return data;
	}

	@Test
	public void googleSignInFailuresAreShown() throws Exception {
		open("101");
		// The loading dialog is shown first so that the test can check that a failed result closes
		// it.
		LoadingDialog.show(activity, "Signing in");
		// Only the status code differs between the two calls: code 12501 is expected to give the
		// cancelled message, and a network error the generic one.
		activity.onActivityResult(810, Activity.RESULT_CANCELED, new Intent().putExtra("googleSignInStatus", new Status(12501)));
		assertEquals(activity.getString(R.string.google_login_cancelled), ShadowToast.getTextOfLatestToast());
		assertFalse(LoadingDialog.isShowing());
		activity.onActivityResult(810, Activity.RESULT_CANCELED, new Intent().putExtra("googleSignInStatus", new Status(CommonStatusCodes.NETWORK_ERROR)));
		assertEquals(activity.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void oneTapCancelIsCountedAndErrorsShown() throws Exception {
		open("101");
		Intent cancelled = new Intent();
		SafeParcelableSerializer.serializeToIntentExtra(new Status(CommonStatusCodes.CANCELED), cancelled, "status");
		// A cancelled status is expected to raise the stored cancel counter from 0 to 1.
		activity.onActivityResult(3338, Activity.RESULT_CANCELED, cancelled);
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(context).getInt("one_tap_cancel_count", 0));
		// A null intent carries no status, and the screen is expected to report that with the
		// generic error toast.
		activity.onActivityResult(3338, Activity.RESULT_CANCELED, null);
		assertEquals(activity.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void oneTapIdTokenSignsInThroughServer() throws Exception {
		open("101");
		// Builds a three-part, dot-separated token: the outer parts are fixed words, and the
		// middle part is unpadded base64url JSON holding the email and the name.
		String claims = Base64.getUrlEncoder().withoutPadding().encodeToString("{\"email\":\"meera@example.com\",\"name\":\"Meera Das\"}".getBytes(StandardCharsets.UTF_8));
		activity.onActivityResult(3338, Activity.RESULT_OK, oneTapResult("meera@example.com", null, "header." + claims + ".signature"));
		// The session token starts empty, so a non-empty token shows that the server's sign-in
		// answer has been saved.
		waitFor(() -> !new UserSession(context).getToken().isEmpty());
		assertEquals("Meera Das", new UserSession(context).getUserName());
		// findUser finding this address shows that the server created an account for the token's
		// email.
		assertEquals("meera@example.com", server.findUser("meera@example.com").email);
	}

	@Test
	public void oneTapPasswordSignsInThroughServer() throws Exception {
		server.addUser("Ravi Nair", "ravi@example.com", "s3cret");
		open("101");
		activity.onActivityResult(3338, Activity.RESULT_OK, oneTapResult("ravi@example.com", "wrong", null));
		// Waits for exactly one password login and its error dialog before the second attempt with
		// the same email and the right password.
		waitFor(() -> server.calls("loginWithPassword").size() == 1 && dialogMessage().equals("Wrong email or password."));
		activity.onActivityResult(3338, Activity.RESULT_OK, oneTapResult("ravi@example.com", "s3cret", null));
		// Success is judged by the stored session token matching the token the server issued for
		// this user.
		waitFor(() -> server.findUser("ravi@example.com").token.equals(new UserSession(context).getToken()));
		assertEquals("Ravi Nair", new UserSession(context).getUserName());
	}
}
