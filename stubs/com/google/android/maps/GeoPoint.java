/*
 * Stand-in for the Google Maps v1 add-on (a map renderer and tile service). It is not rebuilt:
 * no tiles are drawn and nothing is fetched; this plain stand-in only lets the project's code run.
 */
package com.google.android.maps;

/** A point on the earth in microdegrees. */
public class GeoPoint {

	/**
	 * Identity equals, unlike Maps' GeoPoint.
	 */
	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
