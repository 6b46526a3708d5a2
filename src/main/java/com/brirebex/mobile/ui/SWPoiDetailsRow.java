/*
 * Holder for one POI details row: its type, text and layout measurements.
 */
package com.brirebex.mobile.ui;

class SWPoiDetailsRow {
	public int type;
	public boolean expanded;
	public int height;
	public String value;
	public int minHeight;
	public int shortLineCount;
	public int bounds;
	public int width;
}
