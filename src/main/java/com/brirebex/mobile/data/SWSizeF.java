package com.brirebex.mobile.data;

/**
 * A size in float units: x is the width, y the height.
 */
public class SWSizeF {

	/**
	 * Both start at 0; nothing here checks for negative values.
	 */
	private float x;
	private float y;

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
