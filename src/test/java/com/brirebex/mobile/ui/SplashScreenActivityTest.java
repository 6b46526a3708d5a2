/*
 * Drives SplashScreenActivity until its worker finishes it and starts SWMainTabsActivity. It then
 * checks the SWParkWorld left in the static parkWorld field: park info, POIs, routes, strings,
 * images and the geo-to-pixel mapper. freshInstall deletes the unpack record first, so that start
 * counts as a first one. Other tests cover how images are located and how a broken image falls
 * back to the placeholder. DBData and PlistReader are also checked on double columns and plist
 * values without text.
 */
package com.brirebex.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;

import com.brirebex.gpscaddie.GPSCaddieUtil;
import com.brirebex.mobile.SWGeoToPixelMapper;
import com.brirebex.mobile.SWImageLocator;
import com.brirebex.mobile.SWParkWorld;
import com.brirebex.mobile.data.DBData;
import com.brirebex.mobile.data.PList;
import com.brirebex.mobile.location.SWLocation;
import com.brirebex.mobile.location.SWLocationF;
import com.brirebex.mobile.util.DBHelper;
import com.brirebex.mobile.util.PlistReader;
import com.brirebex.mobile.util.SWUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

/** The splash screen unpacks assets/data.zip and opens the bundled course. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

	/** Runs the splash screen until its worker thread has handed over to the main tabs. */
	static void startSplash() throws InterruptedException {
		// Cleared so the test reads the world built by this start, not one left by an earlier
		// test.
		SplashScreenActivity.parkWorld = null;
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// Polls up to 600 × 50 ms, 30 seconds, because the worker thread finishes the activity on
		// its own time.
		for (int i = 0; i < 600 && !splash.isFinishing(); i++) {
			Thread.sleep(50);
		}
		assertTrue("the splash finished", splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(SWMainTabsActivity.class.getName(), next.getComponent().getClassName());
	}

	/**
	 * A start with no record of an unpacked archive. The unpacked files stay: the folder is the
	 * app's fixed one (/data/data/...), shared by every test run on the machine, and the unpacker
	 * rewrites only files whose size differs.
	 */
	static SWParkWorld freshInstall() throws InterruptedException {
		// Deleting the record is what makes the splash screen treat this start as a first install.
		SWUtils.getResourceFile("zipLength").delete();
		startSplash();
		return SplashScreenActivity.parkWorld;
	}

	@Test
	public void freshInstallUnpacksAndOpensTheBundledCourse() throws Exception {
		SWParkWorld world = freshInstall();

		assertTrue(world.getParkInfo().isValid());
		assertEquals("San Antonio Golf Course", world.getParkInfo().getName());
		assertEquals("parks/san_antonio/holes.plist", GPSCaddieUtil.PLIST_FILE_NAME);
		assertTrue(SWUtils.getForceResourceFile(GPSCaddieUtil.PLIST_FILE_NAME).exists());
		assertNotNull(world.getGeoMapper());
		assertEquals(30, world.getPoiManager().allPoiList().size());
		assertEquals(3, world.getPoiManager().getPoiById(501).getLinkedLocations().size());
		assertNotNull(world.getPoiManager().getPoiById(301).getNearestRoute());
		assertEquals("Become a fan on Facebook", world.getStringManager().getLocalizedString("lbl.stay.FB", "default"));
		assertEquals(48, world.getRouteManager().getRoutePoints().size());
		assertNotNull(world.getFacebookManager());
		// Park images resolve to a path under the park folder, relative to the resource base.
		assertEquals("parks/san_antonio/en/img/t010302.png", world.getImageLocator().locateByName("t010302.png"));
	}

	@Test
	public void secondStartOpensTheSameCourse() throws Exception {
		SWParkWorld first = freshInstall();

		startSplash();
		SWParkWorld second = SplashScreenActivity.parkWorld;

		// Every start builds a new world object, yet it must read the same course.
		assertNotSame(first, second);
		assertTrue(second.getParkInfo().isValid());
		assertEquals(first.getParkInfo().getName(), second.getParkInfo().getName());
		assertEquals(30, second.getPoiManager().allPoiList().size());
	}

	@Test
	public void gpsFixMapsToTheMapPositionOfTheReferencePoints() throws Exception {
		SWGeoToPixelMapper mapper = freshInstall().getGeoMapper();
		// The -1 values show whether mapPosByGeo wrote the result.
		SWLocationF pixel = new SWLocationF(-1f, -1f);

		// The reference grid maps lon -98.52..-98.505 to x 0..1 and lat 29.52..29.51 to y 0..1.
		assertTrue(mapper.mapPosByGeo(new SWLocationF(-98.51234f, 29.51531f), pixel));
		// For longitude -98.51234: (0.00766) / 0.015 ≈ 0.511. For latitude 29.51531: (0.00469) /
		// 0.01 ≈ 0.469.
		assertEquals((-98.51234f + 98.52f) / 0.015f, pixel.getX(), 0.002f);
		assertEquals((29.52f - 29.51531f) / 0.01f, pixel.getY(), 0.002f);

		pixel = new SWLocationF(-1f, -1f);
		// A point outside the grid returns false and leaves the pixel untouched.
		assertFalse(mapper.mapPosByGeo(new SWLocationF(-98.49f, 29.53f), pixel));
		assertEquals(-1f, pixel.getX(), 0f);

		// A mapper for another map file maps by that file's reference points
		File other = new File(SWUtils.INTERNAL_STORAGE_BASE, "tmp/other-geodata.sqlite");
		other.getParentFile().mkdirs();
		Files.copy(SWUtils.getForceResourceFile("parks/san_antonio/geodata.sqlite").toPath(), other.toPath(), StandardCopyOption.REPLACE_EXISTING);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(other.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// Moving every reference point one degree north means latitude 30.51531 must map to the
		// same y as 29.51531 did in the bundled file.
		db.execSQL("update zswlinkedmappedlocation set ZLAT = ZLAT + 1");
		db.close();
		pixel = new SWLocationF(-1f, -1f);
		// The mapper takes a path relative to the resource base, like the copy made above.
		assertTrue(new SWGeoToPixelMapper("tmp/other-geodata.sqlite").mapPosByGeo(new SWLocationF(-98.51234f, 30.51531f), pixel));
		assertEquals((29.52f - 29.51531f) / 0.01f, pixel.getY(), 0.002f);
		other.delete();
	}

	@Test
	public void parkImagesWinOverSharedOnesOfTheSameName() throws Exception {
		SWImageLocator images = freshInstall().getImageLocator();

		// Both folders hold a logo of this name, and the park's copy wins. The refresh button
		// exists only among the shared images.
		assertEquals("parks/san_antonio/en/img/sw_logo_title.png", images.locateByName("sw_logo_title.png"));
		assertEquals("data/en/img/refresh_btn.png", images.locateByName("refresh_btn.png"));
		SWLocation anchor = new SWLocation();
		// The second argument receives the image's anchor point, here 12, 36.
		images.locateByName("pin-holes.png", anchor);
		assertEquals(12, anchor.getX());
		assertEquals(36, anchor.getY());
	}

	@Test
	public void imageThatDoesNotDecodeGivesThePlaceholder() throws Exception {
		File broken = new File(SWUtils.getForceResourceFile("parks/san_antonio/en/img/t010302.png").getParentFile(), "broken.png");
		// The placeholder's width is read from the source tree before invalid image data is turned
		// off.
		int width = BitmapFactory.decodeFile("src/main/data/data/en/img/cell_poi_noimage.png").getWidth();
		// data that is no image decodes to null, as on a device
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		try {
			SWImageLocator images = freshInstall().getImageLocator();
			// Written after the unpack, into the park's image folder, where the locator looks for
			// it.
			Files.write(broken.toPath(), "no image".getBytes("UTF-8"));
			assertEquals(width, images.locateBitmapByName("broken.png").getWidth());
			// a high-res screen scales the placeholder up
			RuntimeEnvironment.setQualifiers("hdpi");
			startSplash();
			// The splash restarts so the world is rebuilt at hdpi, where the placeholder is scaled
			// by 1.5; a width of 100 would give 150.
			assertEquals(Math.round(width * 1.5f), SplashScreenActivity.parkWorld.getImageLocator().locateBitmapByName("broken.png").getWidth());
		} finally {
			broken.delete();
			RuntimeEnvironment.setQualifiers("mdpi");
			// Resets the density and the dimensions SWUtils keeps, so later tests see the default
			// screen.
			SWUtils.checkDimensions(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
		}
	}

	/** A record with a DOUBLE column, which DBData allows. */
	public static class Spot extends DBData {
		/**
		 * getFields, getTypes and getMethods are parallel arrays: column ZLAT, of type DOUBLE, is
		 * passed to setLat.
		 */
		double lat;
		public void setLat(double lat) { this.lat = lat; }
		public String getOrderBy() { return null; }
		public String[] getFields() { return new String[] {"ZLAT"}; }
		public DBTypes[] getTypes() { return new DBTypes[] {DBTypes.DOUBLE}; }
		public String[] getMethods() { return new String[] {"setLat"}; }
	}

	@Test
	public void courseReadersTakeDoubleColumnsAndPlistValuesWithoutText() throws Exception {
		// A nanoTime suffix gives each run its own database file in the shared folder.
		File db = SWUtils.getResourceFile("spots-" + System.nanoTime() + ".sqlite");
		db.getParentFile().mkdirs();
		SQLiteDatabase w = SQLiteDatabase.openOrCreateDatabase(db, null);
		w.execSQL("CREATE TABLE zSpot (ZLAT REAL)");
		w.execSQL("INSERT INTO zSpot VALUES (29.5189123)");
		w.close();
		List<Spot> spots = new ArrayList<Spot>();
		new DBHelper(db.getName()).fetchObjectsEntities(Spot.class, null, spots);
		db.delete();
		assertEquals(1, spots.size());
		// Zero tolerance shows the value keeps double precision; as a float it would round to
		// about 29.518913.
		assertEquals(29.5189123, spots.get(0).lat, 0);

		File holes = File.createTempFile("holes", ".plist");
		// The dict holds a <true/> and an empty <array/>, neither of which has text, and the par
		// string after them must still be read.
		Files.write(holes.toPath(), ("<plist version=\"1.0\"><array><dict><key>hole</key><string>1</string>"
				+ "<key>flag</key><true/><key>tees</key><array/><key>par</key><string>4</string></dict></array></plist>").getBytes("UTF-8"));
		List<PList> read = new PlistReader().readGolfPList(holes).getArray("array-dict");
		holes.delete();
		assertEquals("4", read.get(0).getString("par"));
	}
}
