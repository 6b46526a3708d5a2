/*
 * Stand-in for Google Analytics for Android (an analytics service). It is not rebuilt and sends
 * nothing; this plain stand-in keeps and logs what is tracked so that the project's code runs.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Keeps the page views and events tracked since start(), in order. */
public class GoogleAnalyticsTracker {

	private static final String TAG = "GoogleAnalyticsTracker";
	private static GoogleAnalyticsTracker sInstance;

	public final List<String> pageViews = Collections.synchronizedList(new ArrayList<String>());
	public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	public static synchronized GoogleAnalyticsTracker getInstance() {
		if (sInstance == null) {
			sInstance = new GoogleAnalyticsTracker();
		}
		return sInstance;
	}

	/**
	 * Only logs, unlike the real tracker, which queues hits and dispatches them every
	 * dispatchPeriod seconds.
	 */
	public void start(String accountId, int dispatchPeriod, Context ctx) {
		Log.d(TAG, "start " + accountId + ", dispatch every " + dispatchPeriod + " s");
	}

	public void trackEvent(String category, String action, String label, int value) {
		String event = category + " / " + action + " / " + label + " / " + value;
		events.add(event);
		Log.d(TAG, "event " + event);
	}

	public void trackPageView(String pageUrl) {
		pageViews.add(pageUrl);
		Log.d(TAG, "page view " + pageUrl);
	}
}
