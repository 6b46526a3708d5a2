/*
 * Draws one draggable pointer marker on the map and joins it with white lines to a fixed flag
 * point and a fixed tee (circle) point. Each line is labelled at its middle with the straight-line
 * distance in metres. The marker is set through addOverlay, which repopulates the one-item list,
 * and draw reads that item on every pass. Touches are first mapped from raw screen coordinates
 * into the rotated map's frame by adjustCoords, using the bearing given at construction. A press
 * on the marker followed by moves then replaces the item with one at the finger's position until
 * the finger lifts.
 */
package com.brirebex.gpscaddie;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;
import com.brirebex.mobile.util.SWUtils;

public class GPSCaddieDraggableItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	/**
	 * The only item: null until addOverlay and again after clearAll, and size() reports 0 or 1
	 * from it.
	 */
	private OverlayItem item;
	private Drawable marker = null;
	/**
	 * The fixed ends of the two drawn lines, set once by the constructor.
	 */
	private GeoPoint flagPoint;
	private GeoPoint circlePoint;
	/**
	 * Distance labels reused across draws: created on the first draw, then removed and re-added on
	 * each later one.
	 */
	RotatableTextView tView1;
	RotatableTextView tView2;
	/**
	 * Scratch points refilled by the projection on every draw.
	 */
	Point screenPoint = new Point();
	Point flag = new Point();
	Point circle = new Point();
	Paint linePaint = new Paint();
	boolean isFirstTouch;
	/**
	 * True only between an ACTION_DOWN that lands on the marker and the next ACTION_UP, and gates
	 * ACTION_MOVE handling.
	 */
	boolean isDragging;
	/**
	 * Map heading in degrees, used both to turn the labels and to undo the map rotation for touch
	 * coordinates.
	 */
	private float mBearing;

	private GeoPoint currGP;
	private Point curPoint;

	/**
	 * boundCenter gives the marker bounds centred on its point before the superclass keeps it as
	 * the default marker.
	 */
	public GPSCaddieDraggableItemizedOverlay(Drawable defaultMarker,	GeoPoint flag, GeoPoint circle, float pBearing) {
		super(boundCenter(defaultMarker));

		marker = defaultMarker;
		circlePoint = circle;
		flagPoint = flag;
		mBearing = pBearing;

		isDragging = false;

	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {

		Location ptrLoc = new Location("");
		Location flagLoc = new Location("");
		Location teeLoc = new Location("");
		
	    // GeoPoint holds microdegrees, so each value is divided by 1e6 (40123456 becomes
	    // 40.123456); item must already be set by addOverlay because it is dereferenced without a
	    // check.
	    ptrLoc.setLatitude(item.getPoint().getLatitudeE6()/1000000.0);
	    ptrLoc.setLongitude(item.getPoint().getLongitudeE6()/1000000.0);

	    teeLoc.setLatitude(circlePoint.getLatitudeE6()/1000000.0);
	    teeLoc.setLongitude(circlePoint.getLongitudeE6()/1000000.0);
	    
	    flagLoc.setLatitude(flagPoint.getLatitudeE6()/1000000.0);
		flagLoc.setLongitude(flagPoint.getLongitudeE6()/1000000.0);
		
		// distanceTo gives metres as a float and the cast truncates, so 123.9 m is shown as 123.
		int flagNPtr = (int) ptrLoc.distanceTo(flagLoc);
		int  teeNPtr = (int) ptrLoc.distanceTo(teeLoc);
		

		// Removing the old label before it is added again below keeps each view attached to the
		// map only once, even though draw runs repeatedly.
		if (tView1 == null){
			tView1 = new RotatableTextView(mapView.getContext());					
		} else {
			mapView.removeView(tView1);
		}
		if (tView2 == null){ 
			tView2 = new RotatableTextView(mapView.getContext());
		} else {
			mapView.removeView(tView2);
		}
		tView1.setText("" + flagNPtr,0);
		tView2.setText("" + teeNPtr,0);
		
		linePaint.setColor(Color.WHITE);
		linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		linePaint.setStrokeWidth(5);

		Projection projection = mapView.getProjection();

		projection.toPixels(item.getPoint(), screenPoint);
		projection.toPixels(flagPoint, flag);
		projection.toPixels(circlePoint, circle);

		// Labels sit halfway along each line: pointer (100,200) and flag (300,400) give (200,300),
		// so that label's 50x50 box spans 175..225 by 275..325, centred like the 25,25 rotation
		// pivot.
		int tX1 = (screenPoint.x + flag.x)/2;
		int tY1 = (screenPoint.y + flag.y)/2;
		int tX2 = (screenPoint.x + circle.x)/2;
		int tY2 = (screenPoint.y + circle.y)/2;
		
		int w = 50;
		int h = 50;
		
		// Rotate the text labels so the text runs parallel to the screen.
		tView1.rotate(mBearing, 25, 25);		
		tView1.setLayoutParams(new ViewGroup.LayoutParams(w, h));
	
		// Rotate the text labels so the text runs parallel to the screen.
		tView2.rotate(mBearing, 25, 25);		
		tView2.setLayoutParams(new ViewGroup.LayoutParams(w, h));

		
		tView1.layout(tX1-25, tY1-25, tX1+25, tY1+25);
		tView2.layout(tX2-25, tY2-25, tX2+25, tY2+25);
		
		mapView.addView(tView1);
		mapView.addView(tView2);

		// The lines run from flag to pointer and from pointer to tee, and are drawn before the
		// superclass draws the marker, so the marker lies on top.
		canvas.drawLine(flag.x, flag.y, screenPoint.x, screenPoint.y ,  linePaint);
		canvas.drawLine(screenPoint.x, screenPoint.y, circle.x, circle.y , linePaint);

		boundCenter(marker);

		// Passing false makes the superclass draw the marker itself rather than its shadow,
		// whichever pass this is.
		super.draw(canvas, mapView, false);

	}



	@Override
	protected OverlayItem createItem(int i) {
		// The index is ignored because size() is at most 1.
		return item; // Typically, this list would have more than one item
	}

	public int size() {
		return (item == null) ? 0 : 1;
	}


	public void addOverlay(OverlayItem overlay) {
		item = overlay;

		currGP = item.getPoint();

		// populate() makes the superclass re-read size() and createItem(), which is how a moved
		// marker gets picked up.
		this.populate();
	}

	public void clearAll() {
		// Only the reference is dropped, and populate() is not called here.
		item = null;
	}

	@Override
	protected boolean onTap(final int index) {
		Log.v("GPSDRaggable"," onTap Index");
		return super.onTap(index);
	}



	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {

		Log.v("GPSDRaggable"," onTap GeoPoint");

		Point out = new Point();
		mapView.getProjection().toPixels(p, out);

		Log.v("GPSCAddieDraggable" , " onTap 1  X = " + out.x + " Y = " + out.y);
		Log.v("Overlay :tap  point "," Lat : " + p.getLatitudeE6() + " lng :  " + p.getLongitudeE6());

		// The superclass hit test is given the item's own position rather than the tapped point p.
		GeoPoint point1 = item.getPoint();
		mapView.getProjection().toPixels(point1, out);

		Log.v("Overlay : item  point "," Lat : " + point1.getLatitudeE6() + " lng :  " + point1.getLongitudeE6());

		Log.v("GPSCAddieDraggable" , "  onTap 2   X = " + out.x + " Y = " + out.y);

		return super.onTap(point1, mapView);


	}

	@Override
	public boolean onTouchEvent (MotionEvent event, MapView mapView)
	{

		boolean handled= false;
		int action = event.getAction();
		int eventX = (int) event.getX();
		int eventY = (int) event.getY();

		// Half the gap between the map view's size and the SWUtils screen size is added to the raw
		// coordinates before they are rotated.
		float deltaWidth = (mapView.getWidth() - SWUtils.widthPixels) / 2;
		float deltaHeight = (mapView.getHeight() - SWUtils.heightPixels) / 2;

		int x = (int) (event.getRawX() + deltaWidth);
		int y = (int) (event.getRawY() + deltaHeight);

		float coords[] = {x, y};
		// Undoing the map rotation puts the touch in the same frame as the Projection.toPixels
		// results.
		adjustCoords(coords, mBearing, mapView.getWidth(), mapView.getHeight());
		x = (int)coords[0];
		y = (int)coords[1];

		Projection mProj = mapView.getProjection();
		Point p = new Point();
		mProj.toPixels(item.getPoint(), p);

		if (action == MotionEvent.ACTION_DOWN)
		{

			// A press counts as a hit inside a 60x60 pixel square, 30 either side, around the
			// marker's pixel position.
			float limit = 30.0f;

			if ( Math.abs(x - p.x) < limit && Math.abs(y - p.y) < limit )
			{
				Log.v("Overlay", (x-p.x) +  " Hit! " + (y-p.y));
				isDragging = true;

				handled = true;

			}

		} else if (action == MotionEvent.ACTION_MOVE)
		{
			if ( isDragging )
			{
				// Each move builds a new item at the finger's map position and swaps it in through
				// addOverlay, which repopulates the overlay.
				currGP = mProj.fromPixels( x, y );

				OverlayItem overlay = new OverlayItem(currGP,"","");
				mProj.toPixels(overlay.getPoint(), curPoint);
				addOverlay(overlay);				

				handled = true;

			}

		}else if (action == MotionEvent.ACTION_UP)
		{

			isDragging = false;
		}
		return handled ? true: super.onTouchEvent(event, mapView);
	}

	/**
	 * Rotates the point in coords in place by deg degrees about (width/2, height/2). Example: deg
	 * 90 becomes -90, so sin is -1 and cos is about 0, and a point 10 px right of centre (10, 0
	 * after centring) maps to tmpX 0, tmpY -10, that is 10 px above centre.
	 */
	protected void adjustCoords(float[] coords, float deg, int width, int height) {
		// At 90 or -90 apply a -1.0 scalar to the rotation
		// so the view reports correctly.
		if ( Math.abs(deg) == 90.0f ) {
			deg = deg * -1.0f;
		}
		float c; float s;
		float x = coords[0];
		float y = coords[1];
		int xoff = width/2;
		int yoff = height/2;
		float rad = (float) (deg * Math.PI / 180);;
		// Apply rotation around the view center
		s = (float) Math.sin(rad);
		c = (float) Math.cos(rad);
		x -= xoff;
		y -= yoff;
		float tmpX = x * c - y * s;
		float tmpY = x * s + y * c;
		x = tmpX;
		y = tmpY;
		x += xoff;
		y += yoff;

		coords[0] = x;
		coords[1] = y;
	}

}
