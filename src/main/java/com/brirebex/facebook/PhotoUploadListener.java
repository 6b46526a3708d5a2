/*
 * Forwards the outcome of an asynchronous Facebook request to the camera controller activity. A
 * completed request passes the raw response string to uploadToFaceBookSuccess. Each of the four
 * failure callbacks passes only the exception's message to uploadToFaceBookError, so the activity
 * gets errors as text, without their type.
 */
package com.brirebex.facebook;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;
import com.brirebex.mobile.ui.SWCameraControllerActivity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class PhotoUploadListener implements AsyncFacebookRunner.RequestListener {

	private SWCameraControllerActivity context;
	
	/**
	 * The activity is held for the listener's lifetime and receives every callback below.
	 */
	public PhotoUploadListener(SWCameraControllerActivity context){
		this.context = context;
	}
	
	@Override
	public void onComplete(String response) {
		context.uploadToFaceBookSuccess(response);
		
	}

	@Override
	public void onIOException(IOException e) {
		context.uploadToFaceBookError(e.getMessage());
		
	}

	@Override
	public void onFileNotFoundException(FileNotFoundException e) {
		context.uploadToFaceBookError(e.getMessage());
		
	}

	@Override
	public void onMalformedURLException(MalformedURLException e) {
		context.uploadToFaceBookError(e.getMessage());
		
	}

	@Override
	public void onFacebookError(FacebookError e) {
		context.uploadToFaceBookError(e.getMessage());
	}

}
