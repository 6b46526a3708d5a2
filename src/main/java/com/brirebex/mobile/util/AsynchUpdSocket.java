/*
 * Starts a UpdSocket at construction, either on a given server port or with its default setup, and
 * forwards position and heading reads to it. close raises the socket's finish flag before closing
 * it.
 */
package com.brirebex.mobile.util;

import android.util.Log;

import java.net.SocketException;

public class AsynchUpdSocket {
	
	private UpdSocket socket = null;
	SocketUpdateListener socketUpdateListener = null;
	
	/**
	 * A SocketException from creating the socket propagates, and then no socket is started.
	 */
	public AsynchUpdSocket(int serverPort,SocketUpdateListener listener) throws SocketException{
		Log.d("AsynchUpdSocket","");
		socketUpdateListener = listener;
		socket = new UpdSocket(serverPort,listener);
		socket.start();
	}
	
	public AsynchUpdSocket(SocketUpdateListener listener) throws SocketException{
		Log.d("AsynchUpdSocket","");
		socketUpdateListener = listener;
		socket = new UpdSocket(listener);
		socket.start();
	}
	
	public float getLon(){
		return socket.getLon();
	}
	
	public float getLat(){
		return socket.getLat();
	}
	
	public float getHeading(){
		return socket.getHeading();
	}
	
	public void close() {
		socket.finish = true;
		socket.closeSocket();
	}
	
}
