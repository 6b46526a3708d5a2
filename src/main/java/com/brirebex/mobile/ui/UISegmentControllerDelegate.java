package com.brirebex.mobile.ui;

/**
 * Class handling user tap event on segment or on toolbar item
 * 
 */
public interface UISegmentControllerDelegate {
	/**
	 * 
	 * @param selectedIndex
	 *            Index of clicked menu item
	 */
	public void segmentedControlEventHandler(int selectedIndex);
}
