/*
 * Stand-in for the Google Maps v1 add-on (a map renderer and tile service). It is not rebuilt:
 * no tiles are drawn and nothing is fetched; this plain stand-in only lets the project's code run.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A map view without tiles: it keeps a centre and a zoom level, draws its overlays in list order
 * and offers each touch to them, last first, before it pans. Child views keep the place that
 * their layout() call gives them.
 */
public class MapView extends ViewGroup {

	private static final int MIN_ZOOM = 1;
	private static final int MAX_ZOOM = 21;
	private static final int TILE_SIZE = 256;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new MercatorProjection();
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = MIN_ZOOM;

	private final int touchSlop;
	private float lastX, lastY;
	private boolean moved;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setWillNotDraw(false);
	}

	/** There are no tiles, so the map type changes nothing that is drawn. */
	public void setSatellite(boolean on) {
	}

	/** The live list of overlays that is drawn. */
	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	void setCenter(GeoPoint point) {
		center = point;
		invalidate();
	}

	int setZoom(int level) {
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
		invalidate();
		return zoom;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each overlay draws its shadow and then itself before the next overlay starts; the Maps
		// add-on instead draws every overlay's shadow first and then every overlay.
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, true);
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).onTouchEvent(event, this)) {
				invalidate();
				return true;
			}
		}
		float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!moved && Math.abs(x - lastX) < touchSlop && Math.abs(y - lastY) < touchSlop) {
				return true;
			}
			moved = true;
			// Panning keeps the point under the finger: the centre moves against the finger.
			setCenter(projection.fromPixels(Math.round(getWidth() / 2f - (x - lastX)),
					Math.round(getHeight() / 2f - (y - lastY))));
			break;
		case MotionEvent.ACTION_UP:
			if (!moved) {
				GeoPoint p = projection.fromPixels((int) x, (int) y);
				for (int i = overlays.size() - 1; i >= 0; i--) {
					if (overlays.get(i).onTap(p, this)) {
						invalidate();
						break;
					}
				}
			}
			break;
		default:
			return true;
		}
		lastX = x;
		lastY = y;
		return true;
	}

	/** Web-Mercator at the current centre and zoom: the world is 256 * 2^zoom pixels wide. */
	private class MercatorProjection implements Projection {

		private double worldSize() {
			return (double) TILE_SIZE * (1 << zoom);
		}

		private double worldX(int longitudeE6) {
			return (longitudeE6 / 1e6 / 360.0 + 0.5) * worldSize();
		}

		private double worldY(int latitudeE6) {
			double sin = Math.sin(Math.toRadians(latitudeE6 / 1e6));
			return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
		}

		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			out.x = (int) Math.round(worldX(in.getLongitudeE6()) - worldX(center.getLongitudeE6()) + getWidth() / 2.0);
			out.y = (int) Math.round(worldY(in.getLatitudeE6()) - worldY(center.getLatitudeE6()) + getHeight() / 2.0);
			return out;
		}

		public GeoPoint fromPixels(int x, int y) {
			double wx = worldX(center.getLongitudeE6()) + x - getWidth() / 2.0;
			double wy = worldY(center.getLatitudeE6()) + y - getHeight() / 2.0;
			double lon = (wx / worldSize() - 0.5) * 360.0;
			double lat = Math.toDegrees(2 * Math.atan(Math.exp((0.5 - wy / worldSize()) * 2 * Math.PI)) - Math.PI / 2);
			return new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round(lon * 1e6));
		}
	}
}
