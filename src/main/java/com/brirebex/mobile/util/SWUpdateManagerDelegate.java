/*
 * Callbacks through which an SWUpdateManager hands over finished show and ride results, or an
 * error when neither arrived.
 */
package com.brirebex.mobile.util;

import com.google.gdata.data.calendar.CalendarEntry;

import java.io.OutputStream;
import java.util.List;

public interface SWUpdateManagerDelegate {
	public boolean updateManager(SWUpdateManager manager, List<CalendarEntry> showUpdate, OutputStream ridesUpdate);
	public boolean updateManager(SWUpdateManager manager, Throwable err);

}
