/*
 * Robolectric tests that open the app with CameraTest's helpers, then tap each clickable image on
 * the Special Offers tab and on the SpecialOffers links screen. Each tap's VIEW intent URL is
 * compared with the matching getter on the park info from SWMainTabsActivity.parkWorld, which
 * openApp must set up first. Each test ends by checking that a volume key is not consumed.
 */
package com.brirebex.mobile.ui;

import static com.brirebex.mobile.ui.CameraTest.find;
import static com.brirebex.mobile.ui.CameraTest.openApp;
import static com.brirebex.mobile.ui.CameraTest.started;
import static com.brirebex.mobile.ui.CameraTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.brirebex.mobile.SWParkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The Special Offers tab and the SpecialOffers links screen. */
@RunWith(RobolectricTestRunner.class)
public class SpecialOffersTest {

	/** Taps every image that reacts to a tap, top to bottom, and lists the pages they open. */
	private static List<String> opened(Activity screen) {
		List<String> urls = new ArrayList<String>();
		for (ImageView image : find(screen.getWindow().getDecorView(), ImageView.class))
			if (image.hasOnClickListeners()) {
				// started() is read right after each click, so each intent lines up with the image
				// that fired it.
				image.performClick();
				Intent i = started();
				// Any tappable image that starts something other than a VIEW intent fails the test
				// here.
				assertEquals(Intent.ACTION_VIEW, i.getAction());
				urls.add(String.valueOf(i.getData()));
			}
		return urls;
	}

	@Test
	public void offersOpenTheirPages() throws Exception {
		openApp();
		Activity offers = tab("Special_Offers");
		SWParkInfo info = SWMainTabsActivity.parkWorld.getParkInfo();
		List<String> expected = new ArrayList<String>();
		// Each word becomes a getter name, such as "Twentyone" giving getTwentyoneURL, for thirty
		// getters called by reflection in the tab's image order.
		for (String n : ("One Two Three Four Five Six Seven Eight Nine Ten Eleven Twelve Thirteen Fourteen Fifteen Sixteen"
				+ " Seventeen Eighteen Nineteen Twenty Twentyone Twentytwo Twentythree Twentyfour Twentyfive Twentysix"
				+ " Twentyseven Twentyeight Twentynine Thirty").split(" "))
			expected.add(ReflectionHelpers.callInstanceMethod(info, "get" + n + "URL"));
		// List equality checks both the count and the order of the opened pages.
		assertEquals(expected, opened(offers));
		// False means the tab leaves volume keys to Android.
		assertFalse(offers.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	@Test
	public void socialLinksScreenOpensEachLink() throws Exception {
		openApp();
		SpecialOffers screen = Robolectric.buildActivity(SpecialOffers.class).setup().get();
		SWParkInfo info = SWMainTabsActivity.parkWorld.getParkInfo();
		List<String> expected = new ArrayList<String>();
		expected.add(info.getParkFacebookURL());
		expected.add(info.getParkTwitterURL());
		expected.add(info.getParkBlogURL());
		expected.add(info.getParkEmailUpdateURL());
		// The blog URL is expected twice, since two images on this screen open it.
		expected.add(info.getParkBlogURL());
		assertEquals(expected, opened(screen));

		// keys other than back, such as volume, are left to Android
		assertFalse(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}
}
