package com.brirebex.mobile.location;

/**
 * A mutable float point: x is the longitude or the map x, y the latitude or the map y.
 */
public class SWLocationF {

	private float x;
	private float y;

	/**
	 * Leaves the point at (0, 0).
	 */
	public SWLocationF() {
	}

	/**
	 * x is the longitude or map x, and y the latitude or map y.
	 */
	public SWLocationF(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}
}
