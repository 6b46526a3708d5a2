/*
 * Exercises the app's live-data paths under Robolectric against a local HTTP server. Each test
 * writes lines to a temporary data file, which the server reads again on every request, and opens
 * the unpacked course with the feed URLs in its parkInfo.plist rewritten to that server's port.
 * Three tests then start the main tabs and check what the dynamic data and update managers and the
 * POI screens make of the answers. The other two drive the park calendar controller and the
 * download manager directly. setUp and tearDown share state through the fields: the default zone,
 * the plist file that openPark overwrites and tearDown restores, and the posted list that a
 * notification-center delegate fills and that await polls. Screen helpers walk the current tab's
 * view tree to read texts as a user would see them.
 */
package com.brirebex.mobile.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brirebex.mobile.SWParkWorld;
import com.brirebex.mobile.data.SWPoiData;
import com.brirebex.mobile.location.SWLocationManager;
import com.brirebex.mobile.ui.SWMainTabsActivity;
import com.brirebex.mobile.ui.SWPoiDetailsControllerActivity;
import com.brirebex.mobile.ui.SplashScreenActivity;
import com.brirebex.mobile.ui.UITableViewCell;
import com.brirebex.stubs.LiveDataServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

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
import java.util.Set;
import java.util.TimeZone;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Live wait times, show times, the park calendar and downloads of the bundled course, against the
 * LiveDataServer stand-in on loopback. The device is in a zone far from the course's (Chicago), so
 * that the park's day and the device's day differ.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveDataTest {

	/**
	 * The zone that serve always names on the data file's first line, so formatting and day
	 * arithmetic in PARK match the server's "today".
	 */
	private static final TimeZone PARK = TimeZone.getTimeZone("America/Chicago");

	private File data;
	private LiveDataServer server;
	private SWParkWorld park;
	private ActivityController<SWMainTabsActivity> controller;
	private SWMainTabsActivity tabs;
	private File info;
	private byte[] bundledInfo;
	/**
	 * The default zone before setUp changed it, put back in tearDown.
	 */
	private TimeZone device;
	/**
	 * Notification names in arrival order. startUpdates and refresh wait for at least two, and
	 * refresh clears the list first so that only the new update counts.
	 */
	private final List<String> posted = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void setUp() throws Exception {
		device = TimeZone.getDefault();
		// Kiritimati is at UTC+14, 19 or 20 hours ahead of Chicago, so for most of the day the
		// device's date is one day after the park's. Tests that compute "today" in the device zone
		// would fail here.
		TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
		// serve() with no lines writes only the zone line, so the file is valid before the server
		// first reads it.
		data = File.createTempFile("livedata", ".txt");
		serve();
		// Port 0 takes a free port, read back with getPort for the rewritten URLs.
		server = new LiveDataServer(0, data);
		server.start();
		// Unpack the bundled course as the splash screen does, with its feeds on this server's port.
		Context context = RuntimeEnvironment.getApplication();
		SWUtils.checkData();
		new ResourceUnpacker(context.getAssets(), null).unpack();
		info = SWUtils.getResourceFile("parks/san_antonio/parkInfo.plist");
		// The unpacked bytes are kept so that openPark always rewrites from the bundled text
		// rather than from an earlier rewrite, and so that tearDown can write them back.
		bundledInfo = Files.readAllBytes(info.toPath());
		park = openPark("127.0.0.1:" + server.getPort() + "/calendar/park");
		// Records every notification name, including those from the first update that startUpdates
		// triggers.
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
		// A new SWParkWorld each call, so the plist just written is read. The static field is
		// where the tabs activity finds it.
		SWMainTabsActivity.parkWorld = new SWParkWorld("parks/san_antonio", "en", RuntimeEnvironment.getApplication());
		return SWMainTabsActivity.parkWorld;
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		Files.write(info.toPath(), bundledInfo);
		data.delete();
		TimeZone.setDefault(device);
		// The update manager may still be null when no test started the tabs. Deactivating it
		// stops its timer from starting updates after the test.
		if (park.getUpdateManager() != null) {
			park.getUpdateManager().setActive(false);
		}
	}

	private void serve(String... lines) throws Exception {
		// The zone line comes first, so the server reads every later event's day and times in
		// Chicago.
		List<String> all = new ArrayList<String>(Arrays.asList("zone America/Chicago"));
		all.addAll(Arrays.asList(lines));
		Files.write(data.toPath(), all, StandardCharsets.UTF_8);
	}

	private static void await(Callable<Boolean> done) throws Exception {
		// Polls for up to 20 seconds. Idling the main looper between checks runs work posted to
		// it, such as screen updates. It fails with "timed out".
		long end = System.currentTimeMillis() + 20000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Starts the main tabs on the opened course and waits for the first update to be delivered. */
	private SWDynamicDataManager startUpdates() throws Exception {
		// Set as the splash screen would leave it before it opens the tabs.
		SplashScreenActivity.parkWorld = park;
		// a fresh process: no location manager yet
		ReflectionHelpers.setStaticField(SWLocationManager.class, "instance", null);
		controller = Robolectric.buildActivity(SWMainTabsActivity.class).setup();
		tabs = controller.get();
		// The update manager appears only after the tabs start. The rides and shows notifications
		// the tests check afterwards are among the two or more awaited here.
		await(() -> park.getUpdateManager() != null && park.getUpdateManager().isIdle() && posted.size() >= 2);
		return park.getDynamicDataManager();
	}

	/** A GPS fix at the POI, on the course. */
	private void fix(SWPoiData poi) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(poi.getLat());
		l.setLongitude(poi.getLon());
		l.setAccuracy(5);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// Delivered through the shadow of the tabs activity's LocationManager, so the listeners
		// registered there receive the fix. The idle that follows runs what they post.
		shadowOf((LocationManager) tabs.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the POI's category on the search screen and returns the texts of the list it opens. */
	private List<String> list(SWPoiData poi) {
		SWMainTabsActivity.th.setCurrentTab(SWMainTabsActivity.TabsActivityEnum.SW_POI_SEARCH_ACTIVITY.ordinal());
		for (View cell : views()) {
			// Matches by reference: a cell's private cat field must be the same object as the
			// POI's category. Every matching cell is clicked.
			if (cell instanceof UITableViewCell && ReflectionHelpers.getField(cell, "cat") == poi.getCategory()) {
				cell.performClick();
			}
		}
		return texts();
	}

	/** Opens the details screen of a POI and returns its texts. */
	private List<String> details(SWPoiData poi) {
		SWPoiDetailsControllerActivity.poiData = poi;
		SWMainTabsActivity.th.setCurrentTab(SWMainTabsActivity.TabsActivityEnum.SW_POI_DETAILS_ACTIVITY.ordinal());
		return texts();
	}

	/** The texts of the current screen, with "refresh" for a shown refresh button. */
	private List<String> texts() {
		List<String> texts = new ArrayList<String>();
		for (View view : views()) {
			if (view instanceof TextView) {
				texts.add(((TextView) view).getText().toString());
			} else if (view instanceof SWMarkUpLabel) {
				String shown = ((SWMarkUpLabel) view).text(); // null until laid out
				// Before layout, the raw markup is read from the label's mText field.
				texts.add(shown != null ? shown : (String) ReflectionHelpers.getField(view, "mText"));
			} else if (view instanceof ImageButton && view.isShown()) {
				// Refresh buttons are ImageButtons. Only shown ones count, so a button on a hidden
				// screen adds nothing.
				texts.add("refresh");
			}
		}
		return texts;
	}

	/** The views of the current screen. */
	private List<View> views() {
		shadowOf(Looper.getMainLooper()).idle();
		// The tab's own screen, hosted by the LocalActivityManager, not the tabs activity's
		// window.
		return views(tabs.getLocalActivityManager().getCurrentActivity().getWindow().getDecorView());
	}

	private static List<View> views(View view) {
		List<View> views = new ArrayList<View>(Arrays.asList(view));
		// Preorder: the view itself first, then each child's subtree in child order. A plain View
		// adds only itself.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			views.addAll(views(((ViewGroup) view).getChildAt(i)));
		}
		return views;
	}

	/** Forces an update as the refresh buttons do and waits until it is delivered. */
	private void refresh() throws Exception {
		posted.clear();
		// forceUpdate is tried only while no update runs, and it must report that it started one.
		assertTrue(park.getUpdateManager().isIdle());
		assertTrue(park.getUpdateManager().forceUpdate());
		await(() -> park.getUpdateManager().isIdle() && posted.size() >= 2);
	}

	/** Whether a thread runs code of the POI screens, e.g. one they started for a notification. */
	private static boolean poiScreenThreads() {
		// Looks at the frames of every live thread for classes whose names begin with the POI
		// screens' prefix.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().startsWith("com.brirebex.mobile.ui.SWPoi")) {
					return true;
				}
			}
		}
		return false;
	}

	private SWPoiData poi(int id) {
		return park.getPoiManager().getPoiById(id);
	}

	@Test
	public void rideWaitTimesShowSortRefreshAndSurviveAFailedFetch() throws Exception {
		serve("ride 101 10 min", "ride 102 5 min");
		SWDynamicDataManager dd = startUpdates();
		assertTrue(posted.contains(SWDynamicDataManager.swUpdateManagerUpdatedRide));
		// Wait texts are passed through as the feed gives them.
		assertEquals("10 min", dd.nextRideForPoi(poi(101)));
		assertEquals("5 min", dd.nextRideForPoi(poi(102)));
		List<SWPoiData> rides = new ArrayList<SWPoiData>(Arrays.asList(poi(101), poi(102)));
		// Ride 102 at 5 min sorts before ride 101 at 10 min.
		Collections.sort(rides, SWPoiData.poiRideTimeCompare);
		assertEquals(102, rides.get(0).getId());
		// The list is opened with a GPS fix on the course, at POI 101.
		fix(poi(101));
		assertTrue(list(poi(101)).containsAll(Arrays.asList("10 min", "5 min")));
		// Both screens are kept to check after destroy that the notification center no longer
		// holds them.
		Object list = tabs.getLocalActivityManager().getCurrentActivity();
		// The details label shows its text with the #B and #N markup unrendered.
		assertTrue(details(poi(101)).contains("#BWait time:#N10 min"));
		Object details = tabs.getLocalActivityManager().getCurrentActivity();

		serve("ride 101 No Wait", "ride 102 Closed");
		refresh();
		assertEquals("No Wait", dd.nextRideForPoi(poi(101)));
		assertEquals("Closed", dd.nextRideForPoi(poi(102)));
		// the list and details screens handed the notifications on and left no thread behind
		await(() -> !poiScreenThreads());

		// With the server stopped, the update fails. A failed-ride notification is posted, and the
		// last good wait time ("No Wait") is kept.
		server.stop();
		refresh();
		assertTrue(posted.contains(SWDynamicDataManager.swUpdateManagerFailedRide));
		assertEquals("No Wait", dd.nextRideForPoi(poi(101)));

		// a failed update while the list is shown tells the user
		list(poi(101));
		refresh();
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow failed = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(failed.isShowing());
		assertEquals("Update failed", ((TextView) ((ViewGroup) failed.getContentView()).getChildAt(0)).getText().toString());

		// leaving the app lets the notifications go of both screens
		controller.pause().stop().destroy();
		// The center's private delegates set, read directly.
		Set<?> receivers = ReflectionHelpers.getField(NotificationCenter.defaultCenter(), "delegates");
		assertFalse(receivers.contains(list));
		assertFalse(receivers.contains(details));
	}

	@Test
	public void todaysShowTimesInTheParkZoneLeaveOtherDaysOut() throws Exception {
		// In Chicago, "-1 23:59" is the day before and "+1 00:00" the day after. Only 00:01 and
		// 23:58 fall on the park's day for show 201, whatever the device's date is.
		serve("event shows 201 -1 23:59 - Clinic", "event shows 201 today 00:01 - Clinic",
				"event shows 201 today 23:58 - Clinic", "event shows 201 +1 00:00 - Clinic",
				"event shows 202 today 12:00 - Long Drive");
		SWDynamicDataManager dd = startUpdates();
		assertTrue(posted.contains(SWDynamicDataManager.swUpdateManagerUpdatedShow));
		SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
		// Times are formatted in the park zone, so 00:01 Chicago reads "00:01" and not the
		// device's hour.
		hhmm.setTimeZone(PARK);
		List<String> times = new ArrayList<String>();
		for (Date d : dd.todaysShowTimesForShow(poi(201))) {
			times.add(hhmm.format(d));
		}
		assertEquals(Arrays.asList("00:01", "23:58"), times);
		Date next = dd.nextTodaysShowTimeForShow(poi(201));
		// Expects 23:58 while the park clock reads earlier than that in zero-padded HH:mm, and no
		// next time after it.
		assertEquals(hhmm.format(new Date()).compareTo("23:58") < 0 ? "23:58" : null, next == null ? null : hhmm.format(next));
		assertEquals(1, dd.todaysShowTimesForShow(poi(202)).size());
		// The details screen uses a 12-hour clock: 00:01 becomes 12:01 AM, and 23:58 becomes 11:58
		// PM.
		assertTrue(details(poi(201)).contains("#BToday's times: #N12:01 AM, 11:58 PM"));
	}

	@Test
	public void updateStartsWithTheTabsRepeatsOnItsTimerAndOnRefresh() throws Exception {
		serve("ride 101 5 min", "event shows 202 today 00:02 - Long Drive");
		SWDynamicDataManager dd = startUpdates();
		SWUpdateManager um = park.getUpdateManager();
		assertTrue(um.active());
		Date first = dd.getLastRidesUpdate();
		// The footer time is formatted in the device zone, which is the default set in setUp.
		SimpleDateFormat footer = new SimpleDateFormat("hh:mm a");
		assertTrue(details(poi(202)).containsAll(Arrays.asList("#BToday's times: #N12:02 AM",
				"Updated at: " + footer.format(dd.getLastShowUpdate()), "refresh")));

		serve("ride 101 7 min", "event shows 202 today 00:03 - Long Drive");
		// An interval of 1 makes the timer start the next update about a second after each one, as
		// the last step relies on.
		um.m_updateInterval = 1;
		posted.clear();
		// Clicks every shown refresh button on the details screen, as the user would.
		for (View button : views()) {
			if (button instanceof ImageButton && button.isShown()) {
				button.performClick();
			}
		}
		await(() -> texts().contains("#BToday's times: #N12:03 AM"));
		// The details screen keeps its about text.
		assertTrue(texts().contains("Long Drive Show at the San Antonio course.")); // the about text stays
		assertTrue(texts().contains("Updated at: " + footer.format(dd.getLastShowUpdate())));
		Date second = dd.getLastRidesUpdate();
		// Checks identity: the update stored a new Date object, whether or not the value differs.
		assertNotSame(first, second);
		assertEquals("7 min", dd.nextRideForPoi(poi(101)));

		// Nothing is called now: the timer starts the next update after a second.
		serve("ride 101 9 min");
		await(() -> "9 min".equals(dd.nextRideForPoi(poi(101))));
		assertNotSame(second, dd.getLastRidesUpdate());
	}

	@Test
	public void parkCalendarGroupsEventsByTheParkDay() throws Exception {
		// Today's events run 08:00 to 12:00 and 23:00 to 23:45, and tomorrow's runs 18:00 to
		// 21:00. The event that has a place and no end is not in today's list.
		serve("event park - today 08:00 12:00 Member tournament", "event park - today 23:00 23:45 Night golf",
				"event park - +1 18:00 21:00 Club dinner", "event park 201 today 09:00 - No end");
		SWParkCalendarController calendar = new SWParkCalendarController(park);
		Calendar parkNow = Calendar.getInstance(PARK);
		Calendar day = Calendar.getInstance();
		// A device-zone midnight carrying the park's year, month and day. At 20:00 on day D in
		// Chicago, the device is already on D+1, but the park's fields keep D. Its Date.toString
		// form is the key getEventsForDate takes.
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
		// A one-element array, so the anonymous delegate can hand back either the stream or the
		// error.
		final Object[] result = new Object[1];
		SWDownloadManagerDelegate delegate = new SWDownloadManagerDelegate() {
			public void downloadManager(SWDownloadManager manager, OutputStream data, String path) {
				result[0] = data;
			}
			// Progress reports are ignored.
			public void downloadManager(SWDownloadManager manager, long pos, long length) {
			}
			public void downloadManager(SWDownloadManager manager, Throwable error) {
				result[0] = error;
			}
		};
		// The rides URL from the rewritten plist, so it points at this server.
		URL rides = new URL(park.getParkInfo().getParkRideUpdateURL());
		new SWDownloadManager().execute(new ParamsList(delegate, rides, null));
		await(() -> result[0] != null);
		// Reads the same URL directly and compares the bytes with those the manager collected.
		byte[] expected = rides.openStream().readAllBytes();
		assertArrayEquals(expected, ((ByteArrayOutputStream) result[0]).toByteArray());

		// With the server stopped, the download must end in the error callback instead.
		server.stop();
		result[0] = null;
		new SWDownloadManager().execute(new ParamsList(delegate, rides, null));
		await(() -> result[0] != null);
		assertTrue(result[0] instanceof Throwable);
	}
}
