/*
 * Drives the camera screen, its frame picker and the AR range finder through Robolectric, from
 * launching the app to taking, saving and posting photos. Each test starts from setUp, which
 * clears the camera's static frame settings, registers an orientation sensor and launches the app.
 * The helpers then build camera activities from the Intents the app itself starts, hand them a
 * fake preview surface, and feed them photos, compass headings and GPS fixes. Views are found by
 * walking the view tree by type or button text, and private state is read through reflection. The
 * main looper is idled after each simulated event so the app's posted work has run before anything
 * is asserted.
 */
package com.brirebex.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.brirebex.mobile.R;
import com.brirebex.mobile.SWParkWorld;
import com.brirebex.mobile.data.SWPoiData;
import com.brirebex.mobile.location.SWLocationF;
import com.brirebex.mobile.location.SWLocationManager;
import com.brirebex.mobile.util.CameraPreview;
import com.brirebex.mobile.util.RotateText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Camera, fun frames, posting to Facebook and the AR range finder, on Robolectric's devices. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class CameraTest {

	/**
	 * The tabs activity from the launch in setUp; its tab bar starts the camera in most tests.
	 */
	private SWMainTabsActivity tabs;
	/**
	 * Orientation sensor registered with the sensor service before the launch, so the app finds a
	 * compass when it looks for one.
	 */
	private Sensor compass;

	/**
	 * Runs before each test. The camera's frame choice and save-original flag are static, so they
	 * outlive a previous test's activities; resetting them to no frame (-1) and false makes each
	 * camera start plain.
	 */
	@Before
	public void setUp() throws Exception {
		SWCameraControllerActivity.funFrameResourceId = -1;
		SWCameraControllerActivity.saveOriginal = false;
		compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors()).addSensor(compass);
		tabs = openApp();
	}

	/** Starts the app as the launcher does: the splash screen opens the bundled park, then the tabs. */
	static SWMainTabsActivity openApp() throws Exception {
		// the location manager is a singleton that keeps the context of the first start
		ReflectionHelpers.setStaticField(SWLocationManager.class, "instance", null);
		// Reports external storage as mounted, which saving under
		// Environment.getExternalStorageDirectory needs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		Intent[] next = new Intent[1];
		// The splash screen starts the tabs asynchronously, so the next started Intent is polled
		// for; the one-element array lets the lambda hand it out.
		await(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		// The tabs are built from the splash screen's own Intent, so any extras it carries reach
		// them.
		return Robolectric.buildActivity(SWMainTabsActivity.class, next[0]).setup().get();
	}

	/** Opens the tab with the tag and returns its activity. */
	static Activity tab(String tag) {
		SWMainTabsActivity.th.setCurrentTabByTag(tag);
		// Switching tabs posts work to the main looper; idling it first makes getCurrentActivity
		// return the new tab's activity rather than the old one.
		shadowOf(Looper.getMainLooper()).idle();
		return SWMainTabsActivity.getInstance().getLocalActivityManager().getCurrentActivity();
	}

	/** The next activity the app asked Android to start. */
	static Intent started() {
		// Each call removes the Intent it returns from Robolectric's queue, so successive calls
		// return successive starts, and a call with nothing pending returns null.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Polls the condition until it holds, failing with "timed out" after 20 seconds of wall time.
	 * Each round idles the main looper so posted callbacks run, then sleeps 20 ms so background
	 * threads can progress; a last idle after success runs whatever the finishing thread posted.
	 */
	static void await(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static SensorManager sensors() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	/** The device's location service, as the app's location manager sees it. */
	private static LocationManager gps() {
		return (LocationManager) SWMainTabsActivity.getInstance().getSystemService(Context.LOCATION_SERVICE);
	}

	/** Starts the camera from an Intent the app sent. */
	private static SWCameraControllerActivity camera(Intent intent) {
		// setup() runs create, start and resume before the preview surface is handed over.
		return surface(Robolectric.buildActivity(SWCameraControllerActivity.class, intent).setup().get());
	}

	/** The system gives the camera its preview surface. */
	private static SWCameraControllerActivity surface(SWCameraControllerActivity cam) {
		// The first CameraPreview in the window; get(0) throws IndexOutOfBoundsException if the
		// layout has none.
		CameraPreview preview = find(cam.getWindow().getDecorView(), CameraPreview.class).get(0);
		// Robolectric's SurfaceView has no real surface, only a fake holder that records the
		// callbacks the preview registered.
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(preview)).getFakeSurfaceHolder();
		// Each registered callback is told the surface exists, then the holder reports a 640 by
		// 480 size with format 0: created before changed, the order a device uses.
		for (SurfaceHolder.Callback cb : holder.getCallbacks())
			cb.surfaceCreated(holder);
		holder.emitSurfaceChanged(0, 640, 480);
		return cam;
	}

	private SWCameraControllerActivity cameraFromTabBar() {
		// The camera tab is found by its position in the enum, so the tab bar's order must match
		// TabsActivityEnum.
		tabs.getTabWidget().getChildAt(SWMainTabsActivity.TabsActivityEnum.CAMERA.ordinal()).performClick();
		// The tab starts the camera as its own activity; the Intent it sent is consumed here and
		// used to build it.
		return camera(started());
	}

	@SuppressWarnings("unchecked")
	static <T> List<T> find(View v, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(v))
			found.add((T) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				found.addAll(find(((ViewGroup) v).getChildAt(i), type));
		return found;
	}

	/**
	 * Compares the button's full text ignoring case and returns the first match in tree order; a
	 * missing button fails the test.
	 */
	private static Button button(View root, String text) {
		for (Button b : find(root, Button.class))
			if (b.getText().toString().equalsIgnoreCase(text))
				return b;
		throw new AssertionError("no button " + text);
	}

	private static Camera device(SWCameraControllerActivity cam) {
		// Reads the preview's camera field directly, so shadowOf can query its preview state.
		return find(cam.getWindow().getDecorView(), CameraPreview.class).get(0).camera;
	}

	/** Take Photo; the camera device delivers a JPEG and, as a real one does, stops its preview. */
	private static void takePhoto(SWCameraControllerActivity cam) {
		button(cam.getWindow().getDecorView(), "Take Photo").performClick();
		// A 64 by 48 bitmap of one colour, compressed at quality 90, gives real JPEG bytes for the
		// app to decode and save.
		Bitmap shot = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		shot.eraseColor(0xff336699);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		shot.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// Preview is stopped before the callback, so a later check that it runs again shows the
		// app restarted it itself.
		device(cam).stopPreview();
		// The JPEG goes straight to the activity's callback, together with the device the preview
		// opened.
		cam.jpegCallback.onPictureTaken(jpeg.toByteArray(), device(cam));
	}

	private static Button popupButton(SWCameraControllerActivity cam, String text) {
		// Each call presses Use first, so the popup is opened anew before its button is looked up.
		button(cam.getWindow().getDecorView(), "Use").performClick();
		// popUp is private; reflection reads the window to check it is showing and to search its
		// content view.
		PopupWindow popUp = ReflectionHelpers.getField(cam, "popUp");
		assertTrue(popUp.isShowing());
		return button(popUp.getContentView(), text);
	}

	private static File[] album() {
		File[] files = new File(Environment.getExternalStorageDirectory(), "Fun Cam Media").listFiles();
		// listFiles returns null when the folder does not exist yet, which counts as an empty
		// album.
		return files == null ? new File[0] : files;
	}

	private static void awaitPreview(SWCameraControllerActivity cam) throws Exception {
		// The Take Photo button shows again once the app has finished handling a photo, so it
		// marks the return to preview.
		await(() -> button(cam.getWindow().getDecorView(), "Take Photo").isShown());
	}

	/**
	 * After one save the album holds exactly one non-empty file, there is one MediaStore insert
	 * into external images, and preview runs again. A second photo is then discarded with Retake,
	 * which restarts preview without saving.
	 */
	@Test
	public void takesAPhotoSavesItToTheAlbumAndRetakes() throws Exception {
		SWCameraControllerActivity cam = cameraFromTabBar();
		assertTrue(shadowOf(device(cam)).isPreviewing());

		takePhoto(cam);
		assertFalse(shadowOf(device(cam)).isPreviewing());
		popupButton(cam, "Save to photo album").performClick();
		awaitPreview(cam);

		assertEquals(1, album().length);
		assertTrue(album()[0].length() > 0);
		assertEquals(1, shadowOf(cam.getContentResolver()).getInsertStatements().size());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				shadowOf(cam.getContentResolver()).getInsertStatements().get(0).getUri());
		assertTrue(shadowOf(device(cam)).isPreviewing());

		takePhoto(cam);
		button(cam.getWindow().getDecorView(), "Retake").performClick();
		assertTrue(shadowOf(device(cam)).isPreviewing());
		assertTrue(button(cam.getWindow().getDecorView(), "Take Photo").isShown());
	}

	/**
	 * The camera's first dialog shows right after setup, before any GPS fix. Pausing and resuming
	 * must dismiss that dialog and show the latest one, so only one is on screen.
	 */
	@Test
	public void pausedBeforeAFixTheGpsDialogIsShownOnceOnResume() {
		tabs.getTabWidget().getChildAt(SWMainTabsActivity.TabsActivityEnum.CAMERA.ordinal()).performClick();
		ActivityController<SWCameraControllerActivity> c = Robolectric.buildActivity(SWCameraControllerActivity.class, started()).setup();
		Dialog first = ShadowDialog.getLatestDialog();
		assertTrue(first.isShowing());
		c.pause().resume();
		assertFalse(first.isShowing());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Cancel closes the popup but keeps the photo; a second Use must open the popup again, which
	 * popupButton asserts.
	 */
	@Test
	public void useOpensThePopupAgainAfterCancel() {
		SWCameraControllerActivity cam = cameraFromTabBar();
		takePhoto(cam);
		popupButton(cam, "Cancel").performClick();
		PopupWindow popUp = ReflectionHelpers.getField(cam, "popUp");
		assertFalse(popUp.isShowing());
		popupButton(cam, "Cancel");
	}

	/**
	 * Frames finishes the camera and starts the gallery. Ticking save-original and picking the
	 * frame at position 1 restarts the camera with that frame as the preview's foreground, and
	 * saving then writes two files. Remove in the gallery restarts the camera with no foreground.
	 */
	@Test
	public void funFrameIsShownOnThePreviewAndAppliedOnSave() throws Exception {
		SWCameraControllerActivity cam = cameraFromTabBar();
		button(cam.getWindow().getDecorView(), "Frames").performClick();
		assertTrue(cam.isFinishing());
		SWImageGalleryActivity gallery = Robolectric.buildActivity(SWImageGalleryActivity.class, started()).setup().get();
		((CheckBox) gallery.findViewById(R.id.save_orig_checkbox)).performClick();
		Gallery frames = (Gallery) gallery.findViewById(R.id.gallery);
		// performItemClick needs the item's view; the adapter builds a fresh one for position 1,
		// passed with id 1.
		frames.performItemClick(frames.getAdapter().getView(1, null, frames), 1, 1);

		cam = camera(started());
		assertNotNull(((FrameLayout) cam.findViewById(R.id.preview)).getForeground());
		takePhoto(cam);
		popupButton(cam, "Save to photo album").performClick();
		awaitPreview(cam);
		// the original photo and the framed one, which has the frame's size turned a quarter
		assertEquals(2, album().length);

		button(cam.getWindow().getDecorView(), "Frames").performClick();
		gallery = Robolectric.buildActivity(SWImageGalleryActivity.class, started()).setup().get();
		gallery.findViewById(R.id.removeFunFrames).performClick();
		cam = camera(started());
		assertNull(((FrameLayout) cam.findViewById(R.id.preview)).getForeground());
	}

	/**
	 * Without a signed-in session the post button is disabled. After signing in, posting writes a
	 * file whose name starts with photo_ into the app's files directory, polled for until exactly
	 * one exists, and the camera then returns to preview.
	 */
	@Test
	public void postsToFacebookOnlyWithASession() throws Exception {
		SWCameraControllerActivity cam = cameraFromTabBar();
		takePhoto(cam);
		assertFalse(popupButton(cam, "Post to Facebook").isEnabled());
		cam.finish();

		StayConnectedTest.signIn();
		cam = cameraFromTabBar();
		takePhoto(cam);
		popupButton(cam, "Post to Facebook").performClick();
		File posted = RuntimeEnvironment.getApplication().getFilesDir();
		await(() -> posted.list((dir, name) -> name.startsWith("photo_")).length == 1);
		awaitPreview(cam);
	}

	// ---- AR range finder ----

	@Test
	public void arOverlayStartedAgainInPortraitTakesThePortraitFieldOfView() {
		// Two overlays on the tabs: one started once with the flag true, one started with false
		// and then true. Their arPov must agree to 1e-9, so a restart recomputes the field of view
		// from the flag instead of keeping the earlier value.
		SWCameraControllerPickerAR fresh = new SWCameraControllerPickerAR(tabs), again = new SWCameraControllerPickerAR(tabs);
		fresh.startWithParkWorld(SWMainTabsActivity.parkWorld, true);
		again.startWithParkWorld(SWMainTabsActivity.parkWorld, false);
		again.startWithParkWorld(SWMainTabsActivity.parkWorld, true);
		assertEquals((double) ReflectionHelpers.getField(fresh, "arPov"), (double) ReflectionHelpers.getField(again, "arPov"), 1e-9);
	}

	/**
	 * Sends an orientation event whose first value, the azimuth in degrees, is the heading: 0
	 * north, 90 east, 180 south, 270 west. It is stamped with the elapsed-realtime clock, and the
	 * idle runs any work the listeners posted.
	 */
	private static void heading(float degrees) {
		shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION)).setTimestamp(SystemClock.elapsedRealtimeNanos())
				.setValues(new float[] { degrees, 0, 0 }).build());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void fix(double lat, double lon) {
		// the location service passes on at most one fix a second
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Accuracy of 5 m and times read from the current wall and elapsed clocks describe a
		// fresh, precise fix; the shadow service passes it to registered listeners.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(5);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(gps()).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A POI the range finder shows, with room in the park at the given offset from it. */
	private SWPoiData poiWithRoom(float dLat, float dLon) {
		// Returns the first POI with a map position (getMapX not negative) whose point shifted by
		// the offset the park's location manager approves. For example an offset of 0.001
		// latitude, about 110 m north, lets a test stand north of the POI and still be inside the
		// park. SWLocationF takes longitude first.
		SWParkWorld park = SWMainTabsActivity.parkWorld;
		for (SWPoiData p : park.getPoiManager().allPoiList())
			if (p.getMapX() >= 0 && park.getLocationManager().approveLocation(new SWLocationF(p.getLon() + dLon, p.getLat() + dLat)))
				return p;
		throw new AssertionError("no POI inside the park");
	}

	/** The AR label of the POI, or null when it is not shown. */
	private static View label(SWCameraControllerPickerAR ar, SWPoiData poi) {
		// A label is matched by a RotateText whose text equals the POI title; the returned view is
		// that text's parent, which holds the layout params and distance text.
		for (RotateText t : find(ar, RotateText.class))
			if (poi.getTitle().equals(t.getText()))
				return (View) t.getParent();
		return null;
	}

	@Test
	public void rangeFinderTabShowsThePoisInViewOnceThereIsAFixInThePark() throws Exception {
		SWPoiData poi = poiWithRoom(0.001f, 0);
		// The Range_Finder tab hosts the camera activity with the AR overlay shown and the shutter
		// hidden.
		SWCameraControllerActivity cam = surface((SWCameraControllerActivity) tab("Range_Finder"));
		SWCameraControllerPickerAR ar = find(cam.getWindow().getDecorView(), SWCameraControllerPickerAR.class).get(0);
		assertEquals(View.VISIBLE, ar.getVisibility());
		assertEquals(View.GONE, button(cam.getWindow().getDecorView(), "Take Photo").getVisibility());

		// facing south, first outside the park, then due north of the POI
		heading(180);
		// (0, 0) lies outside the park, so the overlay has no children; only after a fix north of
		// the POI, facing south toward it, does the POI's label appear.
		fix(0, 0);
		assertEquals(0, ar.getChildCount());
		fix(poi.getLat() + 0.001f, poi.getLon());
		assertNotNull(label(ar, poi));

		// turning north leaves the POI behind the user
		heading(0);
		assertNull(label(ar, poi));
	}

	@Test
	public void arLabelShowsTheCaddiesDistanceWhereThePoiIs() throws Exception {
		// The user will stand 0.0002 south and 0.002 east of the POI, offsets that poiWithRoom
		// checks fit inside the park.
		SWPoiData poi = poiWithRoom(-0.0002f, 0.002f);
		// as the Home wheel's range finder sector starts it
		SWCameraControllerActivity cam = camera(new Intent(tabs, SWCameraControllerActivity.class).putExtra("camera_mode", 8));
		SWCameraControllerPickerAR ar = find(cam.getWindow().getDecorView(), SWCameraControllerPickerAR.class).get(0);
		// facing west, with the POI about 6 degrees to the right
		heading(270);
		fix(poi.getLat() - 0.0002f, poi.getLon() + 0.002f);
		View label = label(ar, poi);

		float[] caddie = new float[1];
		// The expected distance is measured from the same float coordinates as the fix, user to
		// POI, then truncated to whole metres before formatting; the label's second text must
		// equal it.
		Location.distanceBetween(poi.getLat() - 0.0002f, poi.getLon() + 0.002f, poi.getLat(), poi.getLon(), caddie);
		assertEquals(tabs.makeStringFromDistance((int) caddie[0]),
				ReflectionHelpers.getField(label.findViewById(R.id.titleLabel), "mText2"));

		// Margins are measured from the overlay's top-left, so the label's vertical centre is
		// topMargin + h/2; the whole label must also lie within the overlay's bounds.
		RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) label.getLayoutParams();
		int w = label.getMeasuredWidth(), h = label.getMeasuredHeight();
		// the user's right is the top of the sideways screen
		assertTrue(at.topMargin + h / 2 < ar.getHeight() / 2);
		assertTrue(at.topMargin >= 0 && at.leftMargin >= 0);
		assertTrue(at.leftMargin + w <= ar.getWidth());
	}
}
