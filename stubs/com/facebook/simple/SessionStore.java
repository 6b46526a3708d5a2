/*
 * Stand-in for the Facebook Android SDK (a sign-in service). It is not rebuilt and nothing goes
 * over the network; this plain stand-in only lets the project's code run.
 */
package com.facebook.simple;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

/** Keeps a session's access token in SharedPreferences. */
public class SessionStore {

	private static final String PREFS = "facebook-session";
	private static final String TOKEN = "access_token";

	public static boolean save(Facebook session, Context ctx) {
		return prefs(ctx).edit().putString(TOKEN, session.getAccessToken()).commit();
	}

	/** Loads the saved token into the session and tells whether the session is open. */
	public static boolean restore(Facebook session, Context ctx) {
		session.setContext(ctx);
		session.setAccessToken(prefs(ctx).getString(TOKEN, null));
		return session.isSessionValid();
	}

	public static void clear(Context ctx) {
		prefs(ctx).edit().clear().commit();
	}

	private static SharedPreferences prefs(Context ctx) {
		return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
