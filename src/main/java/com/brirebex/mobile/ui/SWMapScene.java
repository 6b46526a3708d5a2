/*
 * Builds and drives a cocos2d map scene: a scroll layer holds the tile, route, POI, GPS-position
 * and balloon layers, while the category toolbar and HUD layers sit directly on the scene. The
 * scene owns the shared viewport state that its layers are notified about: viewPoint in scaled
 * pixels measured from the map's top-left corner, its normalized copy viewPointF, the tile level
 * and in-level multiplier, and the scaled layer sizes. A pinch runs through
 * startMultiTouchWithDistance and then repeated updateMultiTouchWithDistance calls into
 * scaleSceneToLevel, which resizes the scroll content, clamps the view and notifies every layer;
 * panning goes through processPan instead. GPS fixes are mapped to normalized map coordinates in
 * mappedLocation, where (-1,-1) marks a fix that could not be mapped. The static locationManager
 * must be assigned before the constructor runs, because the constructor registers the scene with
 * it.
 */
package com.brirebex.mobile.ui;

import android.util.DisplayMetrics;

import com.brirebex.mobile.SWParkWorld;
import com.brirebex.mobile.data.SWPoiData;
import com.brirebex.mobile.data.SWSize;
import com.brirebex.mobile.location.SWLocationF;
import com.brirebex.mobile.location.SWLocationManager;
import com.brirebex.mobile.location.SWLocationManagerDelegate;
import com.brirebex.mobile.location.SWMapGeoPositionLayer;
import com.brirebex.mobile.util.SWUtils;

import org.cocos2d.nodes.Director;
import org.cocos2d.nodes.Scene;
import org.cocos2d.types.CCPoint;
import org.cocos2d.types.CCRect;
import org.cocos2d.types.CCSize;

/**
 * Parent scene for the Map.
 */

public class SWMapScene extends Scene implements SWMapScrollLayerDelegateProtocol, SWLocationManagerDelegate {

	/**
	 * Lower bound for pinch distances, so the ratio in updateMultiTouchWithDistance never divides
	 * by zero or by a tiny baseline.
	 */
	private static final int SW_SCENE_MIN_MULTITOUCH_DISTANCE = 20;
	/**
	 * Pinch thresholds: above ZOOM_TOP the scene moves to the next tile level, and below
	 * ZOOM_BOTTOM to the previous one; on the last level the multiplier stops at
	 * LAST_LAYER_ZOOM_TOP instead.
	 */
	private static final float SW_SCENE_ZOOM_TOP = 1.8f;
	private static final float SW_SCENE_LAST_LAYER_ZOOM_TOP = 1.4f;
	private static final float SW_SCENE_ZOOM_BOTTOM = 0.55f;

	SWMapGeoPositionLayer geoPositionLayer;
	public SWLocationF pinLocation;
	private SWMapController mapView;
	
	// Map positioning values
	public int tileLayerWidth;
	public int tileScaledLayerWidth;
	public int tileLayerHeight;
	public int tileScaledLayerHeight;
	public int tileNextLayerWidth;
	public int tileNextLayerHeight;
	/**
	 * Top-left offset of the visible area inside the scaled map, with y growing downward;
	 * scrollLayer's position is derived from it and back.
	 */
	private CCPoint viewPoint;
	private SWLocationF viewPointF; // normalized by tile layer sizes
	private CCSize viewSize;
	int zoomLevel;
	float zoomLevelMultiplier;
	/**
	 * Normalized 0..1 position of the GPS pin on the map, or (-1,-1) when the fix could not be
	 * mapped; scrollToPin tests y >= 0 for this.
	 */
	public SWLocationF mappedLocation = new SWLocationF(-1f, -1f);
	private boolean trackLocation;

	public static SWLocationManager locationManager;
	
	// Inner layers
	SWMapController mapController;
	private SWParkWorld parkWorld;
	private SWMapScrollLayer scrollLayer;
	private SWMapTileLayer tileLayer;
	private SWMapCategoryToolbarLayer categoryToolbarLayer;
	SWMapHudLayer hudLayer;
	SWMapBalloonLayer balloonLayer;
	SWMapPOILayer poiLayer;
	private SWMapRouteLayer routeLayer;
	
	/**
	 * Set from screen density in the constructor and, together with BOTTOM_TABS, subtracted from
	 * the window height to form viewSize.
	 */
	private final float TOP_PANEL;
	private static final float BOTTOM_TABS = 109f;
	
		
	/**
	 * Pinch baseline captured at gesture start: finger distance, the screen point, the normalized
	 * map point under it and the multiplier at that moment.
	 */
	int multiTouchDistance;
	CCPoint multiTouchScreenPosition;
	private SWLocationF multiTouchMapPosition = new SWLocationF();
	float multiTouchZoomMultiplier;
	
	public void showPoiDetails(SWPoiData poi) {
		mapView.showPoiDetails(poi);
	}
    
	public SWParkWorld getParkWorld() {
		return parkWorld;
	}
	
	public int getZoomLevel() {
		return zoomLevel;
	}


	
	public void setMapView(SWMapController mapView) {
		this.mapView = mapView;

	}

	public SWMapScene(SWParkWorld parkWorld) {
        super();
        // Top panel height depends on screen density (160 dpi screens use the smaller panel)
        TOP_PANEL = SWUtils.densityDpi == DisplayMetrics.DENSITY_MEDIUM ? 40 : 85;
    	this.parkWorld = parkWorld;
		zoomLevel = 0;
        zoomLevelMultiplier = 1.0f;
        
        viewSize = Director.sharedDirector().winSize();
		// The park's tile layer sizes are indexed by zoom level; the scene starts on level 0 at
		// multiplier 1.
		tileLayerWidth = parkWorld.getParkInfo().getTileLayerSizeArray()[zoomLevel].getX();
		tileScaledLayerWidth = (int)(tileLayerWidth*zoomLevelMultiplier);
		tileLayerHeight = parkWorld.getParkInfo().getTileLayerSizeArray()[zoomLevel].getY();
		tileScaledLayerHeight = (int)(tileLayerHeight*zoomLevelMultiplier);
        viewPoint = new CCPoint();
        viewPoint.x = 0;
        viewPoint.y = 0;
        
        viewPointF = new SWLocationF(0,0);
        
        // Must shift view area up above bottom tabs
        viewSize.height -= TOP_PANEL+BOTTOM_TABS;
        
        /* Create a scroll layer passing in the map scene as the delegate so the
         map scene can update any items affected by scrolling
         */
        scrollLayer = new SWMapScrollLayer(viewSize);
        scrollLayer.setContentSize(tileScaledLayerWidth, tileScaledLayerHeight);
        // A y of -(height - view height) puts the map's top edge at the top of the view, which
        // matches viewPoint (0,0).
        scrollLayer.setPosition(0,-(tileScaledLayerHeight-viewSize.height));
        scrollLayer.enableHorizontalScroll =  true;
        scrollLayer.enableVerticalScroll = true;
        scrollLayer.enableStandardTouch = true;
        scrollLayer.setDelegate(this);
        
        // layers
        tileLayer = new SWMapTileLayer(this);
        poiLayer = new SWMapPOILayer(this);
        geoPositionLayer = new SWMapGeoPositionLayer(this);
        routeLayer = new SWMapRouteLayer(this);
        // Balloon layer
        balloonLayer = new SWMapBalloonLayer(this);
        
        // Add child to scene
        addChild(scrollLayer);
        scrollLayer.addChild(tileLayer);	// Tiles first - bottom layer
        scrollLayer.addChild(routeLayer); 	// Route path
        scrollLayer.addChild(poiLayer);		// POIs
        scrollLayer.addChild(geoPositionLayer); // GPS position
        scrollLayer.addChild(balloonLayer); // Balloon layer. On top of POI

        // Setup category toolbar and HUD layers
        categoryToolbarLayer = new SWMapCategoryToolbarLayer(this);
        this.addChild(categoryToolbarLayer);
        hudLayer = new SWMapHudLayer(this);
        this.addChild(hudLayer);
        		
        // locationManager is static and is dereferenced here, so it must be set before any scene
        // is constructed.
        locationManager.registerDelegate(this);
        
        // Scroll to current position if it is available
        if (parkWorld.getLocationManager().gpsLocationValid()) {
            // Only jumps to the GPS position when the position layer shows its accuracy pin.
            if (geoPositionLayer.getAccuracyPin().isVisible()) {
            	scrollLayer.scrollToPoint(geoPositionLayer.pinPosition());
            }
        }
	}
	
	public void setCategoryTrayVisible(Boolean status) {
		if (status)
			categoryToolbarLayer.show();
		else {
			categoryToolbarLayer.hide();
		}
	}




	
	/**
	 * Closes the balloon if its POI has become inactive, then lets the POI layer refresh.
	 */
	public void processPoiChange() {
		if (balloonLayer.isVisible() && balloonLayer.getPoiData() != null) {
			if (balloonLayer.getPoiData().isActive() == false) {
				hideBalloon();
			}
		}
		poiLayer.sceneNotificationPoiChanged();
	}

	/**
	 * The map always scrolls to the touched POI; touching the POI whose balloon is already open
	 * closes it, and any other touch opens the balloon for the new POI.
	 */
	public void processPoiTouch(SWPoiData poiData, CCPoint topPosition, CCPoint bottomPosition, CCPoint anchor) {
		scrollLayer.scrollToPoint(anchor);
		if (balloonLayer.isVisible() && balloonLayer.getPoiData() == poiData) {
			hideBalloon();
		}
		else {
			
			balloonLayer.showPoiBalloonAtTop(topPosition, bottomPosition, poiData);
		}
	}


	public void startMultiTouchWithDistance(int distance, CCPoint screenPosition) {
		// Start multi touch detection
		multiTouchScreenPosition = screenPosition;
		multiTouchZoomMultiplier = zoomLevelMultiplier;
				
		// Normalized map point under the pinch centre, so scaling can keep that spot under the
		// fingers. Example: viewPoint.x 100, screen x 200 and scaled width 1000 give 0.3.
		multiTouchMapPosition.setX((viewPoint.x+screenPosition.x)/tileScaledLayerWidth);
		multiTouchMapPosition.setY((viewPoint.y+screenPosition.y)/tileScaledLayerHeight);
		
		multiTouchDistance = distance;
		if (multiTouchDistance < SW_SCENE_MIN_MULTITOUCH_DISTANCE)
			multiTouchDistance = SW_SCENE_MIN_MULTITOUCH_DISTANCE;
	}
	
	public void updateMultiTouchWithDistance(int distance) {
		if (distance < SW_SCENE_MIN_MULTITOUCH_DISTANCE)
			distance = SW_SCENE_MIN_MULTITOUCH_DISTANCE;
		// Zoom follows the finger distance relative to the start; 300 against a baseline of 150
		// gives ratio 2, doubling the starting multiplier.
		float ratio = distance/(float)multiTouchDistance;
		float newZoomLevelMultiplier = multiTouchZoomMultiplier*ratio;
		int newZoomLevel = zoomLevel;
		
		// Example: start multiplier 1.0 and ratio 2 give 2.0, above 1.8, so if a further level
		// exists the scene steps up to it at 0.9. With levels doubling in size, as scaleToRoute
		// assumes, that is about the same on-screen scale as 1.8. On the last level the value is
		// capped at 1.4.
		if (newZoomLevelMultiplier > SW_SCENE_LAST_LAYER_ZOOM_TOP && newZoomLevel+1 >= parkWorld.getParkInfo().getTileLayerNum())
			newZoomLevelMultiplier = SW_SCENE_LAST_LAYER_ZOOM_TOP;
		else if (newZoomLevelMultiplier > SW_SCENE_ZOOM_TOP && newZoomLevel+1 < parkWorld.getParkInfo().getTileLayerNum()) {
			newZoomLevel++;
			newZoomLevelMultiplier = 0.9f;
		}
		else if (newZoomLevelMultiplier < SW_SCENE_ZOOM_BOTTOM) {
			if (newZoomLevel > 0) {
				newZoomLevel--;
				newZoomLevelMultiplier = 1.1f;
			}
			else
				newZoomLevelMultiplier = SW_SCENE_ZOOM_BOTTOM;
		}

		// The tolerance skips rescaling for negligible float changes.
		if (Math.abs(newZoomLevelMultiplier - zoomLevelMultiplier) > 0.000001f || newZoomLevel != zoomLevel) {
			// After a level switch the baseline restarts at the current distance and new
			// multiplier; otherwise later ratios would scale the previous level's multiplier.
			if (newZoomLevel != zoomLevel) {
				multiTouchDistance = distance;
				multiTouchZoomMultiplier = newZoomLevelMultiplier;
			}

			scaleSceneToLevel(newZoomLevel, newZoomLevelMultiplier, multiTouchMapPosition, multiTouchScreenPosition);
		}
	}
	
	/**
	 * Applies the multiplier and reloads the layer sizes on a level change, then forces the map to
	 * cover the view. If both sides are too small it takes the larger fit ratio. For example, view
	 * 480x320 and layer 1000x800 at 0.3 give 300x240, and the ratios 0.48 and 0.4 yield 0.48, or
	 * 480x384. If one side is too small, that side is fitted. Any adjustment is copied into
	 * multiTouchZoomMultiplier so an ongoing pinch continues from it.
	 */
	private void scaleSceneToLevel(int newZoomLevel, float newZoomLevelMultiplier, SWLocationF mapAnchorF, CCPoint screenAnchor) {
    	zoomLevelMultiplier = newZoomLevelMultiplier;
    	if (newZoomLevel != zoomLevel) {
			zoomLevel = newZoomLevel;
			SWSize tileSize = parkWorld.getParkInfo().getTileLayerSizeArray()[zoomLevel];
			tileLayerWidth = tileSize.getX();
			tileLayerHeight = tileSize.getY();
    	}
    	tileScaledLayerWidth = (int)(tileLayerWidth*zoomLevelMultiplier);
		tileScaledLayerHeight = (int)(tileLayerHeight*zoomLevelMultiplier);
		if (tileScaledLayerWidth < viewSize.width && 
			tileScaledLayerHeight < viewSize.height) {
			float newRatio = viewSize.width/tileLayerWidth;
			float ratio = viewSize.height/tileLayerHeight;
			if (!(newRatio > ratio))
				newRatio = ratio;
			zoomLevelMultiplier = newRatio;
			multiTouchZoomMultiplier = zoomLevelMultiplier;
			tileScaledLayerWidth = (int)(tileLayerWidth*zoomLevelMultiplier);
			tileScaledLayerHeight = (int)(tileLayerHeight*zoomLevelMultiplier);
		}
		else if (tileScaledLayerWidth < viewSize.width) {
			float newRatio = viewSize.width/tileLayerWidth;
			zoomLevelMultiplier = newRatio;
			multiTouchZoomMultiplier = zoomLevelMultiplier;
			tileScaledLayerWidth = (int)(tileLayerWidth*zoomLevelMultiplier);
			tileScaledLayerHeight = (int)(tileLayerHeight*zoomLevelMultiplier);
		}
		else if (tileScaledLayerHeight < viewSize.height) {
			float newRatio = viewSize.height/tileLayerHeight;
			zoomLevelMultiplier = newRatio;
			multiTouchZoomMultiplier = zoomLevelMultiplier;
			tileScaledLayerWidth = (int)(tileLayerWidth*zoomLevelMultiplier);
			tileScaledLayerHeight = (int)(tileLayerHeight*zoomLevelMultiplier);
		}
    	
    	// Places the anchored map point back under the screen anchor, then clamps so the view
    	// stays inside the scaled map.
    	viewPoint.x = mapAnchorF.getX()*tileScaledLayerWidth - screenAnchor.x;
    	viewPoint.y = mapAnchorF.getY()*tileScaledLayerHeight - screenAnchor.y;

		if (viewPoint.x < 0)
    		viewPoint.x = 0;
    	if (viewPoint.x > tileScaledLayerWidth-viewSize.width)
    		viewPoint.x = tileScaledLayerWidth-viewSize.width;
    	
    	if (viewPoint.y < 0)
    		viewPoint.y = 0;
    	if (viewPoint.y > tileScaledLayerHeight-viewSize.height)
    		viewPoint.y = tileScaledLayerHeight-viewSize.height;
    	
    	viewPointF.setX(viewPoint.x/tileScaledLayerWidth);
    	viewPointF.setY(viewPoint.y/tileScaledLayerHeight);
        scrollLayer.setContentSize(tileScaledLayerWidth, tileScaledLayerHeight);
        // Inverse of the position rule in the constructor. All five map layers are notified with
        // (true, true), whereas processPan passes false and skips the route and balloon layers.
        scrollLayer.setPosition(-viewPoint.x,-(tileScaledLayerHeight-viewSize.height)+viewPoint.y);
    	tileLayer.sceneNotificationChangedPan(true, true);
    	poiLayer.sceneNotificationChangedPan(true, true);
    	geoPositionLayer.sceneNotificationChangedPan(true, true);
    	routeLayer.sceneNotificationChangedPan(true, true);
    	balloonLayer.sceneNotificationChangedPan(true, true);
	}



	/**
	 * Recovers viewPoint from the scroll layer's current position, reversing the formula used in
	 * scaleSceneToLevel.
	 */
	public void processPan() {
		viewPoint.x = -scrollLayer.getPositionX();
		viewPoint.y = scrollLayer.getHeight()-viewSize.height+scrollLayer.getPositionY();
    	viewPointF.setX(viewPoint.x/tileScaledLayerWidth);
    	viewPointF.setY(viewPoint.y/tileScaledLayerHeight);
    	tileLayer.sceneNotificationChangedPan(true, false);
    	poiLayer.sceneNotificationChangedPan(true, false);
    	geoPositionLayer.sceneNotificationChangedPan(true, false);
	}

	public void cancelTrackingMode() {
	}

	/**
	 * Always hides the current balloon first; the new one appears only if the POI layer can supply
	 * anchors for the POI, and scrolling is optional.
	 */
	public void processPoiSelectedWithBalloon(SWPoiData poiData, boolean scroll) {
		balloonLayer.hideBalloon();
		CCPoint top = new CCPoint();
		CCPoint bottom = new CCPoint();
		CCPoint anchor = new CCPoint();
		boolean result = poiLayer.getAnchorsOfPoi(poiData, top, bottom, anchor);
		if (result == true) {
			if (scroll)
				scrollLayer.scrollToPoint(anchor);
			
			balloonLayer.showPoiBalloonAtTop(top, bottom, poiData);
		}
	}
	public void processPoiSelectedWithBalloon(SWPoiData poiData) {
		processPoiSelectedWithBalloon(poiData, true);
	}
	
	private void hideBalloon() {
		balloonLayer.hideBalloon();
	}


	public void setHudLayerText(String text) {
		hudLayer.setTopLabelText(text);
	}

	
	/**
	 * Maps the GPS fix. While routing is active, the route manager gets the raw fix and
	 * mappedLocation is replaced by the route layer's result. The layers are then notified, and
	 * the map follows the pin if tracking is on.
	 */
	public void processGpsPositionChange() {
			SWLocationF gpsLoc = parkWorld.getLocationManager().getGpsLocation();
			if (parkWorld.getGeoMapper().mapPosByGeo(gpsLoc, mappedLocation) == false) {
				mappedLocation.setX(-1);
				mappedLocation.setY(-1);
			}
			if(parkWorld.getRouteManager().routingActive()){
				parkWorld.getRouteManager().updateOnRouteLocation(gpsLoc);
				mappedLocation = routeLayer.processMappedLocation(mappedLocation);
			}
			geoPositionLayer.sceneNotificationGpsLocationChanged();
			routeLayer.sceneNotificationGpsLocationChanged();
			if (trackLocation) {
				scrollToPin();
			}
	}

	public void showHudLayer(boolean visible) {
		hudLayer.setVisible(visible);
	}


	/**
	 * Converts the normalized pin to scaled pixels; a negative y means there is no mapped
	 * position, so nothing scrolls.
	 */
	public void scrollToPin() {		
		if (mappedLocation.getY() >= 0) {
			CCPoint loc = new CCPoint();
			loc.x = mappedLocation.getX()*tileScaledLayerWidth;
			loc.y = mappedLocation.getY()*tileScaledLayerHeight;
			scrollLayer.scrollToPoint(loc);
		}
	}

	/**
	 * The route rect is normalized, since it is multiplied by the level-0 size; a negative width
	 * means no route, so only the pin is shown. k is the zoom relative to level 0 that fits the
	 * route into 75% of the view.
	 */
	public void scaleToRoute() {
		CCRect routeRect = routeLayer.getRouteRect();
		if(routeRect.size.width<0.f){
			scrollToPin();
		}
		else{
			float w = routeRect.size.width * parkWorld.getParkInfo().getTileLayerSizeArray()[0].getX();
			float h = routeRect.size.height* parkWorld.getParkInfo().getTileLayerSizeArray()[0].getY();
			float k = (float)(viewSize.width*0.75/w);
			k = (float)Math.min(k, viewSize.height*0.75/h);
			// Each level doubles the one below, so log2 of k picks the level and the rest gives the
			// multiplier. For example, k = 2.6 gives level 1 and multiplier 1.3.
			int level = k < 1 ? 0 : (int)(Math.log(k)/Math.log(2));
			float interLevelMult = k/(float)Math.pow(2, level);
			// Keeps the multiplier inside the pinch bounds. For example, k = 0.4 gives level 0 at
			// 0.4, which becomes level -1 at 0.8 and is handled below.
			if(interLevelMult<SW_SCENE_ZOOM_BOTTOM){
				--level;interLevelMult*=2.f;
			}
			if(interLevelMult>SW_SCENE_ZOOM_TOP){
				++level;interLevelMult/=2.f;
			}

			// Anchoring on the view centre keeps the currently centred map point fixed while
			// scaling.
			CCPoint screenAnchor = CCPoint.make(viewSize.width/2.f, viewSize.height/2.f);
			SWLocationF mapAnchorF = new SWLocationF();
			mapAnchorF.setX((viewPoint.x+screenAnchor.x)/tileScaledLayerWidth);
			mapAnchorF.setY((viewPoint.y+screenAnchor.y)/tileScaledLayerHeight);
			// A route too large even for level 0 is shown fully zoomed out, at level 0 and 0.55,
			// centred on the pin.
			if(level<0){
				scaleSceneToLevel(0, SW_SCENE_ZOOM_BOTTOM, mapAnchorF, screenAnchor);
				scrollToPin();
			}
			else{
				// Beyond the last level, the top level is used at ZOOM_TOP (1.8), not the 1.4 cap
				// a pinch uses there.
				if(level>=parkWorld.getParkInfo().getTileLayerNum()){
					level = parkWorld.getParkInfo().getTileLayerNum()-1;
					interLevelMult = SW_SCENE_ZOOM_TOP;
				}
				scaleSceneToLevel(level, interLevelMult, mapAnchorF, screenAnchor);
				// Rescales the rect to pixels on the chosen level at the multiplier the scene took
				// (the fit to the view may have raised it), so it can be scrolled into view.
				routeRect.size.width *= parkWorld.getParkInfo().getTileLayerSizeArray()[level].getX()*zoomLevelMultiplier;
				routeRect.size.height *= parkWorld.getParkInfo().getTileLayerSizeArray()[level].getY()*zoomLevelMultiplier;
				routeRect.origin.x *= parkWorld.getParkInfo().getTileLayerSizeArray()[level].getX()*zoomLevelMultiplier;
				routeRect.origin.y *= parkWorld.getParkInfo().getTileLayerSizeArray()[level].getY()*zoomLevelMultiplier;
				scrollLayer.scrollToRect(routeRect);
			}
		}
	}
	
	/**
	 * Flips y against the unscaled layer height; with height 800, y 100 becomes 700.
	 */
	public CCPoint convertToOGLFromUKIT(CCPoint uikPoint) {
		return CCPoint.ccp(uikPoint.x, tileLayerHeight - uikPoint.y);
		// UIKIT: LT(0,0) RB(width,height)
		// OGL: LB(0,0) RT(width, height)
	}
	
	/**
	 * Same flip against the scaled layer height, for points already in scaled pixels.
	 */
	public CCPoint convertScaledToOGLFromUKIT(CCPoint uikPoint) {
		return CCPoint.ccp(uikPoint.x, tileScaledLayerHeight - uikPoint.y);
		// UIKIT: LT(0,0) RB(width,height)
		// OGL: LB(0,0) RT(width, height)
	}
	


	@Override
	public void locationUpdated(SWLocationF gpsLoc) {
		if (parkWorld.getGeoMapper().mapPosByGeo(gpsLoc, mappedLocation) == false) {
			mappedLocation.setX(-1);
			mappedLocation.setY(-1);
		}
		geoPositionLayer.sceneNotificationGpsLocationChanged();
	}

	@Override
	public void headingUpdated(float heading) {
	}

	@Override
	public void locationLockFailed(SWLocationManager.SW_EN_ERROR error) {
	}

	public boolean isTrackLocation() {
		return trackLocation;
	}

	public void setTrackLocation(boolean trackLocation) {
		this.trackLocation = trackLocation;
	}

	/**
	 * On appearance, refreshes from a valid GPS fix or shows the lock-failed state.
	 */
	public void processViewWillAppear() {
		if (parkWorld.getLocationManager().gpsLocationValid()) {
			processGpsPositionChange();
		}
		else {
			processGpsLockFailed();
		}
	}

	public void processGpsLockFailed() {
		geoPositionLayer.sceneNotificationGpsLockFailed();
	}

	public void processHeadingChange() {
		geoPositionLayer.sceneNotificationHeadingChange();
	}

	public CCSize getViewSize() {
		return viewSize;
	}

	public CCPoint getViewPoint() {
		return viewPoint;
	}

	public SWMapScrollLayer getScrollLayer() {
		return scrollLayer;
	}

	public SWMapCategoryToolbarLayer getCategoryToolbarLayer() {
		return categoryToolbarLayer;
	}

	

}
