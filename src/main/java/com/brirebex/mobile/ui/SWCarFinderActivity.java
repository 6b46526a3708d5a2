package com.brirebex.mobile.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brirebex.mobile.R;
import com.brirebex.mobile.SWParkWorld;
import com.brirebex.mobile.location.SWLocationF;
import com.brirebex.mobile.location.SWLocationManager;
import com.brirebex.mobile.location.SWLocationManagerDelegate;

/**
 * The car finder (tab 15, opened by More › Car Finder). "Save location" keeps the current GPS fix
 * in the park preferences, so it lasts across starts; "Find car" shows the distance to the car and
 * turns the compass needle from the user's fix and heading towards it.
 */
public class SWCarFinderActivity extends BaseActivity implements SWLocationManagerDelegate {

	/**
	 * Must be set before onCreate, which registers with its location manager.
	 */
	public static SWParkWorld parkWorld;

	/** The tab to go back to, set by the caller. */
	public static int previousActivityIndex;

	private static final String CAR_X = "carLocationX";
	private static final String CAR_Y = "carLocationY";

	private SharedPreferences preferences;
	private TextView infoText;
	CompassView compass;
	private float heading;
	/** After Find car, every new fix or heading updates the distance and the needle. */
	private boolean finding;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_finder);
		// Mode 0 is MODE_PRIVATE. The saved car lives in this preferences file, so it lasts across
		// starts.
		preferences = getSharedPreferences("brirebex-park-prefs", 0);

		FrameLayout compassLayout = (FrameLayout) findViewById(R.id.compass_layout);
		compass = new CompassView(this);
		compassLayout.addView(compass);
		infoText = new TextView(this);
		infoText.setTextColor(Color.BLACK);
		infoText.setTextSize(18);
		infoText.setGravity(Gravity.CENTER_HORIZONTAL);
		// Added after the compass, so the text draws on top of it along the top edge.
		compassLayout.addView(infoText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));

		findViewById(R.id.savelocation).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				saveLocation();
			}
		});
		findViewById(R.id.find_car).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Set before findCar so that later fixes and headings keep updating.
				finding = true;
				findCar();
			}
		});
		// Registered for the life of the activity and removed in onDestroy. Updates that come
		// while paused are ignored, because finding is false then.
		parkWorld.getLocationManager().registerDelegate(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Location updates run only while the screen is in front, as on the wheel.
		SWLocationManager.getLocationManager(this).start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// After a pause, updates no longer move the needle until Find car is tapped again.
		finding = false;
		SWLocationManager.getLocationManager(this).stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		parkWorld.getLocationManager().unRegisterDelegate(this);
	}

	private SWLocationF validFix() {
		SWLocationManager locationManager = parkWorld.getLocationManager();
		// Null means there is no usable fix.
		return locationManager.gpsLocationValid() ? locationManager.getGpsLocation() : null;
	}

	private void saveLocation() {
		SWLocationF fix = validFix();
		if (fix == null) {
			infoText.setText(R.string.car_finder_no_fix);
			return;
		}
		// commit writes before returning. Longitude goes under CAR_X and latitude under CAR_Y,
		// always together.
		preferences.edit().putFloat(CAR_X, fix.getX()).putFloat(CAR_Y, fix.getY()).commit();
		infoText.setText(R.string.car_finder_saved);
	}

	private void findCar() {
		SWLocationF fix = validFix();
		// Both keys are written together, so CAR_X alone shows whether a car is saved.
		if (!preferences.contains(CAR_X)) {
			infoText.setText(R.string.car_finder_no_car);
		} else if (fix == null) {
			infoText.setText(R.string.car_finder_no_fix);
		} else {
			// x is the longitude, y the latitude; results[1] is the bearing from the user to the car
			float[] results = new float[2];
			// The 0 defaults are never used, because contains(CAR_X) was checked first.
			Location.distanceBetween(fix.getY(), fix.getX(), preferences.getFloat(CAR_Y, 0),
					preferences.getFloat(CAR_X, 0), results);
			// Distance is truncated to whole metres.
			infoText.setText(SWMainTabsActivity.getInstance().makeStringFromDistance((int) results[0]));
			// The needle is relative to where the user faces. Facing east (heading 90) with the
			// car due north (bearing 0) gives -90, so the needle points left.
			compass.setNeedle(results[1] - heading);
			return;
		}
		// NaN hides the needle when there is no saved car or no fix.
		compass.setNeedle(Float.NaN);
	}

	@Override
	public void locationUpdated(SWLocationF location) {
		if (finding)
			findCar();
	}

	@Override
	public void headingUpdated(float heading) {
		this.heading = heading;
		if (finding)
			findCar();
	}

	@Override
	public void locationLockFailed(SWLocationManager.SW_EN_ERROR errorCode) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			// Back goes to the tab this screen was opened from, not to the previous activity.
			SWMainTabsActivity.th.setCurrentTab(previousActivityIndex);
			return true;
		}
		// swallow the search key, like the other screens
		return keyCode == KeyEvent.KEYCODE_SEARCH;
	}

	/**
	 * The compass dial; its needle points to the car, in degrees clockwise from straight up, and is
	 * hidden (NaN) while no direction is known.
	 */
	static class CompassView extends View {
		private final Bitmap circle;
		private final Bitmap needle;
		private final Bitmap dot;
		/**
		 * NaN until the first setNeedle, so no needle shows at first.
		 */
		float needleDegrees = Float.NaN;

		CompassView(Context context) {
			super(context);
			circle = BitmapFactory.decodeResource(getResources(), R.drawable.compass_view_circle);
			needle = BitmapFactory.decodeResource(getResources(), R.drawable.compass_view_compass);
			dot = BitmapFactory.decodeResource(getResources(), R.drawable.compass_view_reddot);
		}

		void setNeedle(float degrees) {
			needleDegrees = degrees;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float cx = getWidth() / 2f;
			float cy = getHeight() / 2f;
			// 80% of half the smaller side, e.g. a 400x300 view gives a dial radius of 120.
			float r = Math.min(cx, cy) * 0.8f;
			RectF dial = new RectF(cx - r, cy - r, cx + r, cy + r);
			canvas.drawBitmap(circle, null, dial, null);
			if (!Float.isNaN(needleDegrees)) {
				// save and restore keep the turn off the dot drawn afterwards.
				canvas.save();
				canvas.rotate(needleDegrees, cx, cy);
				canvas.drawBitmap(needle, null, dial, null);
				canvas.restore();
			}
			// The dot is a tenth of the dial radius, e.g. 12 for a radius of 120.
			float d = r / 10;
			canvas.drawBitmap(dot, null, new RectF(cx - d, cy - d, cx + d, cy + d), null);
		}
	}
}
