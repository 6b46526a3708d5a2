/*
 * Stand-in for the Google Maps v1 add-on (a map renderer and tile service). It is not rebuilt:
 * no tiles are drawn and nothing is fetched; this plain stand-in only lets the project's code run.
 */
package com.google.android.maps;

import android.graphics.Point;

/** Converts between points on the earth and pixels of a MapView. */
public interface Projection {

	/** Pixels relative to the view's top-left; a null out gets a new Point. */
	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);
}
