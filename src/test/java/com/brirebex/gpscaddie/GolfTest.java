package com.brirebex.gpscaddie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;


import com.brirebex.mobile.R;
import com.brirebex.mobile.ui.SplashScreenActivity;
import com.brirebex.mobile.util.SWUtils;
import com.brirebex.scorecard.Pref;
import com.brirebex.scorecard.ScorecardActivity;
import com.google.android.maps.GeoPoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;


/** The GPS caddie screens, started as the Home wheel starts them (sector 0), on the bundled course. */
@RunWith(RobolectricTestRunner.class)
public class GolfTest {

	/**
	 * Opens the bundled course as the app does: the splash screen unpacks data.zip and opens it,
	 * the main tabs hand it to the golf screens, and the Home wheel opens the scorecard's store.
	 */
	public static void openCourse() throws InterruptedException {
		// no record of an unpacked archive, so that this build's data.zip is unpacked
		SWUtils.getResourceFile("zipLength").delete();
		// Cleared so that the world seen afterwards comes from this unpacking.
		SplashScreenActivity.parkWorld = null;
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// Waits up to 600 × 50 ms = 30 s for the splash screen to finish.
		for (int i = 0; i < 600 && !splash.isFinishing(); i++) {
			Thread.sleep(50);
		}
		// The screens read these static fields when they are built, so they are set first.
		GPSCaddieMapActivity.parkWorld = SplashScreenActivity.parkWorld;
		ScorecardActivity.parkWorld = SplashScreenActivity.parkWorld;
		// Pref must be opened before any screen reads the scorecard store.
		Pref.init(RuntimeEnvironment.getApplication());
	}

	@Before
	public void setUp() throws InterruptedException {
		openCourse();
	}

	private ActivityController<GPSCaddieMapActivity> startCaddie() {
		Context app = RuntimeEnvironment.getApplication();
		return Robolectric.buildActivity(GPSCaddieMapActivity.class,
				new Intent(app, GPSCaddieMapActivity.class)).setup();
	}

	private static int metres(GeoPoint from, GeoPoint to) {
		float[] d = new float[1];
		Location.distanceBetween(from.getLatitudeE6() / 1e6, from.getLongitudeE6() / 1e6,
				to.getLatitudeE6() / 1e6, to.getLongitudeE6() / 1e6, d);
		return (int) d[0];
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void fix(GPSCaddieMapActivity a, GeoPoint p) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(p.getLatitudeE6() / 1e6);
		l.setLongitude(p.getLongitudeE6() / 1e6);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Job 1: each GPS fix refreshes the distances to back, tee and front; none before a fix. */
	@Test
	public void distancesFollowGpsFixes() {
		GPSCaddieMapActivity a = startCaddie().get();
		// With no fix yet, the distance labels are empty.
		assertEquals("", text(a, R.id.back_distance));
		GPSCaddieUtil u = a.util;
		// Halfway between tee and flag in latitude, and 500 E6 units (0.0005°) east of the tee.
		GeoPoint here = new GeoPoint((u.getTeePoint().getLatitudeE6() + u.getMidPoint().getLatitudeE6()) / 2,
				u.getTeePoint().getLongitudeE6() + 500);
		fix(a, here);
		assertEquals("" + metres(here, u.getBackPoint()), text(a, R.id.back_distance));
		assertEquals("" + metres(here, u.getTeePoint()), text(a, R.id.tee_distance));
		assertEquals("" + metres(here, u.getFrontPoint()), text(a, R.id.front_distance));
		fix(a, u.getFrontPoint());
		// A fix on the front point itself gives 0 m.
		assertEquals("0", text(a, R.id.front_distance));
	}

	/** Job 2: the hole turned green-up, tee circle and flag on it; dragging the target relabels it. */
	@Test
	public void draggingTheTargetShowsItsDistances() {
		GPSCaddieMapActivity a = startCaddie().get();
		GPSCaddieUtil u = a.util;
		// Three overlays are expected on the map.
		assertEquals(3, a.mapView.getOverlays().size());
		Point tee = a.mapView.getProjection().toPixels(u.getTeePoint(), null);
		Point flag = a.mapView.getProjection().toPixels(u.getMidPoint(), null);
		Point ptr = a.mapView.getProjection().toPixels(a.ptrOverlay.createItem(0).getPoint(), null);
		// green up: turned by the heading, the flag is above the tee
		double t = Math.toRadians(bearing(a));
		double dx = flag.x - tee.x, dy = flag.y - tee.y;
		// Turns (dx, dy) by the bearing. The vertical part must be negative (upward) and larger
		// than the horizontal part, so the flag lies within 45° of straight up from the tee.
		assertTrue(dx * Math.sin(t) + dy * Math.cos(t) < -Math.abs(dx * Math.cos(t) - dy * Math.sin(t)));
		touch(a, MotionEvent.ACTION_DOWN, ptr.x, ptr.y);
		touch(a, MotionEvent.ACTION_MOVE, ptr.x + 40, ptr.y + 30);
		touch(a, MotionEvent.ACTION_UP, ptr.x + 40, ptr.y + 30);
		GeoPoint moved = a.ptrOverlay.createItem(0).getPoint();
		// A tolerance of 2 E6 units allows for pixel rounding.
		assertEquals(a.mapView.getProjection().fromPixels(ptr.x + 40, ptr.y + 30).getLatitudeE6(),
				moved.getLatitudeE6(), 2);
		// A draw is needed before the overlay's labels hold the new distances.
		a.mapView.draw(new Canvas(Bitmap.createBitmap(a.mapView.getWidth(), a.mapView.getHeight(),
				Bitmap.Config.ARGB_8888)));
		assertEquals("" + metres(moved, u.getMidPoint()), a.ptrOverlay.tView1.string);
		assertEquals("" + metres(moved, u.getTeePoint()), a.ptrOverlay.tView2.string);
	}

	/** Job 2 on a tall screen: a hole too short to fill it even at the map's largest zoom opens at that zoom. */
	@Test
	@Config(qualifiers = "w411dp-h800dp-xxxhdpi")
	public void shortHoleOnATallScreenTakesTheLargestZoom() {
		GPSCaddieMapActivity a = startCaddie().get();
		// Two taps on next go from hole 1 to hole 3.
		a.findViewById(R.id.element2_2).performClick();
		a.findViewById(R.id.element2_2).performClick();
		assertEquals("Hole 3", text(a, R.id.element1_1));
		Point tee = a.mapView.getProjection().toPixels(a.util.getTeePoint(), null);
		Point flag = a.mapView.getProjection().toPixels(a.util.getMidPoint(), null);
		// zoom 21: the 176 m hole spans about 2700 px of the 3200, half that at zoom 20
		assertTrue(Math.hypot(flag.x - tee.x, flag.y - tee.y) > a.getWindowManager().getDefaultDisplay().getHeight() * 3 / 4);
	}

	private static float bearing(GPSCaddieMapActivity a) {
		// mBearing is private, so it is read by reflection.
		return (Float) ReflectionHelpers.getField(a.ptrOverlay, "mBearing");
	}

	/** Touches arrive as the screen gives them: raw, before the map's turn and size offset. */
	private static void touch(GPSCaddieMapActivity a, int action, int x, int y) {
		float[] c = {x, y};
		// Undoes the map's turn before the event is fed to the map.
		a.ptrOverlay.adjustCoords(c, -bearing(a), a.mapView.getWidth(), a.mapView.getHeight());
		// Shifts by half the difference between the map's size and the screen's, since the map is
		// larger than the screen.
		float rx = c[0] - (a.mapView.getWidth() - SWUtils.widthPixels) / 2;
		float ry = c[1] - (a.mapView.getHeight() - SWUtils.heightPixels) / 2;
		// obtain(downTime, eventTime, action, x, y, metaState).
		a.mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, rx, ry, 0));
	}

	/** Job 3: next/previous hole with par and pro tip; the hole is kept for the course. */
	@Test
	public void holesAreBrowsedAndTheLastOneReopens() {
		ActivityController<GPSCaddieMapActivity> c = startCaddie();
		GPSCaddieMapActivity a = c.get();
		assertEquals("Hole 1", text(a, R.id.element1_1));
		assertEquals("Par 4", text(a, R.id.element1_2));
		// Previous from hole 1 wraps round to hole 18.
		a.findViewById(R.id.element2_1).performClick();
		assertEquals("Hole 18", text(a, R.id.element1_1));
		a.findViewById(R.id.element2_2).performClick();
		// Two taps on next go from 18 to 1, then to 2.
		a.findViewById(R.id.element2_2).performClick();
		assertEquals("Par 5", text(a, R.id.element1_2));
		a.findViewById(R.id.element3_1).performClick();
		AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Lay up short of the creek with your second shot.", shadowOf(tip).getMessage().toString());
		tip.dismiss();
		// The full shutdown stores the current hole, so a new start reopens hole 2.
		c.pause().stop().destroy();
		a = startCaddie().get();
		assertEquals("Hole 2", text(a, R.id.element1_1));
		assertEquals("Par 5", text(a, R.id.element1_2));
	}

	/** Job 4: the static hole diagram shows the hole picture, its par, and the flag on the tee of a hole stepped back to. */
	@Test
	public void holeDiagramPutsTheFlagOnTheTee() {
		Context app = RuntimeEnvironment.getApplication();
		GPSCaddieActivity a = Robolectric.buildActivity(GPSCaddieActivity.class,
				new Intent(app, GPSCaddieActivity.class)).setup().get();
		assertEquals("Par 4", text(a, R.id.element1_2));
		a.findViewById(R.id.element2_2).performClick();
		assertEquals("Hole 2", text(a, R.id.element1_1));
		a.findViewById(R.id.element2_1).performClick();
		assertEquals("Hole 1", text(a, R.id.element1_1));
		// the picture spans its corners; the flag's foot stands where the tee is in it
		GPSCaddieUtil u = a.util;
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) a.findViewById(R.id.ptr).getLayoutParams();
		int width = a.getWindowManager().getDefaultDisplay().getWidth();
		int height = a.getWindowManager().getDefaultDisplay().getHeight();
		// x is the tee's fraction of the way from the left to the right edge of the picture; y is
		// its fraction from the top to the bottom.
		double x = (double) (u.getTeePoint().getLongitudeE6() - u.getTopLeftPoint().getLongitudeE6())
				/ (u.getTopRightPoint().getLongitudeE6() - u.getTopLeftPoint().getLongitudeE6());
		double y = (double) (u.getTopLeftPoint().getLatitudeE6() - u.getTeePoint().getLatitudeE6())
				/ (u.getTopLeftPoint().getLatitudeE6() - u.getBottomRightPoint().getLatitudeE6());
		// The flag's horizontal centre and its foot (its bottom edge) must each lie within 2% of
		// the screen size of the tee.
		assertEquals(width * x, lp.leftMargin + lp.width / 2, width / 50);
		assertEquals(height * y, lp.topMargin + lp.height, height / 50);
		// the next hole shows no flag left from this one
		a.findViewById(R.id.element2_2).performClick();
		// The flag image is cleared rather than left in place.
		assertNull(((ImageView) a.findViewById(R.id.ptr)).getDrawable());
	}
}
