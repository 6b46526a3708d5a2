/*
 * Keeps a map from park id to an entry that pairs the park installed on the device with the newest
 * package offered by a web catalogue, and installs offered packages on request. The constructor
 * fetches and parses the catalogue, creates the temp and parks folders, and then scans the
 * installed parks. That order lets each installed entry copy the offered update already stored
 * under its folder name. updatePark then downloads or unpacks a package on a background thread,
 * checks it, and moves it into the parks folder. The progress dialog and handler are static, so
 * they are shared by every update.
 */
package com.brirebex.mobile;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import com.brirebex.mobile.data.PList;
import com.brirebex.mobile.location.SWLocationF;
import com.brirebex.mobile.ui.SWParkScrollItemView;
import com.brirebex.mobile.util.PlistReader;
import com.brirebex.mobile.util.SWDownloadManager;
import com.brirebex.mobile.util.SWUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

public class SWParkManager
{
	/**************************************************************************************************
	 ******************************************* VARIABLES ********************************************
	 **************************************************************************************************/

	// The location of the plist that holds the park catalogue; the system property
	// "park.catalogue.url" points it elsewhere
    private static String swWebUpdateCatalogue = "https://catalog.example/parks/park_catalogue.xml";
    private static String swStartUpParkIdKey = "ParkManager.startUpParkId";
    
    /**
     * Starts on the main looper, but updatePark replaces it with a Handler bound to the calling
     * thread, and both the dialog calls and the list reload are posted through it.
     */
    public static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Shared by all updates: starting a second update replaces the dialog that the first update's
     * worker later dismisses.
     */
    public static ProgressDialog hud;
	
	// Thread to fetch the catalogue from the web
	Thread fetchWebAvailableParks;
	
	/**
	 * Cleared at the end of fetchWebCatalogue and set by refreshParkListOnWeb, which the
	 * constructor calls after the fetch.
	 */
	private boolean webRefreshInProgress;
	
    String swParkManagerStatusSuccess = "SW_PARK_MANAGER_SUCCESS";
    String swParkManagerStatusFailure = "SW_PARK_MANAGER_FAILURE";
    String swParkManagerWebRefreshStatusSuccess = "SW_PARK_MANAGER_WEB_REFRESH_SUCCESS";
    String swParkManagerWebRefreshStatusFailure = "SW_PARK_MANAGER_WEB_REFRESH_FAILURE";
	private String langId = "en";

	
	// A mapping of parkId->SWParkManagerEntry listing
	private Map<String,SWParkManagerEntry> parks;
	
	/**************************************************************************************************
	 ***************************************** PUBLIC METHODS *****************************************
	 **************************************************************************************************/
	
	// CNSTR
	public SWParkManager()
	{
		// The map must exist before fetchWebCatalogue, because processWebResults writes into it.
		parks = new HashMap<String,SWParkManagerEntry>();
		
		fetchWebCatalogue();
		/* Setup main dirs for parks & temp */
		createFolders();
		/* Scan for parks already installed */
		enumInstalledParks();
    	refreshParkListOnWeb();
	}
	
	/**
	 * Runs synchronously in the caller's thread. It downloads and parses the catalogue, converts
	 * each item of its "parks" array into package info with a logo, merges the list into the parks
	 * map and reports success or failure.
	 */
	private void fetchWebCatalogue()
    {
		boolean result = false;
		List<SWParkPackageInfo> webParkList = new ArrayList<SWParkPackageInfo>();
		ByteArrayOutputStream bos;
        
    	PList webDict = null;
        try
        {
        	URL url = new URL(System.getProperty("park.catalogue.url", swWebUpdateCatalogue));
            HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();
            BufferedInputStream bis = new BufferedInputStream(httpCon.getInputStream());
            bos = new ByteArrayOutputStream();
            // Copies the response one byte at a time into memory; the buffered stream keeps each
            // read from being a separate network read.
            while (true) {
            	int b = bis.read();
            	if (b == -1) break;
            	bos.write(b);
            }
            PlistReader plistReader = new PlistReader();
            webDict = plistReader.readPlist(bos);
            
            httpCon.disconnect();
            
            Log.d("SWParkManager", webDict.toString());
            
            bis.close();
            bos.close();
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
        	Log.d("SWParkManager", "EXCEPTION in connection");
        }

        // If the download or parse threw, webDict stays null, so the step is reported as a
        // failure.
        if (webDict != null)
        {
        	List<PList> webParks = webDict.getArray("parks");
            if (webParks != null)
            {
                for (PList park : webParks)
                {
                    if (park instanceof PList)
                    {
        				// Items missing an id, name, description or revision come back null and
        				// are left out of the list.
        				SWParkPackageInfo parkInfo = packageInfoFromPlistDict(park);
                    	if (parkInfo != null)
                    	{	
                        	// Download park's logo image
                        	ByteArrayOutputStream logoData = null;
                        	// The double-resolution logo is tried first; any failure while
                        	// fetching it leaves logoData null, so the plain logo is downloaded
                        	// instead.
                        	if (parkInfo.getLogo2xUrl() != null)
                        	{
                            	try
                            	{
                                	// Try grabbing the 2x logo
                            		URL url = new URL(parkInfo.getLogo2xUrl());
                    		        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    		        byte[] buf = new byte[1024];
                    		        BufferedInputStream bis = new BufferedInputStream(urlConnection.getInputStream());
                    		        ByteArrayOutputStream logo2xBytes = new ByteArrayOutputStream();
                    		        for (int n; (n = bis.read(buf)) != -1; )
                    		        	logo2xBytes.write(buf, 0, n);
                    		        logoData = logo2xBytes;
                            	}
                            	catch (Exception ex)
                            	{
                            		ex.printStackTrace();
                            	}
                        	}
                        	
                        	if (logoData != null)
                        	{
                            	// Use the downloaded 2x logo
                            	parkInfo.setLogo(retinaImageFromData(logoData));
                        	}
                        	else
                        	{
                            	// Otherwise just download the 1x logo
	                        	try
	                        	{
		                    		// A failure here only prints the stack trace, so the park is
		                    		// still listed, just without a logo.
		                    		URL url = new URL(parkInfo.getLogoUrl());
		                    		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		                    		InputStream is = urlConnection.getInputStream();
		                    		BufferedInputStream bis = new BufferedInputStream(is);
		                    		byte[] buf = new byte[1024];
		                    		ByteArrayOutputStream logoBytes = new ByteArrayOutputStream();
		                    		for (int n; (n = bis.read(buf)) != -1; )
		                    			logoBytes.write(buf, 0, n);
		                    		parkInfo.setLogo(BitmapFactory.decodeByteArray(logoBytes.toByteArray(), 0, logoBytes.size()));
		                    		
		                    		urlConnection.disconnect();
	                                is.close();
	                                bis.close();
	                        	}
	                        	catch (Exception ex)
	                        	{
	                        		ex.printStackTrace();
	                        	}
	                        }
                        	webParkList.add(parkInfo);
                    	}
                    }
                }
                // Success only needs the "parks" array to exist, so an empty array or one where
                // every item is skipped still counts as a successful refresh.
                result = true;
            }
        }

        if (result && webParkList != null)
        {
        	processWebResults(webParkList);
        }
        
        if (result)
            deliverWebRefreshSuccessNotification();
        else
            deliverWebRefreshFailureNotification();
        
        webRefreshInProgress = false;
            
    }
    
    private void deliverWebRefreshFailureNotification()
	{
		
	}

    private void deliverWebRefreshSuccessNotification()
	{
		
	}

    // TODO: implement me
    private void refreshParkListOnWeb ()
    {
    	if (!webRefreshInProgress)
    	{
    		webRefreshInProgress = true;
    	}
    }
    	
    

    /**
     * Synchronized on the manager. A park not yet in the map gets an entry holding only the
     * offered package; for a known park the offered package replaces the stored one when none is
     * stored or its revision is older.
     */
    private synchronized void processWebResults (List<SWParkPackageInfo> webParks)
    {
		for (SWParkPackageInfo packageEntry : webParks)
		{
			SWParkManagerEntry parkEntry = parks.get(packageEntry.getParkId()); 
			if (parkEntry == null)
			{
				parkEntry = new SWParkManagerEntry();
    			
				parkEntry.setUpdate(packageEntry);
    			
    			parks.put(packageEntry.getParkId(), parkEntry);
    			
    			System.out.println("Put " + packageEntry.getParkId());
    			System.out.println(parks);
			}
			else
			{
				// Keep the newer revision from the web
				if ((parkEntry.getUpdate() == null) ||
						compareRevisions(parkEntry.getUpdate().getRevision(), packageEntry.getRevision()) < 0)
				{
	    			parkEntry.setUpdate(packageEntry);
				}
			}
		}
    }
    
    /**
     * Builds package info only when Id, a name, a description and Revision are all present;
     * otherwise it returns null. Name and description first try the key suffixed with the language
     * id, such as "Name.en", and then the plain key.
     */
    private SWParkPackageInfo packageInfoFromPlistDict (PList plist)
    {
    	SWParkPackageInfo result = null;
    	SWParkPackageInfo info = new SWParkPackageInfo();
    	
    	info.setParkId(plist.getString("Id"));
    	if (info.getParkId() != null)
    	{
    		String key = "Name." + langId;
    		info.setName(plist.getString(key));
    		if (info.getName() == null)
    		{
    			info.setName(plist.getString("Name"));
    		}
    		
    		if (info.getName() != null)
    		{ 
    			key = "Description." + langId; 
    			info.setDescription(plist.getString(key));
    			if (info.getDescription() == null)
    			{
    				info.setDescription(plist.getString("Description"));
    			}
    					
				if (info.getDescription() != null)
    			{
    				info.setRevision(plist.getString("Revision"));
    				if (info.getRevision() != null)
    				{
    		    		SWLocationF entrance = new SWLocationF();
    		    		// Latitude goes to Y and longitude to X, the same mapping
    		    		// entryFromInstalledPark uses when it builds the entrance from lon and
    		    		// lat.
    		    		float num = plist.getFloat("EntranceLat");
    		    		entrance.setY(num);
    		    		num = plist.getFloat("EntranceLon");
    		    		entrance.setX(num);
    					info.setGeoEntrance(entrance);
    					
    					info.setUrl(plist.getString("url"));
    					// PackageSize is optional; without it the file size is left as the info
    					// object's default.
    					Integer numInt = plist.getInteger("PackageSize");
    					if (numInt != null)
    						info.setFileSize(numInt);
    					info.setLogoUrl(plist.getString("logo.url"));
    					info.setLogo2xUrl(plist.getString("logo2x_url"));
    					result = info;
    				}
    			}
    		}
    	}
		return result;
    }

    /**
     * Decodes the logo bytes as a mutable bitmap and returns it. It returns null when the bytes
     * can't be decoded, and the caller then stores null as the logo.
     */
    private Bitmap retinaImageFromData (ByteArrayOutputStream logoData)
    {
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	options.inMutable = true;
    	Bitmap image = BitmapFactory.decodeByteArray(logoData.toByteArray(), 0, logoData.size(), options);
    	if (image == null)
    		return null;

        Canvas c = new Canvas(image);
        Matrix matrix = c.getMatrix();
        matrix.setScale(2.0f, 2.0f);
       
    	return image;
    }
    
    // Scans the "parks" folders and adds an entry to the parks map
    // for every park installed on the device: the bundled parks are unpacked
    // to internal storage, the downloaded ones go to external storage.
    private void enumInstalledParks ()
    {    	
    	String parksFolder = pathToParks();
    	String path;
    	// Internal storage is scanned first and external storage second, so when both hold a
    	// folder with the same name, the external entry replaces the internal one in the map.
    	for (String base : new String[] {SWUtils.INTERNAL_STORAGE_BASE, SWUtils.EXTERNAL_STORAGE_BASE}) {
    	File file = new File(base, parksFolder);
    	boolean exists = file.exists();
    	boolean directory = file.isDirectory();
    	 if (exists && directory)
    	 {
    	        String children [] = file.list();
    	        if (children != null)
    	        {
    	        	for (String dir : children)
                    {
    	        		path = SWUtils.appendingPathComponent(parksFolder, dir);
    	        		
    	            	File parkFile = new File(base, path);
    	            	if (parkFile.exists() && parkFile.isDirectory())
    	            	{
    	            		SWParkPackageInfo packageEntry = entryFromInstalledPark(path);
    	            		if (packageEntry != null)
    	            		{
    	            			// The park id is the folder name, not any id inside
    	            			// parkInfo.plist.
    	            			packageEntry.setParkId(dir);
    	            		
    	            			// Create the entry in the parks map
    	            			SWParkManagerEntry parkEntry = new SWParkManagerEntry();
    	            			parkEntry.setInstalled(packageEntry);
   	            				// Carries over the update that fetchWebCatalogue already stored
   	            				// for this park; without it the new entry would lose the offered
   	            				// package.
   	            				if (parks.get(dir) != null){
   	            					SWParkManagerEntry updateParkEntry = parks.get(dir);
   	            					parkEntry.setUpdate(updateParkEntry.getUpdate());
   	            				}
    	            			
    	            			parks.put(dir, parkEntry);
    	            			
    	            		}
    	            		
    	    	        }
                    }
    	        }
           
    	 }
    	}
	}
    
    // Reads the package info of a park folder, each file from external storage
    // if it is there, else from internal storage; returns null if its
    // parkInfo.plist can't be loaded or is not valid.
    private SWParkPackageInfo entryFromInstalledPark (String park)
    {   
    	SWParkPackageInfo packageInfo = null;
    	String fileName = SWUtils.appendingPathComponent(park, "parkInfo.plist");
    	fileName = SWUtils.getResourceFile(fileName, SWUtils.USE_EXTERNAL).getPath();
		SWParkInfo parkInfo;
		try {
			parkInfo = new SWParkInfo(fileName, langId);
			if (!parkInfo.isValid()) {
				return packageInfo;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return packageInfo;
		}
				
		packageInfo = new SWParkPackageInfo();
		packageInfo.setName(parkInfo.getName());
		packageInfo.setDescription(parkInfo.getDescription());
		packageInfo.setRevision(parkInfo.getRevision());
		
		// The URL of an installed park is set to its relative folder path, not to a web address.
		packageInfo.setGeoEntrance(new SWLocationF(parkInfo.getEntranceLon(), parkInfo.getEntranceLat()));
		
		/* logo.png */
		fileName = SWUtils.appendingPathComponent(park, "logo.png");
		
		// BitmapFactory.decodeFile returns null when the file is missing or can't be decoded, so
		// the logo may be null.
		packageInfo.setLogo(BitmapFactory.decodeFile
							(SWUtils.getResourceFile(fileName, SWUtils.USE_EXTERNAL).getPath()));
		
		Log.d("path of the logo*****----", fileName );
		/* URL */
		packageInfo.setUrl(park);
		
		return packageInfo;
    }
   
    
    /**
     * Both paths are relative names ("tmp" and "parks"), and SWUtils.createDirs decides where they
     * are created.
     */
    private void createFolders()
    {
    	SWUtils.createDirs(pathToTemp());
    	
    	SWUtils.createDirs(pathToParks());
    }
    
    /**
     * Deletes depth-first and returns false at the first child that can't be deleted, which can
     * leave part of the tree behind. A directory whose listing is null throws on the children
     * length.
     */
    public static boolean deleteFolder (File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteFolder(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
     
        // The directory is now empty so delete it
        return dir.delete();
    }
    
    private String pathToParks() 
    { 
    	//return file path for parks 
    	return "parks";
	} 
    
    private String pathToTemp() { 
    	return "tmp"; 
    } 
    
    /**
     * Returns the live map itself, so the caller sees every later change and can change it.
     */
    public Map<String, SWParkManagerEntry> getParks() {
		return parks;
	}
    
    
    /**
     * Replaces the installed info of an existing entry; a park id with no entry in the map is
     * ignored.
     */
    private void processUpdateResults (SWParkPackageInfo updateEntry) 
    { 
        // Put the results in the parks map 
    	SWParkManagerEntry parkEntry = parks.get(updateEntry.getParkId());
        if (parkEntry != null)
        {
        	parkEntry.setInstalled(updateEntry);
        }
    } 
    
    
    /**
     * Returns true once the background update has started, not when it succeeds. It returns false
     * when item is null, the park has no offered update, the id is not a plain folder name, or the
     * installed revision already equals the offered one. Must be called on a thread with a Looper,
     * because new Handler() binds to it.
     */
    public boolean updatePark(final String parkId,final  FrameLayout item)
    {    	
    	if (item == null)
    	{
    		return false;
    	}
    	    	
    	SWParkManagerEntry parkEntry = parks.get(parkId);
    	// An entry with no offered update has nothing to install.
    	if (parkEntry == null || parkEntry.getUpdate() == null) 
    	{
    		return false;
    	}
    	
    	// The park id names the park's folders, so it must be a single folder name
    	if (!isSingleFolderName(parkEntry.getUpdate().getParkId()))
    	{
    		return false;
    	}
    	
    	// Each update keeps its own entry, so a second update started meanwhile does not change it
    	final SWParkManagerEntry entryForUpdate = parkEntry;
    	
		// Only if installed and available are out of sync -- otherwise ignore. Might need better check. 
    	if ((entryForUpdate.getInstalled() == null) || !entryForUpdate.getInstalled().getRevision().equals(entryForUpdate.getUpdate().getRevision()))
    	{
    		hud = new ProgressDialog(item.getContext());
    		hud.setIndeterminate(false);
    		hud.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    		// The worker posts through this handler, so the dialog is shown and dismissed on the
    		// calling thread.
    		handler = new Handler();
    		
    		final Runnable updateTask = new Runnable() {
    			@Override
    			public void run(){
    		
    	   	boolean result = false;
	    	String zipFileName = null;
	    	String folderToExtract = null;
	    	String parkFolderDestination = null;
	    	URL url = null;

        	String parkId = entryForUpdate.getUpdate().getParkId();
    		
        	handler.post(new Runnable()
    		{
    			@Override
    			public void run() {
    				hud.show();
    			}
    			});
        	
        	Log.d("SWparkmanager", "new url: "+entryForUpdate.getUpdate().getUrl());
			
			// An http or https URL is downloaded; any other URL is treated as a path to a zip
			// under external storage. Example: park id "zoo" gives a temp zip named
			// "_tmp_dnl_zoo.zip" under the temp folder.
			if (entryForUpdate.getUpdate().getUrl().startsWith("http:") ||
					entryForUpdate.getUpdate().getUrl().startsWith("https:")){
				String tmpFileName = String.format("_tmp_dnl_%s.zip", parkId);
	    		zipFileName = SWUtils.appendingPathComponent(pathToTemp(), tmpFileName);
				
				try {
					url = new URL(entryForUpdate.getUpdate().getUrl());
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}  
			}
			else
			{
				zipFileName = SWUtils.appendingPathComponent(SWUtils.EXTERNAL_STORAGE_BASE, entryForUpdate.getUpdate().getUrl());
				url = null;
			}
			
    		// Example: park id "zoo" unpacks into "_tmp_unp_zoo" under the temp folder, which is
    		// first emptied and then recreated so no files from an earlier attempt remain.
    		String tmpFileName = String.format("_tmp_unp_%s", parkId);
    		folderToExtract = SWUtils.appendingPathComponent(pathToTemp(), tmpFileName);
    		File file;
	    	file = new File(SWUtils.EXTERNAL_STORAGE_BASE, folderToExtract);
	    	if (file.exists() && !deleteDirectory(file))
	    	{
				Log.d ("", "Error removing folder for update");
	    	}
	    	// Try re-adding the folder
	    	else if (!file.mkdirs())
	    	{
	    		Log.d ("", "Error creating folder for update");		    			
	    	}
	    	else
	    	{
	    		// Either path leaves the package under folderToExtract, and the park is expected
	    		// in a subfolder named after the park id.
	    		result = url != null ? SWDownloadManager.synchronousDownloadURL(url, folderToExtract, parkId, false)
	    				: new SWZipFile(zipFileName, ZipFile.OPEN_READ).deflateToDiskUsingMask(parkId, folderToExtract, false, null);

	    		if (!result) 
	    		{
	    			Log.d ("", "Error extracting park update");
	    		}
	    		else
	    		{
	    			// Reset so that result reports the whole install, not just the extract step.
	    			result = false;
		    		// Make sure it actually decompresses into something using the parkmanager's package info init
		    		String tempParkFolder = SWUtils.appendingPathComponent(folderToExtract, parkId);
	    			// Checks the unpacked package before the current install is touched; an
	    			// invalid package leaves the installed park in place.
	    			SWParkPackageInfo tmpInfo = entryFromInstalledPark(tempParkFolder);
					if (tmpInfo == null)
					{
			    		Log.d ("", "Error validating downloaded park update");
					}
					else
					{
						// Perform installation
						parkFolderDestination = SWUtils.appendingPathComponent(pathToParks(),parkId);
						file = new File(SWUtils.EXTERNAL_STORAGE_BASE, parkFolderDestination);
						if (file.exists())
						{
							boolean ret = deleteFolder(file);
							if (!ret)
							{
								Log.d ("", "Error removing destination folder");
								// A null file skips the move, so result stays false.
								file = null;
							}
						}
						
						if (file != null)
						{
							File tempFolder = new File(SWUtils.EXTERNAL_STORAGE_BASE, tempParkFolder);
							// The checked folder is moved into place by renaming it, instead of
							// being copied file by file.
							boolean ret = tempFolder.renameTo(file);
							if (!ret)
							{
								Log.d ("", "Error moving park update into place");
							}
							else
							{
								// Reads the installed copy back and stores it in the entry's
								// installed info, so the entry's installed revision becomes the
								// one just installed.
								tmpInfo = entryFromInstalledPark(parkFolderDestination);
								if (tmpInfo == null)
								{
									Log.d ("", "Error validating installed park update");
								}
								else
								{
									tmpInfo.setParkId(parkId);
									processUpdateResults(tmpInfo); 
									result = true;
								}
						    }
						}
				    }
		    	}
		    }
			
			// Only a zip downloaded from the web is deleted; a local source zip under external
			// storage is kept.
			if (zipFileName != null && ((entryForUpdate.getUpdate().getUrl().startsWith("http:") ||
					entryForUpdate.getUpdate().getUrl().startsWith("https:"))))
			{
				file = new File(SWUtils.EXTERNAL_STORAGE_BASE, zipFileName);
				file.delete();
			}
			
			if (folderToExtract != null)
			{
				file = new File(SWUtils.EXTERNAL_STORAGE_BASE, folderToExtract);
			}
			// Asks to delete the extract folder; after a successful install the park subfolder has
			// already been moved out of it.
			file.delete();
					            
			// On failure after the destination was chosen, deletion of the destination folder is
			// requested.
			if (!result && parkFolderDestination != null)
			{
				file = new File(SWUtils.EXTERNAL_STORAGE_BASE, parkFolderDestination);

				file.delete();
					    	    	        
			}
			
			handler.post(new Runnable() {
			@Override
			public void run() {
				// Runs on the handler's thread. It closes the dialog, resets the download
				// manager's static progress counters and reloads the park list view.
				hud.dismiss();
				SWDownloadManager.read = 0;
				SWDownloadManager.size=0;
				 SWParkScrollItemView.parent.reloadParksOnScrollView();
				}
			});
			}
			};
			
			new Thread(updateTask).start();
		}
		else
		{
			return false;
		}
    	
		return true;
    	
    	
    }
    
    // Compares revisions such as "9", "10" or "1.2" by their numbers, part by part
    public static int compareRevisions(String a, String b) {
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        try {
            for (int i = 0; i < Math.max(x.length, y.length); i++) {
                int c = Long.compare(i < x.length ? Long.parseLong(x[i]) : 0, i < y.length ? Long.parseLong(y[i]) : 0);
                if (c != 0)
                    return c;
            }
            return 0;
        } catch (NumberFormatException e) {
            // Any part that isn't a number, including an empty part as in "1..2", makes the whole
            // comparison fall back to plain string order.
            return a.compareTo(b);
        }
    }

    /**
     * Accepts a name only if it has no path separator. Example: "a/b" gives getName() "b", which
     * differs, so it is rejected; "." and ".." are rejected explicitly.
     */
    private static boolean isSingleFolderName(String name) {
        return name != null && name.length() > 0 && !name.equals(".") && !name.equals("..")
                && new File(name).getName().equals(name);
    }
    
    /**
     * Deletes children recursively but ignores their failures; the result is only whether the top
     * path itself was deleted. A missing path returns path.delete(), which is false.
     */
    public static boolean deleteDirectory(File path) {
        if( path.exists() ) {
          File[] files = path.listFiles();
          // listFiles gives null for a plain file or an I/O error, and the method then returns
          // true without deleting the path.
          if (files == null) {
              return true;
          }
          for(int i=0; i<files.length; i++) {
             if(files[i].isDirectory()) {
                 deleteDirectory(files[i]);
             }
             else {
                 files[i].delete();
             }
          }
        }
        return( path.delete() );
      }
}
