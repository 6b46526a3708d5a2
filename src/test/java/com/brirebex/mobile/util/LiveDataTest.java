package com.brirebex.mobile.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.brirebex.mobile.SWParkWorld;
import com.brirebex.mobile.data.SWPoiData;
import com.brirebex.mobile.ui.SWMainTabsActivity;
import com.brirebex.stubs.LiveDataServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/**
 * Live wait times, show times, the park calendar and downloads of the bundled course, against the
 * LiveDataServer stand-in on loopback. The device is in a zone far from the course's (Chicago), so
 * that the park's day and the device's day differ.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveDataTest {

	private static final TimeZone PARK = TimeZone.getTimeZone("America/Chicago");

	private File data;
	private LiveDataServer server;
	private SWParkWorld park;
	private File info;
	private byte[] bundledInfo;
	private final List<String> posted = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void setUp() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
		data = File.createTempFile("livedata", ".txt");
		serve();
		server = new LiveDataServer(0, data);
		server.start();
		// Unpack the bundled course as the splash screen does, with its feeds on this server's port.
		Context context = RuntimeEnvironment.getApplication();
		SWUtils.checkData();
		new ResourceUnpacker(context.getAssets(), null).unpack();
		info = SWUtils.getResourceFile("parks/san_antonio/parkInfo.plist");
		bundledInfo = Files.readAllBytes(info.toPath());
		park = openPark("127.0.0.1:" + server.getPort() + "/calendar/park");
		NotificationCenter.defaultCenter().registerDelegate(new NotificationCenterDelegate() {
			public void onReceive(String notification) {
				posted.add(notification);
			}
		});
	}

	/** Opens the unpacked course with its feeds on this server and the given calendar URL. */
	private SWParkWorld openPark(String calendar) throws Exception {
		String plist = new String(bundledInfo, StandardCharsets.UTF_8)
				.replaceAll("127\\.0\\.0\\.1:\\d+/", "127.0.0.1:" + server.getPort() + "/")
				.replaceAll("(?<=<key>ParkCalendarUpdateURL</key>\\s{0,9}<string>)[^<]*", "http://" + calendar);
		Files.write(info.toPath(), plist.getBytes(StandardCharsets.UTF_8));
		SWMainTabsActivity.parkWorld = new SWParkWorld("parks/san_antonio", "en", RuntimeEnvironment.getApplication());
		return SWMainTabsActivity.parkWorld;
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		Files.write(info.toPath(), bundledInfo);
		data.delete();
		if (park.getUpdateManager() != null) {
			park.getUpdateManager().setActive(false);
		}
	}

	private void serve(String... lines) throws Exception {
		List<String> all = new ArrayList<String>(Arrays.asList("zone America/Chicago"));
		all.addAll(Arrays.asList(lines));
		Files.write(data.toPath(), all, StandardCharsets.UTF_8);
	}

	private static void await(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Starts the updates as the main tabs do and waits for the first one to be delivered. */
	private SWDynamicDataManager startUpdates() throws Exception {
		park.generateUpdateManagers();
		await(() -> park.getUpdateManager().isIdle() && posted.size() >= 2);
		return park.getDynamicDataManager();
	}

	/** Forces an update as the refresh buttons do and waits until it is delivered. */
	private void refresh() throws Exception {
		posted.clear();
		assertTrue(park.getUpdateManager().isIdle());
		assertTrue(park.getUpdateManager().forceUpdate());
		await(() -> park.getUpdateManager().isIdle() && posted.size() >= 2);
	}

	private SWPoiData poi(int id) {
		return park.getPoiManager().getPoiById(id);
	}

	@Test
	public void rideWaitTimesShowSortRefreshAndSurviveAFailedFetch() throws Exception {
		serve("ride 101 10 min", "ride 102 5 min");
		SWDynamicDataManager dd = startUpdates();
		assertTrue(posted.contains(SWDynamicDataManager.swUpdateManagerUpdatedRide));
		assertEquals("10 min", dd.nextRideForPoi(poi(101)));
		assertEquals("5 min", dd.nextRideForPoi(poi(102)));
		List<SWPoiData> rides = new ArrayList<SWPoiData>(Arrays.asList(poi(101), poi(102)));
		Collections.sort(rides, SWPoiData.poiRideTimeCompare);
		assertEquals(102, rides.get(0).getId());

		serve("ride 101 No Wait", "ride 102 Closed");
		refresh();
		assertEquals("No Wait", dd.nextRideForPoi(poi(101)));
		assertEquals("Closed", dd.nextRideForPoi(poi(102)));

		server.stop();
		refresh();
		assertTrue(posted.contains(SWDynamicDataManager.swUpdateManagerFailedRide));
		assertEquals("No Wait", dd.nextRideForPoi(poi(101)));
	}

	@Test
	public void todaysShowTimesInTheParkZoneLeaveOtherDaysOut() throws Exception {
		serve("event shows 201 -1 23:59 - Clinic", "event shows 201 today 00:01 - Clinic",
				"event shows 201 today 23:58 - Clinic", "event shows 201 +1 00:00 - Clinic",
				"event shows 202 today 12:00 - Long Drive");
		SWDynamicDataManager dd = startUpdates();
		assertTrue(posted.contains(SWDynamicDataManager.swUpdateManagerUpdatedShow));
		SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
		hhmm.setTimeZone(PARK);
		List<String> times = new ArrayList<String>();
		for (Date d : dd.todaysShowTimesForShow(poi(201))) {
			times.add(hhmm.format(d));
		}
		assertEquals(Arrays.asList("00:01", "23:58"), times);
		Date next = dd.nextTodaysShowTimeForShow(poi(201));
		assertEquals(hhmm.format(new Date()).compareTo("23:58") < 0 ? "23:58" : null, next == null ? null : hhmm.format(next));
		assertEquals(1, dd.todaysShowTimesForShow(poi(202)).size());
	}

	@Test
	public void updateStartsWithTheTabsRepeatsOnItsTimerAndOnRefresh() throws Exception {
		serve("ride 101 5 min");
		SWDynamicDataManager dd = startUpdates();
		SWUpdateManager um = park.getUpdateManager();
		assertTrue(um.active());
		Date first = dd.getLastRidesUpdate();
		assertTrue(first != null);

		serve("ride 101 7 min");
		um.m_updateInterval = 1;
		refresh();
		Date second = dd.getLastRidesUpdate();
		assertNotSame(first, second);
		assertEquals("7 min", dd.nextRideForPoi(poi(101)));

		// Nothing is called now: the timer starts the next update after a second.
		serve("ride 101 9 min");
		await(() -> "9 min".equals(dd.nextRideForPoi(poi(101))));
		assertNotSame(second, dd.getLastRidesUpdate());
	}

	@Test
	public void parkCalendarGroupsEventsByTheParkDay() throws Exception {
		serve("event park - today 08:00 12:00 Member tournament", "event park - today 23:00 23:45 Night golf",
				"event park - +1 18:00 21:00 Club dinner", "event park 201 today 09:00 - No end");
		SWParkCalendarController calendar = new SWParkCalendarController(park);
		Calendar parkNow = Calendar.getInstance(PARK);
		Calendar day = Calendar.getInstance();
		day.set(parkNow.get(Calendar.YEAR), parkNow.get(Calendar.MONTH), parkNow.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		assertEquals(Arrays.asList("Member tournament: 08:00 AM-12:00 PM", "Night golf: 11:00 PM-11:45 PM"),
				calendar.getEventsForDate(day.getTime().toString()));
		day.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(Arrays.asList("Club dinner: 06:00 PM-09:00 PM"), calendar.getEventsForDate(day.getTime().toString()));

		// A calendar URL that does not parse gives no events, once.
		park = openPark("127.0.0.1:port/calendar/park");
		assertNull(new SWParkCalendarController(park).getEventsForDate(day.getTime().toString()));
	}

	@Test
	public void downloadHandsTheBytesOrTheErrorToItsDelegate() throws Exception {
		serve("ride 101 10 min");
		final Object[] result = new Object[1];
		SWDownloadManagerDelegate delegate = new SWDownloadManagerDelegate() {
			public void downloadManager(SWDownloadManager manager, OutputStream data, String myPath) {
				result[0] = data;
			}
			public void downloadManager(SWDownloadManager manager, long pos, long length) {
			}
			public void downloadManager(SWDownloadManager manager, Throwable apIssue) {
				result[0] = apIssue;
			}
		};
		URL rides = new URL(park.getParkInfo().getParkRideUpdateURL());
		new SWDownloadManager().execute(new ParamsList(delegate, rides, null));
		await(() -> result[0] != null);
		byte[] expected = rides.openStream().readAllBytes();
		assertArrayEquals(expected, ((ByteArrayOutputStream) result[0]).toByteArray());

		server.stop();
		result[0] = null;
		new SWDownloadManager().execute(new ParamsList(delegate, rides, null));
		await(() -> result[0] != null);
		assertTrue(result[0] instanceof Throwable);
	}
}
