package com.brirebex.mobile.util;

import java.net.URL;
import java.util.TimeZone;

/**
 * Groups the show and ride URLs, the update delegate and the park's time zone for SWUpdateManager.
 * The fields are set only in the constructor.
 */
public class UpdateManagerParamsList {

	private URL showUrl;
	private URL rideUrl;
	private SWUpdateManagerDelegate delegate;
	/**
	 * The park's zone, which may differ from the device's.
	 */
	private TimeZone timeZone;

	/**
	 * None of the arguments is checked for null.
	 */
	public UpdateManagerParamsList(URL showUrl, URL rideUrl, SWUpdateManagerDelegate delegate, TimeZone timeZone) {
		this.showUrl = showUrl;
		this.rideUrl = rideUrl;
		this.delegate = delegate;
		this.timeZone = timeZone;
	}

	public URL getShowUrl() {
		return showUrl;
	}

	public URL getRideUrl() {
		return rideUrl;
	}

	public SWUpdateManagerDelegate getDelegate() {
		return delegate;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}
}
