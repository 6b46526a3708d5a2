/*
 * Singleton that turns readings from Android's GPS provider and orientation sensor into updates
 * for every registered SWLocationManagerDelegate; on the emulator the readings come from an
 * AsynchUpdSocket instead. Each fix updates the cached gpsLocation, the lock flag and the
 * park-bounds approval flag, then calls locationUpdated on each delegate. Orientation events and
 * socket headings go to headingUpdated. Provider status changes drive stop, start and a 15 second
 * timer; when that timer expires, or the provider goes out of service, delegates get
 * locationLockFailed. Park bounds for approval come from the static SWMainTabsActivity.parkWorld,
 * so it must be set before the first fix arrives.
 */
package com.brirebex.mobile.location;

import android.content.Context;
import android.content.ContextWrapper;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.brirebex.mobile.SWParkWorld;
import com.brirebex.mobile.ui.SWMainTabsActivity;
import com.brirebex.mobile.util.AsynchUpdSocket;
import com.brirebex.mobile.util.SocketUpdateListener;

import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class SWLocationManager extends ContextWrapper implements LocationListener, SensorEventListener, SocketUpdateListener {
	
	/**
	 * Error codes passed to locationLockFailed. DENIED is sent when the provider goes out of
	 * service, and TIME_OUT when it stays temporarily unavailable past the lock timeout; getIndex
	 * gives 1 and 2 respectively.
	 */
	public enum SW_EN_ERROR
	{
		DENIED(1),
		TIME_OUT(2);
		private int index;
		SW_EN_ERROR(int index)
		{
			this.index = index;
		}
		public int getIndex()
		{
			return this.index;
		}
	}

	/**
	 * Single shared instance, created lazily by getLocationManager.
	 */
	private static SWLocationManager instance = null;
	private LocationManager locationManager = null;
    private SensorManager sensorManager = null;
	/**
	 * 15 000 ms, the delay between a TEMPORARILY_UNAVAILABLE status and the TIME_OUT report.
	 */
	private static final long SW_GPS_LOCK_TIMEOUT = 15*1000;
	
	
	public static Location l = null;//Just for test
	/**
	 * A new Timer is made for each TEMPORARILY_UNAVAILABLE status and cancelled on AVAILABLE or
	 * OUT_OF_SERVICE; the field is null only before the first TEMPORARILY_UNAVAILABLE status.
	 */
	Timer timer;//part of timeOut
	
	/**
	 * True once a fix has arrived from GPS or the socket, and false again after a lock failure;
	 * SWMapGeoPositionLayer reads it to pick the accuracy circle's color and radius.
	 */
	boolean 		gpsIsUsed = false;
	private boolean gpsLocationLocked = false;//Switches ON/OFF Location information from GPS

	private boolean gpsLocationApproved;//Geo position is in Park area?
	
	/**
	 * Cached last position, with x as longitude and y as latitude; it is null until the first fix
	 * and is then overwritten in place.
	 */
	private SWLocationF gpsLocation;
	/**
	 * Set to the fixed value 100 on every fix rather than taken from the provider.
	 */
	int 	gpsAccuracy = 0;//2m is potential accuracy of GPS, 300m is very bad
	
	boolean 	compassIsAvailable = false;
	/**
	 * Reset to -1 in the constructor, so -1 means no orientation or socket heading has arrived
	 * yet.
	 */
	float 		compassHeading = 15.f;
	
	/**
	 * Starts true because the constructor registers for updates itself. start and restart act only
	 * after stop has cleared it, and socket updates are dropped while it is false.
	 */
	boolean updateStarted = true;

	/**
	 * Delegates notified of every update; being a HashSet, it holds each delegate once and gives
	 * no fixed notification order.
	 */
	Set<SWLocationManagerDelegate> delegateSet;
	
	//It`s set of auxilary objects
	TimerTask lockTimeOutTask = new TimerTask() {//This class for time slice after perform which we receive error of waiting 
		
		//******************************************************************************************************************
		@Override
		public void run() {
			// Runs on the Timer's background thread, so delegates receive this TIME_OUT from that
			// thread rather than the main one.
			gpsLockTimeOut(SW_EN_ERROR.TIME_OUT);
		}
		//******************************************************************************************************************
	};
	
	//Socket sub section
	boolean emulateGPS = "sdk".equals( Build.PRODUCT );//Enables emulation mode for debugging, the flag is "true" for emulator only
	
	/**
	 * Created only in emulator mode; it stays null on a device, and also when its constructor
	 * throws SocketException.
	 */
	AsynchUpdSocket socket;
	
	//******************************************************************************************************************
	private SWLocationManager(Context base) 
	{
		super(base);
		compassHeading = -1;
		
		// Everything below, including delegateSet, is set up only when both the location and the
		// sensor service exist; otherwise the instance is returned with them unset.
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		if( locationManager != null )
		{
			sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			if( sensorManager != null )
			{
				compassIsAvailable = true;
				
				//Initial values automaticly to FALSE
				gpsIsUsed = false;
				gpsLocationLocked = false;
				gpsLocationApproved = false;//It's initial value without any connection with GPS
				
				delegateSet = new HashSet<SWLocationManagerDelegate>();
				
				
				// In emulator mode, positions and heading come from the socket instead of from GPS
				// and the orientation sensor.
				if( emulateGPS )
				{//Debug section
					Log.v( "LocationManager", "Location request started : emulator  " );
					
					try 
					{
						socket = new AsynchUpdSocket( this );
					}catch(SocketException e){e.printStackTrace();}
				}
				else
				{//Release
					Log.v( "LocationManager", "Location request started " );
					// GPS updates come at most every 1000 ms or every 1 m of movement and are
					// delivered to onLocationChanged; orientation readings go to onSensorChanged
					// at UI rate.
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1.0f, this);
			        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI);
				}
				
				// Has no effect here, because updateStarted is already true.
				this.start();
			}
		}
	}
	//******************************************************************************************************************
	
	//******************************************************************************************************************
	/*Return single instance of this*/
	public static SWLocationManager getLocationManager( Context base )
	{//base it origin context
		// Later calls return the first instance and ignore their context argument.
		if( instance == null )
		{
			instance = new SWLocationManager(base);
		}
		return instance;
	}
	//******************************************************************************************************************
	
	//******************************************************************************************************************
	public void restart( )
	{//Just wrapper for easy reading
		// Acts only after stop. It requests updates and then calls start, which, with
		// updateStarted false, requests them once more and sets the flags.
		if( !updateStarted )
		{
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1.0f, this);
			Log.v( "LocationManager",   "Location updates started " );
			start();
		}
	}
	//******************************************************************************************************************

	//******************************************************************************************************************
	public void start( )
	{
		if( !updateStarted )
		{
			if( emulateGPS )
			{
				while( socket.getHeading() == 0.0f )
				{
					gpsLocationLocked = false;
					updateStarted = true;
				}
			}
			else
			{
				// Clears the lock, so isGpsLocationLocked stays false until the first fix after
				// restarting.
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1.0f, this);
				gpsLocationLocked = false;
				updateStarted = true;
			}
		}
	}
	//******************************************************************************************************************

	//******************************************************************************************************************
	public void stop( )
	{
		if( updateStarted )
		{
			Log.v( "LocationManager",   "Location updates stopped " );
			// Only the GPS listener is removed; the orientation listener stays registered, so
			// headings keep arriving after stop.
			locationManager.removeUpdates(this);
			gpsLocationLocked = false;
			updateStarted = false;
		}
	}
	//******************************************************************************************************************

	//******************************************************************************************************************
	@Override
	public void onLocationChanged(Location location) //Must be in main thread but in case of OpenGL not yet 
	{	
		// Created on first use and then reused; longitude goes to x and latitude to y, narrowed
		// from double to float.
		if( gpsLocation == null )
			gpsLocation = new SWLocationF();

		gpsLocation.setX( (float)location.getLongitude() );
		gpsLocation.setY( (float)location.getLatitude() );
		gpsAccuracy = 100;//In temporary put value
		gpsIsUsed = true;
		// Set before delegates run so their callbacks see the lock and the park test of this fix.
		gpsLocationLocked = true;
	    //approve location: is it in current park
	    gpsLocationApproved = this.approveLocation( new SWLocationF((float)location.getLongitude(), (float)location.getLatitude()) );
		//circulate delegates
		for( Iterator<SWLocationManagerDelegate> i = delegateSet.iterator(); i.hasNext(); ) {
	         // Each delegate gets its own new SWLocationF, so later in-place writes to gpsLocation
	         // do not change positions a delegate already holds.
	         SWLocationManagerDelegate delegate = i.next();
	         delegate.locationUpdated( new SWLocationF((float)location.getLongitude(), (float)location.getLatitude()) );
		}
		
		Log.d( "onLocationChanged", ""+location.getLatitude()+" "+location.getLongitude() );
	}
	//******************************************************************************************************************

	//******************************************************************************************************************
	@Override
	public void onProviderDisabled(String provider) 
	{ 
	}
	//******************************************************************************************************************
	
	
	//******************************************************************************************************************
	@Override
	public void onProviderEnabled(String provider) {}
	//******************************************************************************************************************

	private static final int OUT_OF_SERVICE = 0;
	/**
	 * These three values match Android's LocationProvider status constants OUT_OF_SERVICE,
	 * TEMPORARILY_UNAVAILABLE and AVAILABLE.
	 */
	private static final int TEMPORARILY_UNAVAILABLE = 1;
	private static final int AVAILABLE = 2;
	
	//******************************************************************************************************************
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) 
	{
		// Out of service stops updates and reports DENIED at once, without waiting for the
		// timeout.
		if( status == OUT_OF_SERVICE ){
			SW_EN_ERROR errorCode = SW_EN_ERROR.DENIED;
			stop();//Add change in case errors denied connection, time out
			/***************Auxilary section*************************/
			// The timer is cancelled but kept, so the next outage makes a fresh task.
			if(timer!=null)
				timer.cancel();
			/***************End auxilary section*********************/
			gpsLockTimeOut( errorCode );
		}
		else if( status == TEMPORARILY_UNAVAILABLE ){
			// A TimerTask cannot be scheduled twice, so a fresh task is made before rescheduling
			// after an earlier one.
			//If timeOut will start start timeOut counter once more
			if(timer!=null)
			{
				timer.cancel();
				timer = null;
				if(lockTimeOutTask!=null)
				{
					lockTimeOutTask.cancel();
					lockTimeOutTask = new TimerTask() {
						//******************************************************************************************************************
						@Override
						public void run() {
							gpsLockTimeOut(SW_EN_ERROR.TIME_OUT);
						}
						//******************************************************************************************************************
					};
				}
			}
			// Example: if TEMPORARILY_UNAVAILABLE arrives at t=0 and no AVAILABLE follows before
			// t=15 s, delegates receive TIME_OUT at t=15 s. A second TEMPORARILY_UNAVAILABLE
			// restarts the 15 s count.
			timer = new Timer();
			timer.schedule(lockTimeOutTask, SW_GPS_LOCK_TIMEOUT);//times in milliseconds
		}
		// Availability cancels a pending timeout, so no TIME_OUT arrives after the provider recovers.
		if( status == AVAILABLE )
		{
			if(timer!=null)
				timer.cancel();
			Log.v( "LocationManager", "REmoved location updates" );
			// Re-registers for GPS updates; start then acts only if an earlier OUT_OF_SERVICE or
			// stop cleared updateStarted.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1.0f, this);
			this.start();
		}

	}
	//******************************************************************************************************************
	

	//******************************************************************************************************************
	private void gpsLockTimeOut( SW_EN_ERROR errorCode )
	{
		/*******************Auxilary section*********************************/
		gpsIsUsed = false;
		// Both flags are cleared before notifying, so a delegate that queries the manager inside
		// locationLockFailed sees no lock.
		gpsLocationLocked = false;
		/*******************End auxilary section******************************/
		//circulate delegates
		List<SWLocationManagerDelegate> theDelegates = new ArrayList<SWLocationManagerDelegate>(delegateSet);
		// Iterates over a copy of the set, so a delegate may register or unregister inside
		// locationLockFailed. This method runs on the Timer thread for TIME_OUT and on the status
		// callback's thread for DENIED.
		for( SWLocationManagerDelegate delegate : theDelegates )
		{
			delegate.locationLockFailed( errorCode );//Time out, maked in SWLocationManager::onStatusChanged
		}
	}
	//******************************************************************************************************************
	
	
	//******************************************************************************************************************
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) 
	{
		
	}
	//******************************************************************************************************************

	
	//******************************************************************************************************************
	@Override
	public void onSensorChanged(SensorEvent event) //Came in main thread
	{
		// For the orientation sensor, values[0] is the azimuth in degrees; it is cached for
		// getCompassHeading and sent to each delegate.
		compassHeading = event.values[0];
		//circulate delegates
		for( Iterator<SWLocationManagerDelegate> i = delegateSet.iterator(); i.hasNext(); ) {
	         SWLocationManagerDelegate delegate = i.next();
	         delegate.headingUpdated( event.values[0] );
        }
	}
	//******************************************************************************************************************

	//******************************************************************************************************************
	@Override//some received udpet location from emmultor server for debugging usage
	public boolean onUpdSocket(final float lon,final float lat, final float heading) 
	{
		// Socket updates apply only in emulator mode and only while updates are started, so they
		// are ignored after stop.
		if( this.emulateGPS && updateStarted )
		{
			//perform message circulaiotn to Scene level
			compassHeading = heading;

			if( gpsLocation == null )
				gpsLocation = new SWLocationF();

			gpsLocation.setX( lon );
			gpsLocation.setY( lat );
			gpsAccuracy = 100;//In temporary put value
			gpsIsUsed = true;
			//approve location: is it in current park
			gpsLocationApproved = this.approveLocation( new SWLocationF(lon,lat) );
			gpsLocationLocked = true;//not very good
			// Passes the cached gpsLocation object itself rather than a copy, so a delegate that
			// keeps it sees the next socket update overwrite it. The flags are already set by this
			// point, and location is delivered before heading.
			deliveryLocation( gpsLocation );
			deliveryHeading( heading );
		}
		
		// Always returns false, whether or not the update was applied.
		return false;
	}
	//******************************************************************************************************************
	
	//******************************************************************************************************************
	private void deliveryLocation( SWLocationF location )
	{
		//circulate delegates
		for( Iterator<SWLocationManagerDelegate> i = delegateSet.iterator(); i.hasNext(); ) {
	         SWLocationManagerDelegate delegate = i.next();
	         delegate.locationUpdated( location );
		}
	}
	//******************************************************************************************************************

	//******************************************************************************************************************
	private void deliveryHeading( float heading )
	{
		//circulate delegates
		for( Iterator<SWLocationManagerDelegate> i = delegateSet.iterator(); i.hasNext(); ) {
	         SWLocationManagerDelegate delegate = i.next();
	         delegate.headingUpdated( heading );
		}
	}
	//******************************************************************************************************************

	//******************************************************************************************************************
	public void registerDelegate( SWLocationManagerDelegate delegate )
	{
		// Adding a delegate that is already present leaves the set unchanged but still replays the
		// cached position as a fresh copy; nothing is replayed before the first fix.
		delegateSet.add(delegate);
		if( gpsLocation != null )//deliver current cached position
			delegate.locationUpdated( new SWLocationF(gpsLocation.getX(), gpsLocation.getY()) );
	}
	//******************************************************************************************************************
	
	//******************************************************************************************************************
	public void unRegisterDelegate( SWLocationManagerDelegate delegate )
	{
		// Removing a delegate that is not registered does nothing.
		delegateSet.remove(delegate);
	}
	//******************************************************************************************************************

	//******************************************************************************************************************
	public boolean isEmulateGps() {
		return emulateGPS;
	}
	//******************************************************************************************************************

	//******************************************************************************************************************
	public boolean gpsLocationValid() {
		// Returns the same flag as isGpsLocationApproved: whether the last fix fell inside the
		// park bounds.
		return gpsLocationApproved;
	}
	//******************************************************************************************************************

	public SWLocationF getGpsLocation() {
		// May be null before the first fix; the returned object is the live cache that later fixes
		// overwrite.
		return gpsLocation;
	}

	public boolean isGpsLocationLocked() {
		return gpsLocationLocked;
	}

	public void setGpsLocationLocked(boolean gpsLocationLocked) {
		// The next fix sets the flag true again, and stop or a lock failure sets it false, either
		// one overriding this value.
		this.gpsLocationLocked = gpsLocationLocked;
	}

	public boolean isGpsLocationApproved() {
		return gpsLocationApproved;
	}

	public void setGpsLocationApproved(boolean gpsLocationApproved) {
		// Overwritten by the park-bounds test on the next fix.
		this.gpsLocationApproved = gpsLocationApproved;
	}

	public float getCompassHeading() {
		// -1 until a heading arrives from the sensor or the socket.
		return compassHeading;
	}

	//******************************************************************************************************************
	public boolean approveLocation( SWLocationF location )
	{
		// Starts true and is ANDed with each axis test, so the point must lie strictly inside the
		// park's bounding box on both axes, with either corner order. Example: with top-left
		// longitude 34.0 and bottom-right longitude 34.2, a longitude of 34.1 passes, while 34.0
		// itself fails because the bounds are exclusive.
		boolean result = true;
		///////////////////////////////////////////////////////////////////////////////////////////////
		//test location is it in current geo location
		SWParkWorld parkWorld = SWMainTabsActivity.parkWorld;

		// Reads the bounds from the static SWMainTabsActivity.parkWorld, which must be set and
		// hold park info whenever a fix arrives.
		float lon1 = parkWorld.getParkInfo().getGeoTopLeft().getX();
		float lon2 = parkWorld.getParkInfo().getGeoBotRight().getX();
		float lat1 = parkWorld.getParkInfo().getGeoTopLeft().getY();
		float lat2 = parkWorld.getParkInfo().getGeoBotRight().getY();

		//lon
		if( lon2 > lon1 )
		{
			result &= ( location.getX() > lon1 && location.getX() < lon2 );
		}
		else
		{
			result &= ( location.getX() > lon2 && location.getX() < lon1 );		
		}

		//lat
		if( lat2 > lat1 )
		{
			result &= ( location.getY() > lat1 && location.getY() < lat2 );
		}
		else
		{
			result &= ( location.getY() > lat2 && location.getY() < lat1 );		
		}
		///////////////////////////////////////////////////////////////////////////////////////////////
		return result;
	}
	//******************************************************************************************************************
	
	public static float SW_METERS_TO_LON(float x )
	{//for latitude 33 degrees
		// Divides by a fixed 110000 meters per degree; for example, 55 m gives 0.0005 degrees.
		return x/110000;//meters
	}

	public static float SW_METERS_TO_LAT(float xMeter)
	{//for latitude 33 degrees
		// Uses the same 110000 factor as SW_METERS_TO_LON, so both axes convert alike.
		return xMeter/110000;//meters
	}
}
