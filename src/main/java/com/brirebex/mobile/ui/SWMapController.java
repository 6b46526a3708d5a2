/*
 * Hosts the park map as an Android activity, with a navigation bar over a cocos2d surface that
 * shows an SWMapScene. The map runs in one of four modes (idle, searching, search result, route),
 * and each mode saves and restores the POI manager's visible state in its own snapshot slot, so
 * switching modes redraws the right set of POIs. As the location delegate, the activity turns GPS
 * fixes, lock failures and heading changes into route progress, HUD text, alerts and scene
 * updates. The static parkWorld must be set through setParkWorld before onCreate runs, and
 * onCreate must create the surface view before prepareCocosEngine attaches the director to it.
 */
package com.brirebex.mobile.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.brirebex.mobile.SWParkWorld;
import com.brirebex.mobile.data.SWPoiData;
import com.brirebex.mobile.data.SWPoiManagerState;
import com.brirebex.mobile.location.SWLocationF;
import com.brirebex.mobile.location.SWLocationManager;
import com.brirebex.mobile.location.SWLocationManagerDelegate;
import com.brirebex.mobile.location.SWRouteManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2d.nodes.Director;
import org.cocos2d.nodes.TextureManager;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.opengl.Texture2D;

public class SWMapController extends BaseActivity implements SWLocationManagerDelegate {
	/**
	 * Set by the constructor, so getInstance returns the most recently constructed controller.
	 */
	private static SWMapController instance;
	/**
	 * Holds an SW_EN_MAPMODE ordinal rather than the enum; onNewIntent reads it to choose which
	 * mode to re-enter.
	 */
	public static int currentMode = SW_EN_MAPMODE.IDLE.ordinal();
	/**
	 * Set by finishSearchWithPoiArray and put back into the search text box whenever the map
	 * enters SEARCHRESULT.
	 */
	public static String currentFilter = "";
	/**
	 * Static and read at once in onCreate, so setParkWorld must run before the activity is
	 * created.
	 */
	private static SWParkWorld			parkWorld;
	
	/**
	 * Static so getGLSurfaceView can hand it out; it is null until onCreate builds it.
	 */
	private static CCGLSurfaceView view;
	private LinearLayout ll;
	private SWMapScene					scene;
	public enum SW_EN_MAPMODE
	{
		IDLE,
		SEARCHING,
		SEARCHRESULT,
		ROUTE,
	};
	/**
	 * Chooses the snapshot slot used by savePoiManagerState and restorePoiManagerState.
	 */
	SW_EN_MAPMODE mode = SW_EN_MAPMODE.IDLE;
	
	boolean needStopLocation;
	/**
	 * IDLE has its own snapshot; SEARCHING, SEARCHRESULT and ROUTE all share savedSearchPoiState.
	 */
	SWPoiManagerState			savedIdlePoiState;
	SWPoiManagerState			savedSearchPoiState;

	private Object mapSearchBar;
	
	/**
	 * Zero means no alert is pending. Otherwise it holds a location-manager error index or
	 * SW_MAP_OUT_OF_PARK, and showGPSErrorAlertMessage clears it.
	 */
	int gpsError;
	boolean cocosInitialized;
	
	/**
	 * Stored in gpsError when a locked fix is not approved, and showGPSErrorAlertMessage maps it
	 * to the out-of-park message.
	 */
	private final int SW_MAP_OUT_OF_PARK = 100;
	/**
	 * Toggled by the category button, and forced to false when entering SEARCHRESULT or ROUTE.
	 */
	private Boolean categoryTrayStatus = true;
	
	public SWMapController() {
		instance = this;
	}
	
	public static SWMapController getInstance(){
		return instance;
	}
	
	private void initWithNibName(String nibNameOrNil, Object nibBundleOrNil, SWParkWorld parkWorld) {
		SWMapController.parkWorld = parkWorld;
		
		prepareCocosEngine();
	}
	
	/**
	 * Configures the shared Director, attaches it to the static view, then builds the scene and
	 * pushes it. Because view must already exist, onCreate calls this only after creating the
	 * surface.
	 */
	boolean prepareCocosEngine ()
	{
		Director.sharedDirector().setPixelFormat(1) ;
		Director.sharedDirector().setDeviceOrientation(1);
		
		// Sets the frame interval to 1/60 s, which targets 60 frames per second.
		Director.sharedDirector().setAnimationInterval(1.0f/60.0f);

		Director.sharedDirector().attachInView(view);
		Texture2D.setAliasTexParameters();
		
		// Create the main scene
		scene = new SWMapScene (parkWorld);
		if(scene == null)
			return false;
		// Gives the scene a back-reference so it can call into this controller.
		scene.setMapView(this);
		
		Director.sharedDirector().pushScene(scene);
		
		return true;
	}
	
	/**
	 * Shows any GPS alert deferred while the map was hidden, reloads the current mode's POI
	 * snapshot, then resumes drawing and location callbacks.
	 */
	private void viewWillAppear(boolean animated) {
		if(gpsError > 0)
			showGPSErrorAlertMessage ();
	
		restorePoiManagerState ();
		
		Director.sharedDirector().startAnimation();
		
		parkWorld.getLocationManager().registerDelegate (this);
		
		scene.processViewWillAppear();
	}
	
	private void setTrackingMode (boolean trackingMode) {
		scene.setTrackLocation(trackingMode);
	
		if(trackingMode)
			scene.scrollToPin ();
	}
	
	/**
	 * Saves the state under the mode being left, then refreshes route distances from the fix or
	 * invalidates them without one. The map is redrawn with every category group off before the
	 * groups are switched back on for searching, and the result is saved into the search slot.
	 */
	private void showSearchDisplay (Object id) {
		setCategoryTrayVisible(false);
		savePoiManagerState ();
	
		if( !parkWorld.getLocationManager ().gpsLocationValid () ) {
			parkWorld.getRouteManager ().invalidate ();
		}
		else {
			parkWorld.getRouteManager ().buildDistanceTreeFromLocation (parkWorld.getLocationManager ().getGpsLocation ());
			parkWorld.getPoiManager ().updatePoiWithoutPin ();
		}
		
		parkWorld.getPoiManager ().setAllCategoryGroupsStatus (false, false);
		scene.processPoiChange ();
	
		parkWorld.getPoiManager ().setAllCategoryGroupsStatus (true, true);
		setMapMode (SW_EN_MAPMODE.SEARCHING, false);
		savePoiManagerState ();
	}

	@Override
	public void locationUpdated (SWLocationF location) {
		if(scene != null) {
			// A fix that is locked but not approved stops GPS and routing. The out-of-park alert
			// is shown now if the map is visible; otherwise gpsError keeps it for viewWillAppear.
			if(parkWorld.getLocationManager().isGpsLocationLocked() && !parkWorld.getLocationManager().isGpsLocationApproved()) {
				stopGPSPositioning ();
				gpsError = SW_MAP_OUT_OF_PARK;
				if(view.isShown())
					showGPSErrorAlertMessage ();
			}
		
			// Route progress is updated only while the route manager is not IDLE, and
			// processRouteProgress may end the route.
			if(parkWorld.getRouteManager ().getState () != SWRouteManager.SW_EN_ROUTE.IDLE) {
				SWLocationF gpsLoc = parkWorld.getLocationManager ().getGpsLocation ();
				parkWorld.getRouteManager ().updateOnRouteLocation (gpsLoc);
		
				processRouteProgress ();
			}
			
			scene.processGpsPositionChange ();
		}
	}

	@Override
	public void locationLockFailed(SWLocationManager.SW_EN_ERROR errorCode) {
		if(scene != null) {
			// The error is always recorded, so an alert the user cannot see now is shown later by
			// viewWillAppear.
			gpsError = errorCode.getIndex();
			scene.processGpsLockFailed ();
	
			if(view.isShown() )
				showGPSErrorAlertMessage ();
		}
	}

	@Override
	public void headingUpdated(float heading) {
		if(scene != null)
			scene.processHeadingChange ();
	}

	// Route related actions.
	private void startRoutingToPoi () {
		// Routes to the POI shown in the open balloon, if there is one.
		if( (scene != null) && scene.balloonLayer.isVisible() )
			startRoutingToPoi (scene.balloonLayer.getPoiData());
	}

	public void startRoutingToPoi (SWPoiData poi) {
		//safe check purpose
		if(poi.getMapX() < 0)
		{
			if(poi.getLinkedLocations() == null)	//not a valid poi, no routing
				return;
			
			//find a shortest linked location and use it.
			SWPoiData minPoi = null;
			for(SWPoiData poiData : poi.getLinkedLocations()) {
				if(poiData.getNearestRoute() == null)
					continue;
		
				if((minPoi == null) || (poiData.getNearestRoute().getDist() < minPoi.getNearestRoute().getDist()))
					minPoi = poiData;
			}
			
			if(minPoi == null)	//not a valid poi, no routing
				return;
			
			poi = minPoi;
		}
			
		// Leaves only the destination visible and clears the filter. ROUTE is saved into the
		// search slot, which setMapMode reloads below.
		parkWorld.getPoiManager ().setAllCategoryGroupsStatus (false, true);
		parkWorld.getPoiManager ().filter = null;
		parkWorld.getPoiManager ().setPoiStatus (poi, true, true);
		
		savePoiManagerStateForMode (SW_EN_MAPMODE.ROUTE);
		
		SWLocationF startLocation;
		startLocation = parkWorld.getLocationManager ().getGpsLocation ();
		// Without a fix it returns after the POI state has already changed, but the mode stays the
		// same.
		if (startLocation == null)	//no fix yet, nothing to route from
			return;
		
		parkWorld.getRouteManager ().startRouteToPoi (poi, startLocation);

		// Restoring state here reloads the snapshot just saved, so the destination is the only
		// active POI that setMapMode reads for the title.
		setMapMode (SW_EN_MAPMODE.ROUTE, true);
		processRouteProgress ();
	
		//process scene
		if (parkWorld.getRouteManager ().routingActive ()) {
			scene.processGpsPositionChange ();
		
			scene.scaleToRoute ();
		
			scene.processPoiSelectedWithBalloon (poi, false);
		}
	}

	private void processRouteProgress () {
		// While routing, the HUD shows the remaining distance, and Integer.MAX_VALUE means off
		// route. Otherwise a FINISH state ends with the arrival dialog, and any other state ends
		// silently.
		if(parkWorld.getRouteManager ().routingActive()) {
			String value = null;
			if(parkWorld.getRouteManager ().getDistance() == Integer.MAX_VALUE)
				value = SWStringForKey ("map.route.away", "Away from route");
			else
				value = SWMainTabsActivity.getInstance().makeStringFromDistance(parkWorld.getRouteManager ().getDistance());
			
			scene.setHudLayerText (value);
		} else if(parkWorld.getRouteManager ().getState () == SWRouteManager.SW_EN_ROUTE.FINISH)
			stopRouteByFinish (true);
		else
			stopRouteByFinish (false);
	}

	/**
	 * Stops the route, optionally announces arrival, and returns to IDLE, which restores the idle
	 * snapshot and hides the HUD.
	 */
	private void stopRouteByFinish (boolean byFinish) {
		parkWorld.getRouteManager ().stopRoute ();
		
		if(byFinish) {		
			String title = SWStringForKey ("map.route.msg.title", "Route");
			String message = SWStringForKey ("map.route.arrived", "You have arrived the destination");
			String okButtonTitle = SWStringForKey ("cmn.ok", "Ok");
			new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(okButtonTitle, null).show();
		}
		
		setMapMode (SW_EN_MAPMODE.IDLE, true);
	}

	/**
	 * A null array returns to IDLE. Otherwise linked POIs are expanded into their placed
	 * locations, and only these are made visible.
	 */
	public void finishSearchWithPoiArray (List<SWPoiData> poiArray, final String filter) {
		if(poiArray != null)
		{
			// disable all pois and create new link location list		
			parkWorld.getPoiManager().setAllCategoryGroupsStatus (false, true);
	
			List<SWPoiData> tmpArray = new ArrayList<SWPoiData>();
			for(SWPoiData poi : poiArray) {
				// For example, a linked POI with three links, one of them with a negative map X,
				// contributes two entries.
				if(poi.getMapX() < 0)	{	//for linked poi, process it
					if(poi.getLinkedLocations() == null)
						continue;
						
					for(SWPoiData poiData : poi.getLinkedLocations()) {
						if(poiData.getMapX() < 0)
							continue;
						
						parkWorld.getPoiManager().setPoiStatus(poiData, true, true);
						tmpArray.add(poiData);
					}
				} else {
					parkWorld.getPoiManager().setPoiStatus(poi, true, true);
					tmpArray.add(poi);
				}
			}
			// The caller's list is rewritten in place with the expanded POIs.
			poiArray.clear();
			poiArray.addAll(tmpArray);
			
			parkWorld.getPoiManager().setFilter(filter);
			currentFilter = filter;
			
			// The mode is switched before saving, so the state goes into the search slot.
			setMapMode (SW_EN_MAPMODE.SEARCHRESULT, false);
			
			savePoiManagerState ();
			scene.processPoiChange();	
			
			// get the closest POI
			SWPoiData[] poi = poiArray.toArray(new SWPoiData[poiArray.size()]);
			Arrays.sort (poi, SWPoiData.poiDistanceCompare);
			if (poi.length > 0)
				scene.processPoiSelectedWithBalloon(poi[0]);
		} else {
			setMapMode (SW_EN_MAPMODE.IDLE, true);
			scene.processPoiChange();
		}
	}
	
	private void savePoiManagerStateForMode (SW_EN_MAPMODE saveMode) {
		switch(saveMode) {
			case IDLE: {
				parkWorld.getPoiManager ().saveStateToManagerState (savedIdlePoiState);
				break;
			}
			case SEARCHING:
			case SEARCHRESULT: {
				parkWorld.getPoiManager ().saveStateToManagerState (savedSearchPoiState);
				break;
			}
			case ROUTE: {
				parkWorld.getPoiManager ().saveStateToManagerState (savedSearchPoiState);
				break;
			}
		}
	}

	private void savePoiManagerState () {
		savePoiManagerStateForMode (mode);
	}

	/**
	 * Leaving ROUTE hides the HUD. With restoreState, the new mode's snapshot is loaded, because
	 * mode was assigned first, and then the navigation bar and category tray are updated for the
	 * new mode.
	 */
	private void setMapMode (SW_EN_MAPMODE newMode, boolean restoreState) {
		if(scene != null) {
			SW_EN_MAPMODE oldMode = mode;
			mode = newMode;
			
			switch(oldMode) {
				case ROUTE:
					scene.showHudLayer (false);
					break;
			}
			
			if(restoreState)
				restorePoiManagerState ();
			
			switch (mode) {
				case IDLE: {
					UIMapNavigationController.getInstance().changeMode(SW_EN_MAPMODE.IDLE.ordinal());
					UIMapNavigationController.getInstance().setSearchTextViewText("");
					break;
				}
	
				case SEARCHING:
					break;
				
				case SEARCHRESULT:
					categoryTrayStatus = false;
					scene.setCategoryTrayVisible(categoryTrayStatus);
					
					UIMapNavigationController.getInstance().changeMode(SW_EN_MAPMODE.SEARCHRESULT.ordinal());
					UIMapNavigationController.getInstance().setSearchTextViewText(currentFilter);
					break;
				
				case ROUTE: {
					categoryTrayStatus = false;
					scene.setCategoryTrayVisible(categoryTrayStatus);
					
					scene.setHudLayerText ("");
					scene.showHudLayer (true);
					
					// Requires a non-empty active POI list, and the first entry's title is shown
					// as the destination.
					String destinationTitle = parkWorld.getPoiManager().activePoiList().get(0).getTitle();
					
					UIMapNavigationController.getInstance().changeMode(SW_EN_MAPMODE.ROUTE.ordinal());
					UIMapNavigationController.getInstance().setPoiTitleViewText(destinationTitle);

					break;
				}
			}
		}
	}
	
	/**
	 * Picks the message from gpsError; any other value leaves the message null. gpsError is reset
	 * before showing, so viewWillAppear won't repeat the alert.
	 */
	private void showGPSErrorAlertMessage () {
		String title = SWStringForKey ("map.gps.msg.title", "GPS");
		String okButtonTitle = SWStringForKey ("cmn.ok", "Ok");

		String message = null;
		if(gpsError == SWLocationManager.SW_EN_ERROR.DENIED.getIndex())
			message = SWStringForKey ("map.gps.denied", "GPS is disabled, please check Location Services settings");
		else if(gpsError == SWLocationManager.SW_EN_ERROR.TIME_OUT.getIndex())
			message = SWStringForKey ("map.gps.timeout", "GPS is failed, lock location");
		else if(gpsError == SW_MAP_OUT_OF_PARK)
			message = SWStringForKey ("map.gps.outofpark", "GPS was disabled as current position is out of park");
		
		gpsError = 0;
		new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(okButtonTitle, null).show();
	}

	/**
	 * Stops location updates, ends any route silently and turns off pin tracking.
	 */
	private void stopGPSPositioning () {
		parkWorld.getLocationManager ().stop ();
		stopRouteByFinish (false);
	
		setTrackingMode (false);
		needStopLocation = false;
	}
	
	// Restarts the cocos animation when the activity is resumed.
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with stopAnimation in onPause.
		Director.sharedDirector().startAnimation();
		// The Home wheel stops the GPS when it pauses, so the map starts it while it shows.
		parkWorld.getLocationManager().start();
		
		// The delegate is registered again, since onPause unregisters it on every pause, unless the
		// last fix was locked but out of the park.
		if(scene != null && !(parkWorld.getLocationManager().isGpsLocationLocked() && !parkWorld.getLocationManager().isGpsLocationApproved()))
			parkWorld.getLocationManager().registerDelegate (this);
	}
		
	
	// Builds the navigation bar and the cocos view, then loads the map scene.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ll = new LinearLayout(this);
		// Both slots start as snapshots of the POI manager's current state.
		savedIdlePoiState = parkWorld.getPoiManager().saveState();
		savedSearchPoiState = parkWorld.getPoiManager().saveState();
		
		Bitmap icon = parkWorld.getImageLocator()
				.locateBitmapByName("btn-icon-tracking.png");
		UIMapNavigationController navigationBar = new UIMapNavigationController(
				this, icon);

		CategoryButtonDelegate categoryButtonDelegate = new CategoryButtonDelegate() {

			@Override
			public void onClick(View v) {
				categoryTrayStatus = !categoryTrayStatus;
				scene.setCategoryTrayVisible(categoryTrayStatus);
			}
		};
		navigationBar.setCategoryButtonDelegate(categoryButtonDelegate);
		
		SearchEditTextDelegate searchEditTextDelegate = new SearchEditTextDelegate() {

			@Override
			public void onClick(View v) {
				SearchBoxActivity.previousTab = SWMainTabsActivity.TabsActivityEnum.DIRECTIONS.ordinal();
				showTab(SWMainTabsActivity.TabsActivityEnum.SEARCH_BOX_ACTIVITY.ordinal());
				
			}
		};
		
		RoutingButtonDelegate routingButtonDelegate = new RoutingButtonDelegate(){

			@Override
			public void onClick(View v) {
				
				// With a valid fix and a visible accuracy pin, the map scrolls to the user first,
				// then routes to the balloon's POI.
				if(parkWorld.getLocationManager().gpsLocationValid() && scene.geoPositionLayer.getAccuracyPin().isVisible())
					scene.getScrollLayer().scrollToPoint(scene.geoPositionLayer.pinPosition());
				
				startRoutingToPoi ();
				
			}
			
		};
		
		ClearSearchButtonDelegate clearSearchButtonDelegate = new ClearSearchButtonDelegate(){

			@Override
			public void onClick(View v) {
				clearSearchButtonTouched();
				
			}
			
		};

		SearchListButtonDelegate searchListButtonDelegate = new SearchListButtonDelegate(){

			@Override
			public void onClick(View v) {
				listButtonTouched();
				
			}
			
		};
		
		CancelRoutingButtonDelegate cancelRoutingButtonDelegate = new CancelRoutingButtonDelegate(){

			@Override
			public void onClick(View v) {
				cancelRouteButtonTouched();
				
			}
			
		};
		
		navigationBar.setSearchEditTextDelegate(searchEditTextDelegate);
		navigationBar.setRoutingButtonDelegate(routingButtonDelegate);
		navigationBar.setClearSearchButtonDelegate(clearSearchButtonDelegate);
		navigationBar.setSearchListButtonDelegate(searchListButtonDelegate);
		navigationBar.setCancelRoutingButtonDelegate(cancelRoutingButtonDelegate);
		
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.addView(navigationBar);
		LinearLayout linLay = new LinearLayout(this);
		// Assigns the static view inline; prepareCocosEngine below depends on it.
		linLay.addView(view = new CCGLSurfaceView(this));
		ll.addView(linLay);
		this.setContentView(ll);
		
		prepareCocosEngine ();
		// Runs last because showPoiFromIntent uses the scene created by prepareCocosEngine.
		showPoiFromIntent(getIntent());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
	    // Search opens the search tab with the map as its return tab. Home stops drawing and frees
	    // textures but returns false, leaving the key to the system. Back switches to the home tab
	    // and consumes the key, and other keys are printed and not consumed.
	    if (event.getAction() == KeyEvent.ACTION_DOWN) { 
	        switch (keyCode){ 
	            case KeyEvent.KEYCODE_SEARCH: {
	    			SearchBoxActivity.previousTab = SWMainTabsActivity.TabsActivityEnum.DIRECTIONS.ordinal();
					showTab(SWMainTabsActivity.TabsActivityEnum.SEARCH_BOX_ACTIVITY.ordinal());
					break;
				}
	            case KeyEvent.KEYCODE_HOME: {
	            	Director.sharedDirector().stopAnimation();
	            	TextureManager.sharedTextureManager().removeAllTextures();
	            	break;

	            } 
	            case KeyEvent.KEYCODE_BACK: {
	            	showTab(SWMainTabsActivity.TabsActivityEnum.HOME.ordinal());
	            	return true; 
	            } 
	            default:
	            	System.out.println(keyCode);
	        } 
	    } 
	    return false; 
	} 
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		this.setIntent(intent);
		// SEARCHRESULT and ROUTE are re-entered without a restore and keep the current POI state;
		// any other value resets to IDLE with its snapshot.
		if(currentMode == SW_EN_MAPMODE.SEARCHRESULT.ordinal()){
			setMapMode(SW_EN_MAPMODE.SEARCHRESULT, false);
		}else if(currentMode == SW_EN_MAPMODE.ROUTE.ordinal()){
			setMapMode(SW_EN_MAPMODE.ROUTE, false);
		}else {
			setMapMode(SW_EN_MAPMODE.IDLE, true);
		}
		showPoiFromIntent(intent);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Director.sharedDirector().stopAnimation();
		TextureManager.sharedTextureManager().removeAllTextures();
		
		// Paired with registerDelegate in onResume, so no callbacks reach the scene while paused.
		parkWorld.getLocationManager().unRegisterDelegate (this);
	}
	
	/**
	 * Refreshes distances when a fix exists, then passes the POI and the current tab to the
	 * details screen through its static fields.
	 */
	public void showPoiDetails (SWPoiData poi) {
		if( parkWorld.getLocationManager ().gpsLocationValid ()) {
			parkWorld.getRouteManager ().buildDistanceTreeFromLocation (parkWorld.getLocationManager ().getGpsLocation ());
		}
		
		SWPoiDetailsControllerActivity.poiData = poi;
		SWPoiDetailsControllerActivity.previousActivityIndex = SWMainTabsActivity.th.getCurrentTab();
		showTab(SWMainTabsActivity.TabsActivityEnum.SW_POI_DETAILS_ACTIVITY.ordinal());
	}
	
	// The map runs above the tab screen, so a tab switch also brings that screen to the front.
	private void showTab(int tab) {
		SWMainTabsActivity.th.setCurrentTab(tab);
		startActivity(new Intent(this, SWMainTabsActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
	}
	
	// A POI handed over by the details screen: route to it with a valid fix, else show its balloon.
	private void showPoiFromIntent(Intent intent) {
		// A missing extra defaults to -1, and a null lookup does nothing.
		SWPoiData poi = parkWorld.getPoiManager().getPoiById(intent.getIntExtra("poiId", -1));
		if (poi == null)
			return;
		if (parkWorld.getLocationManager().gpsLocationValid())
			startRoutingToPoi(poi);
		else {
			parkWorld.getPoiManager().setPoiStatus(poi, true, true);
			scene.processPoiChange();
			scene.processPoiSelectedWithBalloon(poi);
		}
	}
	
	/**
	 * Hides the balloon, returns to IDLE with its snapshot and redraws the POIs.
	 */
	private void  clearSearchButtonTouched () {
		scene.balloonLayer.hideBalloon ();
		setMapMode (SW_EN_MAPMODE.IDLE, true);
		scene.processPoiChange ();
	}
	
	private void listButtonTouched () {
		if( parkWorld.getLocationManager ().gpsLocationValid ()) {
			parkWorld.getRouteManager ().buildDistanceTreeFromLocation (parkWorld.getLocationManager ().getGpsLocation ());
		}
		else {
			parkWorld.getRouteManager ().invalidate ();
		}
	
		// The list screen reads these static fields after the tab switch.
		SWPoiSearchResultControllerActivity.navigationTitle = "List";
		SWPoiSearchResultControllerActivity.previousTab = SWMainTabsActivity.TabsActivityEnum.DIRECTIONS.ordinal();
		showTab(SWMainTabsActivity.TabsActivityEnum.SW_POI_SEARCH_RESULT_ACTIVITY.ordinal());
	}
	
	private void cancelRouteButtonTouched () {
		stopRouteByFinish (false);
	}
	
	/**
	 * Each restore is followed by processPoiChange so the scene redraws the restored set.
	 */
	private void restorePoiManagerState () {
		switch(mode) {
			case IDLE: {
				parkWorld.getPoiManager ().restoreState (savedIdlePoiState);
				scene.processPoiChange ();
				
				break;
			}
			case SEARCHING:
			case SEARCHRESULT: {
				parkWorld.getPoiManager ().restoreState (savedSearchPoiState);
				scene.processPoiChange ();
				
				break;
			}
			case ROUTE: {
				parkWorld.getPoiManager ().restoreState (savedSearchPoiState);
				
				scene.processPoiChange ();
				break;
			}
		}
	}	

	private void setCategoryTrayVisible (boolean visible) {
		throw new RuntimeException ("setCategoryTrayVisible not implemented");
	}

	public static void setParkWorld(SWParkWorld parkWorld) {
		SWMapController.parkWorld = parkWorld;
	}

	public static CCGLSurfaceView getGLSurfaceView(){
		return view;
	}
	
	/**
	 * Looks up a localized string, falling back to the given English text.
	 */
	private String SWStringForKey(String key, String defaultStr){
		return parkWorld.getStringManager().getLocalizedString(key, defaultStr);
	}

	public SWMapScene getScene() {
		return scene;
	}

	/**
	 * Only stores the flag; the tray is not redrawn until a later toggle or mode change.
	 */
	public void setCategoryTrayStatus(Boolean categoryTrayStatus) {
		this.categoryTrayStatus = categoryTrayStatus;
	}
	
	
}
