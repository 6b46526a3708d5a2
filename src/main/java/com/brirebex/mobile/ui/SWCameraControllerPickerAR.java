/*
 * Overlays labels for points of interest on a camera view, placing each label by its compass
 * bearing and distance from the GPS position. The location manager drives it through two
 * callbacks. locationUpdated rebuilds the map of nearby elements, and headingUpdated removes all
 * child views and re-adds those inside the field of view at projected positions. The shared state
 * is the heading in radians, the zoom-adjusted field of view arPov, and the element map keyed by
 * POI id. startWithParkWorld must run before startARMode, which needs a valid GPS fix; pause and
 * stopARMode make later callbacks draw nothing.
 */
package com.brirebex.mobile.ui;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.location.Location;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.brirebex.mobile.SWParkWorld;
import com.brirebex.mobile.data.SWPoiData;
import com.brirebex.mobile.location.SWLocationF;
import com.brirebex.mobile.location.SWLocationManager;
import com.brirebex.mobile.location.SWLocationManagerDelegate;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SWCameraControllerPickerAR extends RelativeLayout implements SWLocationManagerDelegate {
	
	// meters per degree of latitude/longitude
	private static final float SW_LATLON_DEGREE_METERS = 110000.0f;
	
	/**
	 * Base fields of view in radians for portrait and landscape, before setZoomLevel narrows them
	 * by the zoom factor.
	 */
	private final double SW_AR_CAMERA_PORT_POV = 0.6108652381980153;
	private final double SW_AR_CAMERA_LAND_POV = 0.9162978572970231;
	/**
	 * Radius in metres for gathering POIs, and the divisor that turns distance into the vertical
	 * projection fraction.
	 */
	private final int    SW_AR_VISIBLE_DISTANCE  = Integer.MAX_VALUE;
	/**
	 * Current field of view in radians after zoom; arIsVisibleElement accepts bearings within half
	 * of it on either side of the heading.
	 */
	private double arPov=0;
	/**
	 * Camera heading in radians, measured clockwise from north; callers supply degrees, which are
	 * converted.
	 */
	private double arCompassHeading;
	private float arZoom=0;
	private boolean arModeActive=false;
	public SWParkWorld parkWorld=null;
	private boolean portraitOrientation=false;
	/**
	 * POI id string to element for points within range; null when none are in range or AR mode has
	 * been stopped.
	 */
	private Map<String,SWCameraArElement> nearestElements=null;
	private boolean paused=false;
	private Context context;
	/**
	 * Passed to addView; headingUpdated replaces it with a fresh instance for each placed element.
	 */
	private LayoutParams params;

	public SWCameraControllerPickerAR(Context context) {
		super(context);
		this.context =context;
		this.params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.internalInit();
	}

	/**
	 * Starts with the portrait field of view and no zoom, before any orientation is known.
	 */
	private void internalInit() {
		arPov=SW_AR_CAMERA_PORT_POV;
		arZoom=1.0f;
	}

	/**
	 * 
	 * @param park
	 * @param portraitMode
	 */
	public void startWithParkWorld(SWParkWorld park, boolean portraitMode) {
		parkWorld=park;
		// Sets the flag opposite to portraitMode, so resume always recomputes the field of view.
		this.portraitOrientation = !portraitMode;
		this.resumeWithPortraitOrientation(portraitMode);
	}
	
	/** 
	 *  pause rendering
	 */
	public void pause()
	{
		paused=true;
	}
	
	public void resumeWithPortraitOrientation(boolean portrait)
	{
		// Clears the pause flag, but recomputes the field of view only when the orientation
		// actually changes, keeping the current zoom.
		paused=false;
		if(this.portraitOrientation!=portrait)
		{
			this.portraitOrientation=portrait;
			this.setZoomLevel(arZoom);
		}
	}

	/**
	 * 
	 * @param level
	 * 
	 * set AR mode zoom factor	
	 */
	public void setZoomLevel(float level) {
		this.arZoom=level;
		if(portraitOrientation)
		{
			arPov=SW_AR_CAMERA_PORT_POV;
		}
		else
		{
			arPov=SW_AR_CAMERA_LAND_POV;
		}
		
		// Zoom scales the sine of the field of view by 1/zoom: zoom 1 leaves the angle unchanged,
		// zoom 2 halves its sine. level is expected to be at least 1, since an argument above 1
		// makes asin return NaN.
		arPov=Math.asin(1.0f/arZoom*Math.sin(arPov));
		
		if (arModeActive) {
			// headingUpdated takes degrees, so the stored radians are converted back, e.g. pi
			// gives 180.
			this.headingUpdated((float)((180.0f*arCompassHeading)/Math.PI));
		}
	}

	/**
	 * start AR mode
	 */
	public void startARMode() {
		// Does nothing when already active or without a valid GPS fix; parkWorld must already be
		// set by startWithParkWorld.
		if(!this.arModeActive && parkWorld.getLocationManager().gpsLocationValid())
		{
			this.arModeActive=true;
			this.paused=false;
			parkWorld.getLocationManager().registerDelegate(this);
			arCompassHeading=parkWorld.getLocationManager().getCompassHeading()*Math.PI/180.0f;
			// Builds the first element set from the current fix, so labels appear without waiting
			// for the next location update.
			this.locationUpdated(parkWorld.getLocationManager().getGpsLocation());
		}
	}

	/**
	 * stop AR mode
	 */
	public void stopARMode() {
		
		if(this.arModeActive)
		{
			// Dropping views and elements means a later start rebuilds everything; callbacks after
			// this draw nothing because arModeActive is false.
			removeAllViews();
			nearestElements=null;
			this.arModeActive=false;
		}
	}

	
	@Override	 
	/**
	 * called when location is updated
	 * SWLocationF loc - updated location
	 */
	public void locationUpdated(SWLocationF loc) {
		// Position updates are ignored while paused or inactive.
		if(this.arModeActive && !paused)
		{
			// The new map reuses elements from the old one, so the old map can be cleared only
			// after this call returns.
			Map<String,SWCameraArElement> newNearestElements = this.arFormNearestToLocation(loc,SW_AR_VISIBLE_DISTANCE,parkWorld.getPoiManager().allPoiList(),nearestElements);
			if(nearestElements != null)
			{
				nearestElements.clear();
			}
			nearestElements = newNearestElements;
			
			if(nearestElements  != null)
			{
				// A negative heading keeps the stored one, so this only redraws with the new
				// element set.
				headingUpdated(-1.0f);
			}
		}
	}
	
	/**
	 * 
	 * @param compassheading - heading in degrees, negative to keep the current one
	 */
	@Override
	public void headingUpdated(float compassheading) {
		// Each call starts from an empty overlay, so only visible elements end up as children; a
		// paused or inactive view is left blank.
		removeAllViews();
		if(this.arModeActive && !paused)
		{
			if(compassheading>=0.0f)
			{
				arCompassHeading=compassheading*Math.PI/180.0f;
			}
			
			if(nearestElements != null)
			{
				SWCameraArElement prev = null;
				Collection<SWCameraArElement> set = nearestElements.values();
				// Snapshot in the map's iteration order, which HashMap leaves unspecified.
				SWCameraArElement[] elements = set.toArray(new SWCameraArElement[set.size()]);
				for(int i = 0; i < elements.length;i++)
				{
					SWCameraArElement el = elements[i];
					if(el != null)
						prev = el;
					
					boolean isVisible = arIsVisibleElement(el,arCompassHeading,arPov);
					if(!isVisible)
					{
						if(el != null)
						{
							el.getLayout().setVisibility(View.VISIBLE);
						}
					}
					else
					{
						// Fills projX and projY from the element's bearing and distance before the
						// code below reads them.
						arUpdateElementProjection(el,arCompassHeading,arPov);
						if(el == null)
						{
							el = new SWCameraArElement(context);
							el.createComponentsUsingPark(null, parkWorld);
						}

						if(prev == null){
							addView(el.getLayout(),params);
							bringChildToFront(el.getLayout());
						}else
							addView(el.getLayout(),params);
						prev = el;
						Rect outRect = new Rect();
						getDrawingRect(outRect);
						
						Rect elrect = new Rect();
						el.getLayout().getDrawingRect(elrect);
						PointF point = new PointF();
						// The screen is turned -90 degrees for the user: the user's left-to-right
						// runs from the bottom to the top of the view, and up runs to the left. The
						// point is the label's centre. The horizontal projection is a 0..1 fraction
						// of the height; the vertical one raises farther elements within the lower
						// three quarters of the width.
						el.getLayout().measure(0, 0);
						int elWidth = el.getLayout().getMeasuredWidth();
						int elHeight = el.getLayout().getMeasuredHeight();
						// Example: a view 800 high with projX 0.25 puts the centre at x 600.
						point.x = getHeight() * (1f - (float)el.getProjX());
						point.y = (getWidth()-(elWidth/2));
						// Example: width 480, label width 80 and projY 0 give 440, so the label's
						// right edge meets the view's right edge.
						point.y -= ((float)el.getProjY()*((0.75f*getWidth())-elWidth));
						params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						// Margins turn the centre into the top-left corner, e.g. point.x 600 with
						// label height 40 gives topMargin 580.
						params.topMargin  = (int)point.x - elHeight/2;
						params.leftMargin = (int)point.y - elWidth/2;
						el.getLayout().setLayoutParams(params);
						el.getLayout().setVisibility(View.VISIBLE);
						
						Log.v("TAG","  point x , y  X =  " + point.x +" Y = "+point.y + " Hole " + el.getPoi().getTitle() );
					}
				}
			}
		}
	}
	
	/**
	 * @return radians
	 */
	private float arCalculateHeading (float distLat,float distLon)
	{
	    // atan2 also covers a zero longitude difference: due north gives 0, due south pi.
	    double hdng=Math.atan2(distLat, distLon);
	    // Moves atan2's range of -pi..pi into 0..2pi.
	    if (hdng<0)
	    {
	        hdng+=2*Math.PI;
	    }
	    
	    // Turns a counter-clockwise angle from east into a clockwise bearing from north; e.g. dLat
	    // 0, dLon 1 gives 0, then pi/2, which is east. Degree differences of latitude and
	    // longitude count as equal lengths.
	    hdng=Math.PI/2.0 - hdng;
	    
	    // Bearings west of north come out negative and are wrapped, e.g. 3pi/2 gives -pi, which
	    // becomes pi.
	    if (hdng<0)
	    {
	        hdng+=2.0*Math.PI;
	    }
	    
	    return (float) hdng;
	}

	/**
	 * Distance in metres on the earth's surface, the same measure the GPS caddie shows.
	 */
	private float arCalculateDistance(SWLocationF location, SWPoiData p) {
		float[] dist = new float[1];
		// The location's Y is latitude and X is longitude; the result is written into dist[0].
		Location.distanceBetween(location.getY(), location.getX(), p.getLat(), p.getLon(), dist);
		return dist[0];
	}

	
	/**
	 * 
	 * @param location
	 * @param radius - in meters
	 * @param poiArray
	 * @param prevElements
	 * @return
	 */
	private Map<String,SWCameraArElement> arFormNearestToLocation(SWLocationF location, float radius, List<SWPoiData> poiArray, Map<String,SWCameraArElement> prevElements) {
		
		Log.v("SWCAmeraAR","arFormNearestToLocation");
		Map<String,SWCameraArElement> newPoiElements = new HashMap<String,SWCameraArElement>();
		// Degree margin for a quick box test before the exact distance, e.g. a radius of 1100 m
		// gives 0.01 degrees.
		float delta=radius/SW_LATLON_DEGREE_METERS;
		
		Log.v("TAg","Delta = "+ delta);
		
		for (SWPoiData p : poiArray) {
			
			// POIs with a negative map X are left out.
			if (p.getMapX()<0) {
				continue;
			}
	
			Log.v("SWCameraAr",String.format(" x1 = %s y1 =  %s x2 = %s  y2 = %s ",""+p.getLon(),""+p.getLat(),""+location.getX(),""+location.getY()));
	 
			float dLat=p.getLat()-location.getY();
			float dLon=p.getLon()-location.getX();
			Log.v("TAg","dLat = "+dLat+"  dLon = "+dLon+"   Delta = "+delta);
	
			if (Math.abs(dLat)>delta || Math.abs(dLon)>delta) {
				continue;
			}
			
			float distance=arCalculateDistance(location,p);
			float heading=arCalculateHeading(dLat,dLon);
			
			// The box test lets corners farther than radius through; the exact distance removes
			// them.
			if (distance>radius) {
				continue;
			}
			
			SWCameraArElement el=null;
			if (prevElements!=null) {
				// Elements are keyed by the id as a string, so the same POI keeps its existing
				// element and views across updates.
				el=prevElements.get(""+p.getId());
			}
			
			if (el!=null) {
				newPoiElements.put(""+p.getId(), el);
				prevElements.remove(p.getId());
			} 
			else {
				el = new SWCameraArElement(context);
				el.createComponentsUsingPark(p,parkWorld);
				newPoiElements.put(""+p.getId(),el);
				el.setPoi(p);
			}
			
			// Distance and bearing are refreshed on every pass, for reused and new elements alike.
			el.setDistance(distance);
			el.setHeading(heading);
		}
		
		// An empty result becomes null, which locationUpdated treats as nothing to draw.
		if (newPoiElements.isEmpty()) {
			newPoiElements=null;
		}
		
		return newPoiElements;
	}

	/**
	 * 
	 * @param element
	 * @param cameraHead
	 * @param pov
	 * @return
	 */
	private boolean arIsVisibleElement(SWCameraArElement element, double cameraHead, double pov) {
		double delta;
		double head=element.getHeading();
		delta=head-cameraHead;
		// Wraps the difference into -pi..pi so bearings on either side of north compare correctly:
		// heading 0.1 with camera 6.2 gives -6.1, then about 0.18.
		if (delta<-Math.PI) {
			delta+=2.0*Math.PI;
		} else if (delta>Math.PI) {
			delta-=2.0*Math.PI;
		}
		return Math.abs(delta)<(pov/2.0f);
	}

	
	private void arUpdateElementProjection(SWCameraArElement element, double cameraHead, double pov) {
		double headX, headY;
		double lenX;
		double delta;
		
		delta=element.getHeading()-cameraHead;

		// headY is the sideways offset and headX the distance along the camera axis.
		headY=element.getDistance()*Math.sin(delta);
		headX=element.getDistance()*Math.cos(delta);
		// Half the width of the visible area at depth headX.
		lenX=Math.tan(pov/2.0f)*headX;
		// Maps headY from -lenX..lenX onto 0..1; an element straight ahead (delta 0) gets 0.5.
		element.setProjX((lenX+headY)/(2*lenX));
		

		// Distance as a fraction of SW_AR_VISIBLE_DISTANCE, 0 at the viewer.
		element.setProjY(element.getDistance()/SW_AR_VISIBLE_DISTANCE);
	}


	@Override
	public void locationLockFailed(SWLocationManager.SW_EN_ERROR errorCode) {
	}

}
