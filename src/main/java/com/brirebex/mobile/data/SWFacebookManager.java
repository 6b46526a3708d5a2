/*
 * Holds a Facebook SDK session for the app: restores a saved one, logs in through an activity,
 * logs out, uploads photos and asks for the user's profile. mFacebook and mAsyncRunner are created
 * by restoreIfAlreadyConnected when absent, replaced by loginWithDelegate and cleared by logout.
 * The upload and profile methods first call connected, which restores the stored session, and
 * silently return when it is not valid; results arrive asynchronously in listener objects bound to
 * the given activity.
 */
package com.brirebex.mobile.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.simple.SessionStore;
import com.brirebex.facebook.GetNameRequestListener;
import com.brirebex.facebook.LoginDialogListener;
import com.brirebex.facebook.PhotoUploadListener;
import com.brirebex.mobile.ui.SWCameraControllerActivity;
import com.brirebex.mobile.ui.SWStayConnectedControllerActivity;
import com.brirebex.mobile.util.SWUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;

public class SWFacebookManager {

	private static final String[] PERMISSIONS = {"publish_stream", "read_stream"};

	private Context context;
	private Facebook mFacebook;
	private AsyncFacebookRunner mAsyncRunner;

	public SWFacebookManager(Context _context) {
		context = _context;
	}

	public Facebook getFacebookSession() {
		return mFacebook;
	}

	/**
	 * restoreIfAlreadyConnected always leaves mFacebook non-null, so the direct isSessionValid
	 * call in the log line cannot throw.
	 */
	public boolean connected() {
		
		restoreIfAlreadyConnected();
		
		boolean result = (mFacebook != null && mFacebook.isSessionValid());
		
		System.out.println("********SWFacebookManager:connected isSessValid:" + mFacebook.isSessionValid());
		System.out.println("********SWFacebookManager:connected:" + result);

		return result;
	}
	
	public void restoreIfAlreadyConnected() {
		if (mFacebook == null) {
			mFacebook = new Facebook();
			mAsyncRunner = new AsyncFacebookRunner(mFacebook);
		}

		// A session that cannot be restored is also removed from the store.
		if (!SessionStore.restore(mFacebook, context)) {
			SessionStore.clear(context);
		}		
	}
	
	/**
	 * Always discards the current session objects and the stored session before authorizing with
	 * PERMISSIONS; the outcome is handled by LoginDialogListener.
	 */
	public void loginWithDelegate(SWStayConnectedControllerActivity delegate) {
		mFacebook = new Facebook();
		mAsyncRunner = new AsyncFacebookRunner(mFacebook);

		SessionStore.clear(delegate);
		mFacebook.authorize(delegate, "YOUR_FACEBOOK_APP_ID",
				PERMISSIONS, new LoginDialogListener(delegate));
	}
	
	/**
	 * The store is cleared first, and the fields are nulled even when the SDK logout throws.
	 */
	public void logout() {
		SessionStore.clear(context);

		if (mFacebook != null) {
			try {
				mFacebook.logout(context);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}			
		}
		
		mFacebook = null;
		mAsyncRunner = null;
	}
	
	public void uploadPhoto(SWCameraControllerActivity delegate, byte[] imgData) {
		if (!connected()) 
			return;
		
		// Null or empty image data is ignored without notice.
		if (imgData == null || imgData.length == 0) return;
		Bundle params = new Bundle();
		params.putString("method", "photos.upload");
		params.putString("caption", "Photo from Sea World");
		params.putByteArray("picture", imgData);
		mAsyncRunner.request(null, params, "POST", new PhotoUploadListener(delegate));
	}
	/**
	 * Encodes the bitmap as JPEG at quality 80 through a temporary file in the cache directory and
	 * then recycles it, so the caller must not draw it afterwards. Any IOException drops the
	 * upload silently.
	 */
	public void uploadPhoto(SWCameraControllerActivity delegate, Bitmap imgBitmap) {
		if (!connected())
			return;
		if (imgBitmap == null || imgBitmap.isRecycled()) return;
		try {
			// convert bitmap to byte[]
			File tmpFile = new File(context.getCacheDir(), "tmpFile");
			tmpFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(tmpFile);
			imgBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.flush();
			fos.close();
			imgBitmap.recycle();
			byte[] imgData = new byte[(int)tmpFile.length()];
			BufferedInputStream bis = new BufferedInputStream( new FileInputStream(tmpFile));
			int pos = 0;
			// read may return fewer bytes than asked, so it repeats until the array, sized from
			// the file length, is full.
			while (pos < imgData.length)
					pos = pos + bis.read(imgData, pos, imgData.length-pos);
			bis.close();
			tmpFile.delete();
			Bundle params = new Bundle();
			params.putString("method", "photos.upload");
			params.putString("caption", "Photo from Sea World");
			params.putByteArray("picture", imgData);
			mAsyncRunner.request(null, params, "POST", new PhotoUploadListener(delegate));
			System.out.println("*********SWFacebookManager: sent asynch request");

		} catch (IOException e) { }
	}

	public void getMyNameWithDelegate(SWStayConnectedControllerActivity delegate) {
		if (!connected()) 
			return;
		mAsyncRunner.request("me", new GetNameRequestListener(delegate));
	}
}
