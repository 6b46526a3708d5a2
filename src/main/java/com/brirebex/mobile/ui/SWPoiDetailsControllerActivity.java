/*
 * Shows the details screen for the point of interest held in the static poiData. The screen is
 * built in code: a header with a title and tagline, an image, an about text, menu items for food
 * places, one row per extra data field, and a map button, all placed in a frame with a footer
 * pinned to the bottom. init parses the POI's extra values into a list indexed by the extra enum's
 * ordinals, then adds the views in a fixed order; reset, called on every resume, clears the frame
 * and rebuilds it from whatever poiData holds. Show times and wait times come from the park's
 * dynamic data manager. Update notifications are passed to the UI thread through updateHandler,
 * which refreshes the show time rows and the footer. Back navigation switches the main tab host to
 * previousActivityIndex instead of finishing.
 */
package com.brirebex.mobile.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.brirebex.mobile.SWParkWorld;
import com.brirebex.mobile.data.SWPoiCategory.SWPoiCategoryGroupId;
import com.brirebex.mobile.data.SWPoiData;
import com.brirebex.mobile.data.SWPoiData.SWPoiDataSWEnExtra;
import com.brirebex.mobile.util.AnalyticsUtils;
import com.brirebex.mobile.util.NotificationCenter;
import com.brirebex.mobile.util.NotificationCenterDelegate;
import com.brirebex.mobile.util.SWMarkUpLabel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class SWPoiDetailsControllerActivity extends BaseActivity implements NotificationCenterDelegate {

	/**
	 * Tab index that the back button and the back key switch the main tab host to.
	 */
	public static  int previousActivityIndex;
	/**
	 * Hash of poiData taken at creation and after each reset in onResume.
	 */
	static int poiDataHash;
	/**
	 * Static, like poiData, so other code must set it before this activity starts; nearly every
	 * method here reads it.
	 */
	public static SWParkWorld parkWorld;
	private DisplayMetrics metrics;
	private FrameLayout frameLayout;
	private LinearLayout scrollableLayout;
	private LinearLayout linearLayout;
	private ScrollView scrollView;
	private BackButtonDelegate backButtonDelegate;
	private UINavigationController navigationBar;
	private SWNavigationTitle title;
	private ImageView poiImage;
	private Footer footer;
	private Handler handler;
	private ProgressDialog progressDialog;
	/**
	 * The POI shown by this screen. It must be set before onCreate, which dereferences it straight
	 * away; reset can replace it.
	 */
	public static SWPoiData poiData;
	private List<String> extraDataValues;
	private final int SW_POI_ABOUT_SHORT_LINE_COUNT = 4;
	private final int SW_POI_RANGE_SHORT_LINE_COUNT = 2;
	/**
	 * Indexed by the extra enum's ordinal, through getImage with row.type, so the order of this
	 * array must follow the enum. The first and last slots have no icon.
	 */
	private String[] extraDataIcon = {null, "cell_icon_tickets.png", "cell_icon_buyahead.png", "cell_icon_buyatpark.png", "cell_icon_distance.png",
			"cell_icon_waittime.png", "cell_icon_heightreq.png", "cell_icon_showtime.png", "cell_icon_animal_species.png", "cell_icon_animal_range.png",
			"cell_icon_animal_iucn_status.png", "cell_icon_location.png", "cell_icon_animal_facts.png", null};
	
	/**
	 * One markup template per extra, indexed by ordinal, filled by createExtraDataFormats. Slots
	 * that never get a template stay null.
	 */
	private String[] extraDataFormats = new String[SWPoiDataSWEnExtra.SW_EN_EXTRA_ELEMENT_COUNT.ordinal()];
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The display metrics are read before init, because initImage scales the POI image to
		// metrics.widthPixels.
		super.onCreate(savedInstanceState);

		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		poiDataHash = poiData.hashCode();
		
		frameLayout = new FrameLayout(this);
		footer = new Footer(this);
		
		// Must run before init, since initDetails formats every row from these templates.
		createExtraDataFormats();
		progressDialog = new ProgressDialog(this);
		handler = new Handler();
		
		// The tab switch runs in a Runnable posted to handler, which was created on the UI thread,
		// so it happens after the click returns and after the progress dialog has been shown.
		backButtonDelegate = new BackButtonDelegate() 
		{
			public void onClick (final View v) 
			{
				progressDialog.show();
				new Thread(new Runnable() {
					public void run() {
						handler.post(new Runnable() {
							public void run() {
								progressDialog.dismiss();
								SWMainTabsActivity.th.setCurrentTab(previousActivityIndex);
							}
						});
					}
				}).start();
			}
		};
		
		init();
		// frameLayout stays the content view for the activity's lifetime. reset only empties it
		// and refills it, so setContentView is needed just once.
		setContentView(frameLayout);
		scrollView.setScrollbarFadingEnabled(true);
		// Pairs with the unregistration in onDestroy; onReceive gets the notifications.
		NotificationCenter.defaultCenter().registerDelegate(this);
		
		/****Analytics****/
		AnalyticsUtils.getInstance(this).setRef("/poi.details");
	}
	
	 @Override
	 protected void onResume() {
		 super.onResume();
		 if (poiData.hashCode() != poiDataHash) {
		 }
		 // Runs on every resume, including the first one right after onCreate, so the views are
		 // rebuilt from the current poiData each time the screen comes back.
		 reset(poiData);
		 
		 poiDataHash = poiData.hashCode();
	 }
	 
	 @Override
	 protected void onDestroy() {
		 super.onDestroy();
		 NotificationCenter.defaultCenter().unregisterDelegate(this);
	 }
	 
	 protected void onRestart() {
		super.onRestart();
		// Runs only when the activity restarts after being stopped, before onResume rebuilds the
		// views.
		parkWorld.getPoiManager().setAllManagerStateStatus(false);
	}
	
	private Bitmap getImage(SWPoiDetailsRow detailRow) {
		// Looks up the icon for the row's extra type in extraDataIcon. For example, an extra whose
		// ordinal is 5 gets "cell_icon_waittime.png".
		return parkWorld.getImageLocator().locateBitmapByName(extraDataIcon[detailRow.type]);
	}
	
	 /**
	  * Joins today's show times, formatted as 12-hour times in the park's time zone. Two shows at
	  * 10:00 and 14:30 give "10:00 AM, 02:30 PM"; the trailing ", " is cut off by the substring.
	  */
	 private String fetchShowTimes() {
		String formattedShowTimes = "N/A";
		List<Date> showtimes = parkWorld.getDynamicDataManager().todaysShowTimesForShow(poiData);
		if (showtimes != null && showtimes.size() != 0) {
			
			DateFormat formatter = new SimpleDateFormat("hh:mm a");
			formatter.setTimeZone(parkWorld.getParkInfo().getTimeZone());
			String showTimeString = "";
			for (Date showTime : showtimes) {
				showTimeString += formatter.format(showTime) + ", ";
			}
			formattedShowTimes = showTimeString.substring(0, showTimeString.length()-2);
			
		} else {
			// A null or empty list gives the localized N/A string.
			formattedShowTimes =  parkWorld.getStringManager().getLocalizedString("global.n/a", "N/A");
		}
		
		// Until the first show update has arrived, the result is "updating" whatever the list
		// held. Once an update exists, a result that reads "updating" in any case is turned into
		// "N/A".
		if (parkWorld.getDynamicDataManager().getLastShowUpdate() == null) {
			formattedShowTimes = "updating";
		} else if (formattedShowTimes.equalsIgnoreCase("updating")) {
			formattedShowTimes = "N/A";
		}
		return formattedShowTimes;
	}
	
	private String fetchRideTime() {
		String time = null;
		// A null result from the dynamic data manager falls back to the localized N/A string.
		time = parkWorld.getDynamicDataManager().nextRideForPoi(poiData);
		if (time == null) {
			time = parkWorld.getStringManager().getLocalizedString("global.n/a", "N/A");
		}
		return time;
	}
	
	private void createExtraDataFormats() {
		// The templates are built only while the tickets slot is empty. Each template keeps
		// escaped %%s or %%d placeholders, so a second String.format call fills in the value. For
		// example, "#B%s:#N%%s" with the caption "Tickets" becomes "#BTickets:#N%s", which later
		// gives "#BTickets:#N" followed by the value.
		if (extraDataFormats[SWPoiDataSWEnExtra.SW_EN_EXTRA_TICKETS.ordinal()] == null) {
			extraDataFormats[SWPoiDataSWEnExtra.SW_EN_EXTRA_TITLE.ordinal()] = null;
			String caption = parkWorld.getStringManager().getLocalizedString("poi.ext.tickets", "Tickets");
			extraDataFormats[SWPoiDataSWEnExtra.SW_EN_EXTRA_TICKETS.ordinal()] = String.format("#B%s:#N%%s", caption);
			
			caption = parkWorld.getStringManager().getLocalizedString("poi.ext.buyahead", "Purchase ahead of time");
			// Has two placeholders: initDetails fills the first with a tel: URL and the second
			// with the raw value.
			extraDataFormats[SWPoiDataSWEnExtra.SW_EN_EXTRA_BUYAHEAD.ordinal()] = String.format("#B%s: #A%%s#L%%s", caption);
					
			// Has no arguments, so this only unescapes the text to "#B%d:#N %s". The number and
			// the POI caption are filled in per entry by initDetails.
			extraDataFormats[SWPoiDataSWEnExtra.SW_EN_EXTRA_BUYINPARK.ordinal()] = String.format("#B%%d:#N %%s");
			
			caption = parkWorld.getStringManager().getLocalizedString("poi.ext.distance", "Distance");
			extraDataFormats[SWPoiDataSWEnExtra.SW_EN_EXTRA_DISTANCE.ordinal()] = String.format("#B%s:#N%%s", caption);
		
			caption = parkWorld.getStringManager().getLocalizedString("poi.ext.waittime", "Wait Time");
			extraDataFormats[SWPoiDataSWEnExtra.SW_EN_EXTRA_WAITTIME.ordinal()] = String.format("#B%s:#N%%s", caption);
		
			caption = parkWorld.getStringManager().getLocalizedString("poi.ext.heightreq", "Height Requiremen");
			extraDataFormats[SWPoiDataSWEnExtra.SW_EN_EXTRA_REQ_HEIGHT.ordinal()] = String.format("#B%s:#N%%s", caption);
		
			caption = parkWorld.getStringManager().getLocalizedString("poi.ext.showtime", "Today's Show Times");
			extraDataFormats[SWPoiDataSWEnExtra.SW_EN_EXTRA_SHOWTIME.ordinal()] = String.format("#B%s: #N%%s", caption);
		
			caption = parkWorld.getStringManager().getLocalizedString("poi.ext.species", "Scientific name");
			extraDataFormats[SWPoiDataSWEnExtra.SW_EN_EXTRA_ANIMAL_SPECIES.ordinal()] = String.format("#B%s: #N%%s", caption);
		
			caption = parkWorld.getStringManager().getLocalizedString("poi.ext.range", "animal range");
			extraDataFormats[SWPoiDataSWEnExtra.SW_EN_EXTRA_ANIMAL_RANGE.ordinal()] = String.format("#B%s:#N%%s", caption);
		
			caption = parkWorld.getStringManager().getLocalizedString("poi.ext.iucn", "IUCN Status");
			extraDataFormats[SWPoiDataSWEnExtra.SW_EN_EXTRA_ANIMAL_IUCN_STATUS.ordinal()] = String.format("#B%s:#N%%s", caption);
		
			caption = parkWorld.getStringManager().getLocalizedString("poi.ext.location", "Location");
			// Gives "#BLocation %d:#N %s" for the English caption, so each location entry is
			// numbered. For example, the first entry reads "#BLocation 1:#N" followed by its
			// caption.
			extraDataFormats[SWPoiDataSWEnExtra.SW_EN_EXTRA_ANIMAL_LOCATION.ordinal()] = String.format("#B%s %%d:#N %%s", caption); 
			
			caption = parkWorld.getStringManager().getLocalizedString("poi.ext.facts", "animal facts");
			extraDataFormats[SWPoiDataSWEnExtra.SW_EN_EXTRA_ANIMAL_FACTS.ordinal()] = String.format("#B%s:#N%%s", caption); 
		}
	}
	
	/**
	 * The order matters. initLayouts creates the containers, initHeader puts the navigation bar
	 * above where the scroll view will go, the middle steps fill scrollableLayout from the top
	 * down, and initDetails comes last because it attaches the scroll view.
	 */
	private void init() {
		// initDetails and initAbout read this list by extra ordinal, so it must hold one slot per
		// extra, with null for a missing value.
		extraDataValues = poiData.extraDataParseToArrayFromPoi();
		initLayouts();
		initHeader();
		initImage();
		initAbout();
		initMenu();
		initDetails();
	}
	
	private void initMenu() {
		// Shown only for POIs in the food category group that have non-empty keywords; the
		// keywords are used as the menu text.
		if (poiData.getCategory().getGroupId() == SWPoiCategoryGroupId.SW_CAT_GROUP_FOODS.ordinal() &&
				poiData.getKeyWords() != null && poiData.getKeyWords().length() > 0) {
			scrollableLayout.addView(new Separator(this, parkWorld.getStringManager().getLocalizedString("caption_menu.details", "Menu Items")));
			SWMarkUpLabel label = new SWMarkUpLabel(this);
			label.setText(poiData.getKeyWords());
			scrollableLayout.addView(label);
		}
	}
	
	private void initLayouts() {
		// Holds the navigation bar and then the scroll view. The footer is added to the same frame
		// with Gravity.BOTTOM, so it overlays the bottom of the screen.
		linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setBackgroundColor(Color.WHITE);
		linearLayout.setPadding(0, 10, 0, 20);

		scrollView = new ScrollView(this);
		scrollView.setScrollbarFadingEnabled(true);
		
		scrollableLayout = new LinearLayout(this);
		scrollableLayout.setOrientation(LinearLayout.VERTICAL);
		scrollableLayout.setBackgroundColor(Color.WHITE);
		scrollableLayout.setPadding(0, 0, 4, 0);
		
		scrollView.setPadding(0,25,0,0);
		
		frameLayout.addView(linearLayout);
	
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
	            LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);	
		// The footer is re-added on every rebuild, because reset removes all of the frame's
		// children.
		frameLayout.addView(footer, params);
	}
	
	/**
	 * Each extra with a non-null value becomes one row. The title extra becomes a section
	 * separator instead. The about title is skipped here because initAbout uses it as its caption.
	 */
	private void initDetails() {	
		if (extraDataValues != null) {
			for (int i = 0; i < SWPoiDataSWEnExtra.SW_EN_EXTRA_ELEMENT_COUNT.ordinal(); i++) {
				if (i == SWPoiDataSWEnExtra.SW_EN_EXTRA_ABOUT_TITLE.ordinal()) {
					continue;
				}
				
				if (extraDataValues.get(i) == null) {
					continue;
				}
			
				SWPoiDetailsRow row = null;
				String title = extraDataValues.get(i);
				
				if (i == SWPoiDataSWEnExtra.SW_EN_EXTRA_TITLE.ordinal()) {
					scrollableLayout.addView(new Separator(this, title));
				} else if (SWPoiDataSWEnExtra.SW_EN_EXTRA_ANIMAL_LOCATION.ordinal() == i || SWPoiDataSWEnExtra.SW_EN_EXTRA_BUYINPARK.ordinal() == i) {
					// value holds POI ids, either a single one cut at the first '.' or a comma separated list
					String buyInParkArray[] = null;
					if (title.contains(".")) {
						buyInParkArray = new String[1];
						buyInParkArray[0] = title.substring(0, title.indexOf("."));
					} else {
						buyInParkArray = title.split(",");
					}
						
					if (buyInParkArray != null) {
						String formatString = null;
						int amount = 0;
						List<SWPoiData> buyInParkPoiArray = new ArrayList<SWPoiData>();
						
						for (String buyInPark : buyInParkArray) {
							// Each id must parse as an integer, or Integer.parseInt throws
							// NumberFormatException. Ids with no matching POI are dropped without
							// a message.
							int buyInParkId = Integer.parseInt(buyInPark.trim());
							SWPoiData poiFromId = parkWorld.getPoiManager().getPoiById(buyInParkId);
							if (poiFromId != null) {
								buyInParkPoiArray.add(poiFromId);
							}
						}
						// This is the same list, not a copy, so sorting it reorders
						// buyInParkPoiArray too.
						List<SWPoiData> sortedPoiForParkList = buyInParkPoiArray;
						
						if (parkWorld.getLocationManager().gpsLocationValid()) {
							if (buyInParkPoiArray.size() > 1) {
								Collections.sort(sortedPoiForParkList, SWPoiData.poiDistanceCompare);
							}
							parkWorld.getPoiManager().updatePoiWithoutPin();
						}
						
						String strLocal = "";
						if (parkWorld.getLocationManager().gpsLocationValid()) {
							strLocal = parkWorld.getStringManager().getLocalizedString("poi.ext.directions", "Directions");
						}
						for (SWPoiData sortedPoi : sortedPoiForParkList) {
							amount += 1;
							String caption = sortedPoi.getTitle();
							// A route distance of Integer.MAX_VALUE leaves the caption as the bare
							// title. Any other distance gives a caption such as "Title (dist)".
							if (sortedPoi.getNearestRoute() != null && sortedPoi.getNearestRoute().getDist() == Integer.MAX_VALUE) {
								caption = sortedPoi.getTitle();
							} else if (sortedPoi.getNearestRoute() != null) {
								String dist = SWMainTabsActivity.getInstance().makeStringFromDistance(sortedPoi.getNearestRoute().getDist());
								caption = String.format("%s (%s)", sortedPoi.getTitle(), dist);
							}
							// String.format ignores the extra arguments. The buy-in-park template
							// "#B%d:#N %s" gives "#B1:#N Title" for the first entry, and the
							// location template uses its caption the same way.
							String tmpstr = String.format(extraDataFormats[i], amount, caption, sortedPoi.getId(), strLocal, null);
							// Entries are joined with newlines. For buy-in-park rows, the
							// localized "Purchase at park" caption goes in front of the first
							// entry only.
							if (formatString == null) {
								if (SWPoiDataSWEnExtra.SW_EN_EXTRA_BUYINPARK.ordinal() == i) {
									String buyInParkCaption = parkWorld.getStringManager().getLocalizedString("poi.ext.buyinpark", "Purchase at park:\n");
									formatString = String.format("#B%s\n%s", buyInParkCaption, tmpstr);
								} else {
									formatString = tmpstr;
								}
							} else {
								formatString = formatString.concat(String.format("\n%s", tmpstr));
							}
						}
						
						// If none of the ids resolved to a POI, row stays null and nothing is
						// added for this extra.
						if (formatString != null) {
							row = new SWPoiDetailsRow();
							row.type = i;
							row.value = formatString;
							row.shortLineCount = 0;
						}
					}
			} else {
					row = new SWPoiDetailsRow();
					row.type = i;
					String formatString = extraDataFormats[i];
					
					// Each case turns the raw value into the final markup text through the
					// template for that ordinal. Cases not listed keep the raw value.
					switch (SWPoiDataSWEnExtra.values()[row.type]) {
						case SW_EN_EXTRA_TICKETS:
						case SW_EN_EXTRA_REQ_HEIGHT:
						case SW_EN_EXTRA_ANIMAL_SPECIES:
						case SW_EN_EXTRA_ANIMAL_RANGE:
						case SW_EN_EXTRA_ANIMAL_IUCN_STATUS:
						case SW_EN_EXTRA_ANIMAL_FACTS:
							title = String.format(formatString, title, null);
							break;
							
						case SW_EN_EXTRA_BUYAHEAD:
							String url = title;
							String prefix = "tel:";
							// A value of "5551234" gives the URL "tel:5551234". A value that
							// already starts with "tel:" is used as it is.
							if (!title.startsWith(prefix)) {
								url = String.format("%s%s", prefix, title, null);
							}
							title = String.format(formatString, url, title, null);
							break;
							
						case SW_EN_EXTRA_DISTANCE:
							String distStr;
							if (poiData.getNearestRoute() != null) {
								distStr = SWMainTabsActivity.getInstance().makeStringFromDistance(poiData.getNearestRoute().getDist());
							} else {
								// A POI with no nearest route is shown as if its distance were
								// Integer.MAX_VALUE, the same value used for unreachable routes
								// above.
								distStr = SWMainTabsActivity.getInstance().makeStringFromDistance(Integer.MAX_VALUE);
							}
							title = String.format(formatString, distStr);
							break;
						
						case SW_EN_EXTRA_WAITTIME:
							if (parkWorld.getLocationManager().gpsLocationValid()) {
								String time = fetchRideTime();
								title = String.format(formatString, time, null);
							} else {
								// Without a valid GPS fix, the wait time row is dropped, because a
								// null title fails the check below.
								title = null;
							}
							break;
						
						case SW_EN_EXTRA_SHOWTIME:
							String time = fetchShowTimes();
							title = String.format(formatString, time, null);
							break;
						default:
							break;
					}
					row.value = title;
					
					// Range and height requirement rows get a short line count of 2; all other
					// rows get 0.
					if (SWPoiDataSWEnExtra.SW_EN_EXTRA_ANIMAL_RANGE == SWPoiDataSWEnExtra.values()[row.type] ||
						SWPoiDataSWEnExtra.SW_EN_EXTRA_REQ_HEIGHT == SWPoiDataSWEnExtra.values()[row.type]) {
						row.shortLineCount = SW_POI_RANGE_SHORT_LINE_COUNT;
					} else {
						row.shortLineCount = 0;
					}
				}
		
				// Title-separator rows and rows whose text became null add nothing here.
				if (row != null && title != null) {
					Bitmap img = getImage(row);
				    ExtraInfoRow view = new ExtraInfoRow(this, img, row);
					scrollableLayout.addView(view);
				}
			}
		}
		
		Bitmap btnImg;
		
		final ImageView mapButton = new ImageView(this);
		// The button image depends on whether a GPS fix is valid at build time; on a tap the map
		// routes to the POI if the fix is valid then, or else shows the POI's balloon.
		if (parkWorld.getLocationManager().gpsLocationValid()) {
			btnImg = parkWorld.getImageLocator().locateBitmapByName("btn_image_directions.png");
			parkWorld.getPoiManager().updatePoiWithoutPin();
		} else {
			btnImg = parkWorld.getImageLocator().locateBitmapByName("btn_image_showonmap.png");
		}
		
		mapButton.setClickable(true);
		mapButton.setImageBitmap(btnImg);
		mapButton.setScaleType(ScaleType.FIT_XY);
		mapButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Log.d("MapButtonClicked****", "OnCLick");
				progressDialog.setMessage("Displaying on map...");
				progressDialog.show();
				new Thread(new Runnable() {
					public void run() {
						handler.post(new Runnable() {
							public void run() {
								progressDialog.dismiss();
								directionButtonTouched(mapButton);
							}
						});
					}
				}).start();
			}
				
		});
		
		mapButton.setAdjustViewBounds(true);
		
		LinearLayout mapButtonLayout = new LinearLayout(this);
		mapButtonLayout.addView(mapButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
		scrollableLayout.addView(mapButtonLayout);
		mapButtonLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);

		// The scroll view is attached only now, after every row has been added, and it goes below
		// the navigation bar that initHeader placed earlier.
		scrollView.addView(scrollableLayout);

		linearLayout.addView(scrollView);
	}
	
	private void directionButtonTouched(ImageView sender) {
		// The route page view and the POI update happen only with a valid GPS fix. The map is
		// opened with the POI id in either case. FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing
		// map activity forward instead of starting a new one.
		if (parkWorld.getLocationManager().gpsLocationValid()) {
				AnalyticsUtils.getInstance(this).trackPageView("/map/route/");
			parkWorld.getPoiManager().updatePoiWithoutPin();
		}
		startActivity(new Intent(this, SWMapController.class).putExtra("poiId", poiData.getId()).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
	}
	
	private void initImage() {
		String imageName = poiData.getDetailsImage();
		// A null or empty image name falls back to the placeholder "cell_poi_noimage.png".
		if (imageName == null || imageName.length() == 0) {
			imageName = "cell_poi_noimage.png";
		}
		
		poiData.extraDataParseToArrayFromPoi();
		
		poiImage = new ImageView(this);
		poiImage.setImageBitmap(parkWorld.getImageLocator().locateBitmapByName(imageName));
		poiImage.setAdjustViewBounds(true);
		poiImage.setScaleType(ScaleType.FIT_START);
		// Scales the image's height to the full screen width while keeping its aspect ratio. For
		// example, a 320 by 200 image on a 720 pixel wide screen gets a height of 200 times
		// 720/320, which is 450.
		float calcHeight = poiImage.getDrawable().getMinimumHeight() * ((float)metrics.widthPixels / poiImage.getDrawable().getMinimumWidth());
		Log.d("", "calcHeight = " + calcHeight);
		
		scrollableLayout.addView(poiImage, new LinearLayout.LayoutParams (metrics.widthPixels, Math.round(calcHeight)));
	}
	
	private void initAbout() {
		// Without details text, no about section is added at all, not even the separator.
		if (poiData.getDetailsInfo() == null || poiData.getDetailsInfo().length() == 0) {
			return;
		}
		
		SWPoiDetailsSection section = new SWPoiDetailsSection();
		section.type = SWPoiDetailsControllerEnum.SW_EN_SECTION_ABOUT.ordinal();
		
		String tmp = null;
		
		if (extraDataValues != null) {
			tmp = extraDataValues.get(SWPoiDataSWEnExtra.SW_EN_EXTRA_ABOUT_TITLE.ordinal());
			
			if (tmp == null) {
				tmp = null;
			}
		}
		
		if (tmp != null) {
			section.caption = tmp;
		} else {
			// The caption comes from the about-title extra when that value exists; otherwise the
			// localized "About" is used.
			section.caption = parkWorld.getStringManager().getLocalizedString("caption_about.details", "About");
		}
		
		scrollableLayout.addView(new Separator(this, section.caption));
		
		SWMarkUpLabel aboutLbl = new SWMarkUpLabel(this);
		aboutLbl.setText(poiData.getDetailsInfo());
		// The about label is given a short view of four lines.
		aboutLbl.setShortViewLinesCount(SW_POI_ABOUT_SHORT_LINE_COUNT);
		aboutLbl.setPadding(2,2,4,2);
		scrollableLayout.addView(aboutLbl);
	}
	
	private void initHeader() {
String bottomTitleText;
		
		// getDetailsTagLine must not return null here, because its length is read directly. An
		// empty tagline falls back to text built from the park's name.
		if (poiData.getDetailsTagLine().length() > 0) {
			bottomTitleText = poiData.getDetailsTagLine();
		} else {
			bottomTitleText = "sunmesa " + parkWorld.getParkInfo().getName();
		}
		
		title = new SWNavigationTitle(this, poiData.getTitle(), bottomTitleText);
		navigationBar = new UINavigationController(this, title);
		
		navigationBar.setBackButtonDelegate(backButtonDelegate);
		
		linearLayout.addView(navigationBar);
		scrollView.setPadding(0,navigationBar.getHeight(),0,navigationBar.getHeight());
		
		// The footer starts hidden. It is shown only for shows, or for rides when a GPS fix is
		// valid; those cases also get the refresh button.
		footer.setVisibility(View.GONE);
		
		if (poiData.getCategory().getGroupId() == SWPoiCategoryGroupId.SW_CAT_GROUP_SHOWS.ordinal() ||
			(poiData.getCategory().getGroupId() == SWPoiCategoryGroupId.SW_CAT_GROUP_RIDES.ordinal() &&
			 parkWorld.getLocationManager().gpsLocationValid())) {
			
			// Clearing hidden is what lets updateFooter run; while hidden is true, updateFooter
			// does nothing.
			hidden = false;
			updateFooter();
			
			navigationBar.showRefreshButton();
			
			navigationBar.setRefreshButonClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					// A refresh is started only when no update is running; taps during an
					// update are ignored.
					if (parkWorld.getUpdateManager().isIdle()) {
						progressDialog.setMessage("Refreshing Show Times..");
						progressDialog.show();
						new Thread(new Runnable() {
							public void run() {
								handler.post(new Runnable() {
									public void run() {
										Log.d("Entered thread before forceupdate*****", "Before");
										// forceUpdate runs inside the Runnable posted to handler,
										// so it runs on the UI thread. If it throws, the return in
										// the catch block still passes through finally, so the
										// dialog is always dismissed and the footer refreshed.
										try {
											parkWorld.getUpdateManager().forceUpdate();
										} catch (Exception e) {
											return;
										} finally {
											progressDialog.dismiss();
											hidden = false;
											updateFooter();
										}
									}
								});
							}
						}).start();
					}
				}
			});
		}
	}
	
	/**
	 * Walks the direct children of scrollableLayout and rewrites only the show time rows, using
	 * fresh times from fetchShowTimes. Children are matched by exact class name, so a subclass of
	 * ExtraInfoRow would not match.
	 */
	public void updateTodaysShows() {
		for (int i = 0; i < scrollableLayout.getChildCount(); i++) {
			String extraVal = extraDataFormats[SWPoiDataSWEnExtra.SW_EN_EXTRA_SHOWTIME.ordinal()];
			if (scrollableLayout.getChildAt(i).getClass().getName().equalsIgnoreCase(ExtraInfoRow.class.getName())) {
				ExtraInfoRow row = (ExtraInfoRow)scrollableLayout.getChildAt(i);
				switch (SWPoiDataSWEnExtra.values()[row.detailsRow.type]) {
					case SW_EN_EXTRA_SHOWTIME:
						row.detailsRow.value = String.format(extraVal, fetchShowTimes(), null);
						row.label.setText(row.detailsRow.value, true);
						break;
					default:
						break;
				}
			}
		}
	}
	
	/**
	 * Replaces the static POI and rebuilds the whole screen. init recreates every container and
	 * re-adds them to the same frameLayout.
	 */
	public void reset(SWPoiData poi) {
		SWPoiDetailsControllerActivity.poiData  = poi;
		frameLayout.removeAllViews();
		updateFooter();
		init();
	}
	
	/**
	 * Starts true, so updateFooter does nothing until initHeader or the refresh handler clears it.
	 */
	private boolean hidden = true;
	private boolean gHideWaitTimeWhenOut = false;
	
	/**
	 * Applies only while hidden is false. Rides with gHideWaitTimeWhenOut false pass the check
	 * whatever the GPS state is; shows always pass; other categories hide the footer and set
	 * hidden back to true.
	 */
	public void updateFooter() {
		
		if (!hidden) {
			String dateString = null;
			if ((SWPoiCategoryGroupId.SW_CAT_GROUP_RIDES.ordinal() == poiData.getCategory().getGroupId() && 
					(parkWorld.getLocationManager().gpsLocationValid() || !gHideWaitTimeWhenOut)) ||
				SWPoiCategoryGroupId.SW_CAT_GROUP_SHOWS.ordinal() == poiData.getCategory().getGroupId()) {
				
				String caption =  parkWorld.getStringManager().getLocalizedString("poi.footer.updatedat", "Updated at:");
				
				Date updatedAt;

				if (SWPoiCategoryGroupId.SW_CAT_GROUP_SHOWS.ordinal() == poiData.getCategory().getGroupId()) { // for showtimes
					updatedAt = parkWorld.getDynamicDataManager().getLastShowUpdate();
				} else {
					updatedAt = parkWorld.getDynamicDataManager().getLastRidesUpdate(); // for waittimes
				}
				
				if (updatedAt != null) {
					// Formatted without setting a time zone, so the device's default zone is used.
					// The caption and the time are joined with no space, for example "Updated
					// at:10:05 AM".
					DateFormat formatter = new SimpleDateFormat("hh:mm a");
					dateString = formatter.format(updatedAt);
				}
						
				if(dateString == null) {
					dateString = parkWorld.getStringManager().getLocalizedString("global.n/a", "N/A");
					hidden = false;
					footer.setVisibility(View.VISIBLE);
				}
				caption = String.format("%s%s", caption, dateString);
				
				hidden = false;
				footer.setVisibility(View.VISIBLE);
				footer.setText(caption);
			} else {
				hidden = true;
				footer.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * On key down, the search key is consumed, and the back key switches the tab host to
	 * previousActivityIndex instead of finishing the activity. Every other key returns false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	   if(event.getAction() == KeyEvent.ACTION_DOWN) {
		   switch(keyCode)
		   {
		   case KeyEvent.KEYCODE_SEARCH:
	    	   return true;
	       case KeyEvent.KEYCODE_BACK:
	    	   SWMainTabsActivity.th.setCurrentTab(previousActivityIndex);
	    	   return true;
		   }

	   }

	   return false;
    }
	
	/**
	 * In this code, only SW_EN_SECTION_ABOUT is used, to tag the about section in initAbout.
	 */
	public enum SWPoiDetailsControllerEnum {
		SW_EN_SECTION_IMAGE,
		SW_EN_SECTION_ABOUT,
		SW_EN_SECTION_EXTRA,
		SW_EN_SECTION_DIRECTION,
		SW_EN_SECTION_MENU,
	};

	@Override
	public void onReceive(final String name) {
		try{
		new Thread(new Runnable() {
			public void run() {
				Message mesg = new Message();
				mesg.obj = name;
				updateHandler.sendMessage(mesg);
			}
		}).start();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	/**
	 * Created when the activity is constructed, so it is bound to the UI thread's looper. Only the
	 * ride and show data update notifications trigger a refresh; any other name is ignored.
	 */
	final Handler updateHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			String notification = (String)msg.obj;
			if (notification.equals("SW_RIDE_DATA_UPDATED") || notification.equals("SW_SHOW_DATA_UPDATED")) {
				updateTodaysShows();
				updateFooter();
			}
		}
	};
}
