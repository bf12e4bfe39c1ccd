package com.valmerix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.valmerix.datamodels.UserData;

/**
 * The signed-in user: the token and user data the server gave, kept in SharedPreferences.
 * getUserData() hands out one shared instance, so a change made to it is seen by every screen.
 */
public class UserSession {

	private static final String PREFS = "com.valmerix.class7user_data";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_USER = "prefs_user_data";

	private static String cachedJson;
	private static UserData cachedUser;

	private final SharedPreferences prefs;

	public UserSession(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** The token of the signed-in user, "" when nobody is signed in. */
	public String getToken() {
		return prefs.getString(KEY_TOKEN, "");
	}

	/** The signed-in user's id, 0 when nobody is signed in. */
	public int getUserId() {
		UserData user = getUserData();
		return user == null ? 0 : user.getUserId();
	}

	/** The signed-in user's full name, "" when unknown. */
	public String getUserName() {
		UserData user = getUserData();
		return user == null || user.getName() == null ? "" : user.getName();
	}

	/** The signed-in user, or null. */
	public UserData getUserData() {
		synchronized (UserSession.class) {
			String json = prefs.getString(KEY_USER, null);
			if (json == null || !json.equals(cachedJson)) {
				cachedUser = json == null ? null : new Gson().fromJson(json, UserData.class);
				cachedJson = json;
			}
			return cachedUser;
		}
	}

	/** Stores the user (and the token it carries, if any). */
	public void saveUserData(UserData user) {
		synchronized (UserSession.class) {
			String json = new Gson().toJson(user);
			SharedPreferences.Editor editor = prefs.edit().putString(KEY_USER, json);
			if (user != null && !TextUtils.isEmpty(user.getToken())) {
				editor.putString(KEY_TOKEN, user.getToken());
			}
			editor.apply();
			cachedUser = user;
			cachedJson = json;
		}
	}
}
