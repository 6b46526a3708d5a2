/*
 * Fetches a park's events calendar feed and groups each timed entry into a display string, keyed
 * by the day it starts in the park's time zone. The constructor builds the feed URL from the park
 * info and sets up a park-zone formatter. It then runs one fetch at once, so construction waits on
 * the network. updateCalendarEvents rebuilds the shared map, and getEventsForDate reads it by the
 * same key string.
 */
package com.brirebex.mobile.util;

import android.util.Log;

import com.google.gdata.client.calendar.CalendarQuery;
import com.google.gdata.client.calendar.CalendarService;
import com.google.gdata.data.DateTime;
import com.google.gdata.data.calendar.CalendarEntry;
import com.google.gdata.data.calendar.CalendarFeed;
import com.google.gdata.data.extensions.When;
import com.google.gdata.util.ServiceException;
import com.brirebex.mobile.SWParkWorld;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class SWParkCalendarController {

	private URL url; 
	
	private SWParkWorld parkWorld;
	private Map<String, List<String>> calDictionary= null;
	private Calendar calendar = GregorianCalendar.getInstance();
	
	private DateFormat cellTimeFormatter;

	public SWParkCalendarController(SWParkWorld park){
		
		parkWorld = park;
		
		url = null;
		try {
			url = new URL(parkWorld.getParkInfo().getParkCalendarUpdateURL());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		 
		
		// Formats in the park's zone on a 12-hour clock, so a show from 14:00 to 14:30 park time
		// renders as 02:00 PM-02:30 PM whatever the device zone is.
		cellTimeFormatter = new SimpleDateFormat("hh:mm a");
		cellTimeFormatter.setTimeZone(parkWorld.getParkInfo().getTimeZone());

		updateCalendarEvents(url);
	}
	
	public void updateCalendarEvents(URL feedURL){
				
				Log.d("brirebex","******SWParkCalendarController: updateCalendarEvents: feedURL:" + feedURL + "***************");
		  
				CalendarQuery query = new CalendarQuery(feedURL);	
				query.setMaxResults(Integer.MAX_VALUE);	
			 
				CalendarService service = new CalendarService("cl");
				     
				   try{
					   	   
					   	// A fresh map replaces the old one before the fetch, so a fetch that
					   	// throws leaves it empty or holding only the entries added before the
					   	// failure.
					   	calDictionary = new HashMap<String, List<String>>();
					   	TimeZone parkZone = parkWorld.getParkInfo().getTimeZone();
						CalendarFeed resultFeed = service.getFeed(query, CalendarFeed.class) ;
						 for (int i = 0; i < resultFeed.getEntries().size(); i++) {
							 
							 CalendarEntry entry = resultFeed.getEntries().get(i); 							 
							 List<When> dateTimes = entry.getRepeatingExtension(When.class);
							 
							 for(int j=0; j< dateTimes.size(); j++){
								 
								 When when = dateTimes.get(j);
					         
								 DateTime startDate = when.getStartTime();	
								 DateTime endDate = when.getEndTime();
								 
								 // Times lacking a start or an end are skipped, and each listed
								 // time of an entry becomes its own string, such as "Parade: 02:00
								 // PM-02:30 PM".
								 if (startDate != null && endDate != null) {

									 String element = entry.getTitle().getPlainText();
									 element = element.concat(": ");
									 element = element.concat(cellTimeFormatter.format(Long.valueOf(startDate.getValue()))).concat("-");
									 element = element.concat(cellTimeFormatter.format(Long.valueOf(endDate.getValue())));

									 //check for existence of key in the dictionary
									 // Shifted by the park's offset from the device's, so that the
									 // key is the local midnight of the park's day of the start.
									 long start = startDate.getValue();
									 // Example: the park is at UTC-5 and the device at UTC-8, and
									 // a show starts at 01:00 park time, which is 22:00 of the
									 // previous day on the device; adding -5h and subtracting -8h
									 // moves it by +3h, so the device-local fields read 01:00 on
									 // the park's day.
									 Date date = new Date(start + parkZone.getOffset(start) - TimeZone.getDefault().getOffset(start));
									 calendar.set(date.getYear()+1900, date.getMonth(), date.getDate(), 0, 0, 0);
									 // Keys are Date.toString of that midnight in the device zone;
									 // the Calendar keeps leftover milliseconds, but toString
									 // omits them, so starts on the same day hit the same key.
									 List<String> array = calDictionary.get(calendar.getTime().toString());

									 if(array == null){
										 array = new ArrayList<String>();
										 calDictionary.put(calendar.getTime().toString(), array);
									 }
									 array.add(element);
								 }
							 } 
								
						 }
						 
					
					  
					}
					catch (IOException e)
					{
					    e.printStackTrace();
					} catch (ServiceException e) {
					    e.printStackTrace();
					}
				    catch (NullPointerException e)
					{
					    e.printStackTrace();
					}
	}
	
		
	/**
	 * Returns null both when no map exists yet and when the key has no events; the key must be in
	 * the same Date.toString form that updateCalendarEvents builds.
	 */
	public List<String> getEventsForDate(String stringDate){
		List<String> eventsArray = null;
		
		if(calDictionary != null){
			eventsArray = calDictionary.get(stringDate);
		}
		return eventsArray;
	}
	/**
	 * True once updateCalendarEvents has created its map, even if the fetch that followed threw.
	 */
	public boolean isCalDictionaryAvailable(){
		
		if(calDictionary != null){
			return true;
		}
		else{
			return false;
		}
		
	}
	
}
