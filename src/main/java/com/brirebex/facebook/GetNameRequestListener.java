/*
 * Callback for an asynchronous Facebook request. The name is stored through the activity's static
 * parkWorld before the label refresh is posted, so the posted refresh runs after the store. The
 * refresh goes through runOnUiThread because the callback may arrive off the main thread. Each of
 * the four failure callbacks only logs a warning and changes nothing.
 */
package com.brirebex.facebook;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;
import com.brirebex.mobile.ui.SWStayConnectedControllerActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Takes the user's name from the answer to the "me" request, keeps it in the park world and
 * refreshes the Stay Connected label on the UI thread.
 */
public class GetNameRequestListener implements AsyncFacebookRunner.RequestListener {

	private static final String TAG = "GetNameRequestListener";

	private SWStayConnectedControllerActivity delegate;

	public GetNameRequestListener(SWStayConnectedControllerActivity delegate) {
		this.delegate = delegate;
	}

	@Override
	public void onComplete(String response) {
		try {
			// getString throws JSONException when the reply is not JSON or lacks "name"; neither
			// the park world nor the label then changes.
			String name = new JSONObject(response).getString("name");
			SWStayConnectedControllerActivity.parkWorld.setFbUserName(name);
			delegate.runOnUiThread(new Runnable() {
				public void run() {
					delegate.updateFBSignedInLabel();
				}
			});
		} catch (JSONException e) {
			Log.w(TAG, "No name in the answer: " + response);
		}
	}

	@Override
	public void onIOException(IOException e) {
		// Concatenating with "" keeps the logged text non-null: a null message is logged as
		// "null".
		Log.w(TAG, "" + e.getMessage());
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException e) {
		Log.w(TAG, "" + e.getMessage());
	}

	@Override
	public void onMalformedURLException(MalformedURLException e) {
		Log.w(TAG, "" + e.getMessage());
	}

	@Override
	public void onFacebookError(FacebookError e) {
		Log.w(TAG, "" + e.getMessage());
	}
}
