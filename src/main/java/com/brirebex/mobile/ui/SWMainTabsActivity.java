/*
 * Sets up the selected park for the whole app and shows its screens as tabs in a bottom bar.
 * onCreate takes the park from the splash screen or rebuilds it from a saved path. It then copies
 * the park and one location manager into static fields of many other screens and registers
 * eighteen tabs, of which only the first five appear in the bar. onTabChanged moves the highlight
 * between visible tabs. onStop saves the active POI list to a static field, and onDestroy clears
 * the static park.
 */
package com.brirebex.mobile.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.brirebex.gpscaddie.GPSCaddieMapActivity;
import com.brirebex.mobile.R;
import com.brirebex.mobile.SWParkWorld;
import com.brirebex.mobile.data.SWPoiData;
import com.brirebex.mobile.location.SWLocationManager;
import com.brirebex.mobile.location.SWMapGeoPositionLayer;
import com.brirebex.mobile.util.SWPoiSearchProvider;
import com.brirebex.mobile.util.SWUtils;
import com.brirebex.scorecard.ScoreCardLoginActivity;
import com.brirebex.scorecard.ScorecardActivity;

import java.util.List;

import pl.magot.vetch.ancal.AnCal;

/**
 * Displays the bottom tab bar.
 */

public class SWMainTabsActivity extends TabActivity implements
		TabHost.OnTabChangeListener {
	/**
	 * Set in the constructor, so getInstance returns the most recently constructed activity, or
	 * null before any exists, even if that activity has not run onCreate yet.
	 */
	private static SWMainTabsActivity instance;

	public static SWMainTabsActivity getInstance() {
		return instance;
	}

	public SWMainTabsActivity() {
		instance = this;
	}

	/**
	 * Static, so other code can set langId and path before this activity starts; path is read in
	 * onCreate only when no park was handed over.
	 */
	public static String langId;
	public static String path;
	public static int height;
	public static int width;
	public static TabHost.TabSpec tbs1;
	public static SWParkWorld parkWorld = null;
	/**
	 * One shared DisplayMetrics, refilled on each onCreate; its size is copied into the static
	 * height and width.
	 */
	private static DisplayMetrics metrics = new DisplayMetrics();
	public static List<SWPoiData> list = null;
	public static TabHost th = null;
	StateListDrawable stateDrawable;
	/**
	 * Taken from the state list of tab 1's background in onCreate and reused as the highlight of
	 * whichever visible tab is current.
	 */
	public static Drawable selectedDrawable;
	/**
	 * Index of the highlighted tab; it starts at 0 because onCreate highlights Home first.
	 */
	int tabSelected = 0;
	public static final boolean isRetinaSupported = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("*****SWMainTabsActivity: onCreate: path: " + path
				+ "**************");
		// A splash screen normally hands over the park. A park picked in the selector clears it and
		// sets path; if the process was recreated, the park is rebuilt from the path saved in
		// preferences, with "" as the fallback when none was stored.
		parkWorld = SplashScreenActivity.parkWorld;
		if (parkWorld == null) {
			System.out
					.println("*****SWMainTabsActivity: onCreate: parkWorld is NULL**************");
			SWUtils.checkData();
			// Open the shared preferences
			if (path == null) {
				SharedPreferences preferences = getSharedPreferences(
						"brirebex-park-prefs", 0);
				path = preferences.getString("selectedPath", "");
			}
			parkWorld = new SWParkWorld(path, langId, this);
		}
		MainActivity.childActivity = this;
		// Runs on every onCreate, whether the park came from the splash screen or was rebuilt
		// here.
		parkWorld.generateUpdateManagers();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		height = metrics.heightPixels;
		width = metrics.widthPixels;

		// These static handoffs must come before the first addTab, because adding the first tab
		// makes it current and starts its activity, which reads parkWorld.
		SWPoiSearchControllerActivity.park = parkWorld;
		SWPoiSearchControllerActivity.setCategoryList(parkWorld.getPoiManager().allCatList());
		UITableViewCell.park = parkWorld;
		SWPoiSearchResultControllerActivity.parkWorld = parkWorld;
		SWWheelControllerActivity.parkWorld = parkWorld;
		SWStayConnectedControllerActivity.parkWorld = parkWorld;
		SWSpecialOffersControllerActivity.parkWorld = parkWorld;
		SpecialOffers.parkWorld = parkWorld;
		SWPoiDetailsControllerActivity.parkWorld = parkWorld;
		SWCameraControllerActivity.parkWorld = parkWorld;
		ScorecardActivity.parkWorld = parkWorld;
		GPSCaddieMapActivity.parkWorld = parkWorld;
		// A single location manager is shared by the park, the wheel screen, the map layer and the
		// map scene.
		final SWLocationManager locManager = SWLocationManager.getLocationManager(this);
		parkWorld.setLocationManager(locManager);
		SWWheelControllerActivity.locationManager = locManager;

		SWMapGeoPositionLayer.locationManager = locManager;
		SWMapScene.locationManager = locManager;

		// setUrlStr is given the contact URL and then the directions URL, leaving the directions
		// URL as the last one set; each web tab also carries its own URL as an intent extra.
		String contact_url = parkWorld.getParkInfo().getClubInfoURL();
		SWWebViewControllerActivity.setUrlStr(contact_url);
		String directions_url = parkWorld.getParkInfo().getDirectionsURL();
		SWWebViewControllerActivity.setUrlStr(directions_url);

		SWGeneralInformationControllerActivity.parkWorld = parkWorld;
		SWInformationControllerActivity.parkWorld = parkWorld;
		SWCarFinderActivity.parkWorld = parkWorld;
		SWMapGeoPositionLayer.locationManager = locManager;
		SWMapScene.locationManager = locManager;
		SWOurCommitmentController.parkWorld = parkWorld;
		AnCal.park = parkWorld;
		SWPoiSearchProvider.parkWorld = parkWorld;
		SearchBoxActivity.parkWorld = parkWorld;
		SWWebViewControllerActivity.parkWorld = parkWorld;

		th = getTabHost();

		// Tabs are added in the order of TabsActivityEnum, so ordinal values double as tab
		// indices; for example, CAMERA.ordinal() is 2, which is tbs3.
		tbs1 = th.newTabSpec("Home"); // Tab 0
		tbs1.setIndicator("Home", getResources()
				.getDrawable(R.drawable.tb_icon_home));
		tbs1.setContent(new Intent(this, SWWheelControllerActivity.class));

		TabHost.TabSpec tbs2 = th.newTabSpec("Contact"); // Tab 1
		tbs2.setIndicator("Contact", getResources().getDrawable(
				R.drawable.tb_icon_contact));
		Intent intent = new Intent(this, SWWebViewControllerActivity.class);
		intent.putExtra("title", "Contact");
		intent.putExtra("urlstr", contact_url);
		tbs2.setContent(intent);

		TabHost.TabSpec tbs3 = th.newTabSpec("Troon_Cam"); // Tab 2
		tbs3.setIndicator("Camera", getResources().getDrawable(
				R.drawable.tb_icon_camera));
		tbs3.setContent(new Intent(this, SWCameraControllerActivity.class));

		SWMapController.setParkWorld(parkWorld);
		TabHost.TabSpec tbs4 = th.newTabSpec("Directions"); // Tab 3
		tbs4.setIndicator("Directions", getResources().getDrawable(
				R.drawable.tb_icon_directions));
		Intent directionsIntent = new Intent(this, SWWebViewControllerActivity.class);
		directionsIntent.putExtra("urlstr", directions_url);
		directionsIntent.putExtra("title", "Directions");
		tbs4.setContent(directionsIntent);

		TabHost.TabSpec tbs5 = th.newTabSpec("More"); // Tab 4
		tbs5.setIndicator("More", getResources().getDrawable(
				R.drawable.tb_icon_more));
		tbs5.setContent(new Intent(this, SWInformationControllerActivity.class));

		TabHost.TabSpec tbs6 = th.newTabSpec("SW_POI_SEARCH_RESULT_ACTIVITY"); // Tab
																				// 5
		tbs6.setIndicator("Much More", getResources().getDrawable(
				R.drawable.tb_icon_more));
		tbs6.setContent(new Intent(this,
				SWPoiSearchResultControllerActivity.class));

		// From here on, indicators have only a label because these tabs are hidden and are reached
		// only by switching tabs from code.
		TabHost.TabSpec tbs7 = th.newTabSpec("PoiDetails"); // Tab 6
		tbs7.setIndicator("PoiDetails");
		tbs7.setContent(new Intent(this, SWPoiDetailsControllerActivity.class));

		TabHost.TabSpec tbs8 = th.newTabSpec("PoiSearchActivity"); // Tab 7
		tbs8.setIndicator("PoiSearch");
		tbs8.setContent(new Intent(this, SWPoiSearchControllerActivity.class));

		// Tab 8
		TabHost.TabSpec tbs9 = th.newTabSpec("Info_Help");
		tbs9.setIndicator("Info_Help");
		tbs9.setContent(new Intent(this, SWWebViewControllerActivity.class));

		// Tab 9
		TabHost.TabSpec tbs10 = th.newTabSpec("Info_Travel");
		tbs10.setIndicator("Info_Travel");
		tbs10.setContent(new Intent(this, SWWebViewControllerActivity.class));

		// Tab 10
		TabHost.TabSpec tbs11 = th.newTabSpec("Info_Direction");
		tbs11.setIndicator("Info_Direction");
		tbs11.setContent(new Intent(this, NotImplementedActivity.class));

		// Tab 11
		TabHost.TabSpec tbs12 = th.newTabSpec("Info_Weather");
		tbs12.setIndicator("Info_Weather");
		tbs12.setContent(new Intent(this, SWWebViewControllerActivity.class));

		// Tab 12
		TabHost.TabSpec tbs13 = th.newTabSpec("Search_Box");
		tbs13.setIndicator("Search_Box");
		tbs13.setContent(new Intent(this, SearchBoxActivity.class));

		// Tab 13
		TabHost.TabSpec tbs14 = th.newTabSpec("Stay_Connect");
		tbs14.setIndicator("Stay_Connect");
		tbs14.setContent(new Intent(this, SWStayConnectedControllerActivity.class));

		// Tab 14
		TabHost.TabSpec tbs15 = th.newTabSpec("score_card_LOGIN");
		tbs15.setIndicator("score_card_LOGIN");
		tbs15.setContent(new Intent(this, ScoreCardLoginActivity.class));

		// Tab 15
		TabHost.TabSpec tbs16 = th.newTabSpec("car_finder");
		tbs16.setIndicator("car_finder");
		tbs16.setContent(new Intent(this, SWCarFinderActivity.class));

		// Tab 16
		TabHost.TabSpec tbs17 = th.newTabSpec("Special_Offers");
		tbs17.setIndicator("Special_Offers");
		tbs17.setContent(new Intent(this, SWSpecialOffersControllerActivity.class));

		// Tab 17 - range finder camera
		TabHost.TabSpec tbs18 = th.newTabSpec("Range_Finder");
		tbs18.setIndicator("Range_Finder");
		// The range finder reuses the camera screen, chosen by the camera_mode extra set to the AR
		// mode.
		tbs18.setContent (new Intent(this, SWCameraControllerActivity.class).putExtra("camera_mode", SWCameraControllerActivity.SW_EN_CAMERA_MODE_AR));

		System.gc();

		// Adding the first tab makes tab 0 current without calling onTabChanged, since the
		// listener is registered only later.
		th.addTab(tbs1); // 0
		th.addTab(tbs2); // 1
		th.addTab(tbs3); // 2
		th.addTab(tbs4); // 3
		th.addTab(tbs5); // 4
		th.addTab(tbs6); // 5
		th.addTab(tbs7); // 6
		th.addTab(tbs8); // 7
		th.addTab(tbs9); // 8
		th.addTab(tbs10); // 9
		th.addTab(tbs11); // 10
		th.addTab(tbs12); // 11
		th.addTab(tbs13); // 12
		th.addTab(tbs14); // 13
		th.addTab(tbs15); // 14
		th.addTab(tbs16); // 15
		th.addTab(tbs17); // 16
		th.addTab(tbs18); // 17

		// Only the first five tabs are shown in the tab bar
		for (int i = 5; i < 18; i++) {
			// Tabs 5 through 17 are hidden in the bar but stay in the host, so they can still be
			// opened by index or tag.
			getTabWidget().getChildAt(i).setVisibility(View.GONE);
		}

		Log.d("Tabs", "" + getTabWidget().getTabCount());

		// Move the tab widget below the tab content
		TabWidget widget = (TabWidget) ((LinearLayout) th.getChildAt(0))
				.getChildAt(0);
		((LinearLayout) th.getChildAt(0)).removeView(widget);
		((LinearLayout) th.getChildAt(0)).addView(widget);

		widget.setBackgroundColor(Color.BLACK);
		widget.setDividerDrawable(null);

		// get the default background
		stateDrawable = (StateListDrawable) widget.getChildTabViewAt(1)
				.getBackground();
		selectedDrawable = stateDrawable.getCurrent();

		getTabWidget().getChildAt(0).setBackgroundDrawable(selectedDrawable);
		// Child 1 of each indicator must be a TextView; this holds for both icon indicators and
		// label-only indicators, since the loop below casts all of them.
		TextView tv = (TextView) ((ViewGroup) widget.getChildTabViewAt(0))
				.getChildAt(1);
		tv.setTextColor(Color.WHITE);

		// Covers every tab from index 1 on, hidden ones included, so each starts with dark gray
		// and white text.
		for (int i = 1; i < getTabWidget().getChildCount(); i++) {
			getTabWidget().getChildTabViewAt(i).setBackgroundColor(Color.DKGRAY);
			tv = (TextView) ((ViewGroup) widget.getChildTabViewAt(i))
					.getChildAt(1);
			tv.setTextColor(Color.WHITE);
		}

		th.setOnTabChangedListener(this);

		// Replacing the camera tab's click listener means a tap opens the camera as a separate
		// activity instead of switching the host to tab 2.
		getTabWidget().getChildAt(TabsActivityEnum.CAMERA.ordinal())
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SWMainTabsActivity.this,
								SWCameraControllerActivity.class);
						startActivity(intent);

					}
				});

	} // END onCreate

	@Override
	public void onTabChanged(String tabId) {
		// This restores the bar if a child screen hid it.
		getTabWidget().setVisibility(View.VISIBLE);
		Log.v("TABCHANGE", "Tab changed to " + tabId);
		// Only tabs visible in the bar take the highlight. For example, from Home (0) to
		// PoiDetails (6) keeps Home highlighted and tabSelected at 0; a later switch to More (4)
		// grays tab 0, highlights tab 4 and sets tabSelected to 4.
		if (getTabWidget().getChildAt(th.getCurrentTab()).getVisibility() != View.GONE) {
			th.getTabWidget().getChildTabViewAt(tabSelected)
					.setBackgroundColor(Color.DKGRAY);
			th.getCurrentTabView().setBackgroundDrawable(selectedDrawable);
			tabSelected = th.getCurrentTab();
		}
		System.gc();
	}

	public static void shutDown() {
		// Ends the whole process at once, so other activities get no further lifecycle callbacks.
		System.exit(0);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Saved on every stop so that the POI list shown at that moment stays readable from the
		// static field.
		list = parkWorld.getPoiManager().activePoiList();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		System.gc();
	}

	/*
	 * Formats a distance in meters as yards, or as miles from half a mile on.
	 */
	public String makeStringFromDistance(int distance) {
		String result;
		// Integer.MAX_VALUE marks an unknown distance and gives the localized "N/A".
		if (distance == Integer.MAX_VALUE) {
			result = parkWorld.getStringManager().getLocalizedString(
					"global.n/a", "N/A");
		} else {
			float yards = distance * 1.0936133f; // Meters to Yards
			if (yards < 880.0f) { // Half a mile
				String yd = parkWorld.getStringManager().getLocalizedString(
						"dist.yd", "yd");
				// For example, 500 m is about 546.8 yd and prints as "~ 547 yd"; the 880 yd limit
				// is about 804.7 m.
				result = String.format("~ %2.0f %s", yards, yd);
			} else {
				String mi = parkWorld.getStringManager().getLocalizedString(
						"dist.mi", "mi");
				// For example, 1000 m is about 1093.6 yd, which gives 0.621 mi and prints as "~
				// 0.6 mi"; the format uses the default locale, so the decimal separator may
				// differ.
				float miles = yards / 1760.0f;
				result = String.format("~ %2.1f %s", miles, mi);
			}
		}
		return result;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only this class's static park is cleared; the other screens keep the references handed
		// to them in onCreate.
		parkWorld = null;
		finish();
		System.gc();
	}

	/*
	 * Tab Enums
	 */
	public enum TabsActivityEnum {
		HOME, CLUB_INFO, CAMERA, DIRECTIONS, MORE, SW_POI_SEARCH_RESULT_ACTIVITY,
		SW_POI_DETAILS_ACTIVITY, SW_POI_SEARCH_ACTIVITY,

		INFO_HELP, INFO_TRAVEL, INFO_DIRECTION, INFO_WEATHER, SEARCH_BOX_ACTIVITY, SW_STAY_CONNECTED, SW_SCORE_CARD_LOGIN, SW_CARFINDER, SW_SPECIAL_OFFERS, SW_CAMERA_AR


	}

}
