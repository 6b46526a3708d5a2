/*
 * These Robolectric tests cover the park selector, which lists installed parks and the parks in a
 * catalogue and installs or updates them. Each park folder is built from the bundled San Antonio
 * parkInfo.plist with its own name and revision. Folders are placed either under the web folder,
 * which the local ParkCatalogueServer serves, or straight into the installed parks directory. The
 * catalogue URL is published as the park.catalogue.url system property. A test starts
 * MainActivity, finds tiles by their shown name, reads badge colours, taps tiles and answers
 * dialogs, then checks installed revisions and the activity that was started. The last tests drive
 * SWZipFile and SWDownloadManager directly.
 */
package com.brirebex.mobile.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirebex.mobile.SWParkInfo;
import com.brirebex.mobile.SWParkManager;
import com.brirebex.mobile.SWParkWorld;
import com.brirebex.mobile.SWZipFile;
import com.brirebex.mobile.location.SWLocationF;
import com.brirebex.mobile.location.SWLocationManager;
import com.brirebex.mobile.util.ParamsList;
import com.brirebex.mobile.util.SWDownloadManager;
import com.brirebex.mobile.util.SWDownloadManagerDelegate;
import com.brirebex.mobile.util.SWUtils;
import com.brirebex.stubs.ParkCatalogueServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ParksTest {

	/**
	 * Holds the web root the server serves; JUnit deletes it after each test, so catalogue parks
	 * never leak between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private ParkCatalogueServer server;
	private File web;
	/**
	 * Set only by startSelector; assertOpened reads the intents started from it, so a test must
	 * start the selector before asserting what opened.
	 */
	private MainActivity activity;
	/**
	 * Badge pixel colour the tests expect on tiles of installed parks that need no update (Gamma
	 * at 2/2, the bundled San Antonio, Beta after install).
	 */
	private static final int READY = 0xff2e9e3e;

	// The colour of the update badge the app ships
	private static int update() {
		// Only pixel (0,0) is compared, the same pixel badge() reads; the path is relative, so it
		// resolves against the directory the tests run from.
		return BitmapFactory.decodeFile("src/main/data/en/img/parksel-badge-update.png").getPixel(0, 0);
	}

	@Before
	public void setUp() throws Exception {
		// Reports external storage as mounted before any app code checks it, since parks live
		// under SWUtils.EXTERNAL_STORAGE_BASE.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Wipes installed parks and the tmp download area, then recreates an empty parks folder,
		// so each test sees only the bundled park plus what it installs.
		SWParkManager.deleteDirectory(new File(SWUtils.EXTERNAL_STORAGE_BASE, "parks"));
		SWParkManager.deleteDirectory(new File(SWUtils.EXTERNAL_STORAGE_BASE, "tmp"));
		new File(SWUtils.EXTERNAL_STORAGE_BASE, "parks").mkdirs();
		// Cleared so that download() waits on the progress dialog of this test's download, not one
		// left over from an earlier test.
		SWParkManager.hud = null;
		web = tmp.newFolder("web");
		server = new ParkCatalogueServer(web, 0);
		server.start();
		// The server must be started first, because the URL is taken from it; tearDown clears the
		// property again.
		System.setProperty("park.catalogue.url", server.getCatalogueUrl());
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("park.catalogue.url");
		// Removes the recording cache that requests() may have installed, so later connections no
		// longer append to a stale list.
		ResponseCache.setDefault(null);
	}

	// The paths of the http requests made from now on (the JDK asks the response cache before each)
	private static List<String> requests() {
		List<String> paths = new ArrayList<String>();
		// get returns null, a cache miss, so every request still goes to the server after its path
		// is recorded; put stores nothing.
		ResponseCache.setDefault(new ResponseCache() {
			public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) { paths.add(uri.getPath()); return null; }
			public CacheRequest put(URI uri, URLConnection connection) { return null; }
		});
		return paths;
	}

	// A park folder <root>/<id> made from the bundled park's parkInfo.plist, with its own name and revision
	private static void park(File root, String id, String name, String revision) throws Exception {
		// The first pattern matches any key beginning with Name, so localized name keys are
		// renamed too. For example, park(installed(""), "alpha", "Alpha", "9") writes
		// parks/alpha/parkInfo.plist with Revision 9.
		String info = new String(Files.readAllBytes(new File("src/main/data/parks/san_antonio/parkInfo.plist").toPath()), "UTF-8");
		info = info.replaceAll("(<key>Name[^<]*</key>\\s*<string>)[^<]*", "$1" + name)
				.replaceAll("(<key>Revision</key>\\s*<string>)[^<]*", "$1" + revision);
		File dir = new File(root, id);
		dir.mkdirs();
		Files.write(new File(dir, "parkInfo.plist").toPath(), info.getBytes("UTF-8"));
	}

	private static File installed(String id) {
		// installed("") is the parks root itself, which is how tests place a park straight into
		// the installed set.
		return new File(SWUtils.EXTERNAL_STORAGE_BASE, "parks/" + id);
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 1000 times with 20 ms sleeps, about 20 s. Each pass drains the main looper
		// so that callbacks posted by background loads run; the final assert fails the test on
		// timeout.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	private void startSelector() throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The layout gains children only once the selector has built its tiles from installed and
		// catalogue parks.
		waitFor(() -> MainActivity.generalLayout.getChildCount() > 0);
	}

	// The tile whose name is shown as given
	private static SWParkScrollItemView tile(String name) {
		// The tiles sit in the LinearLayout that is the scroll view's first child. Child 1 of each
		// tile is its name label; no match gives null.
		LinearLayout strip = (LinearLayout) SWParkScrollItemView.parent.getScrollView().getChildAt(0);
		for (int i = 0; i < strip.getChildCount(); i++) {
			SWParkScrollItemView tile = (SWParkScrollItemView) strip.getChildAt(i);
			if (((TextView) tile.getChildAt(1)).getText().toString().equals(name))
				return tile;
		}
		return null;
	}

	// The colour of the tile's badge, 0 for none
	private static int badge(SWParkScrollItemView tile) {
		// The badge is child 1 of the tile's frame. A missing drawable or bitmap counts as 0,
		// which is what a catalogue-only park like Beta shows.
		ImageView badge = (ImageView) ((FrameLayout) tile.getChildAt(0)).getChildAt(1);
		Bitmap b = badge.getDrawable() == null ? null : ((BitmapDrawable) badge.getDrawable()).getBitmap();
		return b == null ? 0 : b.getPixel(0, 0);
	}

	private static void tap(SWParkScrollItemView tile) {
		((FrameLayout) tile.getChildAt(0)).getChildAt(0).performClick();
		// Idling runs what the click posted, such as the dialog shown or the activity started,
		// before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void answer(int button) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		// button is one of the AlertDialog.BUTTON_* constants; the idle lets the download or open
		// that follows the answer begin.
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String revision(String id) throws Exception {
		// Reads the installed copy's plist in English, so it shows what a download actually wrote
		// to disk.
		return new SWParkInfo(new File(installed(id), "parkInfo.plist").getPath(), "en").getRevision();
	}

	@Test
	public void parkListShowsInstalledAndCatalogueParksWithBadges() throws Exception {
		// Alpha 9 installed vs 10 listed gets the update badge; Gamma 2 vs 2 gets READY; Beta is
		// listed only and gets no badge; Delta is listed with a bad logo.
		park(installed(""), "alpha", "Alpha", "9");
		park(web, "alpha", "Alpha", "10");
		park(installed(""), "gamma", "Gamma", "2");
		park(web, "gamma", "Gamma", "2");
		park(web, "beta", "Beta", "1");
		// Beta gets a real PNG as its 2x logo, so its update carries a decoded logo.
		Files.copy(new File("src/main/res/drawable/logo_golf.png").toPath(), new File(web, "beta/logo@2x.png").toPath());
		// A 2x logo that is no image (which decodes to null, as on a device) leaves the park without a logo
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		park(web, "delta", "Delta", "1");
		Files.write(new File(web, "delta/logo@2x.png").toPath(), "no image".getBytes("UTF-8"));
		startSelector();
		assertNotNull(MainActivity.parkManager.getParks().get("beta").getUpdate().getLogo());
		assertNull(MainActivity.parkManager.getParks().get("delta").getUpdate().getLogo());
		// Delta must still get a tile even though its logo failed to decode.
		assertNotNull(tile("Delta"));
		assertEquals(update(), badge(tile("Alpha")));
		assertEquals(READY, badge(tile("Gamma")));
		assertEquals(0, badge(tile("Beta")));
		assertEquals(READY, badge(tile("San Antonio Golf Course")));
	}

	@Test
	public void logosSentWithoutALengthAreReadWhole() throws Exception {
		File logo = new File("src/main/res/drawable/logo_golf.png");
		park(web, "beta", "Beta", "1");
		Files.copy(logo.toPath(), new File(web, "beta/logo@2x.png").toPath());
		park(web, "eta", "Eta", "1");
		Files.copy(logo.toPath(), new File(web, "eta/logo.png").toPath());
		// The server sends without a length here. Beta tests the 2x logo name and Eta the plain
		// logo.png; both must decode to the full source width.
		server.chunked = true;
		startSelector();
		int width = BitmapFactory.decodeFile(logo.getPath()).getWidth();
		assertEquals(width, MainActivity.parkManager.getParks().get("beta").getUpdate().getLogo().getWidth());
		assertEquals(width, MainActivity.parkManager.getParks().get("eta").getUpdate().getLogo().getWidth());
	}

	@Test
	public void locationTileSaysWhyNoCourseOpens() throws Exception {
		// Drops the location singleton so getLocationManager builds a fresh one with no fix,
		// giving the "cannot be determined" message first.
		ReflectionHelpers.setStaticField(SWLocationManager.class, "instance", null);
		startSelector();
		// A tile made with no park, which the test treats as the location tile.
		SWParkScrollItemView near = new SWParkScrollItemView(activity, null);
		tap(near);
		assertEquals("Sorry, your location cannot be determined", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// a fix far from every course (set directly: a fix here would be checked against an open course)
		ReflectionHelpers.setField(SWLocationManager.getLocationManager(activity), "gpsLocation", new SWLocationF(10f, 10f));
		tap(near);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("Sorry, you are outside of all parks!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void installedParkOpensTheTabsAndIsRemembered() throws Exception {
		park(installed(""), "gamma", "Gamma", "2");
		// Opening the park must clear this world, as the final assert checks.
		SplashScreenActivity.parkWorld = SplashScreenActivityTest.freshInstall();
		startSelector();
		tap(tile("Gamma"));
		assertOpened("gamma");
		assertNull(SplashScreenActivity.parkWorld);
	}

	@Test
	public void parkThatFailsToLoadGivesNoWorld() throws Exception {
		park(installed(""), "gamma", "Gamma", "2");
		// The activity is only built, not set up; it serves as the Context for loading park
		// worlds.
		Context context = Robolectric.buildActivity(MainActivity.class).get();
		// its data files are missing
		assertThrows(IllegalStateException.class, () -> new SWParkWorld("parks/gamma", "en", context));
		// no parkInfo.plist
		assertThrows(IllegalStateException.class, () -> new SWParkWorld("parks/none", "en", context));
	}

	private void assertOpened(String id) {
		// An opened park starts SWMainTabsActivity, sets its static path and saves the same path
		// as selectedPath in brirebex-park-prefs.
		assertEquals(SWMainTabsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("parks/" + id, SWMainTabsActivity.path);
		assertEquals("parks/" + id, activity.getSharedPreferences("brirebex-park-prefs", Context.MODE_PRIVATE).getString("selectedPath", null));
	}

	// Answers the tile's dialog and waits until the download has ended
	private static void download(int button) throws InterruptedException {
		answer(button);
		// The hud is dismissed when a download ends, whether it succeeded or failed, which the
		// broken-package test relies on.
		waitFor(() -> SWParkManager.hud != null && shadowOf(SWParkManager.hud).hasBeenDismissed());
	}

	@Test
	public void catalogueParkInstallsAndOpens() throws Exception {
		park(web, "beta", "Beta", "1");
		startSelector();
		tap(tile("Beta"));
		// Recording starts after the selector has loaded the catalogue and logos, so only the
		// download's own requests are counted.
		List<String> requests = requests();
		download(AlertDialog.BUTTON_POSITIVE);
		// the package is fetched once
		assertEquals(1, requests.stream().filter(p -> p.endsWith("/beta.zip")).count());
		assertEquals("1", revision("beta"));
		assertEquals(READY, badge(tile("Beta")));
		tap(tile("Beta"));
		assertOpened("beta");
	}

	@Test
	public void newerRevisionOffersAnUpdateThatReplacesTheInstalledPark() throws Exception {
		park(installed(""), "alpha", "Alpha", "9");
		park(web, "alpha", "Alpha", "10");
		startSelector();
		tap(tile("Alpha"));
		// An update offer opens nothing until it is answered; the negative button opens the
		// installed revision 9 as it is.
		assertNull(shadowOf(activity).getNextStartedActivity());
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertOpened("alpha");
		tap(tile("Alpha"));
		download(AlertDialog.BUTTON_POSITIVE);
		assertEquals("10", revision("alpha"));
		assertEquals(READY, badge(tile("Alpha")));
		tap(tile("Alpha"));
		assertOpened("alpha");
	}

	@Test
	public void packageListedAtALocalPathInstallsAfterADownloadedOne() throws Exception {
		park(installed(""), "alpha", "Alpha", "9");
		park(web, "alpha", "Alpha", "10");
		park(web, "beta", "Beta", "1");
		startSelector();
		tap(tile("Beta"));
		download(AlertDialog.BUTTON_POSITIVE);
		// the catalogue lists Alpha's package at a path on the device
		Files.copy(new URL(server.getCatalogueUrl().replace("park_catalogue.xml", "alpha.zip")).openStream(), new File(SWUtils.EXTERNAL_STORAGE_BASE, "tmp/alpha.zip").toPath());
		// A path with no scheme is taken relative to external storage, where the package was just
		// copied.
		MainActivity.parkManager.getParks().get("alpha").getUpdate().setUrl("tmp/alpha.zip");
		tap(tile("Alpha"));
		download(AlertDialog.BUTTON_POSITIVE);
		assertEquals("10", revision("alpha"));
	}

	@Test
	public void brokenPackageIsRefusedAndTheInstalledParkStays() throws Exception {
		park(installed(""), "alpha", "Alpha", "9");
		park(web, "alpha", "Alpha", "10");
		File info = new File(web, "alpha/parkInfo.plist");
		// Renaming the TimeZone key makes the downloaded plist unacceptable, so Alpha must stay at
		// revision 9 with its update badge.
		Files.write(info.toPath(), new String(Files.readAllBytes(info.toPath()), "UTF-8").replace("TimeZone", "Zone").getBytes("UTF-8"));
		startSelector();
		tap(tile("Alpha"));
		download(AlertDialog.BUTTON_POSITIVE);
		assertEquals("9", revision("alpha"));
		assertEquals(update(), badge(tile("Alpha")));
	}

	@Test
	public void localPackageExtractsTheMaskedEntriesBesideItsArchive() throws Exception {
		byte[] big = new byte[3000];
		// Seed 1 makes the 3000 bytes the same on every run. The entries are the directories p/
		// and q/ and the file p/big.bin, stored with the default compression.
		new Random(1).nextBytes(big);
		File zip = new File(SWUtils.EXTERNAL_STORAGE_BASE, "tmp/p.zip");
		zip.getParentFile().mkdirs();
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
		for (String name : new String[] {"p/", "p/big.bin", "q/"}) {
			zos.putNextEntry(new ZipEntry(name));
			if (name.equals("p/big.bin"))
				zos.write(big);
		}
		zos.close();
		long length = zip.length();
		// Extracts only entries under "p" into tmp/out. q must not appear, and the archive's
		// length must not change.
		assertTrue(new SWZipFile(zip.getPath(), ZipFile.OPEN_READ).deflateToDiskZip(zip.getPath(), "p", "tmp/out", false, null));
		assertArrayEquals(big, Files.readAllBytes(new File(SWUtils.EXTERNAL_STORAGE_BASE, "tmp/out/p/big.bin").toPath()));
		assertFalse(new File(SWUtils.EXTERNAL_STORAGE_BASE, "tmp/out/q").exists());
		assertEquals(length, zip.length());
	}

	// Downloads url with SWDownloadManager into file (into memory when null); what its delegate got
	private static List<Object> fetch(String url, String file) throws Exception {
		List<Object> got = new ArrayList<Object>();
		// Success adds the received OutputStream, failure adds the Throwable, and progress is
		// ignored. get blocks up to 20 s, so the list is complete when returned.
		new SWDownloadManager().execute(new ParamsList(new SWDownloadManagerDelegate() {
			public void downloadManager(SWDownloadManager m, OutputStream data, String path) { got.add(data); }
			public void downloadManager(SWDownloadManager m, long pos, long length) { }
			public void downloadManager(SWDownloadManager m, Throwable e) { got.add(e); }
		}, new URL(url), file)).get(20, TimeUnit.SECONDS);
		return got;
	}

	@Test
	public void downloadsKeepTheBytesAndAPackageExtractsOverItself() throws Exception {
		park(web, "beta", "Beta", "1");
		// Package URLs sit beside park_catalogue.xml on the server, named <id>.zip.
		String zip = server.getCatalogueUrl().replace("park_catalogue.xml", "beta.zip");
		File saved = tmp.newFile("beta.zip");
		List<Object> got = fetch(zip, saved.getPath());
		assertEquals(1, got.size());
		assertFalse(got.get(0) instanceof Throwable);
		try (ZipFile z = new ZipFile(saved)) {
			assertArrayEquals(Files.readAllBytes(new File(web, "beta/parkInfo.plist").toPath()),
					z.getInputStream(z.getEntry("beta/parkInfo.plist")).readAllBytes());
		}
		SWParkManager.hud = new ProgressDialog(RuntimeEnvironment.getApplication());
		// The second identical call checks that extracting into a folder that already holds beta
		// still succeeds.
		assertTrue(SWDownloadManager.synchronousDownloadURL(new URL(zip), "tmp/again", "beta", true));
		assertTrue(SWDownloadManager.synchronousDownloadURL(new URL(zip), "tmp/again", "beta", true));
		assertTrue(new File(SWUtils.EXTERNAL_STORAGE_BASE, "tmp/again/beta/parkInfo.plist").isFile());
		// in memory: over 1 MiB is refused, not downloaded
		Files.write(new File(web, "beta/logo.png").toPath(), new byte[1024 * 1024 + 1]);
		got = fetch(zip.replace(".zip", "/logo.png"), null);
		assertEquals(1, got.size());
		assertTrue(got.get(0) instanceof Throwable);
	}
}
