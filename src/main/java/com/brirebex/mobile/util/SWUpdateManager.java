/*
 * Refreshes two park data sources on a 15-minute timer and hands both results to a delegate
 * together. Ride data arrives through an SWDownloadManager callback, and show events come from a
 * calendar query run on its own thread. The state field holds an idle or dynamic ordinal, and
 * dynamicDownloadRides and showTicket stay non-null while their part is pending. The class runs as
 * an AsyncTask: doInBackground runs initWithUrl, then onPostExecute calls setActive(true), which
 * starts the first update. Each return to idle inside a completion callback schedules the next
 * attempt, and the callbacks are synchronized so they cannot interleave.
 */
package com.brirebex.mobile.util;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gdata.client.calendar.CalendarQuery;
import com.google.gdata.client.calendar.CalendarService;
import com.google.gdata.data.DateTime;
import com.google.gdata.data.calendar.CalendarEntry;
import com.google.gdata.data.calendar.CalendarFeed;
import com.google.gdata.util.ServiceException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class SWUpdateManager extends AsyncTask<UpdateManagerParamsList, Void, Void> implements SWDownloadManagerDelegate{
	
	public enum SWUpdateManagerEnum{
		SW_UPDATE_IDLE_STATE,
		SW_UPDATE_DYNAMIC_STATE
	};
	
	long pendingUpdateTimeStamp;
	
	private Timer timer;
	
	/**
	 * The value is in seconds: 15 * 60 = 900, which scheduleUpdate multiplies by 1000 into a
	 * 900,000 ms (15-minute) delay.
	 */
	private final int SW_UPDATE_INTERVAL = 15 * 60;
	
	int m_updateInterval;
	
	SWUpdateManagerDelegate m_delegate;
	
	URL rideURL;
	URL showURL;
	
	CalendarFeed showTicket;
	
	OutputStream ridesData;
	List<CalendarEntry> dataFeedCalendarShow;
	
	long lastUpdateTimestamp;
	
	boolean active;
	
	/**
	 * Holds a SWUpdateManagerEnum ordinal; the int default 0 is SW_UPDATE_IDLE_STATE, so a new
	 * manager starts idle.
	 */
	int state; // update state
	
	SWDownloadManager dynamicDownloadRides;
	
    TimeZone parkTimeZone;
	
	public SWUpdateManager(){
		
	}
	
	/**
	 * Delegate, showUrl and rideUrl must all be non-null, or nothing is stored, the timer
	 * included; timeZone is taken as given.
	 */
	public void initWithUrl(URL showUrl, URL rideUrl, SWUpdateManagerDelegate delegate, TimeZone timeZone){
		if(delegate != null){
			if(showUrl != null){
				if(rideUrl != null){
					m_delegate = delegate;
					m_updateInterval = SW_UPDATE_INTERVAL;
					rideURL = rideUrl;
					showURL = showUrl;
					parkTimeZone = timeZone;
					timer = new Timer();
				}
			}
		}
	}

	private UpdateManagerTimerTask timerTask = new UpdateManagerTimerTask();
	
	private class UpdateManagerTimerTask extends TimerTask {

		@Override
		public void run() {
			onUpdateTimeout();
		}
	}

    public void scheduleUpdate(){
    	this.cancelUpdate();
    	
    	try{
    	// A java.util.TimerTask cannot be scheduled twice, so each call cancels the previous task
    	// and schedules a new one.
    	timer.schedule((timerTask = new UpdateManagerTimerTask()), (m_updateInterval*1000));
    	}
    	catch(Exception ex){
    		ex.printStackTrace();
    	}

    }
	    
    public void cancelUpdate(){
    	timerTask.cancel();
    	timer.purge();
	}

    /**
     * Runs on the Timer thread and does nothing while inactive, so a timeout that fires after
     * setActive(false) is dropped.
     */
    public void onUpdateTimeout(){ 
		if (active) {
			tryStartTheUpdate();
		}
	}
	  
	/**
	 * Starts an update only from idle, launching the ride download and the show query together
	 * with both marked pending. Returns true whenever an update is running afterwards, including
	 * one already in progress at the call.
	 */
	public synchronized boolean tryStartTheUpdate(){
		System.out.println("*************SWUpdateManager:tryStartTheUpdate********");
		boolean retValue = true;
	    if (SWUpdateManagerEnum.SW_UPDATE_IDLE_STATE.ordinal() == state){
	    	
	    	cancelUpdate();
	    		state = SWUpdateManagerEnum.SW_UPDATE_DYNAMIC_STATE.ordinal();
	    		ParamsList pl = new ParamsList(this, rideURL, null);
	    		dynamicDownloadRides = new SWDownloadManager();
	    		// The ticket stands for the pending shows query until showEventsDone clears it.
	    		showTicket = new CalendarFeed();
	    		dynamicDownloadRides.execute(pl);
	    		// The show thread ends in synchronized showEventsDone, which waits for this method
	    		// to release the lock, so showTicket cannot be cleared before the checks below
	    		// run.
	    		new Thread() {
	    			public void run() {
	    				updateShowEvents(showURL);
	    			}
	    		}.start();
	    		
			    // A part that could not be started undoes both and falls back to idle with a retry
			    // scheduled; a later failure of either arrives through its callback.
			    if (dynamicDownloadRides == null || showTicket == null){
			    	dynamicDownloadRides = null;
			    	showTicket = null;
			    	Log.d("SWUpdateManager","Failed to start dynamic download");
			        state = SWUpdateManagerEnum.SW_UPDATE_IDLE_STATE.ordinal();
			        scheduleUpdate();
			    }
			    retValue = state != SWUpdateManagerEnum.SW_UPDATE_IDLE_STATE.ordinal();
	    }
	    return retValue;
	  }
	  
	  public boolean active(){
		  return active;
	  }
	  
	  public void setActive(boolean value){
		  
		  // Only a real change has an effect: turning off while idle cancels the timer, turning
		  // off mid-update lets that update finish, and turning on starts an update at once.
		  if (value != active) {
	    	active = value;
	        if (active == false && SWUpdateManagerEnum.SW_UPDATE_IDLE_STATE.ordinal() == state) {
	            cancelUpdate();
	        } else if (active) {
	        	tryStartTheUpdate();
	        }
	    }
	  }
	  
	  public boolean forceUpdate(){
		  return tryStartTheUpdate();
	  }
	  
	  public boolean isIdle(){
		  return SWUpdateManagerEnum.SW_UPDATE_IDLE_STATE.ordinal() == state;
	  }
	  
	  /**
	   * Delivers only when both parts have finished, then clears the held results and returns to
	   * idle; callers compare the state before and after the call to decide whether to reschedule.
	   */
	  public synchronized boolean processDynamicData(){
		
		  boolean retValue = false;
		  if(dynamicDownloadRides == null && showTicket == null) {
			  m_delegate.updateManager(this,dataFeedCalendarShow, ridesData);
			  dataFeedCalendarShow = null;
			  ridesData = null;
			  
			  state = SWUpdateManagerEnum.SW_UPDATE_IDLE_STATE.ordinal();
			  retValue = true;
		  }
		  
		  return retValue;
	  }
	  
	  /**
	   * Example: rides fail while shows are still pending, so nothing happens yet and that error
	   * is not kept. If the shows then fail too, neither result exists and the delegate gets the
	   * show error; if they succeed, processDynamicData delivers the shows with null ride data.
	   */
	  public synchronized void processDynamicDataError(Throwable error){
		  if (dynamicDownloadRides == null && showTicket == null){
			  if(dataFeedCalendarShow == null && ridesData == null){
				  m_delegate.updateManager(this, error);
				  state = SWUpdateManagerEnum.SW_UPDATE_IDLE_STATE.ordinal();
			  } else {
				  processDynamicData();
			  }
		  }
	  }

	@Override
	public synchronized void downloadManager(SWDownloadManager manager, OutputStream data,
			String file) {
		 
	  // Callbacks from an older download, or ones arriving outside the dynamic state, fail this
	  // check and change nothing.
	  int oldState = this.state;
	  if (SWUpdateManagerEnum.SW_UPDATE_DYNAMIC_STATE.ordinal() == this.state && manager == dynamicDownloadRides) {
		   ridesData = data;
		   dynamicDownloadRides = null;
		   Log.d("state of update 1**",String.valueOf(state));
		   processDynamicData();
		   Log.d("state of update 2**",String.valueOf(state));
	  }
	  // The next timer is set only when this callback moved the manager to idle, so a call that
	  // completes nothing does not reschedule.
	  if(oldState != state && SWUpdateManagerEnum.SW_UPDATE_IDLE_STATE.ordinal() == state ){
		  scheduleUpdate();
		  Log.d("state of scheduleupdate**",String.valueOf(state));
	  }
	}

	@Override
	public synchronized void downloadManager(SWDownloadManager manager, Throwable error) {
		int oldState = this.state;
		if (SWUpdateManagerEnum.SW_UPDATE_DYNAMIC_STATE.ordinal() == this.state && manager == this.dynamicDownloadRides) {
				dynamicDownloadRides = null;
				processDynamicDataError(error);
		}
		if (oldState != state && SWUpdateManagerEnum.SW_UPDATE_IDLE_STATE.ordinal() == state){
			 scheduleUpdate();
		}
		
	}

	@Override
	public void downloadManager(SWDownloadManager manager, long current,
			long max) {
		// no implementation 
	}
	
	private synchronized void showEventsDone(List<CalendarEntry> entries, Exception error) {
		int oldState = this.state;
		if (SWUpdateManagerEnum.SW_UPDATE_DYNAMIC_STATE.ordinal() == this.state && showTicket != null) {
			showTicket = null;
			// Records the entries even on failure, where they are null, so processDynamicDataError
			// can tell whether any show result was received.
			dataFeedCalendarShow = entries;
			if (error == null) {
				processDynamicData();
			} else {
				processDynamicDataError(error);
			}
		}
		if (oldState != state && SWUpdateManagerEnum.SW_UPDATE_IDLE_STATE.ordinal() == state) {
			scheduleUpdate();
		}
	}

	public CalendarFeed updateShowEvents(URL feedURL){
			
			System.out.println("*******SWUpdateManager:updateShowEvents:feedURL:"+feedURL);
			 
			long startTime = System.currentTimeMillis();
			CalendarQuery query = new CalendarQuery(feedURL);	
			
			//setting updatemin and update max time for query
			int time = 24 * 60 * 60 * 1000;
			// time is one day in milliseconds (86,400,000), so the minimum start is 24 hours
			// before the request began.
			DateTime minStartTime = new DateTime(startTime-time);
			query.setMinimumStartTime(minStartTime);
			DateTime endTime = new DateTime(startTime+time);
			query.setMaximumStartTime(endTime);

			Calendar cal = GregorianCalendar.getInstance(parkTimeZone);
			Date startDate = cal.getTime();
			// A lenient Calendar rolls hour 24 into 00:00 of the next day, so endDate is the
			// coming midnight in the park's zone; at 15:20 it gives tomorrow at 00:00:00.000.
			cal.set(Calendar.HOUR_OF_DAY, 24);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			Date endDate = cal.getTime();
			
			DateTime startDateTime = new DateTime(startDate, parkTimeZone);
			DateTime endDateTime = new DateTime(endDate, parkTimeZone);
			query.setMaximumStartTime(startDateTime);
			query.setMaximumStartTime(endDateTime);
			query.setMaxResults(Integer.MAX_VALUE);	

			CalendarFeed resultFeed = null;
		 
			try{
		    
				CalendarService service = new CalendarService("cl");
				resultFeed = service.getFeed(query, CalendarFeed.class) ;
				// Success and each of the three caught exception types all end in one
				// showEventsDone call, which is what clears showTicket.
				showEventsDone(resultFeed.getEntries(), null);
			  
			}
			catch (IOException e)
			{
				e.printStackTrace();
				showEventsDone(null, e);
			} catch (ServiceException e) {
				   System.out.println("*******SWUpdateManager:updateShowEvents:ServiceException:"+e);
				   showEventsDone(null, e);
			   }
			    catch (NullPointerException e)
				{
					System.out.println("*******SWUpdateManager:updateShowEvents:NullPointerException");
			        e.printStackTrace();
			        showEventsDone(null, e);
			    }
			  long finishTime = System.currentTimeMillis();
			  System.out.println("*******SWUpdateManager:updateShowEvents:totalTime:"+(finishTime-startTime));
			return resultFeed;
			
		}

	/**
	 * Runs initWithUrl on the background thread; onPostExecute then starts the first update.
	 */
	@Override
	protected Void doInBackground(UpdateManagerParamsList... params) {
		
			UpdateManagerParamsList param = params[0];
			this.initWithUrl(param.getShowUrl(),param.getRideUrl(),param.getDelegate(),param.getTimeZone());
			
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		// Runs on the UI thread after initWithUrl, so the first update starts as soon as the
		// manager is set up.
		setActive(true);
	}
}
