/*
 * Callback for the Facebook login dialog: only a completed login reaches the activity, through
 * dialogDidSucceed. Errors are just logged and a cancel is ignored, so in those cases the activity
 * hears nothing.
 */
package com.brirebex.facebook;

import android.os.Bundle;
import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.brirebex.mobile.ui.SWStayConnectedControllerActivity;

/**
 * Hands a successful Facebook login back to the Stay Connected screen.
 */
public class LoginDialogListener implements Facebook.DialogListener {

	private SWStayConnectedControllerActivity delegate;

	public LoginDialogListener(SWStayConnectedControllerActivity delegate) {
		this.delegate = delegate;
	}

	@Override
	public void onComplete(Bundle values) {
		// The values bundle is not read; the activity only learns that login succeeded.
		delegate.dialogDidSucceed();
	}

	@Override
	public void onFacebookError(FacebookError e) {
		Log.w("LoginDialogListener", "Facebook login failed: " + e.getMessage());
	}

	@Override
	public void onError(DialogError e) {
		Log.w("LoginDialogListener", "Facebook login dialog failed: " + e.getMessage());
	}

	@Override
	public void onCancel() {
	}
}
