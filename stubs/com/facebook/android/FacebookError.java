/*
 * Stand-in for the Facebook Android SDK (a sign-in service). It is not rebuilt and nothing goes
 * over the network; this plain stand-in only lets the project's code run.
 */
package com.facebook.android;

/** An error answered by the sign-in service. */
public class FacebookError extends Throwable {

	public FacebookError(String message) {
		super(message);
	}
}
