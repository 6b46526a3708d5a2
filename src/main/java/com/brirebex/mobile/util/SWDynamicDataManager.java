/*
 * Holds a park's ride wait times and show schedules and answers queries about single points from
 * them. updateManager takes fresh data. Calendar entries become lists of formatted start times
 * keyed by a numeric location. The rides XML is parsed with this object as the SAX handler, whose
 * callbacks fill a temporary map from ride id to wait time. Each update posts an "updated" or
 * "failed" notification for each kind through the default NotificationCenter, and the query
 * methods return null until data has arrived.
 */
package com.brirebex.mobile.util;

import android.util.Log;

import com.google.gdata.data.DateTime;
import com.google.gdata.data.calendar.CalendarEntry;
import com.google.gdata.data.extensions.When;
import com.google.gdata.data.extensions.Where;
import com.brirebex.mobile.data.SWPoiData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SWDynamicDataManager extends DefaultHandler implements SWDownloadManagerDelegate, SWUpdateManagerDelegate {

	public static final String swUpdateManagerUpdatedRide = "SW_RIDE_DATA_UPDATED";
	public static final String swUpdateManagerFailedRide = "SW_RIDE_DATA_FAILED";
	public static final String swUpdateManagerUpdatedShow = "SW_SHOW_DATA_UPDATED";
	public static final String swUpdateManagerFailedShow = "SW_SHOW_DATA_FAILED";
	
	/**
	 * Parse state used only while updateManager parses the rides XML; it is cleared once parsing
	 * ends.
	 */
	String xmlCharacters;
	String xmlPoiId;
	String xmlWaitTime;
	Map<String, String> xmlPoiIdToTimeDict;
	
	Map<String, String> ridesDictionary;
	/**
	 * Values are start times as strings in the default date-time format, parsed back later with
	 * that same format.
	 */
	Map<Integer, List<String>> showsDictionary;
	
	TimeZone parkTimeZone;
	
	private Date lastRidesUpdate;
	private Date lastShowUpdate;
	
	public SWDynamicDataManager(TimeZone parkTimeZone) {
		this.parkTimeZone = parkTimeZone;
	}
	
	public String nextRideForPoi(SWPoiData poi) {
		if(ridesDictionary != null) {
			return ridesDictionary.get(String.valueOf(poi.getId()));
		}
		return null;
	}
	
	/**
	 * Today's show times for the point, sorted ascending. "Today" runs from midnight to the next
	 * midnight in parkTimeZone with both ends excluded, so a show at exactly 00:00 is left out.
	 * Returns null when the point has no show data, and an empty list when none of its shows fall
	 * today.
	 */
	public List<Date> todaysShowTimesForShow(SWPoiData poi) {
		List<Date> resultArray = null;
		DateFormat df = DateFormat.getDateTimeInstance();
		
		if(showsDictionary != null) {

			List<String> showDates = showsDictionary.get(poi.getId());
			
			if(showDates != null) {
				Calendar calendar = GregorianCalendar.getInstance(parkTimeZone);
				// The park's midnight; hour 24 below rolls over to the next day.
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				Date beginToday = calendar.getTime();
				calendar.set(Calendar.HOUR_OF_DAY, 24);
				Date endToday = calendar.getTime();
				
				resultArray = new ArrayList<Date>();
				
				ListIterator<String> li = showDates.listIterator();
				
				while(li.hasNext()) {
					Date d = null;
					try {
						d = df.parse(li.next());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					if(d.after(beginToday) && d.before(endToday)) {
						resultArray.add(d);
					}
				}
				
				Collections.sort(resultArray);
			}
		}
		
		return resultArray;
	}
	
	/**
	 * The list is sorted, so the first time after now is the next show; returns null if none
	 * remain.
	 */
	public Date nextTodaysShowTimeForShow(SWPoiData poi) {
		List<Date> todaysShow = todaysShowTimesForShow(poi);
		
		if(todaysShow != null) {
			Date nowDate = new Date();
			
			for (Iterator<Date> iterator = todaysShow.iterator(); iterator.hasNext();) {
				Date date = iterator.next();
				if(date.after(nowDate)) {
					return date;
				}
			}
		}
		
		return null;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			org.xml.sax.Attributes attributes) throws SAXException {
		// Clearing id and wait time at each ride keeps a ride that lacks one of them from
		// inheriting the previous ride's value.
		if(localName.equals("ride")) {
			xmlPoiId = null;
			xmlWaitTime = null;
		}
		
		// Text is reset at every start tag, so at an end tag it holds only the text since the
		// innermost start tag.
		xmlCharacters = null;
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		// SAX may split one text node over several calls, so the pieces are joined; "4" then "5"
		// gives "45".
		if(xmlCharacters == null) {
			String stringCopy = new String(ch);

			xmlCharacters = stringCopy.substring(start, start + length);
		} else {
			xmlCharacters = xmlCharacters.concat(new String(ch, start, length));
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if(localName.equals("id")) {
			xmlPoiId = xmlCharacters;
		} else if (localName.equals("waitTime")) {
			xmlWaitTime = xmlCharacters;
		} else if(localName.equals("ride")) {
			// A ride is stored only when it has both an id and a waitTime, and a repeated id
			// replaces the earlier value.
			if(xmlPoiId != null && xmlWaitTime != null) {
				xmlPoiIdToTimeDict.put(xmlPoiId, xmlWaitTime);
			}
		}
	}
	
	@Override
	public void downloadManager(SWDownloadManager manager, OutputStream data,
			String path) {
		throw new RuntimeException("downloadManager not implemented");
	}

	@Override
	public void downloadManager(SWDownloadManager manager, Throwable error) {
		throw new RuntimeException("downloadManager not implemented");
	}

	@Override
	public void downloadManager(SWDownloadManager manager, long pos, long length) {
		throw new RuntimeException("downloadManager not implemented");
	}

	/**
	 * Handles the show and ride updates independently, posts updated or failed for each, and
	 * always returns true. The rides data must be a ByteArrayOutputStream of XML. The rides map is
	 * replaced only when at least one ride parses, so an empty or unparsable document keeps the
	 * previous wait times.
	 */
	@Override
	public boolean updateManager(SWUpdateManager manager, List<CalendarEntry> showUpdate, 
			OutputStream ridesUpdate) {

		boolean ridesUpdated = false;
		boolean showsUpdated = false;
		
		NotificationCenter nc = NotificationCenter.defaultCenter();
		
		if(showUpdate != null) {
			showsUpdated = true;
			
			showsDictionary = getShowDictionary(showUpdate);
			lastShowUpdate = new Date();
			nc.postNotification(swUpdateManagerUpdatedShow);
		}
		
		if(!showsUpdated) {
			nc.postNotification(swUpdateManagerFailedShow);
		}
		
		if(ridesUpdate != null) {
			
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// The handler compares localName, which only a namespace-aware parser fills in.
			factory.setNamespaceAware(true);
			// Do not resolve external entities from the downloaded document
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
	    	SAXParser parser = null;
			try {
				parser = factory.newSAXParser();
			} catch (ParserConfigurationException e1) {
				e1.printStackTrace();
			} catch (SAXException e1) {
				e1.printStackTrace();
			}
	        
			Log.d("Input Stream****------", new String(((ByteArrayOutputStream)ridesUpdate).toByteArray()));
			
		        	InputSource is = new InputSource(new ByteArrayInputStream(((ByteArrayOutputStream)ridesUpdate).toByteArray()));
	        
				xmlPoiIdToTimeDict = new HashMap<String, String>();
				try {
					parser.parse(is, this);
					
					if(xmlPoiIdToTimeDict != null && xmlPoiIdToTimeDict.size() > 0) {
						ridesUpdated = true;
						ridesDictionary = xmlPoiIdToTimeDict;
						lastRidesUpdate = new Date();
						nc.postNotification(swUpdateManagerUpdatedRide);
					}
					
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				xmlPoiIdToTimeDict = null;
				xmlWaitTime = null;
				xmlPoiId = null;
				xmlCharacters = null;
		}
		
		if(!ridesUpdated) {
			nc.postNotification(swUpdateManagerFailedRide);
		}
		
		return true;
	}

	@Override
	public boolean updateManager(SWUpdateManager manager, Throwable error) {
		NotificationCenter nc = NotificationCenter.defaultCenter();
		nc.postNotification(swUpdateManagerFailedShow);
		nc.postNotification(swUpdateManagerFailedRide);
		
		return false;
	}

	/**
	 * Groups start times by each entry's first location, which must parse as a positive integer.
	 * For example "12" gives key 12. A non-numeric location is logged and skipped, and so are 0,
	 * negatives, entries without a location and times without a start.
	 */
	private Map<Integer, List<String>> getShowDictionary(List<CalendarEntry> dataFeedCalendar) {
		Map<Integer, List<String>> showDic  = new HashMap<Integer, List<String>>();
		DateFormat df = DateFormat.getDateTimeInstance();
		
		for(CalendarEntry entry: dataFeedCalendar) {
			List<Where> locationsList = entry.getRepeatingExtension(Where.class);
			
			if(locationsList != null) {
				if(locationsList.size() == 0) continue;

				Where location = locationsList.get(0);
				
				String locationString = location.getValueString();
				
				Integer key = -1;
				
				try {
					key = Integer.parseInt(locationString);
				} catch (Exception e) {
					Log.d("SWDynamicDataManager",locationString);
				}
				
				if (key > 0) {
					List<When> whensList = entry.getRepeatingExtension(When.class);
				
					for (When when : whensList) {
						DateTime startTime = when.getStartTime();
		
						if (startTime != null) {
							List<String> dates = showDic.get(key);
							
							if (dates == null) {
								dates  = new ArrayList<String>();
								showDic.put(key, dates);
							}
							
							// Stored as text and parsed back in todaysShowTimesForShow, so times
							// keep only the precision the default format shows.
							dates.add(df.format(new Date(startTime.getValue())));
						}
					}
				}
			}
		}
		
		return showDic;
	}
	
	
	public Date getLastRidesUpdate() {
		return lastRidesUpdate;
	}

	public Date getLastShowUpdate() {
		return lastShowUpdate;
	}
}
