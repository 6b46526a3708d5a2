/*
 * Exercises the bundled park's location manager: GPS fixes inside and outside the park, compass
 * heading from the orientation sensor, and provider status changes that end in DENIED or TIME_OUT.
 * It also covers fixes sent as UDP datagrams when the device reports the emulator product, and the
 * shortest-distance tree over the routes. setUp opens the park through MapTest.openPark and
 * registers a recording Delegate before each test. Fixes are injected with MapTest.fix, which
 * takes latitude then longitude. The status codes 0, 1 and 2 are Android's out of service,
 * temporarily unavailable and available.
 */
package com.brirebex.mobile.location;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

import com.brirebex.mobile.SWParkWorld;
import com.brirebex.mobile.data.SWLinkedRouteLocation;
import com.brirebex.mobile.data.SWLinkedWithDistance;
import com.brirebex.mobile.ui.MapTest;
import com.brirebex.mobile.ui.SWMapController;
import com.brirebex.mobile.util.SWUtils;
import com.brirebex.mobile.util.UpdSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	/** Records what the location service hands its delegates, and the validity seen meanwhile. */
	static class Delegate implements SWLocationManagerDelegate {
		/**
		 * Stores a new object made from X and Y, so the record keeps the values of the call
		 * whatever later happens to the passed object.
		 */
		final List<SWLocationF> fixes = new ArrayList<SWLocationF>();
		/**
		 * Filled in the same callback as fixes, so index i holds the validity seen when fix i
		 * arrived.
		 */
		final List<Boolean> valid = new ArrayList<Boolean>();
		/**
		 * Volatile because the timeout and datagram tests poll these from the test thread while
		 * callbacks may set them elsewhere; -1 means no heading has arrived yet.
		 */
		volatile float heading = -1;
		volatile SWLocationManager.SW_EN_ERROR error;
		/**
		 * Must be set before registering, since locationUpdated reads it on every fix.
		 */
		SWLocationManager manager;

		public void locationUpdated(SWLocationF location) {
			fixes.add(new SWLocationF(location.getX(), location.getY()));
			valid.add(manager.gpsLocationValid());
		}

		public void headingUpdated(float heading) {
			this.heading = heading;
		}

		public void locationLockFailed(SWLocationManager.SW_EN_ERROR errorCode) {
			error = errorCode;
		}
	}

	SWParkWorld park;
	SWLocationManager manager;
	Delegate delegate = new Delegate();

	@Before
	public void setUp() throws Exception {
		park = MapTest.openPark();
		manager = park.getLocationManager();
		delegate.manager = manager;
		manager.registerDelegate(delegate);
	}

	@Test
	public void fixesInsideTheParkAreValidAndOutsideNot() {
		// X is longitude and Y latitude, so the first argument lands in Y and the second in X.
		MapTest.fix(29.51531, -98.51234);
		assertTrue(manager.gpsLocationValid());
		assertEquals(-98.51234f, delegate.fixes.get(0).getX(), 1e-5);
		assertEquals(29.51531f, delegate.fixes.get(0).getY(), 1e-5);
		assertTrue(delegate.valid.get(0));

		// Latitude 29.53 lies north of the park's top edge at 29.52, so this fix is outside and is
		// reported as invalid.
		MapTest.fix(29.53, -98.51234);
		assertFalse(manager.gpsLocationValid());
		assertFalse(delegate.valid.get(1));
	}

	@Test
	public void headingComesFromTheOrientationSensor() {
		SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
		Sensor orientation = sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		// The first value of an orientation event is the azimuth in degrees; 90 must reach both
		// the delegate and getCompassHeading.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[] { 90, 0, 0 }).build());
		assertEquals(90, delegate.heading, 0);
		assertEquals(90, manager.getCompassHeading(), 0);
	}

	@Test
	public void lostServiceReportsDeniedAndAnOutageTimesOut() throws Exception {
		manager.onStatusChanged("gps", 1, null); // temporarily unavailable: arms the timeout
		manager.onStatusChanged("gps", 0, null); // out of service
		// Going out of service after the timeout was armed reports DENIED at once, with no
		// waiting.
		assertEquals(SWLocationManager.SW_EN_ERROR.DENIED, delegate.error);

		manager.onStatusChanged("gps", 1, null);
		// Polls up to 200 × 100 ms, 20 seconds, because the timeout error arrives from another
		// thread.
		for (int i = 0; i < 200 && delegate.error != SWLocationManager.SW_EN_ERROR.TIME_OUT; i++)
			Thread.sleep(100);
		assertEquals(SWLocationManager.SW_EN_ERROR.TIME_OUT, delegate.error);
	}

	@Test
	public void aProviderBackWithinTheTimeoutKeepsTheLock() throws Exception {
		manager.onStatusChanged("gps", 1, null); // temporarily unavailable: arms the timeout
		manager.onStatusChanged("gps", 2, null); // available again
		// The fix after the provider is back keeps the lock that isGpsLocationLocked checks below.
		MapTest.fix(29.51531, -98.51234);
		// The 16-second wait gives a timer armed by the first status change time to fire before
		// the check.
		Thread.sleep(16000);
		assertNull(delegate.error);
		assertTrue(manager.isGpsLocationLocked());
	}

	@Test
	public void mapShowsThePositionWhenTheConeImageIsMissing() {
		// a course package without the compass cone image
		File cone = SWUtils.getForceResourceFile("data/en/img/pin-cone-dirrection.png"), away = new File(cone.getPath() + ".away");
		// If the rename failed, the map would still find the image and the test would prove
		// nothing.
		assertTrue(cone.renameTo(away));
		try {
			// setup runs the activity through create, start and resume, so its scene and layers
			// exist.
			Object scene = Robolectric.buildActivity(SWMapController.class).setup().get().getScene();
			SWMapGeoPositionLayer layer = ReflectionHelpers.getField(scene, "geoPositionLayer");
			MapTest.fix(29.51531, -98.51234);
			// The pin shows even though the cone image is absent.
			assertTrue(layer.positionPin.isVisible());
			SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION), new float[] { 90, 0, 0 }).build());
			// Going out of service must hide the pin again, after a heading has also arrived.
			manager.onStatusChanged("gps", 0, null);
			assertFalse(layer.positionPin.isVisible());
		} finally {
			// Restored in finally, because the resource folder persists for later tests and runs.
			away.renameTo(cone);
		}
	}

	@Test
	public void updatesKeepFlowingAfterAScreenStopsAndStartsThem() {
		manager.stop();
		manager.start();
		MapTest.fix(29.51531, -98.51234);
		// Exactly one: a stop and start that left two registrations would deliver the fix twice.
		assertEquals(1, delegate.fixes.size());
	}

	@Test
	public void emulatorDatagramsMoveThePosition() throws Exception {
		String product = Build.PRODUCT;
		// With PRODUCT set to "sdk" and the singleton cleared, getLocationManager builds a new
		// manager that reads fixes from the datagram socket. PRODUCT is restored right after.
		ReflectionHelpers.setStaticField(Build.class, "PRODUCT", "sdk");
		ReflectionHelpers.setStaticField(SWLocationManager.class, "instance", null);
		SWLocationManager emulated = SWLocationManager.getLocationManager(RuntimeEnvironment.getApplication());
		ReflectionHelpers.setStaticField(Build.class, "PRODUCT", product);
		delegate.manager = emulated;
		emulated.registerDelegate(delegate);
		try (DatagramSocket out = new DatagramSocket()) {
			// Space-separated longitude, latitude and heading; the asserts read back X -98.51234
			// and heading 45.
			byte[] data = "-98.51234 29.51531 45".getBytes();
			out.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), UpdSocket.DEFAULT_PORT));
			// Waits up to 100 × 50 ms, because the datagram is received on another thread.
			for (int i = 0; i < 100 && delegate.fixes.isEmpty(); i++)
				Thread.sleep(50);
		} finally {
			// Closing the socket frees the port, and clearing the singleton lets later tests get a
			// regular manager.
			emulated.socket.close();
			ReflectionHelpers.setStaticField(SWLocationManager.class, "instance", null);
		}
		assertEquals(-98.51234f, delegate.fixes.get(0).getX(), 1e-5);
		assertEquals(45, delegate.heading, 0);
		assertTrue(delegate.valid.get(0));
	}

	@Test
	public void distanceTreeIsTheShortestAlongTheRoutes() {
		SWRouteManager routes = park.getRouteManager();
		// Each route point in turn becomes the source of a new distance tree.
		for (SWLinkedRouteLocation from : new ArrayList<SWLinkedRouteLocation>(routes.getRoutePoints())) {
			routes.buildDistanceTreeFromLocation(new SWLocationF(from.getLon(), from.getLat()));
			for (SWLinkedRouteLocation p : routes.getRoutePoints()) {
				// Every point must be reached from every source.
				assertTrue(p.getDist() < Integer.MAX_VALUE);
				// No link may offer a shorter path than the stored distance. For example, a point
				// at 100 with a link of 30 forces its neighbour to be 130 or less, which holds
				// once shortest distances are found.
				for (SWLinkedWithDistance link : p.getLinkedWithDistance())
					assertTrue(link.getLocation().getDist() <= p.getDist() + link.getDistance());
			}
		}
	}
}
