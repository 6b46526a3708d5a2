/*
 * Callbacks that a download reports to: finished data with its path, progress as a position and a
 * length, or an error.
 */
package com.brirebex.mobile.util;

import java.io.OutputStream;

public interface SWDownloadManagerDelegate {
	public void downloadManager (SWDownloadManager manager, OutputStream data, String path);	
	public void downloadManager (SWDownloadManager manager, long pos, long length);	
	public void downloadManager (SWDownloadManager manager, Throwable error);	
}
