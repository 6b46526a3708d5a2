/*
 * Stand-in for the Facebook Android SDK (a sign-in service). It is not rebuilt and nothing goes
 * over the network; this plain stand-in only lets the project's code run.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.UUID;

/** A session with the sign-in service: open while it holds an access token. */
public class Facebook {

	/** The name of the account that signs in; a setting of the stand-in that a test may change. */
	public static String accountName = "Facebook User";

	private String accessToken;
	private Context context;

	public Facebook() {
	}

	public boolean isSessionValid() {
		return accessToken != null;
	}

	/** Opens a session with a new access token and completes the listener with it. */
	public void authorize(Activity activity, String applicationId, String[] permissions,
			DialogListener listener) {
		context = activity.getApplicationContext();
		accessToken = UUID.randomUUID().toString();
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		listener.onComplete(values);
	}

	/** Ends the session. */
	public String logout(Context ctx) throws MalformedURLException, IOException {
		accessToken = null;
		return "true";
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	/** The app whose files folder keeps the photos posted through this session. */
	Context getContext() {
		return context;
	}

	public void setContext(Context ctx) {
		context = ctx.getApplicationContext();
	}

	public static interface DialogListener {

		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
