/*
 * Draws a circular menu wheel under an orange header and turns touches on it into navigation.
 * onCreate reads the display metrics, registers for location updates and stacks the background,
 * wheel, sector highlight and compass images in one frame whose touches go to onTouch. onTouch
 * measures each touch's distance and angle from centerX/centerY. A touch in the ring between the
 * two radius limits moves a translucent highlight and, on release, picks one of eight 45-degree
 * sectors; a release inside the inner radius picks the centre action. changeActivity refreshes
 * route distances from GPS when a fix is valid, then starts another activity, or fills static
 * fields of SWWebViewControllerActivity and switches SWMainTabsActivity.th to the INFO_WEATHER
 * tab.
 */
package com.brirebex.mobile.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brirebex.gpscaddie.GPSCaddieMapActivity;
import com.brirebex.mobile.R;
import com.brirebex.mobile.SWParkWorld;
import com.brirebex.mobile.data.SWPoiCategory;
import com.brirebex.mobile.location.SWLocationF;
import com.brirebex.mobile.location.SWLocationManager;
import com.brirebex.mobile.location.SWLocationManagerDelegate;
import com.brirebex.scorecard.Pref;
import com.brirebex.scorecard.ScorecardActivity;

/**
 * Serves as its own touch listener for the wheel frame and as a location delegate whose three
 * callbacks are empty, so the wheel never changes with position or heading.
 */
public class SWWheelControllerActivity extends BaseActivity implements SWLocationManagerDelegate, View.OnTouchListener {
	// parkWorld obj
	static SWParkWorld parkWorld;

	private static final String TAG = "SWWheelControllerActivity";
	/**
	 * Created on the UI thread in onCreate, so runnables posted to it run on that thread.
	 */
	private Handler handler;
	private FrameLayout headerLayout;

	MyImageView backGroundImage;
	/**
	 * Each image view is built with one of these ids passed beside its drawable.
	 */
	final static int BACKGROUNDIMAGE = 0;
	MyImageView wheelImage;
	final static int WHEEL_IMAGE = 1;
	MyImageView wheelSector;
	final static int WHEEL_SECTOR = 2;
	MyImageView wheelCompass;
	final static int WHEEL_COMPASS = 3;
	MyImageView compassOutside;
	final static int COMPASS_OUTSIDE = 4;

	ImageView logo;

	// compass menu position (sector) on the main wheel
	final static int SW_GPS_CADDIE = 0;
	final static int SW_RANGE_FINDER = 1;
	final static int SW_FACEBOOK = 2;
	final static int SW_FOOD = 3;
	final static int SW_WEATHER = 4;
	final static int SW_SPECIAL_OFFERS = 5;
	final static int SW_TEE_TIMES = 6;
	final static int SW_SCORECARD = 7;
	final int SW_WHEEL_SECTOR_NUMBER = 8;
	/**
	 * Eight sectors give 360 / 8 = 45 degrees each.
	 */
	final double SW_WHEEL_SECTOR_ANGLE = 360.0 / SW_WHEEL_SECTOR_NUMBER;
	/**
	 * Half the per-axis jump, in touch pixels, that a first move must exceed; onTouch doubles it
	 * to 10.
	 */
	final int SW_WHEEL_SECTOR_DEADZONE = 5;

	// GLOBALS
	static int centerX = 0;
	static int centerY = 0;

	// SW_GLOBALS
	public static float SW_WHEEL_TOUCH_RAD_MIN = 45.0f;
	/**
	 * Public and mutable; both bounds are exclusive, so a distance of exactly 45 or exactly 200
	 * falls into the outside branch of onTouch, not the ring or the centre.
	 */
	public static float SW_WHEEL_TOUCH_RAD_MAX = 200.0f;

	static SWLocationManager locationManager = null;
	/**
	 * 15 lies outside the sector numbers 0 to 7, so the centre action cannot clash with a wheel
	 * sector in changeActivity's switch.
	 */
	final int SW_COMPASS_DEFAULT = 15;
	/**
	 * Set on each ring press so small jitter right after it does not drag the highlight off the
	 * snapped sector.
	 */
	private boolean dontMoveInitially;
	public static int DENSITY_DPI;
	public static float WIDTH;
	public static float HEIGHT;

	static final int CENTER_OFFSET = 20;

	// last touch position
	double prevX;
	double prevY;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		DENSITY_DPI = dm.densityDpi;
		float deviceDensity = dm.density;

		// Pixel counts are multiplied by density, e.g. 480 px at density 1.5 gives 720.
		WIDTH = dm.widthPixels * deviceDensity;
		HEIGHT = dm.heightPixels * deviceDensity;

		Pref.init(this);

		// Register for location updates
		locationManager.registerDelegate(this);


		FrameLayout wheel = new FrameLayout(this);


		handler = new Handler();

		try
		{
			// Runs about 100 ms later on this thread; the lookup's result is not kept and any
			// exception it throws is dropped.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try
					{
						SWMainTabsActivity.parkWorld.getImageLocator().locateBitmapByName("sw_logo_title.png");
					}
					catch(Exception e)
					{

					}

				}
			}, 100);
		}
		catch(Exception e)
		{}


		backGroundImage = new MyImageView(this, R.drawable.wheel_background, BACKGROUNDIMAGE);
		wheelImage = new MyImageView(this, R.drawable.wheel_only, WHEEL_IMAGE);
		wheelSector = new MyImageView(this, R.drawable.wheel_sector, WHEEL_SECTOR);
		wheelCompass = new MyImageView(this, R.drawable.wheel_compass, WHEEL_COMPASS);

		// The highlight starts fully transparent and is shown at alpha 150 only while a finger is
		// in the ring.
		wheelSector.setAlpha(0);

		wheelSector.invalidate();

		LinearLayout mainlayout = new LinearLayout(this);
		mainlayout.setOrientation(LinearLayout.VERTICAL);



		headerLayout = new FrameLayout(this);

		logo = new ImageView(this);
		logo.setImageResource(R.drawable.sw_logo_title);


		Button headerTopBackbtn = new Button(this);
		headerTopBackbtn.setGravity(Gravity.CENTER);
		headerTopBackbtn.setText("<<<");

		headerTopBackbtn.setOnClickListener(new View.OnClickListener() {

			// The header button only finishes this activity.
			public void onClick(View v) { finish(); }});
		FrameLayout.LayoutParams headerTopBackbtnParams=new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		headerTopBackbtnParams.gravity=Gravity.CENTER_VERTICAL;


		headerLayout.addView(headerTopBackbtn,headerTopBackbtnParams);
		headerLayout.addView(logo,new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		headerLayout.setBackgroundColor(Color.parseColor("#e97e1e"));
		wheel.setBackgroundColor(Color.parseColor("#e97e1e"));


		//SET BACKGROUND
		wheel.addView(backGroundImage, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));


		// Children added later draw on top: background, then wheel, highlight and compass.
		wheel.addView(wheelImage);
		wheel.addView(wheelSector);
		wheel.addView(wheelCompass);
		wheel.setOnTouchListener(this);
		
		
		mainlayout.addView(headerLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		mainlayout.addView(wheel, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		setContentView(mainlayout);


		handler = new Handler();
		Log.v("Windoparams"," width "+dm.widthPixels * dm.density +"Height = "+ dm.heightPixels * dm.density);
		Log.v("density params","Density "+dm.density);
		Log.v("density params","DensityDpi "+dm.densityDpi);

	}

	 /**
	  * Returns true for every event outside the ring or in the centre; inside the ring it returns
	  * false for a move still held by the dead zone and for any action other than down, move or
	  * up.
	  */
	 public boolean onTouch (View v,MotionEvent event) 
	    {
	    	 boolean fConsumed = false;
	    	 
	    	 double dX = event.getX ();
	    	 double dY = event.getY ();
	    	 
	    	 double offsetX = dX-centerX;
	    	 double offsetY = dY-centerY;
	    	
	    	 // E.g. a touch at offset (60, 80) from the centre gives radP 100, which lies inside
	    	 // the ring.
	    	 double radP = Math.sqrt(offsetX*offsetX + offsetY*offsetY);
	         Log.d ("==Wheel==",String.valueOf(radP));
	         	Log.v("WheelParam"," radius "+radP);
	         	Log.v("WheelParam"," X "+dX);
	         	Log.v("WheelParam", "Y "+dY);
	         	Log.v("WheelParam"," min radius "+"\t"+SW_WHEEL_TOUCH_RAD_MIN);
	         	Log.v("WheelParam"," max radius "+"\t"+SW_WHEEL_TOUCH_RAD_MAX);
	    	         	
	             // compute whether touch is within the wheel ring
	             if( radP > SW_WHEEL_TOUCH_RAD_MIN && radP < SW_WHEEL_TOUCH_RAD_MAX)
	             {
	            	 switch (event.getAction()) {
	    			
	    				case MotionEvent.ACTION_DOWN:
	    					dontMoveInitially = true;
	    					// A press snaps the highlight to the centre of the touched sector,
	    					// e.g. 100 degrees gives sector round(100 / 45) = 2 and a highlight at
	    					// 90.
	    					int downSector = calculateSectorNumber(dX, dY);
	    					float downAngle = calculateSectorAngle(downSector);
	    					wheelSector.setAlpha(150);
	    					wheelSector.degrees=downAngle;
	    					wheelSector.invalidate();
	    					 fConsumed = true;    					 
	    					break;
	    					
	    				case MotionEvent.ACTION_MOVE:
	    					// compute rotational delta
	    					double moveX = prevX-dX;
	    					double moveY = prevY-dY;
	    					
	    					// update degree of rotation
	    					boolean fPerformMove = false;
	    					// absolute movement is fairly significant to make the first move
	    					if(dontMoveInitially)
	    					{
	    						if(Math.abs(moveX) > (2*SW_WHEEL_SECTOR_DEADZONE) || Math.abs(moveY) > (2*SW_WHEEL_SECTOR_DEADZONE))
	    						{
	    							dontMoveInitially = false;
	    							fPerformMove = true;
	    						}
	    					}
	    					else
	    					{
	    						fPerformMove = true;
	    					}
	    					if(fPerformMove)
	    					{
	    						// Past the dead zone the highlight follows the finger's exact
	    						// angle, e.g. 100 degrees rather than the snapped 90.
	    						float moveAngle = calculateSectorAngle(dX,dY);
	    						wheelSector.setAlpha(150);
		    					wheelSector.degrees=moveAngle;
		    					wheelSector.invalidate();
		    					
		    					 fConsumed = true;  
	    					}
	    					
	    	                break;
	    	            case MotionEvent.ACTION_UP:
	    	            	dontMoveInitially = false;
	    	            	wheelSector.setAlpha(0);
	    					wheelSector.invalidate();
	    	            	 // The sector comes from the release point, so a press in one sector
	    	            	 // dragged to another opens the second.
	    	            	 int sector = calculateSectorNumber(dX, dY);
	    	            	 changeActivity(sector);
	    	            	 fConsumed = true;    
	    	                break;
	    			}
	             }
	             else if(radP < SW_WHEEL_TOUCH_RAD_MIN)
	             {
	            	 // center touch
	            	 wheelSector.setAlpha(0);
	            	 wheelSector.invalidate();
	            	 // The centre action is posted through the handler, so changeActivity runs on
	            	 // the thread that created it in onCreate. Like a sector, it is taken on release.
	            	 if (event.getAction() == MotionEvent.ACTION_UP) {
	            	 new Thread(new Runnable() {
						
						@Override
						public void run() {
							handler.post(new Runnable() {   
								@Override
								public void run() {
									changeActivity(SW_COMPASS_DEFAULT);
								}
							});
						}
					}).start();
	            	 }
	            	
	            	 // Every centre event is consumed, the press included, so the later release
	            	 // still reaches this listener.
	            	 fConsumed = true;   
	             }else {
					// outside touch
	            	 wheelSector.setAlpha(0);
	            	 wheelSector.invalidate();
	            
	            	 // An outside release hides the highlight and selects nothing.
	            	 fConsumed = true;   
	             }
	
	             // Stored for every event whatever its zone, so the next move's delta may start
	             // from a point outside the ring.
	             prevX = dX;
	             prevY = dY;
	    	 return (fConsumed);
	    }
	
	 private void changeActivity(int sector) {
			Log.v(TAG, "Sector no "+sector);
			// Runs for every selection, the centre included: with a valid GPS fix it rebuilds
			// route distances from that fix and refreshes POIs, otherwise it invalidates the route
			// manager.
			if(parkWorld.getLocationManager().gpsLocationValid())
			{
				
				parkWorld.getRouteManager().buildDistanceTreeFromLocation(parkWorld.getLocationManager().getGpsLocation());
				parkWorld.getPoiManager().updatePoiWithoutPin();
			}
			else
				parkWorld.getRouteManager().invalidate();
			
	
	
			switch(sector)
			{
			case SW_GPS_CADDIE:
				Intent intent = new Intent(this, GPSCaddieMapActivity.class);
				startActivity(intent);
	
			    break;
			case SW_RANGE_FINDER:
					Intent rangeFinderIntent = new Intent(this, SWCameraControllerActivity.class);
		            // Opens the camera screen in its AR mode.
		            rangeFinderIntent.putExtra("camera_mode", SWCameraControllerActivity.SW_EN_CAMERA_MODE_AR);
		            startActivity(rangeFinderIntent);
		
					// Reset to -1 each time the range finder is opened from the wheel.
					SWCameraControllerActivity.funFrameResourceId =-1;
	
			    break;
			case SW_FACEBOOK:
				// Each web item sets title, URL, back target HOME and park world, then records the
				// current tab before switching; getCurrentTab must be read before setCurrentTab or
				// it would record the new tab.
				SWWebViewControllerActivity.titleText = "Facebook";
				SWWebViewControllerActivity.setUrlStr(parkWorld.getParkInfo().getParkFacebookURL());
				Log.v(TAG, "Facebook  "+parkWorld.getParkInfo().getParkFacebookURL());
				SWWebViewControllerActivity.setBackButtonActivity(SWMainTabsActivity.TabsActivityEnum.HOME.ordinal());
				SWWebViewControllerActivity.parkWorld = parkWorld;
				SWWebViewControllerActivity.previousActivityIndex=SWMainTabsActivity.th.getCurrentTab();
				SWMainTabsActivity.th.setCurrentTab(SWMainTabsActivity.TabsActivityEnum.INFO_WEATHER.ordinal());
			    break;
			case SW_TEE_TIMES:
				SWWebViewControllerActivity.titleText = "Book Tee Times";
				SWWebViewControllerActivity.setUrlStr(parkWorld.getParkInfo().getTeeTimesURL());
				Log.v(TAG, "Book Tee Times  "+parkWorld.getParkInfo().getTeeTimesURL());
				SWWebViewControllerActivity.setBackButtonActivity(SWMainTabsActivity.TabsActivityEnum.HOME.ordinal());
				SWWebViewControllerActivity.parkWorld = parkWorld;
				SWWebViewControllerActivity.previousActivityIndex=SWMainTabsActivity.th.getCurrentTab();
				SWMainTabsActivity.th.setCurrentTab(SWMainTabsActivity.TabsActivityEnum.INFO_WEATHER.ordinal());
			    break;
			case SW_SPECIAL_OFFERS:
				SWWebViewControllerActivity.titleText = "Special Offers";
				SWWebViewControllerActivity.setUrlStr(parkWorld.getParkInfo().getSpecialOffersURL());
				Log.v(TAG, "Special Offers  "+parkWorld.getParkInfo().getSpecialOffersURL());
				SWWebViewControllerActivity.setBackButtonActivity(SWMainTabsActivity.TabsActivityEnum.HOME.ordinal());
				SWWebViewControllerActivity.parkWorld = parkWorld;
				SWWebViewControllerActivity.previousActivityIndex=SWMainTabsActivity.th.getCurrentTab();
				SWMainTabsActivity.th.setCurrentTab(SWMainTabsActivity.TabsActivityEnum.INFO_WEATHER.ordinal());
			    break;
			case SW_WEATHER:
				SWWebViewControllerActivity.titleText = "Weather";
				SWWebViewControllerActivity.setUrlStr(parkWorld.getParkInfo().getWeatherServiceURLAndroid());
				Log.v(TAG, "Weather  "+parkWorld.getParkInfo().getWeatherServiceURLAndroid());
				SWWebViewControllerActivity.setBackButtonActivity(SWMainTabsActivity.TabsActivityEnum.HOME.ordinal());
				SWWebViewControllerActivity.parkWorld = parkWorld;
				SWWebViewControllerActivity.previousActivityIndex=SWMainTabsActivity.th.getCurrentTab();
				SWMainTabsActivity.th.setCurrentTab(SWMainTabsActivity.TabsActivityEnum.INFO_WEATHER.ordinal());
			    break;
			case SW_FOOD:
				SWWebViewControllerActivity.titleText = "Food & Beverage";
				SWWebViewControllerActivity.setUrlStr(parkWorld.getParkInfo().getFoodURL());
				Log.v(TAG, "Food & Beverage  "+parkWorld.getParkInfo().getFoodURL());
				SWWebViewControllerActivity.setBackButtonActivity(SWMainTabsActivity.TabsActivityEnum.HOME.ordinal());
				SWWebViewControllerActivity.parkWorld = parkWorld;
				SWWebViewControllerActivity.previousActivityIndex=SWMainTabsActivity.th.getCurrentTab();
				SWMainTabsActivity.th.setCurrentTab(SWMainTabsActivity.TabsActivityEnum.INFO_WEATHER.ordinal());
			    break;
			case SW_SCORECARD:
				Log.v(TAG, "ShowScorecard");
				// Turns off every category group and category, then turns on only the shows group
				// before the scorecard opens.
				parkWorld.getPoiManager().setAllCategoryGroupsStatus(false, true);
				parkWorld.getPoiManager().setAllCatStatus(false);
				parkWorld.getPoiManager().setCategoryGroupStatusByIdx(SWPoiCategory.SWPoiCategoryGroupId.SW_CAT_GROUP_SHOWS.ordinal(), true,true);
			
				Intent scoreCard = new Intent(this, ScorecardActivity.class);
				startActivity(scoreCard);
			    break;
			case SW_COMPASS_DEFAULT:
				// The centre action reuses the Special Offers title but loads the sponsor URL.
				SWWebViewControllerActivity.titleText = "Special Offers";
				SWWebViewControllerActivity.setUrlStr(parkWorld.getParkInfo().getSponsorURL());
				Log.v(TAG, "Special Offers  "+parkWorld.getParkInfo().getSponsorURL());
				SWWebViewControllerActivity.setBackButtonActivity(SWMainTabsActivity.TabsActivityEnum.HOME.ordinal());
				SWWebViewControllerActivity.parkWorld = parkWorld;
				SWWebViewControllerActivity.previousActivityIndex=SWMainTabsActivity.th.getCurrentTab();
				SWMainTabsActivity.th.setCurrentTab(SWMainTabsActivity.TabsActivityEnum.INFO_WEATHER.ordinal());
			    break;
			// Any other number does nothing here, though the route refresh above has already run.
			default:
			    break;
			}
		}
		
	 
		/**
		 * atan2 works in screen coordinates where y grows downward, so angles rise clockwise from
		 * 3 o'clock; e.g. offset (0, 50) gives 90 degrees, straight down.
		 */
		private float  calculateSectorAngle(double dX, double dY)
		{
			double offsetX = dX-centerX;
			double offsetY = dY-centerY;
			
			double radians = Math.atan2(offsetY, offsetX);
			double degrees = Math.toDegrees(radians);
			// atan2 returns -180 to 180 degrees; adding 360 to negatives maps this to 0 up to
			// under 360, e.g. -90 becomes 270 (12 o'clock).
			if(degrees < 0)
			{
				degrees += 360.0;
			}
			degrees = (degrees)%360;
			
			return (float)degrees;

		}
	 
		/*
		 * dX: event touch coordinates
		 * Returns the number of the sector touched, where number 0 belongs to 3 o'clock
		 * and numbers increase clockwise
		 */
		private int calculateSectorNumber(double dX, double dY)
		{
			float angle = calculateSectorAngle(dX,dY);
			
			// Rounding centres each sector on a multiple of 45, so sector 0 spans 337.5 to 22.5
			// degrees; e.g. 350 / 45 = 7.78 rounds to 8, which wraps to 0.
			int sector = (int) Math.round(angle / SW_WHEEL_SECTOR_ANGLE);
			if(sector == SW_WHEEL_SECTOR_NUMBER)
				sector = 0;
			
			return sector;
		}
		
		private float calculateSectorAngle(int downSector) {
			// Used on press to map sector n to its centre angle, e.g. sector 3 to 135.
			return (float) (downSector*SW_WHEEL_SECTOR_ANGLE);
		}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Location tracking runs only while this screen is in the foreground and is stopped again
		// in onPause.
		SWLocationManager.getLocationManager(this).start();
	}

	@Override
	protected void onRestart() {
		
		super.onRestart();
		// Turns every POI category off when the user returns after this screen was stopped, e.g.
		// after the scorecard turned the shows group on.
		parkWorld.getPoiManager().setAllCatStatus(false);
	}


	@Override
	protected void onPause() {
		super.onPause();
		SWLocationManager.getLocationManager(this).stop();
	}
	/**
	 * Location, heading and lock failures are all ignored by this screen.
	 */
	@Override
	public void locationUpdated(SWLocationF location) {
	}

	@Override
	public void headingUpdated(float heading) {		
	}

	@Override
	public void locationLockFailed(SWLocationManager.SW_EN_ERROR errorCode) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// swallow the search key
		return event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_SEARCH;
	}
}
