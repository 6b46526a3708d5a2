/*
 * Wraps a shared Google Analytics tracker in a lazily created singleton and sends events and page
 * views from background AsyncTasks, off the calling thread. getInstance builds the real instance
 * from the first non-null context it receives. Until then, a null context returns a shared no-op
 * instance whose tracking methods do nothing. The real constructor starts the tracker once with
 * the application context, and every later trackEvent or trackPageView call goes through that
 * started tracker.
 */
package com.brirebex.mobile.util;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class AnalyticsUtils {

	private Context mApplicationContext;
	GoogleAnalyticsTracker mTracker;
	private static final int VISITOR_SCOPE = 1;
	private static final String UACODE = "UA-00000000-0";
	private static final boolean ANALYTICS_ENABLED = true;
	private static final String FIRST_RUN_KEY = "firstRun";
	private static final String TAG = "AnalyticsUtils";
	private static AnalyticsUtils sInstance;

	/**
	 * Built with a null context, so its tracker is never started and stays null. Both tracking
	 * methods are overridden as empty so they never reach it.
	 */
	private static AnalyticsUtils sEmptyAnalyticsUtils = 
			new AnalyticsUtils(null) {
		public void trackEvent(final String category, final String action, final String label, 
				final int value) {}
		public void trackPageView(final String path) {
		}
	};

	public static AnalyticsUtils getInstance(Context context) {
		if (sInstance == null) {
			// The no-op instance is not cached, so a later call with a context still creates and
			// stores the real instance.
			if (context == null) {
				return sEmptyAnalyticsUtils;
			}
			sInstance = new AnalyticsUtils(context);
		}
		return sInstance;   
	}

	private AnalyticsUtils(Context context) {
		if (context != null && ANALYTICS_ENABLED) {
			// Keeping the application context rather than the passed one stops the long-lived
			// singleton from holding on to an activity.
			mApplicationContext = context.getApplicationContext();
			mTracker = GoogleAnalyticsTracker.getInstance();
			mTracker.start(UACODE, 300, mApplicationContext);

			Log.d(TAG, "Initializing Analytics");

			PreferenceManager.getDefaultSharedPreferences(mApplicationContext);
		}
	}

	public void trackEvent(final String category, final String action, final String label, 
			final int value) {
		if (ANALYTICS_ENABLED) {
			// Each call starts a new AsyncTask; the final parameters let the anonymous task
			// capture them.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... args) {
					// Any exception from the tracker is logged and swallowed, so a failed send
					// never reaches the caller.
					try {
						mTracker.trackEvent(category, action, label, value);
						Log.d(TAG, "iosched Analytics trackEvent: " + category + " / " + action + " / " + label + " / " + value);
					} catch (Exception e) {
						Log.w(TAG, "iosched Analytics trackEvent error: " + category + " / " 
								+ action + " / " + label + " / " + value, e);
					}
					return null;
				};
			}.execute();
		}
	}

	public void trackPageView(final String path) {
		if (ANALYTICS_ENABLED) {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... args) {
					try {
						mTracker.trackPageView(path);
						Log.d(TAG, "Analytics trackPageView: " + path);
					} catch (Exception e) {
						Log.w(TAG, "Analytics trackPageView error: " + path, e);
					}
					return null;
				};
			}.execute();
		}
	}

	public void setRef(final String ref) {
	}

	public void setParkId(final String id) {
	}
}
