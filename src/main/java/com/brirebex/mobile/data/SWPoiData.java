/*
 * Holds one point of interest: its ids, coordinates, text, category, pin image and links to other
 * points, plus a packed block of extra details. That block is newline-separated KEY=VALUE lines
 * whose keys come from extraDataTitleKeys. extraDataKeyIdByName turns a key into its array index,
 * which extraDataFetchByKey uses to pick one value and extraDataParseToArrayFromPoi uses to lay
 * out all values by index. The static comparators sort by title, nearest route distance, current
 * ride wait text and next show time, and the last two query the shared parkWorld on each
 * comparison.
 */
package com.brirebex.mobile.data;

import com.brirebex.mobile.ui.SWMainTabsActivity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class SWPoiData {

	static String keyValueSeparator="=";
	
	/**
	 * Ordinals match the indices of extraDataTitleKeys, e.g. SW_EN_EXTRA_WAITTIME is 5 and
	 * #WAITTIME# sits at index 5; SW_EN_EXTRA_ELEMENT_COUNT is 14, the array length.
	 */
	public enum SWPoiDataSWEnExtra {
		SW_EN_EXTRA_TITLE,
		SW_EN_EXTRA_TICKETS,
		SW_EN_EXTRA_BUYAHEAD,
		SW_EN_EXTRA_BUYINPARK,
		SW_EN_EXTRA_DISTANCE,
		SW_EN_EXTRA_WAITTIME,
		SW_EN_EXTRA_REQ_HEIGHT,
		SW_EN_EXTRA_SHOWTIME,
		SW_EN_EXTRA_ANIMAL_SPECIES,
		SW_EN_EXTRA_ANIMAL_RANGE,
		SW_EN_EXTRA_ANIMAL_IUCN_STATUS,
		SW_EN_EXTRA_ANIMAL_LOCATION,
		SW_EN_EXTRA_ANIMAL_FACTS,
		SW_EN_EXTRA_ABOUT_TITLE,
		SW_EN_EXTRA_ELEMENT_COUNT
	}
	
	static String[] extraDataTitleKeys = {
		"#TITLE#",
		"#TICKETS#",
		"#BUYAHEAD#",
		"#BUYINPARK#",
		"#DISTANCE#",	
		"#WAITTIME#",	
		"#REQ_HEIGHT#",		
		"#SHOWTIME#",	
		"#ANIMAL_SPECIES#",	
		"#ANIMAL_RANGE#",	
		"#ANIMAL_IUCN_STATUS#",	
		"#ANIMAL_LOCATION#",	
		"#ANIMAL_FACTS#",		
		"#ABOUT_TITLE#"
	};

	/**
	 * Package-private with no setter here; poiDistanceCompare reads its dist and treats a null
	 * route as farthest.
	 */
	SWLinkedRouteLocation nearestRoute;

	private int id;
	private float lon;
	private float lat;
	private float mapX;
	private float mapY;
	private String detailsInfo;
	private String detailsTagLine;
	private String keyWords;
    private String title;
		
    private String detailsExtraInfo = null;
    private String detailsImage = null;
    private String detailsIcon = null;
    private SWPoiCategory category = null;
    private SWPoiSprite pinImage = null;
    private boolean active;
    private int idx;
    private List<SWPoiData> linkedLocations;
    
	public SWLinkedRouteLocation getNearestRoute() {
		return nearestRoute;
	}
	

	/**
	 * k is an index into extraDataTitleKeys. Returns the value from the first line whose key maps
	 * to k, or null when the block is null or empty or has no such line.
	 */
	String extraDataFetchByKey(int k) {
		String extraData = null;

		if ( detailsExtraInfo != null && detailsExtraInfo.length() > 0) {
			// parse the extra data
			String[] keylines = detailsExtraInfo.split("\n");
			for (String s : keylines) {
				// split drops trailing empty strings, so a line "KEY=" yields one part and is
				// skipped, as is any value that itself contains "="; splitting only on newline
				// leaves a carriage return at the end of values from CRLF text.
				String[] split = s.split(keyValueSeparator);
				if ( split.length == 2 ) {
					String key = split[0];
					int keyIdx = extraDataKeyIdByName(key);
					if ( keyIdx == k ) {
						extraData = split[1];
						break;				
					}
				}
			}
		}
		
    	return extraData;
    }
    
    // find the index id for a key string
    int extraDataKeyIdByName(String str) {
    	// Exact, case-sensitive match that includes the # marks; stays -1 when nothing matches.
    	int keyId = -1;
    	
		for( int i=0; i < extraDataTitleKeys.length; i++ ) {
			String key = extraDataTitleKeys[i];
			if( key.equals(str) ) {
				keyId = i;
				break;
			}
		}
		
		return keyId;    	
    }

	/**
	 * Returns null when there is no extra data; otherwise a list of 14 slots, one per key, with
	 * null wherever a key is absent. Unknown keys are skipped, and a repeated key overwrites the
	 * earlier value, unlike extraDataFetchByKey, which keeps the first.
	 */
	public List<String> extraDataParseToArrayFromPoi() {
		List<String> extraDataValues = null;

		if ( detailsExtraInfo != null && detailsExtraInfo.length() > 0) {
			extraDataValues = new ArrayList<String>();
			// initialize array
			for (int i = 0; i < extraDataTitleKeys.length; i++) {
				extraDataValues.add(null);
			}
						
			// parse the extra data
			String[] keylines = detailsExtraInfo.split("\n");
			for (String s : keylines) {
				String[] split = s.split(keyValueSeparator);
				if ( split.length == 2 ) {
					String key = split[0];
					int keyIdx = extraDataKeyIdByName(key);
					if ( keyIdx >= 0 ) {
						String result = split[1];
						extraDataValues.set(keyIdx, result);						
					}
				}
			}
		}
		
    	return extraDataValues;
    }
	
	/**
	 * Maps wait texts to sort keys: " " sorts before digits, and the "ZZZZ" values sort after
	 * numbers, ordered as N/A, then Closed, then any other non-numeric text. The leading number
	 * is padded to ten places, so "5 min" sorts before "10 min".
	 */
	private static String buildWaitTimeStringFromWT(String rideWaitTime) {
		String result = rideWaitTime;
		if( rideWaitTime == null || rideWaitTime.length() == 0 || rideWaitTime.equals("N/A")) {
			result = "ZZZZ1"; // not avail at end
		} else if( rideWaitTime.equals("No Wait")) {
			result = " "; // top
		} else if( rideWaitTime.equals("Closed")) {
			result = "ZZZZ2"; // close to fail end
		} else {
			char firstChar =rideWaitTime.charAt(0);
			if( firstChar < '0' || firstChar > '9') {
				result = "ZZZZ9"; // out of range fail not avail at near end
			} else {
				// Captures the leading digits: for "45 min" number is "45", which pads to
				// "0000000045", and the remaining " min" is appended.
				String number = rideWaitTime.replaceFirst("^(\\d*).*$", "$1");
				result = String.format("%10s", number).replace(' ', '0') + rideWaitTime.substring(number.length());
			}
		}
		return result;
	}

	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}

	public float getLon() {
		return lon;
	}
	
	public void setLon(float lon) {
		this.lon = lon;
	}

	public String getDetailsInfo() {
		return detailsInfo;
	}
	
	public void setDetailsInfo(String detailsInfo) {
		this.detailsInfo = detailsInfo;
	}

	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getDetailsTagLine() {
		return detailsTagLine;
	}
	
	public void setDetailsTagLine(String detailsTagLine) {
		this.detailsTagLine = detailsTagLine;
	}

	public String getKeyWords() {
		return keyWords;
	}
	
	public void setKeyWords(String keyWords) {
		this.keyWords = keyWords;
	}

	public float getMapY() {
    	return mapY;
    }

	public void setMapY(float mapY) {
    	this.mapY = mapY;
    }

	public float getLat() {
		return lat;
	}

	public void setLat(float lat) {
		this.lat = lat;
	}

	public float getMapX() {
		return mapX;
	}

	public void setMapX(float mapX) {
    	this.mapX = mapX;
    }

	public String getDetailsExtraInfo() {
		return detailsExtraInfo;
	}

	public void setDetailsExtraInfo(String detailsExtraInfo) {
		this.detailsExtraInfo = detailsExtraInfo;
	}

	public String getDetailsImage() {
    	return detailsImage;
    }

	public void setDetailsImage(String detailsImage) {
    	this.detailsImage = detailsImage;
    }

	public String getDetailsIcon() {
    	return detailsIcon;
    }

	public void setDetailsIcon(String detailsIcon) {
    	this.detailsIcon = detailsIcon;
    }

	public SWPoiCategory getCategory() {
		return category;
	}

	public void setCategory(SWPoiCategory category) {
		this.category = category;
	}

	public SWPoiSprite getPinImage() {
		return pinImage;
	}

	public void setPinImage(SWPoiSprite pinImage) {
		this.pinImage = pinImage;
	}
	
	public boolean isActive() {
    	return active;
    }

	public void setActive(boolean active) {
    	this.active = active;
    }

	public int getIdx() {
    	return idx;
    }

	public void setIdx(int idx) {
    	this.idx = idx;
    }	

	public List<SWPoiData> getLinkedLocations() {
		return linkedLocations;
	}

	public void setLinkedLocations(List<SWPoiData> linkedLocations) {
		this.linkedLocations = linkedLocations;
	}
	
	@Override
    public String toString() {
    	return title;
    }

	public static Comparator<SWPoiData> poiTitleCompare= new Comparator<SWPoiData>() {

		@Override
		public int compare(SWPoiData object1, SWPoiData object2) {
			// Titles must be non-null, as in the category title comparator.
			return object1.title.compareToIgnoreCase(object2.title);
		}
	};    

	/**
	 * Ascending by nearest route distance. An item with no route counts as Integer.MAX_VALUE, so
	 * it sorts after every item with a distance.
	 */
	public static Comparator<SWPoiData> poiDistanceCompare = new Comparator<SWPoiData>() {
		public int compare(SWPoiData object1, SWPoiData object2) {
			Integer val1 = Integer.MAX_VALUE;
			Integer val2 = Integer.MAX_VALUE;
			int ret = 0;
			
			// a negative distance, or a missing route, leaves that side at Integer.MAX_VALUE
			if(object1.getNearestRoute() != null && object1.nearestRoute.getDist() >= 0) {
				val1 = object1.nearestRoute.getDist();
			}
			
			if(object2.getNearestRoute() != null && object2.nearestRoute.getDist() >= 0) {
				val2 = object2.nearestRoute.getDist();
			}	
			
			if (val1.intValue() < val2.intValue()) {
				ret = -1;
			}
			if (val1 > val2) {
				ret = 1;
			}
			
			return ret;
		}
	};
	
	public static Comparator<SWPoiData> poiRideTimeCompare= new Comparator<SWPoiData>() {

		@Override
		public int compare(SWPoiData object1, SWPoiData object2) {
			// wait times might be numbers or somethings like "No Wait"
			String wt1 = SWMainTabsActivity.parkWorld.getDynamicDataManager().nextRideForPoi(object1);
			String wt2 = SWMainTabsActivity.parkWorld.getDynamicDataManager().nextRideForPoi(object2);
			
			// After this mapping a plain case-insensitive string comparison gives the wanted
			// order, e.g. "0000000045 min" sorts before "ZZZZ2" for a closed ride.
			wt1 = SWPoiData.buildWaitTimeStringFromWT(wt1);
			wt2 = SWPoiData.buildWaitTimeStringFromWT(wt2);
			
			int ret = 0;
			if( wt1 == null && wt2 == null ) {
				ret = 0;
			} else if( wt2 == null ) {
				ret = -1;
			} else if( wt1 == null ) {
				ret = 1;
			} else {
				ret = wt1.compareToIgnoreCase(wt2);
			}
			return ret;
		}
	}; 

	public static Comparator<SWPoiData> poiShowtimeCompare= new Comparator<SWPoiData>() {

		@Override
		public int compare(SWPoiData object1, SWPoiData object2) {
			// Also depends on parkWorld being set. Shows with a time today come first, earliest
			// first, and shows with none go last and tie with each other.
			Date st1 = SWMainTabsActivity.parkWorld.getDynamicDataManager().nextTodaysShowTimeForShow(object1);
			Date st2 = SWMainTabsActivity.parkWorld.getDynamicDataManager().nextTodaysShowTimeForShow(object2);
			int ret = 0;
			if( st1 == null && st2 == null ) {
				ret = 0; // no data for both shows
			} else if( st2 == null ) {
				ret = -1; // st1 but no st2
			} else if( st1 == null  ) {
				ret = 1; // st2 but no st1
			} else { // real dates to compare
				ret = st1.compareTo(st2);
			}
				
			return ret;
		}
	};


}
