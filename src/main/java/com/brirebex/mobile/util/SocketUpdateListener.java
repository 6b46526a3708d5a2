package com.brirebex.mobile.util;

/**
 * Receives each position sample that UpdSocket reads from its datagram socket.
 */
public interface SocketUpdateListener {
	/**
	 * Called on the UpdSocket thread, not the UI thread; UpdSocket ignores the return value.
	 */
	public boolean onUpdSocket(float lon, float lat, float heading);
}
