/*
 * Stand-in for the Google Maps v1 add-on (a map renderer and tile service). It is not rebuilt:
 * no tiles are drawn and nothing is fetched; this plain stand-in only lets the project's code run.
 */
package com.google.android.maps;

/** Moves and zooms a MapView; each change takes effect at once. */
public final class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.setCenter(point);
	}

	/** Clamps the level to the allowed range and returns the level set. */
	public int setZoom(int zoomLevel) {
		return mapView.setZoom(zoomLevel);
	}
}
