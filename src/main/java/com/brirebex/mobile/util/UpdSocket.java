/*
 * Receives position samples over UDP on its own thread. The constructor binds the port at once and
 * throws SocketException if it cannot; start() then runs the loop, which parses each datagram,
 * stores the values and calls the listener on this thread. A blocked receive does not see finish,
 * so the loop ends only when receive fails, as when closeSocket() closes the socket from another
 * thread, or when finish is set and one more datagram arrives.
 */
package com.brirebex.mobile.util;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * Thread that receives UDP datagrams carrying "lon lat heading" as text (numbers separated by
 * spaces or commas), keeps the last values for the getters and hands each sample to the listener.
 */
public class UpdSocket extends Thread {

	public static final int DEFAULT_PORT = 5555;

	private DatagramSocket socket;
	private SocketUpdateListener listener;
	private float lon;
	private float lat;
	private float heading;
	boolean finish = false;

	public UpdSocket(int serverPort, SocketUpdateListener listener) throws SocketException {
		this.listener = listener;
		socket = new DatagramSocket(serverPort);
	}

	public UpdSocket(SocketUpdateListener listener) throws SocketException {
		this(DEFAULT_PORT, listener);
	}

	@Override
	public void run() {
		// One buffer is reused for every packet; a datagram longer than 256 bytes is cut to fit.
		byte[] buffer = new byte[256];
		while (!finish) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				socket.receive(packet);
			} catch (IOException e) {
				break;
			}
			// For example, " 12.5, 41.3 90" becomes ["12.5", "41.3", "90"]; trim keeps leading
			// spaces from yielding an empty first element.
			String[] values = new String(packet.getData(), 0, packet.getLength()).trim().split("[\\s,]+");
			try {
				// All three values are parsed before any is stored, so a bad or short datagram
				// (NumberFormatException or ArrayIndexOutOfBoundsException) leaves the previous
				// sample intact.
				float newLon = Float.parseFloat(values[0]);
				float newLat = Float.parseFloat(values[1]);
				float newHeading = Float.parseFloat(values[2]);
				lon = newLon;
				lat = newLat;
				heading = newHeading;
			} catch (RuntimeException e) {
				Log.w("UpdSocket", "bad datagram", e);
				continue;
			}
			// The listener's boolean result is ignored.
			listener.onUpdSocket(lon, lat, heading);
		}
		closeSocket();
	}

	public float getLon() {
		return lon;
	}

	public float getLat() {
		return lat;
	}

	public float getHeading() {
		return heading;
	}

	public void closeSocket() {
		socket.close();
	}
}
