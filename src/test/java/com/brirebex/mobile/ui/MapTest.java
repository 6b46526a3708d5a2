/*
 * Tests the cocos2d map screen of the bundled course: tile levels, panning and pinch zoom, the
 * user's pin, POI pins and balloons, the category tray, GPS loss and routing. openPark and fix are
 * public statics that other classes can call: openPark resets the singletons a previous launch
 * leaves behind, then launches, and fix sends a GPS fix through Robolectric's location service.
 * setUp opens the park and the map controller; tests then send MotionEvents to the GL view,
 * converting scroll-layer points to view coordinates, or call scene methods directly, before
 * reading scene state, partly through reflection.
 */
package com.brirebex.mobile.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.brirebex.mobile.SWParkWorld;
import com.brirebex.mobile.data.SWPoiCategory;
import com.brirebex.mobile.location.SWLocationManager;
import com.brirebex.mobile.location.SWRouteManager;

import org.cocos2d.events.TouchDispatcher;
import org.cocos2d.nodes.CocosNode;
import org.cocos2d.nodes.Director;
import org.cocos2d.types.CCPoint;
import org.cocos2d.types.CCRect;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

	/** Starts the app (splash, then the main tabs on the bundled course) with GPS and compass. */
	public static SWParkWorld openPark() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Fine location is granted so the app may receive GPS fixes.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// An orientation sensor gives the app a compass.
		shadowOf(app.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		// The location manager, cocos2d touch dispatcher and director are process-wide singletons;
		// cleared, each is created again for this launch instead of holding a finished activity's
		// state.
		ReflectionHelpers.setStaticField(SWLocationManager.class, "instance", null);
		ReflectionHelpers.setStaticField(TouchDispatcher.class, "shared", null);
		ReflectionHelpers.setStaticField(Director.class, "shared", null);
		SWPoiSearchResultControllerActivity.cat = null; // a fresh process has picked no category
		StartApp.launch();
		return SWMainTabsActivity.parkWorld;
	}

	/** A GPS fix from Robolectric's location service. */
	public static void fix(double lat, double lon) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // updates come at most once a second
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(5);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// The service is looked up through the park's location manager, so the fix reaches the
		// service it listens on.
		shadowOf((LocationManager) SWMainTabsActivity.parkWorld.getLocationManager().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Set in setUp: the park world, the map activity, its scene and the GL view that receives
	 * touches.
	 */
	SWParkWorld park;
	SWMapController map;
	SWMapScene scene;
	View view;

	@Before
	public void setUp() throws Exception {
		park = openPark();
		map = Robolectric.buildActivity(SWMapController.class).setup().get();
		scene = map.getScene();
		view = SWMapController.getGLSurfaceView();
	}

	/** A touch on the GL view at a point of the map's scroll layer. */
	void touch(int action, CCPoint p) {
		// cocos2d's origin is the bottom-left while views use the top-left, so y is flipped
		// against the view height, or against the director's window height before layout. The
		// scroll offset is added so the point follows the current pan: a point (10, 20) with the
		// layer at (-5, -100) and h 480 becomes (5, 560).
		float h = view.getHeight() > 0 ? view.getHeight() : Director.sharedDirector().winSize().height;
		touchView(action, p.x + scene.getScrollLayer().getPositionX(), h - (p.y + scene.getScrollLayer().getPositionY()));
	}

	void touchView(int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/**
	 * Two pointers with ids 0 and 1 on y 150, placed symmetrically about x 160 so their gap equals
	 * distance: 100 gives x 110 and 210.
	 */
	void pinch(int action, float distance) {
		MotionEvent.PointerProperties[] pp = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] pc = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		for (int i = 0; i < 2; i++) {
			pp[i].id = i;
			pc[i].x = 160 + (i == 0 ? -distance : distance) / 2;
			pc[i].y = 150;
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	SWPoiObjectPin pinOf(String title) {
		// Linear search by title; a missing title fails with the title as its message.
		for (SWPoiObjectPin pin : scene.poiLayer.pois)
			if (pin.poiData.getTitle().equals(title))
				return pin;
		throw new AssertionError(title);
	}

	void tapPin(SWPoiObjectPin pin) {
		// Aims half the pin sprite's height above the pin's position.
		CCPoint p = CCPoint.ccp(pin.position().x, pin.position().y + pin.normalSprite.getHeight() / 2);
		touch(MotionEvent.ACTION_DOWN, p);
		touch(MotionEvent.ACTION_UP, p);
	}

	/**
	 * Level 0 has its first tile at start and level 1 has none. A 20 px upward drag raises the
	 * layer's y by 20 because of the flipped axis. Spreading two fingers from 100 to 200 px zooms
	 * to level 1 and shows at least one level-1 tile; closing to 80 returns to level 0.
	 */
	@Test
	public void mapShowsTilesPansAndZoomsAcrossLevels() {
		List<?>[] tiles = ReflectionHelpers.getField(ReflectionHelpers.getField(scene, "tileLayer"), "tiles");
		assertNotNull(tiles[0].get(0));
		assertNull(tiles[1].get(0));

		float y = scene.getScrollLayer().getPositionY();
		touchView(MotionEvent.ACTION_DOWN, 200, 200);
		touchView(MotionEvent.ACTION_MOVE, 200, 180);
		assertEquals(y + 20, scene.getScrollLayer().getPositionY(), 0.5);

		// The second finger's down carries pointer index 1 in the action's index bits.
		pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100);
		pinch(MotionEvent.ACTION_MOVE, 200);
		assertEquals(1, scene.getZoomLevel());
		boolean shown = false;
		for (Object tile : tiles[1])
			shown |= tile != null && ((CocosNode) tile).isVisible();
		assertTrue(shown);
		pinch(MotionEvent.ACTION_MOVE, 80);
		assertEquals(0, scene.getZoomLevel());
	}

	@Test
	public void userPinSitsAtTheMappedFix() {
		// A fix on the course shows the accuracy pin where mappedLocation, a fraction of the map,
		// scales to the layer's size, with the circle on the pin in x; a later fix farther north
		// hides it.
		fix(29.51531, -98.51234);
		assertTrue(scene.geoPositionLayer.getAccuracyPin().isVisible());
		CCPoint pin = scene.geoPositionLayer.pinPosition();
		assertEquals(scene.mappedLocation.getX() * scene.tileScaledLayerWidth, pin.x, 1);
		assertEquals(scene.mappedLocation.getY() * scene.tileScaledLayerHeight, pin.y, 1);
		assertEquals(pin.x, scene.geoPositionLayer.getAccuracyPin().getPositionX(), 1);

		fix(29.6, -98.512);
		assertFalse(scene.geoPositionLayer.getAccuracyPin().isVisible());
	}

	@Test
	public void tapOnPinShowsBalloonAndTapOnBalloonOpensDetails() {
		// Turning every category group on and reprocessing makes the Hole 9 pin visible.
		park.getPoiManager().setAllCategoryGroupsStatus(true, true);
		scene.processPoiChange();
		SWPoiObjectPin pin = pinOf("Hole 9");
		assertTrue(pin.normalSprite.isVisible());

		tapPin(pin);
		assertTrue(scene.balloonLayer.isVisible());
		assertEquals("Hole 9", ReflectionHelpers.getField(scene.balloonLayer, "textLabel").toString());

		CocosNode balloon = ReflectionHelpers.getField(scene.balloonLayer, "balloonContainer");
		CocosNode icon = ReflectionHelpers.getField(scene.balloonLayer, "iconSprite");
		assertSame(balloon, icon.getParent()); // the category icon shows in the balloon
		CCRect r = balloon.getBoundingBox();
		// The centre of the balloon's bounding box is tapped through the same coordinate
		// conversion as the pin.
		CCPoint c = CCPoint.ccp(r.origin.x + r.size.width / 2, r.origin.y + r.size.height / 2);
		touch(MotionEvent.ACTION_DOWN, c);
		touch(MotionEvent.ACTION_UP, c);
		assertSame(pin.poiData, SWPoiDetailsControllerActivity.poiData);
		// Tab 6 shows the POI details.
		assertEquals(6, SWMainTabsActivity.th.getCurrentTab());
		assertNotEquals(6, SWPoiDetailsControllerActivity.previousActivityIndex); // opened once, Back leaves them

		// Selecting another POI directly builds a new balloon.
		scene.processPoiSelectedWithBalloon(pinOf("Hole 8").poiData);
		assertNull(icon.getParent()); // the next balloon's icon replaces it
	}

	@Test
	@Config(qualifiers = "w400dp")
	public void trayTogglesCategoriesAndClearsAll() {
		// Categories and their icons share indices, so the Hole 9 category's icon x is found by
		// index; all groups are turned off first.
		SWMapCategoryToolbarLayer tray = scene.getCategoryToolbarLayer();
		List<SWPoiCategory> cats = ReflectionHelpers.getField(tray, "categoryArray");
		List<CocosNode> icons = ReflectionHelpers.getField(tray, "categorySpriteArray");
		park.getPoiManager().setAllCategoryGroupsStatus(false, true);
		scene.processPoiChange();
		int i = cats.indexOf(pinOf("Hole 9").poiData.getCategory());
		float x = icons.get(i).getPositionX();

		// a drag of the strip towards its start (so it stays put), lifted on the map, leaves the next tap a tap
		touchView(MotionEvent.ACTION_DOWN, x, 3);
		MotionEvent drag = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 3, 0);
		// addBatch adds a sample 40 px along, so the strip sees a drag before the finger moves
		// down onto the map and lifts.
		drag.addBatch(10, x + 40, 3, 1, 1, 0);
		view.dispatchTouchEvent(drag);
		touchView(MotionEvent.ACTION_MOVE, x + 40, 200);
		touchView(MotionEvent.ACTION_UP, x + 40, 200);

		// A plain tap on the icon must now turn its category on: Hole 9's pin shows while another
		// category's pin stays hidden.
		touchView(MotionEvent.ACTION_DOWN, x, 3);
		touchView(MotionEvent.ACTION_UP, x, 3);
		assertTrue(pinOf("Hole 9").normalSprite.isVisible());
		assertFalse(pinOf("Clubhouse Grill").normalSprite.isVisible());

		// The last icon clears every category, hiding all pins.
		touchView(MotionEvent.ACTION_DOWN, icons.get(icons.size() - 1).getPositionX(), 3);
		touchView(MotionEvent.ACTION_UP, icons.get(icons.size() - 1).getPositionX(), 3);
		for (SWPoiObjectPin pin : scene.poiLayer.pois)
			assertFalse(pin.poiData.getTitle(), pin.normalSprite.isVisible());
	}

	@Test
	public void lostGpsShowsWhyOnTheMap() {
		park.getLocationManager().onStatusChanged(LocationManager.GPS_PROVIDER, 0, null); // out of service
		assertEquals(park.getStringManager().getLocalizedString("map.gps.denied", "GPS is disabled, please check Location Services settings"),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/**
	 * Routing from hole 4 to hole 10 scrolls the map over one second. The user's y in layer points
	 * is (1 - mapped y) times the layer height; the midpoint of it and hole 10's y, plus the
	 * scroll offset, must sit at the view's vertical centre within 5 px.
	 */
	@Test
	@Config(qualifiers = "land")
	public void routingCentresTheMapOnTheRoute() {
		fix(29.5175, -98.5052); // at hole 4
		SWPoiObjectPin hole10 = pinOf("Hole 10");
		scene.processPoiSelectedWithBalloon(hole10.poiData);
		((View) ReflectionHelpers.getField(UIMapNavigationController.getInstance(), "routingButton")).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the scroll to the route
		// the route runs down the map from the user to hole 10; the map fits its width to the view
		float user = (1 - scene.mappedLocation.getY()) * scene.tileScaledLayerHeight;
		assertEquals(scene.getViewSize().height / 2, (user + hole10.position().y) / 2 + scene.getScrollLayer().getPositionY(), 5);
	}

	/**
	 * Routing starts from the balloon's POI; cancel stops routing and hides the HUD layer.
	 */
	@Test
	public void routingButtonRoutesToTheBalloonsPoiAndCancelStopsIt() {
		SWRouteManager rm = park.getRouteManager();
		fix(29.519, -98.5198); // at hole 1
		scene.processPoiSelectedWithBalloon(pinOf("Hole 18").poiData);
		((View) ReflectionHelpers.getField(UIMapNavigationController.getInstance(), "routingButton")).performClick();
		assertTrue(rm.routingActive());
		((View) ReflectionHelpers.getField(UIMapNavigationController.getInstance(), "cancelRoutingButton")).performClick();
		assertFalse(rm.routingActive());
		assertFalse(scene.hudLayer.isVisible());
	}
}
