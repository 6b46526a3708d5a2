/*
 * Downloads a URL as a background task and reports progress, completion and errors to a delegate.
 * The body goes either into memory, capped at 1 MiB, or into a file. doInBackground chooses the
 * mode by whether a file was given, the matching initWithURL records the mode, path and delegate
 * and opens the connection, and connect checks the reported size and copies the body. A separate
 * static method unpacks a zip archive under external storage and feeds its progress to the park
 * manager's hud through shared static counters.
 */
package com.brirebex.mobile.util;

import android.os.AsyncTask;
import android.util.Log;

import com.brirebex.mobile.SWParkManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SWDownloadManager extends AsyncTask<ParamsList, Void, OutputStream>{
	
	public enum SWDownloadManagerEnum {
		SW_EN_SAVE2FILE,
		SW_EN_SAVE2DATA
	};
	
	/**
	 * 1024*1024 = 1,048,576 bytes, the largest body accepted in in-memory mode.
	 */
	public final int  SW_DOWNLOAD2MEM_SIZE=1024*1024;
	
	private HttpURLConnection m_connection;
	
	/**
	 * Used only by synchronousDownloadURL: size holds the archive's Content-Length and read the
	 * bytes unpacked so far, shared by all callers.
	 */
	public static int size = 0;
	public static int read = 0;
	
	private int expectedFileSize;
	/**
	 * Set by connect to a FileOutputStream when path is set, otherwise to a ByteArrayOutputStream;
	 * it is not assigned when connect stops at the size check.
	 */
	private OutputStream receivedData;
	private SWDownloadManagerDelegate m_delegate;
	SWDownloadManagerEnum mode;
	String path;
	String tempPath;
	

	@Override
	protected OutputStream doInBackground(ParamsList... params) {
		ParamsList param = params[0];
		m_delegate = param.getDelegate();
		Log.d("brirebex", "*******SWDownloadManager:doInBg:" + "Download url:" + param.getUrlRequest() + ", param.getFile null? " + (param.getFile() == null ));
		if (param.getFile() == null) {
			initWithURL(param.getUrlRequest(), param.getDelegate());
		}
		else {
			initWithURL(param.getUrlRequest(), param.getDelegate(), param.getFile());
		}
	    
	    return receivedData;
	}
    
    private void connect () {
    	// getContentLength gives -1 when the server sends no length, and -1 is below the limit, so
    	// such downloads go ahead. Example: in memory mode, a length of 2,000,000 exceeds
    	// 1,048,576, so the delegate gets the error and nothing is opened.
    	expectedFileSize = m_connection.getContentLength();
    	
    	long spaceAvail = Long.MAX_VALUE;
    	if (SWDownloadManagerEnum.SW_EN_SAVE2DATA == mode) {
    		spaceAvail = SW_DOWNLOAD2MEM_SIZE;
    	}
        
    	// Integer.MIN_VALUE is the "unknown" marker set by initWithURL. Only in-memory mode has a
    	// limit; a larger reported length is told to the delegate and nothing is downloaded.
    	if (spaceAvail < expectedFileSize && expectedFileSize != Integer.MIN_VALUE)
    	{
    		m_delegate.downloadManager(this, new Exception("File is too large"));
    		return;
    	}
    	
        try {
        	receivedData = null;
        	// createNewFile does nothing if the file exists, and FileOutputStream then truncates
        	// it, so an earlier file at path is replaced.
        	if (path != null) {
        		File f = new File(path);
        		f.createNewFile();
        		receivedData = new FileOutputStream(f);
        	}
        	else {
        		receivedData = new ByteArrayOutputStream();
        	}

        	// Bytes are copied unchanged, so binary data survives.
        	BufferedOutputStream bw = new BufferedOutputStream(receivedData);
			BufferedInputStream br = new BufferedInputStream(m_connection.getInputStream());
        	int ch;
        	int i = 0;
        	while (true) {
        		ch = br.read();
        		if (ch != -1) {
        			bw.write(ch);
        		
        		
        			// Called once per byte with the count before that byte, so a 3-byte body
        			// reports positions 0, 1 and 2.
        			m_delegate.downloadManager(this, i, expectedFileSize);
        		
        			i++;
        		}
        		else {
        			Log.d("", "");
        			// Flushing and closing come before the completion callback, so every byte is
        			// in receivedData when the delegate gets it. Closing a ByteArrayOutputStream
        			// has no effect, so toByteArray still works afterwards.
        			bw.flush();
        			bw.close();
        			br.close();
        			m_delegate.downloadManager(this, receivedData, path);
        			return;
        		}
        	}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			m_delegate.downloadManager(this, e);
		} catch (IOException e) {
			e.printStackTrace();
			m_delegate.downloadManager(this, e);
		}
	        
    }
    
    /**
     * If openConnection fails, m_connection keeps its earlier value, so on a new instance nothing
     * is downloaded and no callback fires.
     */
    private void  initWithURL(URL theURL,  SWDownloadManagerDelegate delegate, String file) {
    	mode = SWDownloadManagerEnum.SW_EN_SAVE2FILE;
    	path = file;
    	expectedFileSize = Integer.MIN_VALUE;
    	
    	this.m_delegate = delegate;
    	
        if (m_delegate != null) {
        	
        	HttpURLConnection request = null;
			try {
				request = (HttpURLConnection) theURL.openConnection();
			} catch (IOException e) {
				e.printStackTrace();
			}
            if ( request != null) {
                m_connection = request;
            }
            
            if (m_connection != null) {
            	connect();
            }
        }
    }
    private void  initWithURL(URL theURL,  SWDownloadManagerDelegate delegate) {     
    	mode = SWDownloadManagerEnum.SW_EN_SAVE2DATA;
    	expectedFileSize = Integer.MIN_VALUE;
    	
    	this.m_delegate = delegate;
    	
        if (m_delegate != null) {
        	
        	HttpURLConnection request = null;
			try {
				request = (HttpURLConnection) theURL.openConnection();
			} catch (IOException e) {
				e.printStackTrace();
			}
            if ( request != null) {
                m_connection = request;
            }
            
            if (m_connection != null) {
            	connect();
            }
        }

    }
    
	/**
	 * Downloads a zip archive and extracts it under folder in external storage, returning true
	 * only if every kept entry was handled. A non-empty mask keeps only entries whose names
	 * contain it. The first problem stops extraction and returns false, and files already written
	 * stay on disk. Problems are an entry outside the folder, an existing directory when overwrite
	 * is false, a failed mkdirs, or any exception.
	 */
	public static boolean synchronousDownloadURL(URL theURL, final String folder, final String mask, final boolean overwrite){
		    
	    boolean status = true;
	     
	    URL url = null;
	    try {
			url = new URL(theURL.toString());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	    FileOutputStream fileOut = null;
	    ZipInputStream zis = null;
		try	{
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			InputStream is = con.getInputStream();
		    if (is == null){
		    	return status;
		    }
		    
            size = con.getContentLength();
            
            // The maximum is the compressed Content-Length, while read counts the uncompressed
            // bytes written.
            SWParkManager.hud.setMax(size);
            
            System.out.println("Size = " + size);
			 
			ZipInputStream zipIn = null;
			zipIn = new ZipInputStream(is);
			zis = zipIn;
			 
			ZipEntry entry = null;
			
			String fileName = SWUtils.appendingPathComponent(SWUtils.EXTERNAL_STORAGE_BASE, folder);
			while ((entry = zipIn.getNextEntry()) != null)
			{
				System.out.println(entry.getName());
				
				if ( mask != null && mask.length() > 0 && !entry.getName().contains(mask) ) {
					continue;
				}
				File f = new File(fileName, entry.getName());
				// Rejects entry names that climb out of the target folder, such as "../x", before
				// anything is written.
				if ( !isInsideFolder(new File(fileName), f) ) {
					status = false;
					break;
				}
				boolean dirExists = f.exists() && f.isDirectory();
				boolean strPathIsDir = ((entry.getName().endsWith("/")));
				if ( dirExists )
				{
					// Already there...
					// If we aren't allowed to overwrite, then don't :)
					if ( !overwrite ) {
						status = false;
						break;
					}
					// If the existing is not a folder, delete it
					if ( !f.isDirectory() ) {
						if (!f.delete()) {
							status = false;
							break;
						}
					}
				}
				
				if ( strPathIsDir )
				{
					if (!dirExists && !f.mkdirs()) {
						status = false;
						break;
					}
				}
				else
				{
					// Make sure the parent directory exists
					f.getParentFile().mkdirs();
						 
					// If file does not exist create them
					f.createNewFile();
					
					// An existing file is truncated and rewritten, because overwrite only governs
					// existing directories.
					fileOut = new FileOutputStream(f);
						 
					byte[] buffer = new byte[1024];
					int len = 0;
						 
					len = zipIn.read(buffer);
					
					while (len >= 0) {
						fileOut.write(buffer, 0, len);
						
						len = zipIn.read(buffer);
						
						read += len;
						
						// Posting through the handler updates the hud on that handler's thread
						// rather than on this one.
						SWParkManager.handler.post(new Runnable()
					    {
					    	public void run()
					    	{
					    		SWParkManager.hud.setProgress(read);
					    	}
					    });
						
					}
					fileOut.close();
				}
			}
		} 
		catch (Exception ex) {
			ex.printStackTrace();
			status = false;
		}
		finally	{
		    try {
		    	fileOut.close();
		    	zis.close();
			}
		    catch (Exception ex) {
			    ex.printStackTrace();
			}
		}
		return status;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links. The separator is appended so that a sibling
	 * such as /data/parkX does not count as inside /data/park, while the base folder itself does
	 * count.
	 */
	private static boolean isInsideFolder(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}
}
