/*
 * Stand-in for the Facebook Android SDK (a sign-in service). It is not rebuilt and nothing goes
 * over the network; this plain stand-in only lets the project's code run.
 */
package com.facebook.android;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Answers requests of a session on a background thread. It knows two: "me", answered with the
 * signed-in account's name, and the photos.upload method, which keeps the posted picture as a
 * file in the app's files folder and answers with the new photo's id.
 */
public class AsyncFacebookRunner {

	private final Facebook fb;

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	public void request(String graphPath, RequestListener listener) {
		request(graphPath, new Bundle(), "GET", listener);
	}

	public void request(final String graphPath, final Bundle parameters, final String httpMethod,
			final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					listener.onComplete(answer(graphPath, parameters, httpMethod));
				} catch (FacebookError e) {
					listener.onFacebookError(e);
				} catch (FileNotFoundException e) {
					listener.onFileNotFoundException(e);
				} catch (IOException e) {
					listener.onIOException(e);
				}
			}
		}.start();
	}

	private String answer(String graphPath, Bundle parameters, String httpMethod)
			throws FacebookError, IOException {
		if (!fb.isSessionValid()) {
			throw new FacebookError("No session is open");
		}
		try {
			// Only "me" and photos.upload are answered, and locally; the SDK sends any graph path
			// or method to the server.
			if ("me".equals(graphPath)) {
				return new JSONObject().put("name", Facebook.accountName).toString();
			}
			if (graphPath == null && "POST".equals(httpMethod)
					&& "photos.upload".equals(parameters.getString("method"))) {
				byte[] picture = parameters.getByteArray("picture");
				if (picture == null) {
					throw new FacebookError("No picture posted");
				}
				File dir = fb.getContext().getFilesDir();
				long id = System.currentTimeMillis();
				File file;
				while ((file = new File(dir, "photo_" + id + ".jpg")).exists()) {
					id++;
				}
				FileOutputStream out = new FileOutputStream(file);
				try {
					out.write(picture);
				} finally {
					out.close();
				}
				return new JSONObject().put("id", String.valueOf(id)).toString();
			}
		} catch (JSONException e) {
			throw new FacebookError(e.getMessage());
		}
		throw new FacebookError("Unknown request: " + graphPath);
	}

	public static interface RequestListener {

		void onComplete(String response);

		void onIOException(IOException e);

		void onFileNotFoundException(FileNotFoundException e);

		void onMalformedURLException(MalformedURLException e);

		void onFacebookError(FacebookError e);
	}
}
