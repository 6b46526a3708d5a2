package com.brirebex.mobile;

import android.content.Context;
import android.util.Log;

import com.brirebex.gpscaddie.GPSCaddieUtil;
import com.brirebex.mobile.data.SWFacebookManager;
import com.brirebex.mobile.data.SWPoiManager;
import com.brirebex.mobile.data.SWStringManager;
import com.brirebex.mobile.location.SWLocationManager;
import com.brirebex.mobile.location.SWRouteManager;
import com.brirebex.mobile.util.SWDynamicDataManager;
import com.brirebex.mobile.util.SWUpdateManager;
import com.brirebex.mobile.util.SWUtils;
import com.brirebex.mobile.util.UpdateManagerParamsList;
import com.brirebex.scorecard.Util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Holds the data of one installed park in one language. The constructor throws as a whole if
 * parkInfo.plist is invalid or any part fails to load.
 */
public class SWParkWorld
{	
	/**************************************************************************************************
	 ******************************************* VARIABLES ********************************************
	 **************************************************************************************************/

	// The SWParkInfo arch for this world
	private SWParkInfo parkInfo;
	
	// The SWImageLocator arch for this world
	private SWImageLocator imageLocator;
	
	// The SWPoiManager arch for this world
	private SWPoiManager poiManager;
	
	// The SWGeoToPixelMapper arch for this world
	private SWGeoToPixelMapper geoMapper;
	
	// the SWStringManager arch for this world
	private SWStringManager stringManager;
	
	// the SWRouteManager for this world
	private SWRouteManager routeManager;
	
	// The SWLocationManager for this world
	private SWLocationManager locationManager;
	
	// The SWFacebookManager arch for this world
	private SWFacebookManager facebookManager;
	
	// The SWDynamicDataManager for this world
	private SWDynamicDataManager dynamicDataManager;
	
	// The manager for updating the dynamic data
	private SWUpdateManager	updateManager;
	
	private String fbUserName;
	
	/**************************************************************************************************
	 ***************************************** GETTERS/SETTERS ****************************************
	 **************************************************************************************************/

	public SWLocationManager getLocationManager() {
		return locationManager;
	}
	public void setLocationManager(SWLocationManager locationManager) {
		this.locationManager = locationManager;
	}
	
	/**************************************************************************************************
	 ***************************************** PUBLIC METHODS *****************************************
	 **************************************************************************************************/
	
	/** Constructor
	 * 
	 * @param parkPath the path for the park to load
	 * @param language the language to load it in.
	 */
	public SWParkWorld(String parkPath, String language, Context context)
	{
		// generate the park info arch
		String fileName = SWUtils.appendingPathComponent(parkPath,"parkInfo.plist"); 
		try {
			parkInfo = new SWParkInfo(fileName, language);
			
			if (parkInfo.isValid()) {
				
				// Point the static Util classes at the park's hole info plist
				String holeInfoPlist = SWUtils.appendingPathComponent(parkPath, parkInfo.getParkPlist());
				// These are static, so every world built afterwards points them at its own hole
				// plist; the last one built wins.
				Util.PLIST_FILE_NAME = holeInfoPlist;
				GPSCaddieUtil.PLIST_FILE_NAME = holeInfoPlist;
				
				// generate the SWGeoToPixelMapper arch
				fileName = SWUtils.appendingPathComponent(parkPath, "geodata.sqlite");
				geoMapper = new SWGeoToPixelMapper(fileName);
				
				// generate the SWImageLocator arch
				imageLocator = new SWImageLocator(parkPath, language);
				
				// generate the SWPoiManager arch
				fileName = SWUtils.appendingPathComponent(parkPath, language);
				fileName = SWUtils.appendingPathComponent(fileName, "data/poidata.sqlite");
				
				// Only the POI data falls back to English. Strings and images use the requested
				// language as given, e.g. "de" without POI data reads
				// "<park>/en/data/poidata.sqlite".
				File file = SWUtils.getForceResourceFile(fileName);
				if (!file.exists() && !language.equals("en")) 
				{
					// fall back to the English data
					fileName = SWUtils.appendingPathComponent(parkPath, "en");
					fileName = SWUtils.appendingPathComponent(fileName, "data/poidata.sqlite");
				}

				poiManager = new SWPoiManager(fileName);
				
				// Generate the SWStringManager arch
				fileName = SWUtils.appendingPathComponent(parkPath, language);
				// The string manager gets a folder, not a file.
				fileName = SWUtils.appendingPathComponent(fileName, "data/");
				
				stringManager = new SWStringManager(fileName);
				
				// Generate the SWRouteManager arch
				fileName = SWUtils.appendingPathComponent(parkPath, "routedata.sqlite");
				routeManager = new SWRouteManager(fileName);
				
				facebookManager = new SWFacebookManager(context);
				// see if we can restore the settings for the session
				facebookManager.restoreIfAlreadyConnected();
				
				// Needs both managers built, so this comes last.
				poiManager.linkNearestRouteFromManager(routeManager);
			} else {
				// Thrown here so the catch below reports it like any other load failure.
				throw new Exception("Park info \"" + fileName + "\" is not valid");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("SWParkWorld", "", e);
			// A park that fails to load gives no world rather than one with missing parts
			throw new IllegalStateException("Park \"" + parkPath + "\" could not be loaded", e);
		}

	}

	/** Simple getters
	 */
	public SWParkInfo getParkInfo() {
		return parkInfo;
	}

	public SWImageLocator getImageLocator() {
		return imageLocator;
	}

	public SWPoiManager getPoiManager() {
		return poiManager;
	}

	public SWGeoToPixelMapper getGeoMapper() {
		return geoMapper;
	}
	
	public SWStringManager getStringManager() {
		return stringManager;
	}
	
	public SWRouteManager getRouteManager() {
		return routeManager;
	}
	
	public SWFacebookManager getFacebookManager() {
		return facebookManager;
	}
	
	/**
	 * Null until generateUpdateManagers has run.
	 */
	public SWDynamicDataManager getDynamicDataManager() {
		return dynamicDataManager;
	}
	
	/**
	 * Null until generateUpdateManagers has run.
	 */
	public SWUpdateManager getUpdateManager() {
		return updateManager;
	}
	public String getFbUserName() {
		return fbUserName;
	}
	public void setFbUserName(String fbUserName) {
		this.fbUserName = fbUserName;
	}
	
	/**
	 * Each call replaces both managers. A malformed show or ride URL leaves them created but
	 * nothing executed.
	 */
	public void generateUpdateManagers() {
		dynamicDataManager = new SWDynamicDataManager(parkInfo.getTimeZone());
		updateManager = new SWUpdateManager();
		try {
			updateManager.execute(new UpdateManagerParamsList[] { new UpdateManagerParamsList(new URL(parkInfo.getParkShowUpdateURL()), new URL(parkInfo.getParkRideUpdateURL()), dynamicDataManager,parkInfo.getTimeZone()) });
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}
}
