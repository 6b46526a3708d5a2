/*
 * Shows one hole of an 18-hole course on a satellite map inside a rotating layout, along with
 * distances from the device's GPS position to the hole's back, tee and front points. Every hole
 * change goes through updateMap, which loads the hole's points from util and centres and zooms the
 * map between tee and flag. It then turns the layout to a heading of 0, 90, 180 or -90 degrees and
 * adds the tee circle, rotated flag and draggable crosshair overlays. GPS fixes reach
 * setDistanceValues through the listener registered in onCreate and again in onResume. The hole
 * number is saved per park in shared preferences on pause and restored on create.
 */
package com.brirebex.gpscaddie;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;
import com.brirebex.mobile.R;
import com.brirebex.mobile.SWParkWorld;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that will allow a park to put the info about the golf
 * course in the park data and show it with this activity.
 */
public class GPSCaddieMapActivity extends MapActivity {

	/**
	 * Replaced in onCreate by the map view's own overlay list, so clearing or adding here changes
	 * what the map draws.
	 */
	List<Overlay> mapOverlays = new ArrayList<Overlay>();
	LocationManager locationManager;
	LocationListener locationListener;
	/**
	 * Latest GPS fix, which stays null until the first onLocationChanged.
	 */
	private Location currLoc;
	MapView mapView;

	/**
	 * Recreated by setOverlays on every updateMap.
	 */
	GPSCaddieItemizedOverlay flagOverlay;
	GPSCaddieItemizedOverlay circleOverlay;
	GPSCaddieDraggableItemizedOverlay ptrOverlay;
	/**
	 * Current hole, kept within 1..18 by the buttons' wrap-around.
	 */
	private int holeNumber;
	private Button prevHoleButton;
	private Button nextHoleButton;
	private TextView holeNumTextView;
	private TextView proTipTextView;
	private TextView parTextView;
	private static int STATUS_BAR_HEIGHT;
	RotateView1 rotateView;

	protected boolean isRouteDisplayed() {
		return false;
	}

	GPSCaddieUtil util;
	/**
	 * Must be set before this activity is created, because the preference key uses its park name
	 * with no null check.
	 */
	public static SWParkWorld parkWorld;

	/**
	 * Scratch drawable that setOverlays leaves holding the crosshair image, which setCrosshair
	 * then reads.
	 */
	Drawable drawable;

	private TextView backDistance;

	private TextView teeDistance;

	private TextView frontDistance;

	/**
	 * The key is the fixed prefix plus the park name, so each park keeps its own hole, and
	 * commit() writes synchronously.
	 */
	void saveGPSCaddieHoleNumber() {
		SharedPreferences prefs = getBaseContext().getSharedPreferences("brirebex-park-prefs", 0);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt("GPSCADDIEHOLENUMBER" + parkWorld.getParkInfo().getName(), holeNumber);
        edit.commit();
        Log.d("SAVED", "GPS CADDIE HOLE " + holeNumber);
	}
	
	void loadGPSCaddieHoleNumber() {
        SharedPreferences prefs = getBaseContext().getSharedPreferences("brirebex-park-prefs", 0);
        // Falls back to hole 1 when nothing has been saved for this park.
        holeNumber = prefs.getInt("GPSCADDIEHOLENUMBER" + parkWorld.getParkInfo().getName(), 1);
        Log.d("Loaded", "GPS CADDIE HOLE " + holeNumber);
		return;
	}
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.gpscaddie);

		holeNumber = 1;
		loadGPSCaddieHoleNumber();
		util = new GPSCaddieUtil(this);
		
		rotateView = (RotateView1) findViewById(R.id.rotating_map_layout);
		mapView = (MapView) findViewById(R.id.mapview);
		
		// calculate the status bar height
		STATUS_BAR_HEIGHT = getStatusBarHeight(); 

		holeNumTextView = (TextView) findViewById(R.id.element1_1);
		parTextView = (TextView) findViewById(R.id.element1_2);
		prevHoleButton = (Button) findViewById(R.id.element2_1);
		nextHoleButton = (Button) findViewById(R.id.element2_2);
		proTipTextView = (TextView) findViewById(R.id.element3_1);
		
		backDistance = (TextView) findViewById(R.id.back_distance);
		teeDistance = (TextView) findViewById(R.id.tee_distance);
		frontDistance = (TextView) findViewById(R.id.front_distance);
		
		holeNumTextView.setText("Hole " + holeNumber);
		prevHoleButton.setText("<");
		nextHoleButton.setText(">");
		
		mapView.setSatellite(true);
		mapOverlays = mapView.getOverlays();
		// updateMap runs initInfoForHole for the loaded hole, so getPar on the next line reads
		// that hole's par.
		updateMap();
		parTextView.setText("Par " + util.getPar());
		
		prevHoleButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Hole 1 wraps back to 18, and overlays are cleared first because updateMap only
				// adds new ones.
				if(holeNumber <= 1) holeNumber = 18;
				else holeNumber--;
				mapOverlays.clear();
				util.initInfoForHole(holeNumber);
				holeNumTextView.setText("Hole " + holeNumber);
				parTextView.setText("Par " + util.getPar());
				updateMap();
			}
		});
		
		nextHoleButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Hole 18 wraps to 1.
				if(holeNumber >= 18) holeNumber = 1;
				else holeNumber++;
				mapOverlays.clear();
				util.initInfoForHole(holeNumber);
				holeNumTextView.setText("Hole " + holeNumber);
				parTextView.setText("Par " + util.getPar());
				updateMap();
			}
		});
		
		proTipTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(GPSCaddieMapActivity.this);
				builder.setMessage(util.getProTip()).setCancelable(false).setTitle("Pro Tip")
					.setNegativeButton("Close", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
				});
					AlertDialog alert = builder.create();
					alert.show();
			}
		});
		
		locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		// The listener reacts only to new fixes, and it is registered with 0 ms and 0 m so every
		// GPS update is delivered.
		locationListener = new LocationListener() {

			public void onStatusChanged(String provider, int status, Bundle extras) {}

			public void onProviderEnabled(String provider) {}

			public void onProviderDisabled(String provider) { }

			public void onLocationChanged(Location location) {
				currLoc = location;
				setDistanceValues();
			}
		};

		// Register the location listener with the GPS provider
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);

	}

	@Override
	protected void onResume() {
	    // Removing the listener before requesting again leaves exactly one registration.
	    if(locationManager != null && locationListener != null){
	    	locationManager.removeUpdates(locationListener);
	    	locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
	    }
		super.onResume();
	}

	/*
	 * This method calls the initInfoForHole() method of util, gets the Zoom level, sets zoom level and gets center with coordinates of the Tee point and the Mid point.
	 * Rotating map layout with rotation value and set the overlays
	 */
	void updateMap() {
		util.initInfoForHole(holeNumber);
		setDistanceValues();


		// The centre is the average of tee and flag in microdegrees, so latitudes 40000000 and
		// 40002000 give 40001000; the same point becomes the crosshair's start position.
		int lat = (util.getTeePoint().getLatitudeE6()+util.getMidPoint().getLatitudeE6())/2;
		int lon = (util.getTeePoint().getLongitudeE6()+util.getMidPoint().getLongitudeE6())/2;
		mapView.getController().setCenter(new GeoPoint(lat, lon));
		// getZoomLevel changes the zoom while probing, so its result is applied afterwards, and
		// the projection is read only after this so pixel points match the final zoom.
		mapView.getController().setZoom(getZoomLevel(util.getTeePoint(), util.getMidPoint()));
		
		Projection theProjection = mapView.getProjection();
		
		Point teePt = new Point(); Point midPt = new Point(); Point ptrPt = new Point();	
		
		GeoPoint mid = new GeoPoint(lat, lon);
		
		theProjection.toPixels(util.getTeePoint(), teePt);
		theProjection.toPixels(util.getMidPoint(), midPt);	
		theProjection.toPixels(mid, ptrPt);	
		
		
		float rotationDegrees = getRotation(teePt, midPt);
		rotateView.setHeading(rotationDegrees);
		Log.d("GPSCaddie", "Rotating map layout with:" + rotationDegrees);

		
		// Rotatable MapView ...
		setOverlays(rotationDegrees, mid, midPt, teePt);

		Log.v("hole " + holeNumber ,"(" + midPt.x + ", " + midPt.y + ")");
		
	}


	/**
	 * Order matters here, because the crosshair image must be loaded into drawable before
	 * setCrosshair reads it.
	 */
	private void setOverlays(float degrees, GeoPoint ptr, Point flag, Point tee) {
		/******sets flag overlay*******/
		Matrix matrix = new Matrix();
		Bitmap bMap = BitmapFactory.decodeResource(getResources(), R.drawable.flag);
		int w = bMap.getWidth(); int h = bMap.getHeight();
		
		// Rotate the flag opposite to the map heading
		matrix.postRotate(0-degrees, w/2, h/2);
		// With a 90 or -90 rotation, the resulting bitmap's width and height swap, which the
		// bounds below reflect.
		Bitmap rotBmap = Bitmap.createBitmap(bMap, 0, 0, w, h, matrix, true);
		BitmapDrawable bDrawable = new BitmapDrawable(rotBmap);
		
		drawable = getResources().getDrawable(R.drawable.flag);
		// Fake rotation given to bounds to handle aligning properly after rotation
		if ( degrees == 0.0f ) {
			// getRotation only yields 0, 180, -90 or 90, so one branch always sets the bounds; at
			// 0 the image's bottom-left corner sits on the point.
			bDrawable.setBounds(0, -h, w, 0);
		} else if ( degrees == 180.0f ) {
			bDrawable.setBounds( -w, 0, 0, h);
		} else if ( degrees == -90.0f ) {
			bDrawable.setBounds( 0, 0, h, w);
		} else if ( degrees == 90.0f ) {
			bDrawable.setBounds( -h, -w, 0, 0);
		}		
		
		flagOverlay = new GPSCaddieItemizedOverlay(bDrawable);

		/******sets middle circle overlay*******/
		drawable = getResources().getDrawable(R.drawable.circle);
		h = drawable.getIntrinsicHeight();
		w = drawable.getIntrinsicWidth();
		// Centred bounds put the circle's middle on the tee point.
		drawable.setBounds(-w/2, -h/2, w/2, h/2);
		circleOverlay = new GPSCaddieItemizedOverlay(drawable);

		// sets drawable to the crosshair
		drawable = getResources().getDrawable(R.drawable.crosshairs);

		/******sets tee overlay*******/
		OverlayItem overlayItem = new OverlayItem(util.getTeePoint(), "", "");
		circleOverlay.addOverlay(overlayItem);
		mapOverlays.add(circleOverlay);

		/******sets flag overlay*******/
		overlayItem = new OverlayItem(util.getMidPoint(), "", "");
		flagOverlay.addOverlay(overlayItem);
		mapOverlays.add(flagOverlay);

		/******sets crosshair overlay*******/
		setCrosshair(ptr, degrees);
	}

	 /*
	  * This method gets the zoomlevel of the map 
	  */
	private int getZoomLevel(GeoPoint gp1, GeoPoint gp2) {
		// The target height is the display height less 20 pixels.
		int h = getWindowManager().getDefaultDisplay().getHeight() - 20;
		// The flag icon height is added to the distance so that the flag, drawn above its point,
		// also fits.
		int dh = getResources().getDrawable(R.drawable.flag).getIntrinsicHeight();
		int zoomlevel = 17;
		Point p1 = new Point();
		Point p2 = new Point();
		boolean in = true;
		// Probing starts at zoom 17 and steps inward, and leaves the map at the last probed zoom.
		mapView.getController().setZoom(zoomlevel);
		mapView.getProjection().toPixels(gp1, p1);
		mapView.getProjection().toPixels(gp2, p2);
		int dx = p1.x - p2.x;
		int dy = p1.y - p2.y;
		int dist = (int)Math.sqrt(dx*dx + dy*dy);
		dist += dh;
		// Each step doubles the pixel distance. If the points are too close to reach the height
		// even at the map's largest zoom, setZoom stops growing and that largest zoom is returned.
		while(in == true) {
			if(dist >= h) {
				in = false;
			} else {
				if(mapView.getController().setZoom(++zoomlevel) < zoomlevel) break;
				mapView.getProjection().toPixels(gp1, p1);
				mapView.getProjection().toPixels(gp2, p2);
				dx = p1.x - p2.x;
				dy = p1.y - p2.y;
				dist = (int)Math.sqrt(dx*dx + dy*dy);
				dist += dh;
			}
		}
		// Returns the level before the one that first reached h. Example with h 780 and a 40 px
		// flag: 340 at 17 and 640 at 18, then 1240 at 19 stops the loop, so 18 is returned; if 17
		// already reaches h, 16 is returned.
		return --zoomlevel;
	}

	/*
	 * This method sets the distance values on bottom right
	 */
	private void setDistanceValues() {
		// Until the first GPS fix there is no position to measure from.
		if (currLoc == null) return;
		// Each value is divided by 1e6 to turn microdegrees into degrees, and the resulting
		// distances are metres, truncated for display.
		Location backLoc = new Location("");
		backLoc.setLatitude(util.getBackPoint().getLatitudeE6()/1000000.0);
		Log.v("backLoc.lat", "" + (util.getBackPoint().getLatitudeE6()/1000000.0));
		
		backLoc.setLongitude(util.getBackPoint().getLongitudeE6()/1000000.0);		
		Log.v("backLoc.lon", "" + (util.getBackPoint().getLongitudeE6()/1000000.0));
		
		Log.v("currLoc.lat", "" + currLoc.getLatitude());
		Log.v("currLoc.lon", "" + currLoc.getLongitude());
		
		
		Location teeLoc = new Location("");
		teeLoc.setLatitude(util.getTeePoint().getLatitudeE6()/1000000.0);
		teeLoc.setLongitude(util.getTeePoint().getLongitudeE6()/1000000.0);
		
		
		Location frontLoc = new Location("");
		frontLoc.setLatitude(util.getFrontPoint().getLatitudeE6()/1000000.0);
		frontLoc.setLongitude(util.getFrontPoint().getLongitudeE6()/1000000.0);
		

		double backDist = currLoc.distanceTo(backLoc);
		double teeDist = currLoc.distanceTo(teeLoc);		
		double frontDist = currLoc.distanceTo(frontLoc);


		backDistance.setText("" + (int)backDist);
		teeDistance.setText("" + (int)teeDist);		
		frontDistance.setText("" + (int)frontDist);
		
	}

	/*
	 * This method sets the overlay "crosshair" on the map with the golf ball
	 */
	private void setCrosshair(GeoPoint p, float degrees){
		// Dropping the previous crosshair keeps only one on the map even when the list was not
		// cleared.
		if(ptrOverlay != null) {
			mapOverlays.remove(ptrOverlay);
			ptrOverlay = null;
		}
		// The flag goes in as the mid point and the tee as the circle point, giving the two ends
		// of the crosshair's distance lines.
		ptrOverlay = new GPSCaddieDraggableItemizedOverlay(drawable,	util.getMidPoint(), util.getTeePoint(), degrees);
		Point out = new Point();
		mapView.getProjection().toPixels(p, out);

		OverlayItem overlayItem = new OverlayItem(p, "", "");

		ptrOverlay.addOverlay(overlayItem);
		mapOverlays.add(ptrOverlay);
		
		
		// The remaining lines only log the visible centre against the map centre's pixel position.
		Rect rect = new Rect();
		mapView.getLocalVisibleRect(rect);
		
		int centerX = rect.centerX();
		int centerY = rect.centerY();

		Point pt = new Point();
		GeoPoint geoPoint =  mapView.getMapCenter();
		mapView.getProjection().toPixels(geoPoint, pt);
		mapView.getLocalVisibleRect(rect);
		
		Log.v("GPSCaddieMapActivity", String.format(" X1 = %d Y1 = %d X2 =%d Y2 = %d  ", centerX,centerY,  pt.x, pt.y));
		
		Log.v("GPSCaddieMapActivity", String.format(" center  X1 = %d Y1 = %d   ", mapView.getWidth()/2, mapView.getHeight()/2));

		
	}


	//This method returns the degrees between tee and mid points to rotate the layout
	private float getRotation(Point p1, Point p2){
		// p1 is the tee and p2 the flag in screen pixels, where y grows downward.
		float degree;
		int quadrant = 5;
		int difX = 0;
		int difY = 0;
		if(p1.x > p2.x) difX = p1.x - p2.x;
		else difX = p2.x-p1.x;
		if(p1.y > p2.y) difY = p1.y - p2.y;
		else difY = p2.y-p1.y;

		//quadrant tells whether the mid point is NW, SW, SE or NE of the tee
		if(p1.x > p2.x && p1.y > p2.y){
			quadrant = 0;
		}else if(p1.x > p2.x && p1.y < p2.y){
			quadrant = 1;
		}else if(p1.x < p2.x && p1.y < p2.y){
			quadrant = 2;
		}else if(p1.x < p2.x && p1.y > p2.y){
			quadrant = 3;
		}

		// Each quadrant chooses between two headings by whether the hole runs more vertically or
		// more horizontally. Example: tee (100,500) and flag (150,100) fall in quadrant 3 with
		// difX 50 and difY 400, so 0 is returned; an equal x or y leaves quadrant 5 and the
		// default 0.
		switch(quadrant){
		case 0:
			degree = (difX <= difY) ? 0.0f : 90.0f;
			break;
		case 1:
			degree = (difX <= difY) ? 180.0f : 90.0f;
			break;
		case 2:
			degree = (difX <= difY) ? 180.0f : -90.0f;
			break;
		case 3:
			degree = (difX <= difY) ? 0.0f : -90.0f;
			break;
		default:
			degree = 0.0f;
		}

		return degree;
	}

	/*
	 * This method returns status bar height based on device
	 */
	private int getStatusBarHeight() {
		Rect rect= new Rect();
		Window window= getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rect);
		int statusBarHeight= rect.top;

		int contentViewTop= window.findViewById(Window.ID_ANDROID_CONTENT).getTop();

		// The result is the gap between the top of the visible display frame and the top of the
		// content view.
		return contentViewTop-statusBarHeight;

	}

	@Override
	public void onPause() {
		// Saves the hole and stops GPS updates, which onResume registers again.
		saveGPSCaddieHoleNumber();
	    if(locationManager != null && locationListener != null){
	    	locationManager.removeUpdates(locationListener);
	    }
		super.onPause();
	}

	@Override
	public void onWindowFocusChanged  (boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		// Runs on both gaining and losing focus, and clearing first keeps updateMap from stacking
		// a second set of overlays.
		if(mapOverlays != null) mapOverlays.clear();
	    updateMap();
	}

}
