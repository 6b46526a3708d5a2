package com.brirebex.mobile.data;

/**
 * A size in whole units: x is the width, y the height.
 */
public class SWSize {

	/**
	 * Both start at 0; nothing here checks for negative values.
	 */
	private int x;
	private int y;

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}
}
