/*
 * Loads one park's settings from a property-list file: localized name and description, revision
 * strings, many service and social URLs, the entrance point, the map's geographic corners, its
 * size in meters, its azimuth, its time zone and the pixel sizes of its tile layers. All the work
 * happens in the constructor, which reads the keys in a fixed order and stops at the first one
 * that is absent. The getters then only hand back what was stored. valid turns true only when the
 * reading reaches its very end, so callers must check isValid() first, since fields after the
 * stopping point stay null or zero. Failures are caught inside the constructor rather than passed
 * to the caller.
 */
package com.brirebex.mobile;

import com.brirebex.mobile.data.PList;
import com.brirebex.mobile.data.SWSize;
import com.brirebex.mobile.data.SWSizeF;
import com.brirebex.mobile.location.SWLocationF;
import com.brirebex.mobile.util.PlistReader;
import com.brirebex.mobile.util.SWUtils;

import java.io.File;
import java.io.IOException;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class SWParkInfo
{
	/**
	 * Upper bound on tile layers; it sizes tileLayerSizeArray and caps TileLayerNum in the
	 * constructor. A TileLayerNum of 11 is therefore rejected before the loop could write past
	 * index 9 of the ten-slot array.
	 */
	private final int SW_TILES_LAYERS_MAX = 10;

	/**
	 * Becomes true only as the constructor's last step inside the try, after every checked key was
	 * found and every tile layer was read. Any missing key, early return or caught exception
	 * leaves it false, and the fields filled before the stopping point keep their values.
	 */
	private boolean valid;
	private String name;
	/**
	 * Read through getStringS with a language-suffixed key and the plain key "ParkPlist" as the
	 * two arguments, like name and description.
	 */
	private String ParkPlist;
	private String description;
	private String revision;
	/**
	 * Read with a plain key and no language variant, directly after revision.
	 */
	private String CFBundleVersion;
	/**
	 * Filled from the plist key WeatherServiceURLAndroid, the same key that is read again later
	 * into WeatherServiceURLAndroid, so both fields end up holding the same string.
	 */
	private String weatherServiceURL;
	/**
	 * Entrance coordinates from EntranceLat and EntranceLon; they keep their default 0 if loading
	 * stops before those keys.
	 */
	private float entranceLat;
	private float entranceLon;

	/**
	 * Corners of the park's geographic box. The constructor stores latitude in Y and longitude in
	 * X of each SWLocationF. These objects are created here and changed in place, so the getters
	 * hand out these same instances.
	 */
	private SWLocationF geoTopLeft = new SWLocationF();
	private SWLocationF geoBotRight = new SWLocationF();
	
	/**
	 * Read as an Integer from the Azimuth key and widened to float, so it only ever holds a whole
	 * number.
	 */
	private float azimuth;
	
	/**
	 * Count of tile layers. The constructor accepts only 1 through SW_TILES_LAYERS_MAX and fills
	 * that many leading entries of tileLayerSizeArray.
	 */
	private int tileLayerNum;
	/**
	 * Must be greater than 0 for the info to become valid. The check runs only after TileLayerNum
	 * has been found.
	 */
	private int tileWidth;
	
	/**
	 * Park extent in meters: X comes from ParkWidthMeters and Y from ParkHeightMeters, both read
	 * as integers.
	 */
	private SWSizeF sizeInMeters = new SWSizeF();
    
    /**
     * Always ten slots. Entries 0 to tileLayerNum-1 receive SWSize objects, with X from
     * TileLayerWidth<i> and Y from TileLayerHeight<i>. The slots above them stay null, so with
     * tileLayerNum 3, indices 3 to 9 are null.
     */
    private SWSize[] tileLayerSizeArray = new SWSize[SW_TILES_LAYERS_MAX];
    
	/**
	 * These three come from ParkCalendarUpdateURL, ParkShowUpdateURL and ParkRideUpdateURL, in
	 * that order, each first held in a local string and copied here only when it is not null.
	 */
	private String parkCalendarUpdateURL, parkShowUpdateURL, parkRideUpdateURL;
	/**
	 * Built from the TimeZone string through TimeZone.getTimeZone, which returns GMT for an ID
	 * Java does not recognize instead of failing, so an unknown zone name still lets loading
	 * continue.
	 */
	private TimeZone timeZone;
	
	/**
	 * Four social and update URLs read one after another right after the map corners; each one is
	 * required.
	 */
	private String parkFacebookURL;
	private String parkTwitterURL;
	private String parkBlogURL;
	private String parkEmailUpdateURL;
	
	/**
	 * Thirty numbered URLs, each read from the plist key of the same name, in order from OneURL to
	 * ThirtyURL. All are required, and the first absent one ends the loading.
	 */
	private String OneURL;
	private String TwoURL;
	private String ThreeURL;
	private String FourURL;
	private String FiveURL;
	private String SixURL;
	private String SevenURL;
	private String EightURL;
	private String NineURL;
	private String TenURL;
	private String ElevenURL;
	private String TwelveURL;
	private String ThirteenURL;
	private String FourteenURL;
	private String FifteenURL;
	private String SixteenURL;
	private String SeventeenURL;
	private String EighteenURL;
	private String NineteenURL;
	private String TwentyURL;
	private String TwentyoneURL;
	private String TwentytwoURL;
	private String TwentythreeURL;
	private String TwentyfourURL;
	private String TwentyfiveURL;
	private String TwentysixURL;
	private String TwentysevenURL;
	private String TwentyeightURL;
	private String TwentynineURL;
	private String ThirtyURL;
/**
 * The numbered-URL getters return the stored strings as they are. A getter returns null when the
 * constructor stopped before reaching that key, so isValid() should be checked first.
 */
public String getOneURL() {
		return OneURL;
	}


	public String getTwoURL() {
		return TwoURL;
	}


	public String getThreeURL() {
		return ThreeURL;
	}


	public String getFourURL() {
		return FourURL;
	}


	public String getFiveURL() {
		return FiveURL;
	}


	public String getSixURL() {
		return SixURL;
	}


	public String getSevenURL() {
		return SevenURL;
	}


	public String getEightURL() {
		return EightURL;
	}


	public String getNineURL() {
		return NineURL;
	}


	public String getTenURL() {
		return TenURL;
	}


	public String getElevenURL() {
		return ElevenURL;
	}


	public String getTwelveURL() {
		return TwelveURL;
	}


	public String getThirteenURL() {
		return ThirteenURL;
	}


	public String getFourteenURL() {
		return FourteenURL;
	}


	public String getFifteenURL() {
		return FifteenURL;
	}


	public String getSixteenURL() {
		return SixteenURL;
	}


	public String getSeventeenURL() {
		return SeventeenURL;
	}


	public String getEighteenURL() {
		return EighteenURL;
	}


	public String getNineteenURL() {
		return NineteenURL;
	}


	public String getTwentyURL() {
		return TwentyURL;
	}


	public String getTwentyoneURL() {
		return TwentyoneURL;
	}


	public String getTwentytwoURL() {
		return TwentytwoURL;
	}


	public String getTwentythreeURL() {
		return TwentythreeURL;
	}


	public String getTwentyfourURL() {
		return TwentyfourURL;
	}


	public String getTwentyfiveURL() {
		return TwentyfiveURL;
	}


	public String getTwentysixURL() {
		return TwentysixURL;
	}


	public String getTwentysevenURL() {
		return TwentysevenURL;
	}


	public String getTwentyeightURL() {
		return TwentyeightURL;
	}


	public String getTwentynineURL() {
		return TwentynineURL;
	}


	public String getThirtyURL() {
		return ThirtyURL;
	}


	/**
	 * The named-URL getters work the same way: each returns whatever the constructor stored, or
	 * null if loading stopped earlier in the chain.
	 */
	public String getTeeTimesURL() {
		return TeeTimesURL;
	}


	public String getSponsorURL() {
		return SponsorURL;
	}


	public String getSpecialOffersURL() {
		return SpecialOffersURL;
	}


	public String getFoodURL() {
		return FoodURL;
	}


	public String getClubInfoURL() {
		return ClubInfoURL;
	}


	public String getHelpURL() {
		return HelpURL;
	}


	/**
	 * Returns the same string as getWeatherServiceURL, because both fields are read from the
	 * WeatherServiceURLAndroid key.
	 */
	public String getWeatherServiceURLAndroid() {
		return WeatherServiceURLAndroid;
	}


	public String getClubSpecialsURL() {
		return ClubSpecialsURL;
	}


	public String getInstructionURL() {
		return InstructionURL;
	}


	public String getGolfShopURL() {
		return GolfShopURL;
	}


	public String getTournamentsURL() {
		return TournamentsURL;
	}


	public String getDirectionsURL() {
		return DirectionsURL;
	}
	/**
	 * Named URLs read after ThirtyURL in exactly this declaration order, from TeeTimesURL to
	 * DirectionsURL. DirectionsURL is the last string key before the numeric park dimensions.
	 */
	private String TeeTimesURL;
	private String SponsorURL;
	private String SpecialOffersURL;
	private String FoodURL;
	private String WeatherServiceURLAndroid;
	private String ClubInfoURL;
	private String HelpURL;
	private String ClubSpecialsURL;
	private String InstructionURL;
	private String GolfShopURL;
	private String TournamentsURL;
	private String DirectionsURL;
	
	
	
	
	/**
	 * Gate for every other getter: true only if the constructor read the whole chain of keys and
	 * all tile layers without stopping.
	 */
	public boolean isValid() {
		return valid;
	}


	public String getName() {
		return name;
	}


	public String getParkPlist() {
		return ParkPlist;
	}


	public String getDescription() {
		return description;
	}


	public String getRevision() {
		return revision;
	}


	/**
	 * Returns the instance the constructor filled, not a copy, so a caller that changes it changes
	 * this park info too.
	 */
	public SWLocationF getGeoTopLeft() {
		return geoTopLeft;
	}


	public SWLocationF getGeoBotRight() {
		return geoBotRight;
	}


	public float getAzimuth() {
		return azimuth;
	}


	public int getTileLayerNum() {
		return tileLayerNum;
	}


	public int getTileWidth() {
		return tileWidth;
	}


	public SWSizeF getSizeInMeters() {
		return sizeInMeters;
	}


	/**
	 * Returns the internal ten-slot array itself. Its length is always SW_TILES_LAYERS_MAX,
	 * whatever tileLayerNum is, and slots at index tileLayerNum and above are null.
	 */
	public SWSize[] getTileLayerSizeArray() {
		return tileLayerSizeArray;
	}


	public String getParkCalendarUpdateURL() {
		return parkCalendarUpdateURL;
	}


	public String getParkShowUpdateURL() {
		return parkShowUpdateURL;
	}


	public String getParkRideUpdateURL() {
		return parkRideUpdateURL;
	}


	/**
	 * Null until the constructor reaches the TimeZone key, which comes after all the URL keys and
	 * the tile width.
	 */
	public TimeZone getTimeZone() {
		return timeZone;
	}


	public String getWeatherServiceURL() {
		return weatherServiceURL;
	}


	public float getEntranceLat() {
		return entranceLat;
	}


	public float getEntranceLon() {
		return entranceLon;
	}


	public String getParkTwitterURL() {
		return parkTwitterURL;
	}


	public String getParkBlogURL() {
		return parkBlogURL;
	}


	public String getParkEmailUpdateURL() {
		return parkEmailUpdateURL;
	}


	public String getParkFacebookURL() {
		return parkFacebookURL;
	}


	public String getCFBundleVersion() {
		return CFBundleVersion;
	}


	/**
	 * filePath is tried first through SWUtils.getForceResourceFile and then as a plain path.
	 * langId picks the localized variants of the name, ParkPlist and description keys. Each
	 * Exception raised inside the try ends in one of the two catch blocks, so construction
	 * finishes even on failure, and isValid() is the only signal of success.
	 */
	public SWParkInfo(String filePath, String langId)  throws Exception
    {
        // Set false at the start so that every exit before the end, whether a return, a missing
        // key or a caught exception, leaves the object marked as not loaded.
        valid = false;
        PList plist = null;

        try 
        {
        	// First candidate: the file that SWUtils.getForceResourceFile resolves for the given
        	// path.
        	File file = SWUtils.getForceResourceFile(filePath);
    		
        	// readPlist gets the result of a second getForceResourceFile call. If the resource
        	// file exists but parsing throws SAXException, IOException or
        	// ParserConfigurationException, control goes straight to the first catch block, which
        	// does nothing, so the plain-path fallback is not tried and no message appears.
        	if (file.exists())
        		plist = (new PlistReader()).readPlist(SWUtils.getForceResourceFile(filePath));
    		
    		// Reached when the resource file did not exist, or when readPlist returned null for
    		// it. Either way, the path is retried as given.
    		if (plist == null)
    		{
            	// The plain path is used without any resolving.
            	file = new File(filePath);
            	
            	if (file.exists())
            	{
            		plist = (new PlistReader()).readPlist(file);
            	}
            	else
            	{
	                // This exception is caught by the general catch at the end of the constructor,
	                // which prints it. The caller only ever sees an object whose isValid() is
	                // false.
	                throw new Exception("Plist \"" + filePath + "\" was not loaded");
	            }
        	}

            // Every key is required; the first missing one leaves the info invalid
            name = plist.getStringS("Name." + langId, "Name");
            // The name is looked up with a language-suffixed key and the plain key as the two
            // arguments; for langId "de" the call is getStringS("Name.de", "Name").
            if (name != null)
            {
                // The first key here is "ParkPlist" with langId appended directly, so langId "en"
                // gives "ParkPlisten", and the second argument is the plain "ParkPlist".
                ParkPlist = plist.getStringS("ParkPlist" + langId, "ParkPlist");
                if (ParkPlist != null)
                {

                    description = plist.getStringS("Description." + langId, "Description");
                    if (description != null)
                    {
                        // Revision and CFBundleVersion are read with plain keys only; no language
                        // variant is involved.
                        revision = plist.getString("Revision");
                        if (revision != null)
                        {
                            CFBundleVersion = plist.getString("CFBundleVersion");
                            if (revision != null)
                            {
                            	// The first of two reads of the WeatherServiceURLAndroid key; the
                            	// second, further down the chain, fills WeatherServiceURLAndroid
                            	// with the same value.
                            	weatherServiceURL = plist.getString("WeatherServiceURLAndroid");

                            	if (weatherServiceURL != null)
                            	{
		                            // getFloat returns a boxed Float, and null stands for a
		                            // missing key. The value is unboxed only after the null check,
		                            // so an absent key stops the chain instead of throwing.
		                            Float entranceLatF = plist.getFloat("EntranceLat");
		                            if (entranceLatF != null)
		                            {
		                            	entranceLat = entranceLatF.floatValue();
		
		                            	Float entranceLonF = plist.getFloat("EntranceLon");
		                            	if (entranceLonF != null)
		                            	{
		                            		entranceLon = entranceLonF.floatValue();
		                            		
		                                    // The box corners follow one rule: latitude goes to Y
		                                    // and longitude to X. Top-left is filled before
		                                    // bottom-right, and each coordinate is checked
		                                    // separately.
		                                    Float topLeftLat = plist.getFloat("TopLeftLat");
		                                    if (topLeftLat != null)
		                                    {
		                                        geoTopLeft.setY(topLeftLat.floatValue());
		                                        
		                                        Float topLeftLon = plist.getFloat("TopLeftLon");
		                                        if (topLeftLon != null)
		                                        {
		                                            geoTopLeft.setX(topLeftLon.floatValue());
		                                            
		                                            Float botRightLat = plist.getFloat("BotRightLat");
		                                            if (botRightLat != null)
		                                            {
		                                                geoBotRight.setY(botRightLat.floatValue());
		                                                
		                                                Float botRightLon = plist.getFloat("BotRightLon");
		                                                if (botRightLon != null)
		                                                {
		                                                    geoBotRight.setX(botRightLon.floatValue());
		
		                                                    // The four social and update URLs are checked one at
		                                                    // a time; for example, a missing ParkBlogURL leaves
		                                                    // parkFacebookURL and parkTwitterURL set but
		                                                    // everything after them null.
		                                                    parkFacebookURL = plist.getString("ParkFacebookURL");
		                                                    if (parkFacebookURL != null)
		                                                    {
		                                                    	parkTwitterURL = plist.getString("ParkTwitterURL");
		                                                    	if (parkTwitterURL != null)
		                                                    	{
		                                                    		parkBlogURL = plist.getString("ParkBlogURL");
		                                                    		if (parkBlogURL != null)
		                                                    		{
		                                                    			parkEmailUpdateURL = plist.getString("ParkEmailUpdateURL");
		                                                    			if (parkEmailUpdateURL != null)
		                                                    			{
		                                                    				// Start of the thirty numbered URLs. As in the rest
		                                                    				// of the chain, each field is assigned before its
		                                                    				// null check, so the first missing key leaves that
		                                                    				// field null and all later fields untouched.
		                                                    				OneURL = plist.getString("OneURL");
		                                                    				if (OneURL != null)
		                                                    				{
		                                                    					TwoURL = plist.getString("TwoURL");
		                                                    					if(TwoURL != null)
		                                                    					{
		                                                    						ThreeURL = plist.getString("ThreeURL");
		                                                    						if(ThreeURL != null)
		                                                    						{
		                                                    							FourURL = plist.getString("FourURL");
		                                                    							if(FourURL != null)
		                                                    							{
		                                                    								FiveURL = plist.getString("FiveURL");
		                                                    								if(FiveURL != null)
		                                                    								{
		                                                    									SixURL = plist.getString("SixURL");
		                                                    									if(SixURL != null)
		                                                    									{
		                                                    										SevenURL  = plist.getString("SevenURL");
		                                                    										if(SevenURL != null )
		                                                    										{
		                                                    											EightURL = plist.getString("EightURL");
		                                                    											if(EightURL != null)
		                                                    											{
		                                                    												NineURL = plist.getString("NineURL");
		                                                    												if(NineURL != null)
		                                                    												{
		                                                    													TenURL = plist.getString("TenURL");
		                                                    													if(TenURL != null)
		                                                    													{
		                                                    														ElevenURL = plist.getString("ElevenURL");
		                                                    														if(ElevenURL != null)
		                                                    														{
		                                                    															TwelveURL = plist.getString("TwelveURL");
		                                                    															if(TwelveURL != null)
		                                                    															{
		                                                    																ThirteenURL = plist.getString("ThirteenURL");
		                                                    																if(ThirteenURL != null)
		                                                    																{
		                                                    																	FourteenURL = plist.getString("FourteenURL");
		                                                    																	if(FourteenURL != null)
		                                                    																	{
		                                                    																		FifteenURL = plist.getString("FifteenURL");
		                                                    																		if(FifteenURL != null)
		                                                    																		{
		                                                    																			SixteenURL = plist.getString("SixteenURL");
		                                                    																			if(SixteenURL != null)
		                                                    																			{
		                                                    																				SeventeenURL = plist.getString("SeventeenURL");
		                                                    																				if(SeventeenURL != null)
		                                                    																				{
		                                                    																					EighteenURL = plist.getString("EighteenURL");
		                                                    																					if(EighteenURL != null)
		                                                    																					{
		                                                    																						NineteenURL = plist.getString("NineteenURL");
		                                                    																						if(NineteenURL != null)
		                                                    																						{
		                                                    																							TwentyURL = plist.getString("TwentyURL");
		                                                    																							if(TwentyURL != null)
		                                                    																							{
		                				                                                    													TwentyoneURL = plist.getString("TwentyoneURL");
		                				                                                    													if(TwentyoneURL != null)
		                				                                                    													{
	                				                                                    																		TwentytwoURL = plist.getString("TwentytwoURL");
	                				                                                    																		if(TwentytwoURL != null)
	                				                                                    																		{
                				                                                    																				TwentythreeURL = plist.getString("TwentythreeURL");
                				                                                    																				if(TwentythreeURL != null)
                				                                                    																				{
                			                                                        																				TwentyfourURL = plist.getString("TwentyfourURL");
                			                                                        																				if(TwentyfourURL != null)
                			                                                        																				{
                            				                                                        																		TwentyfiveURL = plist.getString("TwentyfiveURL");
                            				                                                        																		if(TwentyfiveURL != null)
                            				                                                        																		{
                                        				                                                        																TwentysixURL = plist.getString("TwentysixURL");
                                        				                                                        																if(TwentysixURL != null)
                                        				                                                        																{
                                        				                                            																		    TwentysevenURL = plist.getString("TwentysevenURL");
                                        				                                            																		    if(TwentysevenURL != null)
                                        				                                            																		    {
                                        				                                            																				TwentyeightURL = plist.getString("TwentyeightURL");
                                        				                                            																			    if(TwentyeightURL != null)
                                        				                                            																			    {
                                        				                                            																			    	TwentynineURL = plist.getString("TwentynineURL");
                                        				                                            																					if(TwentynineURL != null)
                                        				                                            																					{
                                        				                                            																				        ThirtyURL = plist.getString("ThirtyURL");
                                        				                                            																						if(ThirtyURL != null)
                                        				                                            																						{
                                        				                                            																					    	// Start of the named URLs, read in their declaration
                                        				                                            																					    	// order. This block has twelve keys, each required.
                                        				                                            																					    	TeeTimesURL = plist.getString("TeeTimesURL");
                                        				                                            																							if(TeeTimesURL != null)
                                        				                                            																							{
                                        				                                            																						        SponsorURL  = plist.getString("SponsorURL");
                                        				                                            																								if(SponsorURL != null)
                                        				                                            																								{
                                           				                                            																						        SpecialOffersURL  = plist.getString("SpecialOffersURL");
                                           				                                            																								if(SpecialOffersURL != null)
                                           				                                            																								{
                                        				                                            																								    	FoodURL  = plist.getString("FoodURL");
                                        				                                            																								    	if(FoodURL != null)
                                        				                                            																								    	{
                                        				                                            																							    	   // The same key as weatherServiceURL; both reads
                                        				                                            																							    	   // return the same string.
                                        				                                            																							    	   WeatherServiceURLAndroid  = plist.getString("WeatherServiceURLAndroid");
                                        				                                            																							    	   if(WeatherServiceURLAndroid != null)
                                        				                                            																							    	   {
                                        				                                            																							    		   ClubInfoURL  = plist.getString("ClubInfoURL");
                                        				                                            																							    		   if(ClubInfoURL != null)
                                        				                                            																							    		   {
                                        				                                            																							    			   HelpURL  = plist.getString("HelpURL");
                                        				                                            																							    			   if(HelpURL != null)
                                        				                                            																							    			   {
                                        				                                            																										                ClubSpecialsURL  = plist.getString("ClubSpecialsURL");
                                        				                                            																										                if(ClubSpecialsURL != null)
                                        				                                            																										                {
                                        				                                            																										                	InstructionURL  = plist.getString("InstructionURL");
                                        				                                            																										                	if(InstructionURL != null)
                                        				                                            																										                	{
                                        				                                            																										                		GolfShopURL  = plist.getString("GolfShopURL");
                                        				                                            																										                		if(GolfShopURL != null)
                                        				                                            																										                		{
                                        				                                            																										                			TournamentsURL  = plist.getString("TournamentsURL");
                                        				                                            																										                			if(TournamentsURL != null)
                                        				                                            																										                			{
                                        				                                            																                                               DirectionsURL  = plist.getString("DirectionsURL");
                                        				                                            																										                			   if(DirectionsURL != null)
                                        				                                            																										                			   {
	                                        		                                                                                                		                // Park dimensions are read as Integers and stored
	                                        		                                                                                                		                // into the float-sized SWSizeF, width into X and
	                                        		                                                                                                		                // height into Y.
	                                        		                                                                                                		                Integer parkWidthM = plist.getInteger("ParkWidthMeters");
	                                        		                                                                                                				if (parkWidthM != null)
	                                        		                                                                                                				{
                                        		                                                                                            				        sizeInMeters.setX(parkWidthM.intValue());
	                                        		                                                                                                
	                                        		                                                                                            		        Integer parkHeightM = plist.getInteger("ParkHeightMeters");
	                                        		                                                                                            				if (parkHeightM != null)
	                                        		                                                                                            				{
                                        		                                                                                        		                sizeInMeters.setY(parkHeightM.intValue());
	
	                                        		                                                                                                		        // Azimuth is taken as an integer and widened into
	                                        		                                                                                                		        // the float field; a missing key stops the chain
	                                        		                                                                                                		        // here.
	                                        		                                                                                                		        Integer azimuthI = plist.getInteger("Azimuth");
 		                                        		                                                                                            				if (azimuthI != null)
 		                                        		                                                                                            				{
	                                        		                                                                                                		                azimuth = azimuthI.intValue();
	                                        		                                                                                                		                // tileWidth is stored before it is validated. A zero
	                                        		                                                                                                		                // or negative value is rejected only at the check
	                                        		                                                                                                		                // after TileLayerNum has been read.
	                                        		                                                                                                		                Integer tileWidthI = plist.getInteger("TileWidth");
	                                        		                                                                                            				        if (tileWidthI != null)
	                                        		                                                                                            				        {
	                                        		                                                                                            					            tileWidth = tileWidthI.intValue();
	                                        		                                                                                            					            
	                                        		                                                                                            					            // The three update URLs are each read into a local
	                                        		                                                                                            					            // string, tested, then copied to their field, in the
	                                        		                                                                                            					            // order calendar, show, ride.
	                                        		                                                                                            					            String parkCalendarUpdateStr = plist.getString("ParkCalendarUpdateURL");
	                                        		                                                                                            					            if (parkCalendarUpdateStr != null)
	                                        		                                                                                            					            {
	                                        		                                                                                            						            parkCalendarUpdateURL = parkCalendarUpdateStr;
	                                        		                                                                                            						            
	                                        		                                                                                            						            String parkShowUpdateStr = plist.getString("ParkShowUpdateURL");
	                                        		                                                                                            						            if (parkShowUpdateStr != null)
	                                        		                                                                                            						            {
	                                        		                                                                                            							            parkShowUpdateURL = parkShowUpdateStr;
	                                        		                                                                                            							            
	                                        		                                                                                            							            String parkRideUpdateStr = plist.getString("ParkRideUpdateURL");
	
	                                        		                                                                                            							            if (parkRideUpdateStr != null)
	                                        		                                                                                            							            {
			                                        		                                                                                                                         parkRideUpdateURL = parkRideUpdateStr;
				                                        		                                                                                                            	
																																		                            // Unlike the other keys, TimeZone is not tested for
																																		                            // null before use; the string goes straight into
																																		                            // TimeZone.getTimeZone, and an unrecognized ID gives
																																		                            // GMT.
																																		                            String timeZoneTZ = plist.getString("TimeZone");
		                                        		                                                                                            							            timeZone = TimeZone.getTimeZone(timeZoneTZ);
					                                        		                                                                                            		        
		                                        		                                                                                            		                            // TileLayerNum is the last required scalar key.
		                                        		                                                                                            		                            // Without it, neither tile check runs and valid
		                                        		                                                                                            		                            // stays false.
		                                        		                                                                                            		                            Integer tileLayerNumI = plist.getInteger("TileLayerNum");
		                                        		                                                                                            				            if (tileLayerNumI != null)
		                                        		                                                                                            				            {
		                                        		                                                                                            					            tileLayerNum = tileLayerNumI.intValue();
		                                        		                                                                                                
		                                        		                                                                                            					            // The tile width is checked only here, after every
		                                        		                                                                                            					            // other key was found. For tileWidth 0 the exception
		                                        		                                                                                            					            // goes to the general catch below, which prints it,
		                                        		                                                                                            					            // and the object stays invalid with all its other
		                                        		                                                                                            					            // fields already filled.
		                                        		                                                                                            					            if (tileWidth <= 0)
		                                        		                                                                                            					            {
		                                        		                                                                                            						            throw new Exception("Tile Width is less then 0");
		                                        		                                                                                            						        }
		                                        		                                                                                                
			                                        		                                                                                            		        // Accepts 1 through SW_TILES_LAYERS_MAX: 0 and 11
			                                        		                                                                                            		        // both throw. The check runs before the loop, which
			                                        		                                                                                            		        // keeps every index written below inside the
			                                        		                                                                                            		        // ten-slot array.
			                                        		                                                                                            		        if (tileLayerNum <= 0 || tileLayerNum > SW_TILES_LAYERS_MAX)
			                                        		                                                                                            		        {
		                                        		                                                                                            		                		throw new Exception("Layer Num is less then 0");
		                                        		                                                                                            		                    }
	
	
		                                        		                                                                                            				            // Reads one width and height pair per layer, with
		                                        		                                                                                            				            // the index appended to the key. For tileLayerNum 2,
		                                        		                                                                                            				            // the keys read are TileLayerWidth0,
		                                        		                                                                                            				            // TileLayerHeight0, TileLayerWidth1 and
		                                        		                                                                                            				            // TileLayerHeight1, in that order.
		                                        		                                                                                            				            for (int i = 0; i < tileLayerNum; i++)
		                                        		                                                                                            				            {
		                                        		                                                                                            				            	// A failing layer entry leaves the info invalid without reporting
		                                        		                                                                                            				            	try
		                                        		                                                                                            				            	{
		                                        		                                                                                            					            // The slot is filled before its keys are read, so a
		                                        		                                                                                            					            // layer whose width is missing still leaves a fresh
		                                        		                                                                                            					            // SWSize with default values in the array when the
		                                        		                                                                                            					            // constructor returns.
		                                        		                                                                                            					            tileLayerSizeArray[i] = new SWSize();
			                                        		                                                                                            				        
		                                        		                                                                                            				            	Integer tileLayerWidthI = plist.getInteger("TileLayerWidth" + i);
		                                        		                                                                                            				            	if (tileLayerWidthI != null)
		                                        		                                                                                            				            	{
		                                        		                                                                                            					        		// The width is set before the height is looked up.
		                                        		                                                                                            					        		// If TileLayerHeight<i> is absent, the return leaves
		                                        		                                                                                            					        		// this layer with its X set and its Y at the
		                                        		                                                                                            					        		// default.
		                                        		                                                                                            					        		tileLayerSizeArray[i].setX(tileLayerWidthI.intValue());
		                                        		                                                                                            					        		
		                                        		                                                                                            				            		// Both keys use the same index i, so layer sizes
		                                        		                                                                                            				            		// pair up by position: width 0 with height 0, and so
		                                        		                                                                                            				            		// on.
		                                        		                                                                                            				            		Integer tileLayerHeightI = plist.getInteger("TileLayerHeight" + i);
			                                        		                                                                                                                     
		                                        		                                                                                            						            if (tileLayerHeightI != null)
		                                        		                                                                                            						            {
		                                        		                                                                                            							            tileLayerSizeArray[i].setY(tileLayerHeightI.intValue());
		                                        		                                                                                            						        }
		                                        		                                                                                            						        else
		                                        		                                                                                            						        	return;
		                                        		                                                                                            					        }
		                                        		                                                                                            					        else
		                                        		                                                                                            					        	return;
		                                        		                                                                                            				            	}
		                                        		                                                                                            				            	catch (Exception e)
		                                        		                                                                                            				            	{
		                                        		                                                                                            				            		// Any exception inside one layer ends the
		                                        		                                                                                            				            		// constructor quietly, with no stack trace, unlike
		                                        		                                                                                            				            		// the general catch below. The layers before it stay
		                                        		                                                                                            				            		// in the array.
		                                        		                                                                                            				            		return;
		                                        		                                                                                            				            	}
		                                        		                                                                                            				        }
	
		                                        		                                                                                            				        // Reached only after every layer from 0 to
		                                        		                                                                                            				        // tileLayerNum-1 has both its width and height; this
		                                        		                                                                                            				        // is the single place where the info becomes valid.
		                                        		                                                                                            				        valid = true;                                                    		                                                                                                                    
	                                        		                                                                                            							}
	                                        		                                                                                            						}
	                                        		                                                                                            					}
	                                        		                                                                                            				}
	                                        		                                                                                            		  }
		                                                                                                          		  }
			                                                                                                    	}
			                                                                                                	}
			                                                                                            }
			                                                                                        }
			                                                                                    }
			                                                                                }
			                                                                            }
			                                                                        }
			                                                                    }
			                                                                }
			                                                            }
			                                                        }
			                                                    }
			                                                }
			                                            }
			                                        }
			                                    }
			                                }
			                            }
			                        }
			                    }
			                }
			            }
			        }
			    }
			}
			}
			}
			}
			}
			}
			}
			}
			}
			}
			}
			}
			}
			}
			}
			}
			}
			}
			}
			}
			}
			}
			}
			}
			}
			}
			}
			}
			}
			}
			}
			}
			}
			}
			}

        }catch (SAXException | IOException | ParserConfigurationException e)
        {
        
        }catch (Exception e)
        {
        	// Handles the missing-file exception, the tile-range exceptions and any other runtime
        	// failure, such as calling a method on a null plist. The trace is printed, and the
        	// object is still built with valid false; the parse-related exceptions are caught just
        	// above and produce no output.
        	e.printStackTrace();
        }
    }
	
}
