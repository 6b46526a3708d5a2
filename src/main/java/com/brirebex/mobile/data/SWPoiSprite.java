/*
 * Holds the normal, highlight and shadow image names of one sprite row and whether it is an icon,
 * with getters over the same public fields.
 */
package com.brirebex.mobile.data;

public class SWPoiSprite {
	public boolean isIcon = false;
	public String highlight;
	public String normal;
	public String shadow;
	
	public boolean isIcon() {
		return isIcon;
	}
	
	public String getHighlight() {
		return highlight;
	}
	
	public String getNormal() {
		return normal;
	}
	
	public String getShadow() {
		return shadow;
	}	
}
