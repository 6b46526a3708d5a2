/*
 * Callbacks a map scroll layer makes: after each pan step, for two-finger gestures, and on every
 * touch.
 */
package com.brirebex.mobile.ui;

import org.cocos2d.types.CCPoint;

public interface SWMapScrollLayerDelegateProtocol {
	
	public void processPan();
	public void startMultiTouchWithDistance (int distance, CCPoint center);
	public void updateMultiTouchWithDistance (int distance);
	public void cancelTrackingMode();
}
