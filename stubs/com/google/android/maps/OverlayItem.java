/*
 * Stand-in for the Google Maps v1 add-on (a map renderer and tile service). It is not rebuilt:
 * no tiles are drawn and nothing is fetched; this plain stand-in only lets the project's code run.
 */
package com.google.android.maps;

/** One item of an ItemizedOverlay. */
public class OverlayItem {

	private final GeoPoint point;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		// The title and snippet are dropped in this stub, unlike the Maps add-on, which keeps them
		// for getTitle() and getSnippet().
		this.point = point;
	}

	public GeoPoint getPoint() {
		return point;
	}
}
