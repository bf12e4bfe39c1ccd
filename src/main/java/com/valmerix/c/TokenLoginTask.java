package com.valmerix.c;

import android.app.Activity;

import com.valmerix.util.AppUtils;

/** Signs in with the Google ID token alone (from one-tap sign-in): the server reads the account from it. */
public class TokenLoginTask {
	private final Activity activity;
	private final String idToken;

	public TokenLoginTask(Activity activity, String idToken) {
		this.activity = activity;
		this.idToken = idToken;
	}

	public void execute() {
		AppUtils.loginWithGoogle(activity, "", "", "", idToken, "", false);
	}
}
