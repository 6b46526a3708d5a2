/*
 * Exercises the main tab screen after a fresh launch: the tab bar and its highlight, the Home
 * wheel's touch sectors and centre, the embedded web pages, the More menu, the car finder, two
 * information screens, the app's text views and its distance strings. Before each test the
 * location manager singleton is cleared and the app launched, and the park info from the shared
 * park world supplies the expected titles and URLs. Tests act on views or call activity methods
 * directly, then idle the main looper before reading the current tab activity. Views are drawn
 * onto bitmaps where they lay out or fill in text only when drawn, which native graphics mode
 * makes real.
 */
package com.brirebex.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TabWidget;

import com.brirebex.gpscaddie.GPSCaddieMapActivity;
import com.brirebex.mobile.R;
import com.brirebex.mobile.SWParkInfo;
import com.brirebex.mobile.location.SWLocationManager;
import com.brirebex.scorecard.ScorecardActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** The main tabs, the Home wheel, the web pages, the More menu, the car finder and the info screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainTabsTest {
	/**
	 * Tab indices; index 2 is the camera tab, which starts its own activity. WEB is the tab the
	 * wheel and More open web pages in.
	 */
	private static final int HOME = 0, CONTACT = 1, DIRECTIONS = 3, MORE = 4, WEB = 11, CAR_FINDER = 15;

	private SWMainTabsActivity tabs;
	/**
	 * Park info from the shared park world, whose name and URLs are the expected values.
	 */
	private SWParkInfo info;

	@Before
	public void start() throws Exception {
		// a fresh process: no location manager yet
		ReflectionHelpers.setStaticField(SWLocationManager.class, "instance", null);
		tabs = StartApp.launch();
		info = SWMainTabsActivity.parkWorld.getParkInfo();
	}

	private Activity current() {
		// Idles first so that a tab switch which was only posted has taken effect.
		shadowOf(Looper.getMainLooper()).idle();
		return tabs.getLocalActivityManager().getCurrentActivity();
	}

	private void back(Activity screen) {
		// Calls onKeyDown directly with a back press, which is the path each screen's own back
		// handling takes.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Unlike CameraTest.find, a matching view ends the descent, so views nested inside a match are
	 * not returned.
	 */
	private static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	/** Checks that the current tab is the web page with this title and URL. */
	private SWWebViewControllerActivity assertPage(int tab, String title, String url) {
		// Checks the tab index, that the title is among the screen's texts, and that the first
		// WebView last loaded the URL; returns the page so a test can press back on it.
		Activity page = current();
		assertEquals(tab, SWMainTabsActivity.th.getCurrentTab());
		assertTrue(StartApp.texts(page.getWindow().getDecorView()).contains(title));
		assertEquals(url, shadowOf(views(page.getWindow().getDecorView(), WebView.class).get(0)).getLastLoadedUrl());
		return (SWWebViewControllerActivity) page;
	}

	/** The texts on the screen once drawn (the markup labels lay out their text when drawn). */
	private static List<String> shown(Activity screen) {
		View view = screen.getWindow().getDecorView();
		// A bitmap the size of the laid-out view; a zero width or height makes createBitmap throw
		// IllegalArgumentException.
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
		return StartApp.texts(view);
	}

	private Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Splash and tabs share one park world with valid info; Home's wheel is the current tab, the
	 * tab bar is the last child of the first column, its titles read in order, and Home carries
	 * the selected background.
	 */
	@Test
	public void startShowsHomeOnTheBundledCourseWithTheBarAtTheBottom() {
		assertTrue(SplashScreenActivity.parkWorld.getParkInfo().isValid());
		assertSame(SplashScreenActivity.parkWorld, SWMainTabsActivity.parkWorld);
		assertTrue(current() instanceof SWWheelControllerActivity);
		TabWidget bar = tabs.getTabWidget();
		LinearLayout column = (LinearLayout) SWMainTabsActivity.th.getChildAt(0);
		assertSame(bar, column.getChildAt(column.getChildCount() - 1));
		assertEquals(Arrays.asList("Home", "Contact", "Camera", "Directions", "More"), StartApp.texts(bar));
		assertSame(SWMainTabsActivity.selectedDrawable, bar.getChildTabViewAt(HOME).getBackground());
	}

	@Test
	public void tabBarOpensEachScreenAndMovesTheHighlight() {
		TabWidget bar = tabs.getTabWidget();
		// Expected activity per tab index; index 2 is null because the camera tab starts an
		// activity instead of hosting one.
		Class<?>[] screens = { SWWheelControllerActivity.class, SWWebViewControllerActivity.class, null,
				SWWebViewControllerActivity.class, SWInformationControllerActivity.class };
		// Each click must show the tab's screen and move the selected drawable to exactly that
		// tab, checked over the four hosted tabs.
		for (int tab : new int[] { MORE, CONTACT, DIRECTIONS, HOME }) {
			bar.getChildTabViewAt(tab).performClick();
			assertTrue(screens[tab].isInstance(current()));
			assertSame(SWMainTabsActivity.selectedDrawable, bar.getChildTabViewAt(tab).getBackground());
			for (int other : new int[] { HOME, CONTACT, DIRECTIONS, MORE }) {
				assertEquals(other == tab, bar.getChildTabViewAt(other).getBackground() == SWMainTabsActivity.selectedDrawable);
			}
		}
		// The camera tab only starts the camera activity; the current tab stays Home.
		bar.getChildTabViewAt(2).performClick();
		assertEquals(SWCameraControllerActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(HOME, SWMainTabsActivity.th.getCurrentTab());

		// Tabs with no bar entry are reached by tag; doing so leaves Home's highlight in place.
		SWMainTabsActivity.th.setCurrentTabByTag("car_finder");
		assertTrue(current() instanceof SWCarFinderActivity);
		SWMainTabsActivity.th.setCurrentTabByTag("Info_Direction");
		assertTrue(current() instanceof NotImplementedActivity);
		assertSame(SWMainTabsActivity.selectedDrawable, bar.getChildTabViewAt(HOME).getBackground());
	}

	/** Presses and lets go at the given angle (clockwise from 3 o'clock) and distance from the centre. */
	private void touchWheel(SWWheelControllerActivity wheel, double degrees, float radius) {
		// Screen y grows downward, so angles run clockwise and 90 is 6 o'clock. For example at 45
		// degrees and radius r, x = centerX + 0.707r and y = centerY + 0.707r. A press and release
		// at the same point 10 ms apart form a tap.
		float x = (float) (SWWheelControllerActivity.centerX + radius * Math.cos(Math.toRadians(degrees)));
		float y = (float) (SWWheelControllerActivity.centerY + radius * Math.sin(Math.toRadians(degrees)));
		wheel.onTouch(null, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		wheel.onTouch(null, MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void wheelSectorsAndCentreOpenTheirScreens() throws Exception {
		SWWheelControllerActivity wheel = (SWWheelControllerActivity) current();
		View screen = tabs.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
		// Drawn before any touch, so the static centre fields hold the laid-out wheel's values
		// when touchWheel reads them.
		screen.draw(canvas);
		// the wheel redrawn on its own keeps its centre
		int centreY = SWWheelControllerActivity.centerY;
		wheel.wheelImage.draw(canvas);
		assertEquals(centreY, SWWheelControllerActivity.centerY);
		// Midway between the touch ring's inner and outer radii, so every sector press lands
		// inside the ring.
		float ring = (SWWheelControllerActivity.SW_WHEEL_TOUCH_RAD_MIN + SWWheelControllerActivity.SW_WHEEL_TOUCH_RAD_MAX) / 2;

		// Sectors lie 45 degrees apart from 3 o'clock: 0 the caddie map, 1 the camera in mode 8, 2
		// to 6 web pages, 7 the scorecard.
		touchWheel(wheel, 0, ring);
		assertEquals(GPSCaddieMapActivity.class.getName(), nextStarted().getComponent().getClassName());
		touchWheel(wheel, 45, ring);
		Intent camera = nextStarted();
		assertEquals(SWCameraControllerActivity.class.getName(), camera.getComponent().getClassName());
		assertEquals(8, camera.getIntExtra("camera_mode", 0));
		String[][] pages = { { "Facebook", info.getParkFacebookURL() }, { "Food & Beverage", info.getFoodURL() },
				{ "Weather", info.getWeatherServiceURLAndroid() }, { "Special Offers", info.getSpecialOffersURL() },
				{ "Book Tee Times", info.getTeeTimesURL() } };
		// Each web sector opens the WEB tab, and pages is indexed from sector 2; the test returns
		// to Home before the next press so the wheel receives it.
		for (int sector = 2; sector <= 6; sector++) {
			touchWheel(wheel, 45 * sector, ring);
			assertPage(WEB, pages[sector - 2][0], pages[sector - 2][1]);
			SWMainTabsActivity.th.setCurrentTab(HOME);
			current();
		}
		touchWheel(wheel, 315, ring);
		assertEquals(ScorecardActivity.class.getName(), nextStarted().getComponent().getClassName());

		// a press on the centre opens nothing until it is let go
		float x = SWWheelControllerActivity.centerX, y = SWWheelControllerActivity.centerY;
		wheel.onTouch(null, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// The 300 ms wait, followed by the idle in current(), would let a delayed action run; the
		// tab must still be Home.
		Thread.sleep(300);
		current();
		assertEquals(HOME, SWMainTabsActivity.th.getCurrentTab());
		wheel.onTouch(null, MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		// After release the page may open later, so this polls up to 100 times at 20 ms, about two
		// seconds.
		for (int i = 0; i < 100 && SWMainTabsActivity.th.getCurrentTab() != WEB; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertPage(WEB, "Special Offers", info.getSponsorURL());

		SWMainTabsActivity.th.setCurrentTab(HOME);
		current();
		// turned to landscape, the wheel fills the height and keeps the background's centre
		screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY));
		// Width and height are swapped in the measure specs to lay the screen out as landscape; it
		// is then drawn so the assertion sees the centre after the redraw.
		screen.layout(0, 0, screen.getMeasuredWidth(), screen.getMeasuredHeight());
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		assertEquals(wheel.backGroundImage.getHeight() / 2, SWWheelControllerActivity.centerY);
		// "<<<" finishes the wheel, which on Android finishes its parent, the tabs, with it
		views(wheel.getWindow().getDecorView(), android.widget.Button.class).get(0).performClick();
		assertTrue(wheel.isFinishing());
	}

	/**
	 * More's first row opens Club Specials in the WEB tab and back returns to More; Directions is
	 * its own tab and back goes Home; Contact's first button also returns Home.
	 */
	@Test
	public void webPagesShowTheirTitleAndUrlAndGoBackWhereTheCallerSaid() {
		tabs.getTabWidget().getChildTabViewAt(MORE).performClick();
		views(current().getWindow().getDecorView(), UITableViewCell.class).get(0).performClick();
		back(assertPage(WEB, "Club Specials", info.getClubSpecialsURL()));
		assertEquals(MORE, SWMainTabsActivity.th.getCurrentTab());

		tabs.getTabWidget().getChildTabViewAt(DIRECTIONS).performClick();
		back(assertPage(DIRECTIONS, "Directions", info.getDirectionsURL()));
		assertEquals(HOME, SWMainTabsActivity.th.getCurrentTab());

		tabs.getTabWidget().getChildTabViewAt(CONTACT).performClick();
		SWWebViewControllerActivity contact = assertPage(CONTACT, "Contact", info.getClubInfoURL());
		// keys other than back, such as volume, are left to Android
		assertFalse(contact.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		views(contact.getWindow().getDecorView(), android.widget.Button.class).get(0).performClick();
		assertEquals(HOME, SWMainTabsActivity.th.getCurrentTab());
	}

	@Test
	public void moreMenuOpensItsPagesAndTheCarFinder() {
		tabs.getTabWidget().getChildTabViewAt(MORE).performClick();
		Activity more = current();
		List<String> texts = StartApp.texts(more.getWindow().getDecorView());
		assertTrue(texts.containsAll(Arrays.asList("More", "Club Specials", "Car Finder", "Help", "Version 1.0")));
		assertTrue(texts.contains(SWMainTabsActivity.parkWorld.getStringManager().getLocalizedString("info.footer", "")));

		List<UITableViewCell> rows = views(more.getWindow().getDecorView(), UITableViewCell.class);
		rows.get(2).performClick();
		assertPage(WEB, "Help", info.getHelpURL());
		SWMainTabsActivity.th.setCurrentTab(MORE);
		rows.get(1).performClick();
		assertTrue(current() instanceof SWCarFinderActivity);
		assertEquals(MORE, SWCarFinderActivity.previousActivityIndex);

		SWMainTabsActivity.th.setCurrentTab(MORE);
		back(current());
		assertEquals(HOME, SWMainTabsActivity.th.getCurrentTab());
	}

	/**
	 * Feeds a fix straight to the park's location manager, skipping the location service and its
	 * rate limit; arguments are longitude then latitude.
	 */
	private void fix(double longitude, double latitude) {
		Location location = new Location("gps");
		location.setLongitude(longitude);
		location.setLatitude(latitude);
		SWMainTabsActivity.parkWorld.getLocationManager().onLocationChanged(location);
	}

	@Test
	public void carFinderSavesTheFixAndPointsBackToIt() {
		tabs.getTabWidget().getChildTabViewAt(MORE).performClick();
		views(current().getWindow().getDecorView(), UITableViewCell.class).get(1).performClick();
		SWCarFinderActivity finder = (SWCarFinderActivity) current();
		View screen = finder.getWindow().getDecorView();

		finder.findViewById(R.id.find_car).performClick();
		assertTrue(StartApp.texts(screen).contains(finder.getString(R.string.car_finder_no_car)));
		finder.findViewById(R.id.savelocation).performClick();
		assertTrue(StartApp.texts(screen).contains(finder.getString(R.string.car_finder_no_fix)));

		// Centre of the park's geographic bounds, averaged corner to corner, with x as longitude
		// and y as latitude.
		double lon = (info.getGeoTopLeft().getX() + info.getGeoBotRight().getX()) / 2;
		double lat = (info.getGeoTopLeft().getY() + info.getGeoBotRight().getY()) / 2;
		fix(lon, lat);
		finder.findViewById(R.id.savelocation).performClick();
		assertTrue(StartApp.texts(screen).contains(finder.getString(R.string.car_finder_saved)));

		// 100 m south of the car, facing east: the car is straight ahead to the left
		fix(lon, lat - 0.0009);
		// Heading 90 is east; with the car due north it is 90 degrees to the left, so the needle
		// must read -90 within 1 degree.
		finder.headingUpdated(90);
		finder.findViewById(R.id.find_car).performClick();
		float[] distance = new float[1];
		// 0.0009 degrees of latitude is about 100 m, at about 111 km a degree; the expected
		// distance uses the same coordinates narrowed to float and truncated to whole metres.
		Location.distanceBetween((float) (lat - 0.0009), (float) lon, (float) lat, (float) lon, distance);
		assertTrue(StartApp.texts(screen).contains(tabs.makeStringFromDistance((int) distance[0])));
		assertEquals(-90, finder.compass.needleDegrees, 1);

		back(finder);
		assertEquals(MORE, SWMainTabsActivity.th.getCurrentTab());
	}

	/**
	 * getActivityInfo throws NameNotFoundException for an activity missing from the manifest, so
	 * the loop fails early if either screen is not declared.
	 */
	@Test
	public void generalInformationAndOurCommitmentShowTheirTexts() throws Exception {
		for (Class<? extends Activity> screen : Arrays.asList(SWGeneralInformationControllerActivity.class,
				SWOurCommitmentController.class)) {
			tabs.getPackageManager().getActivityInfo(new ComponentName(tabs, screen), 0);
		}
		SWGeneralInformationControllerActivity general = Robolectric.buildActivity(
				SWGeneralInformationControllerActivity.class).setup().get();
		List<String> texts = shown(general);
		// After drawing, the first texts are the back button, the title, the park name and a
		// heading; position 5 is the contact heading and position 6 its text, which must contain
		// the marker string.
		assertEquals(Arrays.asList("Back", "General Information", info.getName(), "General Information"),
				texts.subList(0, 4));
		assertEquals("Contact Us", texts.get(5));
		assertTrue(texts.get(6).contains("#Atel:"));
		// Back picks its tab from the static previousActivityIndex, so it is set to More first.
		SWGeneralInformationControllerActivity.previousActivityIndex = MORE;
		back(general);
		assertEquals(MORE, SWMainTabsActivity.th.getCurrentTab());

		SWOurCommitmentController commitment = Robolectric.buildActivity(SWOurCommitmentController.class).setup().get();
		texts = shown(commitment);
		assertEquals(Arrays.asList("Our Commitment", info.getName(), "About Our Commitment"), texts.subList(0, 3));
		// Exactly four texts, the first three checked in order.
		assertEquals(4, texts.size());
		// keys other than back, such as volume, are left to Android
		assertFalse(commitment.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	/**
	 * SWTextView's size is read from its Paint field tp after drawing; a 20 by 20 view keeps the
	 * given 10 although the text overflows. MyNewView is drawn once before it has a size and twice
	 * after a 100 by 100 layout, and must end with one line that is a prefix of the long word
	 * longer than one character.
	 */
	@Test
	public void textViewsShrinkAndWrapTheirText() throws Exception {
		// a title set below the smallest shrink size, too wide for its view, is drawn at that size
		SWTextView title = new SWTextView(tabs);
		title.setText("General Information");
		title.setTextSize(10);
		title.setAlign(android.graphics.Paint.Align.CENTER);
		title.layout(0, 0, 20, 20);
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		title.draw(canvas);
		assertEquals(10f, ((android.graphics.Paint) ReflectionHelpers.getField(title, "tp")).getTextSize(), 0f);

		// a word wider than the view is broken where it fills the line; redraws add no lines
		String word = "Supercalifragilisticexpialidocious";
		MyNewView text = new MyNewView(tabs, word + " golf");
		text.draw(canvas);
		text.layout(0, 0, 100, 100);
		text.draw(canvas);
		text.draw(canvas);
		assertEquals(1, text.getChildCount());
		String line = ((android.widget.TextView) text.getChildAt(0)).getText().toString();
		assertTrue(line, line.length() > 1 && word.startsWith(line));
	}

	@Test
	public void distancesShowInYardsUnderHalfAMileThenInMiles() {
		assertEquals("~ 547 yd", tabs.makeStringFromDistance(500));
		assertEquals("~ 879 yd", tabs.makeStringFromDistance(804));
		assertEquals("~ 0.5 mi", tabs.makeStringFromDistance(805));
		assertEquals("N/A", tabs.makeStringFromDistance(Integer.MAX_VALUE));
	}
}
