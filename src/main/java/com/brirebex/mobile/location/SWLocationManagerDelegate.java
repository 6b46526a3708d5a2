/*
 * Callbacks that SWLocationManager sends to registered listeners for fixes, headings and lock
 * failures.
 */
package com.brirebex.mobile.location;

public interface SWLocationManagerDelegate
{
	public void locationUpdated( SWLocationF location );
	public void headingUpdated( float heading );
	public void locationLockFailed( SWLocationManager.SW_EN_ERROR errorCode );
}
