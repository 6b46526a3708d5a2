/*
 * Checks the Stay Connected tab: Facebook sign-in and sign-out, restoring the session on the next
 * start, the park's social links and the page views sent to analytics. Each test reopens the app
 * through CameraTest.openApp. It reaches SWStayConnectedControllerActivity's private button and
 * label fields by reflection. Expected label texts come from the park's string manager, so they
 * follow the bundled course's wording.
 */
package com.brirebex.mobile.ui;

import static com.brirebex.mobile.ui.CameraTest.await;
import static com.brirebex.mobile.ui.CameraTest.openApp;
import static com.brirebex.mobile.ui.CameraTest.started;
import static com.brirebex.mobile.ui.CameraTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirebex.mobile.SWParkInfo;
import com.brirebex.mobile.data.SWStringManager;
import com.facebook.android.Facebook;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Stay Connected: Facebook sign-in and sign-out, the park's social links, page views. */
@RunWith(RobolectricTestRunner.class)
public class StayConnectedTest {

	@Before
	public void setUp() throws Exception {
		// Cleared so that page views from earlier tests cannot satisfy the await in
		// pageViewsReachTheAnalytics.
		GoogleAnalyticsTracker.getInstance().pageViews.clear();
		openApp();
	}

	private static SWStayConnectedControllerActivity open() {
		return (SWStayConnectedControllerActivity) tab("Stay_Connect");
	}

	private static String label(SWStayConnectedControllerActivity stay) {
		return ((TextView) ReflectionHelpers.getField(stay, "signInLabel")).getText().toString();
	}

	/** Signs in on the Stay Connected tab and waits until the label names the user. */
	static SWStayConnectedControllerActivity signIn() throws Exception {
		SWStayConnectedControllerActivity stay = open();
		((View) ReflectionHelpers.getField(stay, "FBLoginButton")).performClick();
		// Sign-in completes asynchronously, so CameraTest.await polls until the label holds the
		// account name.
		await(() -> label(stay).contains(Facebook.accountName));
		return stay;
	}

	@Test
	public void signsInKeepsTheSessionForTheNextStartAndSignsOut() throws Exception {
		SWStringManager strings = SWMainTabsActivity.parkWorld.getStringManager();
		assertEquals(strings.getLocalizedString("lbl.stay.notsigned", "Not Signed in"), label(open()));

		SWStayConnectedControllerActivity stay = signIn();
		// The localized text uses %@ as its placeholder; replaceFirst turns it into %s, so "Signed
		// in as %@" with the account name becomes "Signed in as" plus that name.
		assertEquals(String.format(strings.getLocalizedString("lbl.stay.signedname", "Signed in as %@")
				.replaceFirst("%@", "%s"), Facebook.accountName), label(stay));

		// the next start restores the session
		openApp();
		stay = open();
		// A restored session shows "Signed in" without the name.
		assertEquals(strings.getLocalizedString("lbl.stay.signed", "Signed in"), label(stay));
		// its header can be drawn
		Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// Drawing the whole window must not throw while the header is being shown.
		stay.getWindow().getDecorView().draw(new Canvas(screen));

		((View) ReflectionHelpers.getField(stay, "FBLoginButton")).performClick();
		// The same button signs out when already signed in.
		assertEquals(strings.getLocalizedString("lbl.stay.notsigned", "Not Signed in"), label(stay));
		assertTrue(!SWMainTabsActivity.parkWorld.getFacebookManager().connected());
	}

	private static String opened(View button) {
		button.performClick();
		Intent i = started();
		// started returns the next started intent; the action and the data together tell which
		// page was opened.
		return i.getAction() + " " + i.getData();
	}

	@Test
	public void linksOpenTheParksPages() throws Exception {
		SWStayConnectedControllerActivity stay = open();
		SWParkInfo info = SWMainTabsActivity.parkWorld.getParkInfo();
		assertEquals(Intent.ACTION_VIEW + " " + info.getParkTwitterURL(), opened(ReflectionHelpers.getField(stay, "twitterButton")));
		assertEquals(Intent.ACTION_VIEW + " " + info.getParkBlogURL(), opened(ReflectionHelpers.getField(stay, "bloggerButton")));
		assertEquals(Intent.ACTION_VIEW + " " + info.getParkEmailUpdateURL(), opened(ReflectionHelpers.getField(stay, "emailButton")));

		ImageView visit = ReflectionHelpers.getField(stay, "visitFBBbutton");
		// One base time keeps the down, cancel and up events in a single time line.
		long t = SystemClock.uptimeMillis();
		// a scroll that starts on the button: the scroll view takes the gesture and cancels it
		visit.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		visit.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_CANCEL, 1, 1, 0));
		// Waits long enough for a click that slipped through to start an activity, and then
		// requires that none did.
		Thread.sleep(600);
		assertNull(started());
		// A later down and up pair on the same button is a plain tap and opens the Facebook page.
		visit.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_DOWN, 1, 1, 0));
		visit.dispatchTouchEvent(MotionEvent.obtain(t, t + 1050, MotionEvent.ACTION_UP, 1, 1, 0));
		// A one-element array lets the lambda keep the intent it found.
		Intent[] i = new Intent[1];
		await(() -> (i[0] = started()) != null);
		assertEquals(info.getParkFacebookURL(), String.valueOf(i[0].getData()));

		// keys other than back, such as volume, are left to Android
		assertFalse(stay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	@Test
	public void pageViewsReachTheAnalytics() throws Exception {
		signIn();
		// Both the page view with and the one without a trailing slash must arrive.
		await(() -> GoogleAnalyticsTracker.getInstance().pageViews.contains("/stay.connected")
				&& GoogleAnalyticsTracker.getInstance().pageViews.contains("/stay.connected/"));
	}
}
