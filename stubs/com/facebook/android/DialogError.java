/*
 * Stand-in for the Facebook Android SDK (a sign-in service). It is not rebuilt and nothing goes
 * over the network; this plain stand-in only lets the project's code run.
 */
package com.facebook.android;

/** An error of the sign-in dialog; the stand-in has no dialog, so it never raises one. */
public class DialogError extends Throwable {
}
