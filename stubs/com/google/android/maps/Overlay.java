/*
 * Stand-in for the Google Maps v1 add-on (a map renderer and tile service). It is not rebuilt:
 * no tiles are drawn and nothing is fetched; this plain stand-in only lets the project's code run.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

/** Something drawn over the map that may take taps and touches. */
public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}

	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		return false;
	}
}
