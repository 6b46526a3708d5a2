/*
 * Shows the park's active points of interest in a table that can be sorted by name or distance,
 * and for rides or shows also by wait time or next show time. The static fields must be set before
 * the activity starts, since onCreate reads parkWorld first. onCreate and every onResume build the
 * navigation bar, the segmented sort control, the layout and the table, in that order. Data-update
 * notifications are passed to updateHandler on the main thread, which either reloads the table or
 * shows a failure popup. tableCell builds each row's cell from the POI plus live distance, wait
 * and show data.
 */
package com.brirebex.mobile.ui;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brirebex.mobile.SWParkWorld;
import com.brirebex.mobile.data.SWPoiCategory;
import com.brirebex.mobile.data.SWPoiData;
import com.brirebex.mobile.util.AnalyticsUtils;
import com.brirebex.mobile.util.NotificationCenter;
import com.brirebex.mobile.util.NotificationCenterDelegate;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class SWPoiSearchResultControllerActivity extends BaseActivity 
	implements UISegmentControllerDelegate,UITableViewDelegate, NotificationCenterDelegate {

	private BackButtonDelegate backButtonDelegate;
	private UITableView mainTableView;
	private LinearLayout generalLayout;
	private UIToolBar toolBar=null;
	private UISegmentedControl segmentedController=null;
	private ScrollView scroll;
	private boolean gpsLocationValid;
	private ProgressDialog progressDialog;
	private Handler handler;
	private SWNavigationTitle navigation;
	private UINavigationController navigationController;
	
	
	/**
	 * Because this is true, the condition in initHeader reduces to "GPS location is valid". The
	 * time-sort segment and the refresh button appear only when that holds.
	 */
	private final boolean gHideWaitTimeWhenOut=true;
	/**
	 * Holds the result of forceUpdate; the table reloads only when it is true.
	 */
	private Boolean reloadTable=false;
	
	/**
	 * These statics are the screen's inputs and are read on every rebuild. If parkWorld is null,
	 * onCreate throws at its first line.
	 */
	public static SWPoiCategory cat;
	public static String navigationTitle;
	public static int categoryGroupID;
	public static int previousTab;
	public static SWParkWorld parkWorld;
	

	

	protected void onCreate(Bundle savedInstanceState) {
       
		super.onCreate(savedInstanceState);
		
		gpsLocationValid= parkWorld.getLocationManager().gpsLocationValid();	
		
		// The handler is created on the main thread, so runnables posted to it from the refresh
		// thread run there.
		progressDialog = new ProgressDialog(this);
		handler = new Handler();
		init();
		// Pairs with the unregister call in onDestroy, so notifications reach this screen only
		// while it exists.
		NotificationCenter.defaultCenter().registerDelegate(this);
		
		AnalyticsUtils.getInstance(this).trackPageView("/poi.list");
	}

	
	protected void onPause() {
		super.onPause();
		// For the restrooms group, the shared selected segment goes back to index 0, the Name
		// sort, when the screen is left.
		if(categoryGroupID == SWPoiCategory.SWPoiCategoryGroupId.SW_CAT_GROUP_RESTROOMS.ordinal()){
		UISegmentedControl.setSelectedSegmentIndex(0);
		}
	}	
	
	protected void onDestroy() { 
		super.onDestroy();
		NotificationCenter.defaultCenter().unregisterDelegate(this);
		if(categoryGroupID == SWPoiCategory.SWPoiCategoryGroupId.SW_CAT_GROUP_RESTROOMS.ordinal()){
		UISegmentedControl.setSelectedSegmentIndex(0);
		}
	}	
	
	protected void onResume() {
		super.onResume();
		// Opening the screen for a category clears any POI filter left in the manager.
		if (cat != null) {
			parkWorld.getPoiManager().setFilter(null);
		}
		// Each POI handed over in SWMainTabsActivity.list gets its status set to true. The list is
		// then cleared so it is applied only once.
		if(SWMainTabsActivity.list != null){
			for (SWPoiData poi: SWMainTabsActivity.list){
				parkWorld.getPoiManager().setPoiStatus(poi,true);	
			}		
		}
		SWMainTabsActivity.list=null;
		if(previousTab==0){
			navigationController.setButtonTextHome();
		}
		// Restrooms select segment 1, the Distance ordinal, before reset rebuilds the view.
		// setMainTableView then applies that selection's sort.
		if(categoryGroupID == SWPoiCategory.SWPoiCategoryGroupId.SW_CAT_GROUP_RESTROOMS.ordinal()){
		segmentedController.onClick(1);
		}	
		// The whole view is rebuilt on each resume so the table reflects the current active POI
		// list. On first launch this follows the build already done in onCreate.
		reset();	
	}
	
	protected void onStop() {
		super.onStop();
		
	}
	
	
	/**
	 * The order matters. initHeader creates navigationController, segmentedController and toolBar,
	 * which initLayout adds to the layout. setMainTableView then needs mainTableView from
	 * initLayout and the segment control's selection.
	 */
	private void init() {
		this.initHeader();
		this.initLayout();
		this.setMainTableView(parkWorld.getPoiManager().activePoiList());
		
		setContentView(generalLayout); 
	}

	 @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event)  {
		  // Back switches the host tab to previousTab instead of closing the activity. Search is
		  // swallowed. Every other key returns false, meaning not handled here.
		  if (event.getAction() == KeyEvent.ACTION_DOWN)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					SWMainTabsActivity.th.setCurrentTab(previousTab);
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_SEARCH)
				{			    	
					return true;
				}
			}
			return false; 
	 }
	
	private void initHeader() {
		//ActionBar
		backButtonDelegate = new BackButtonDelegate() {
			public void onClick(View v) {
				SWMainTabsActivity.th.setCurrentTab(previousTab);
			}
		};
	
	    navigation = new SWNavigationTitle(this, navigationTitle, "brirebex " + parkWorld.getParkInfo().getName());
	    navigationController = new UINavigationController(this, navigation);
	    
	    // When the screen was opened from tab 0, the back button shows the home label.
	    if(previousTab==0){
	    	navigationController.setButtonTextHome();
	    }
	    navigationController.setBackButtonDelegate(this.backButtonDelegate);
	    
	    //Segmented Controller
	    if (this.segmentedController != null) {
	    	this.segmentedController.removeAllSegments();
	    }
	    else {
	    	this.segmentedController = new UISegmentedControl(this);
	    	
	    	
	    }
	    
	    if (this.toolBar == null) {
	    	this.toolBar = new UIToolBar(this, this.segmentedController, this);
	    }
	    // Each title is placed at its enum ordinal (Name 0, Distance 1).
	    // segmentedControlEventHandler can then map a segment index back with values()[index].
	    this.segmentedController.setTitle(
		    		"Name",
		    		SWPoiTableDelegate.SWPoiTableDelegateEnum.SW_EN_RESULT_SORT_NAME.ordinal()
		    );
	    
	    this.segmentedController.setTitle(
	    		"Distance",
	    		SWPoiTableDelegate.SWPoiTableDelegateEnum.SW_EN_RESULT_SORT_DISTANCE.ordinal()
	    		);
	    
	    if(cat!=null)
	    {
	    Log.v(" SWPoiSearchresultController "," CAT NOT NULL ");
	    // The category's group id must be a valid ordinal of the group enum, or this index lookup
	    // throws.
	    SWPoiCategory.SWPoiCategoryGroupId groupID = SWPoiCategory.SWPoiCategoryGroupId.values()[cat.getGroupId()];
        
	    Log.v(" SWPoiSearchresultController "," CAT GROUPID "+cat.getGroupId());
	
	    Log.v(" SWPoiSearchresultController "," SWPoiCategoryGroupId.SW_CAT_GROUP_RIDES == groupID  =  "+(SWPoiCategory.SWPoiCategoryGroupId.SW_CAT_GROUP_RIDES == groupID));
	    Log.v(" SWPoiSearchresultController "," parkWorld.getLocationManager().gpsLocationValid()  =  "+parkWorld.getLocationManager().gpsLocationValid());
	    Log.v(" SWPoiSearchresultController "," SWConst.gHideWaitTimeWhenOut   = "+gHideWaitTimeWhenOut);
	    // With GPS invalid, the method ends here: only Name and Distance are shown and there is no
	    // refresh button.
	    if (!gHideWaitTimeWhenOut || (gHideWaitTimeWhenOut && parkWorld.getLocationManager().gpsLocationValid()))
	    {
	        String title;
	        switch (groupID)
	        {
	            // Rides add a wait-time segment at ordinal 2; shows add a show-time segment at
	            // ordinal 3.
	            case SW_CAT_GROUP_RIDES:{
	            	title=parkWorld.getStringManager().getLocalizedString("wnd.ressearch.rides", "Wait Times");
	                this.segmentedController.setTitle(
	                	title, 
	                	SWPoiTableDelegate.SWPoiTableDelegateEnum.SW_EN_RESULT_SORT_RIDETIME.ordinal()
	                );
	                break;
	               }
	            case SW_CAT_GROUP_SHOWS: {
	            	title=parkWorld.getStringManager().getLocalizedString("wnd.ressearch.showtime", "Show Time");
	                this.segmentedController.setTitle(
	                	title, 
	                	SWPoiTableDelegate.SWPoiTableDelegateEnum.SW_EN_RESULT_SORT_SHOWTIME.ordinal()
	                );
	                break; 
	            	}
	            default:
	                // only rides and shows get a refresh button
	                return;
             	
	        }
	        // The refresh button is reached only for rides or shows with a valid location.
	        navigationController.showRefreshButton();
	        navigationController.setRefreshButonClickListener(new View.OnClickListener(){
									
				@Override
				public void onClick(View v) {
					 
					// A refresh is only started when no update is running, so
					// taps during an update are ignored.
					if(parkWorld.getUpdateManager().isIdle())
	           		  {  
	           		  progressDialog.setMessage("Refreshing Show Times..");  
	                   progressDialog.show();		                  
	           		  // The worker thread only posts back to handler, so forceUpdate itself runs
	           		  // on the main thread.
	           		  new Thread(new Runnable(){

						public void run() {
	           			      
	           				  handler.post(new Runnable(){
	           		                   public void run() {
	           		                	  Log.d("Entered thread before forceupdate*****", "Before");
	           		                	 try{
	           		                      // Resetting first means that if forceUpdate throws,
	           		                      // reloadTable stays false. The catch returns, finally
	           		                      // still dismisses the dialog, and the table is not
	           		                      // reloaded.
	           		                      reloadTable=false;
	           		                      reloadTable=parkWorld.getUpdateManager().forceUpdate();
	           		                     
	           		                	 }
	           		                	 catch (Exception e)
	           		                	 {
	           		                	  return; 
	           		                	 }
	           		                	 
	           		                	 finally
	           		                	 {
	           		                 	 progressDialog.dismiss();     
	           		                	 if(reloadTable)
	           		                	 mainTableView.reloadData();
	           		                	 }
	           		                   }
	           	                   });
						}
	           		    }).start();
	      
	           		  }
	                }			
			});
	    }
	  }
	   
	}
	
	/**
	 * A fresh table, scroll view and root layout are made on each call. The navigation bar and
	 * toolbar from initHeader must already exist.
	 */
	private void initLayout() {
		/*
		   mainTableView
		  /            \
	ScrollView
		 |
	GeneralLayout
	*/
		
		mainTableView = new UITableView(this);
		generalLayout = new LinearLayout(this);
		scroll = new ScrollView(this);
		scroll.setScrollBarStyle(ScrollView.SCROLLBARS_INSIDE_INSET);
		
		generalLayout.setOrientation(LinearLayout.VERTICAL);
		generalLayout.setBackgroundColor(Color.WHITE);
		
		scroll.setScrollbarFadingEnabled(true);
		scroll.addView(mainTableView);
		
		// Views are stacked top to bottom in this order: navigation bar, sort toolbar, scrolling
		// table.
		generalLayout.addView(navigationController);
		generalLayout.addView(this.toolBar);
		generalLayout.addView(scroll);
	}
	
	/**
	 * Sets the main tableView: its contents, and triggers an initial sort and reload
	 */
	private void setMainTableView(List<SWPoiData> data) {
		// perform initial sort by title (Name)
		if (data != null && !data.isEmpty()) {
			Collections.sort(data, SWPoiData.poiTitleCompare);
		}
		
		// set as the datasource and delegate for the table
		this.mainTableView.setPoiDataDataSource(data);
		// The table's delegate is this activity, so row cells come from tableCell below.
		this.mainTableView.setTableViewDelegate(this);
		
		// force the initial UI update
		this.mainTableView.reloadData();
		
		// The selected sort is re-applied only when the selected index has a segment entry, so a
		// rebuild keeps the user's chosen order.
		if(segmentedController.getSegments().get(segmentedController.getSelectedSegmentIndex())!= null){
		segmentedControlEventHandler(segmentedController.getSelectedSegmentIndex());
		}
	}
	
	
	/**
	 * Old views are removed before init adds new ones and calls setContentView again.
	 */
	private void reset() {
		//refresh
		this.generalLayout.removeAllViews();
		this.init();
	}
	
	/**
	 * Segment Controller Subclass (UISegmentControllerDelegate Protocol)
	 */
	public void segmentedControlEventHandler(int index) {
		// The index is an enum ordinal, so 1 gives SW_EN_RESULT_SORT_DISTANCE and an index of 4 or
		// more throws. Each case sorts the table's own list in place, hands it back and reloads.
		SWPoiTableDelegate.SWPoiTableDelegateEnum segmentIndex = SWPoiTableDelegate.SWPoiTableDelegateEnum.values()[index];
		List<SWPoiData> l;
		
		switch(segmentIndex){
		case SW_EN_RESULT_SORT_NAME:
			l = this.mainTableView.getPoiDataDataSource();
			Collections.sort(l, SWPoiData.poiTitleCompare);
			this.mainTableView.setPoiDataDataSource(l);
			this.mainTableView.reloadData();
			break;
		case SW_EN_RESULT_SORT_DISTANCE:
			l = this.mainTableView.getPoiDataDataSource();
				Collections.sort(l, SWPoiData.poiDistanceCompare);
		  this.mainTableView.setPoiDataDataSource(l);
	      this.mainTableView.reloadData();
		break;
		case SW_EN_RESULT_SORT_RIDETIME:
			l = this.mainTableView.getPoiDataDataSource();
			Collections.sort(l, SWPoiData.poiRideTimeCompare);
			this.mainTableView.setPoiDataDataSource(l);
			this.mainTableView.reloadData();
			break;	
		case SW_EN_RESULT_SORT_SHOWTIME:
			Log.v("SWPoiSearchResultController"," SegmentControl Handler SHOWTIME");
			l = this.mainTableView.getPoiDataDataSource();
			Collections.sort(l, SWPoiData.poiShowtimeCompare);
			this.mainTableView.setPoiDataDataSource(l);
			this.mainTableView.reloadData();
			break;
		default:
			break;
		}
	}
	

	
	/**
	 * Builds one row. The distance text comes from the nearest route, or from Integer.MAX_VALUE
	 * when the POI has no route. The wait time is set only for rides, and the next show time only
	 * for shows; anything not set stays null.
	 */
	public UITableViewCell tableCell(SWPoiData poiData) {
		

		
		UITableViewCell tvCell;
		String distance = null,waitTime = null,nextShow= null;
		String na = parkWorld.getStringManager().getLocalizedString("global.n/a", "N/A");
		
		if(poiData.getNearestRoute()!= null)
			distance = SWMainTabsActivity.getInstance().makeStringFromDistance(poiData.getNearestRoute().getDist());
		else
		    distance= SWMainTabsActivity.getInstance().makeStringFromDistance(Integer.MAX_VALUE);
		// A wait time is filled in only for rides, and only with a valid location. Otherwise
		// waitTime stays null.
		if(poiData.getCategory().getGroupId() == SWPoiCategory.SWPoiCategoryGroupId.SW_CAT_GROUP_RIDES.ordinal() 
				&& parkWorld.getLocationManager().gpsLocationValid()){
			waitTime = parkWorld.getDynamicDataManager().nextRideForPoi(poiData);
			if (waitTime == null)
				waitTime = na;
		}
		if(poiData.getCategory().getGroupId() == SWPoiCategory.SWPoiCategoryGroupId.SW_CAT_GROUP_SHOWS.ordinal()) {
			Date nextShowTime = parkWorld.getDynamicDataManager().nextTodaysShowTimeForShow(poiData);
			if (nextShowTime != null) {
				
				// Formats in the park's time zone, so a show at 14:05 park time reads "02:05 PM"
				// whatever the device zone.
				DateFormat formatter = new SimpleDateFormat("hh:mm a");
				formatter.setTimeZone(parkWorld.getParkInfo().getTimeZone());
				try {
					nextShow = formatter.format(nextShowTime);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Both branches look up the global.n/a key. They differ only in the default text, N/A
			// while the update manager is active and "updating" otherwise.
			if (nextShow == null) {
				if(parkWorld.getUpdateManager().active())
				nextShow = parkWorld.getStringManager().getLocalizedString("global.n/a", "N/A");
			    else 
			    	nextShow =parkWorld.getStringManager().getLocalizedString("global.n/a", "updating");
			}
		}
	  
		// The POI's own details icon is used when it is non-empty; otherwise the row falls back to
		// its category's icon.
		if (poiData.getDetailsIcon() != null && poiData.getDetailsIcon().length() > 0) {
			tvCell = new UITableViewCell(this, poiData, poiData.getTitle(), 
					parkWorld.getImageLocator().locateBitmapByName(poiData.getDetailsIcon()), 
					poiData.getDetailsTagLine(), distance, waitTime, nextShow
				);			
		}else {
			tvCell = new UITableViewCell(this, poiData, poiData.getTitle(), 
					parkWorld.getImageLocator().locateBitmapByName(poiData.getCategory().getIcon()), 
					poiData.getDetailsTagLine(), distance, waitTime, nextShow
				);
		}
		Log.v("SWPoiSearchResultController"," WAIT TIME =="+waitTime);
		return tvCell;
		
		
	}
	
	/**
	 * Category rows are never built by this screen; the method always returns null.
	 */
	public UITableViewCell tableCell(SWPoiCategory cat) {
		return null;
	}
	

	@Override
	public void onReceive(final String name) {
		
		try 
		{
			// Each notification starts a short thread that only hands it to updateHandler, which
			// was created on the main thread, so handleMessage runs there.
			new Thread(new Runnable(){
				
		     public void run() {
					Message msg = new Message();
					msg.obj = name;
					updateHandler.sendMessage(msg);
				
			}
		    }).start();
			
            
		}
		catch(Exception e){
			e.printStackTrace();
			}
	}
	/**
	 * Ride and show data updates reload the table, and failures show the popup. Any other
	 * notification name is ignored.
	 */
	final Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			String name = (String) msg.obj; 
			if(name.equals("SW_RIDE_DATA_UPDATED") || name.equals("SW_SHOW_DATA_UPDATED")) {
				dataUpdatedFromServer();
			} else if (name.equals("SW_RIDE_DATA_FAILED") || name.equals("SW_SHOW_DATA_FAILED")) {
				dataFailedUpdateFromServer();
			}
		}
	};
	
	/**
	 * The refresh button goes back to its normal state and the table redraws, so cells pick up the
	 * new wait and show times.
	 */
	public void dataUpdatedFromServer() {
		navigationController.setRefreshButtonNormal();
		mainTableView.reloadData();
	}
	
	/**
	 * Resets the refresh button, then builds a small popup in code with a title, a message and an
	 * OK button. All three texts are localized with English fallbacks.
	 */
	public void dataFailedUpdateFromServer() {
		navigationController.setRefreshButtonNormal();
		String messageTitle = parkWorld.getStringManager().getLocalizedString("upd.fail.title", "Update failed");
		String message = parkWorld.getStringManager().getLocalizedString("upd.fail.message", "Sorry, error occured while receiving data update from server");
		String btnOk = parkWorld.getStringManager().getLocalizedString("cmn.ok", "Ok");
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		TextView titleView = new TextView(this);
		titleView.setTextColor(Color.DKGRAY);
		titleView.setText(messageTitle);
		titleView.setGravity(Gravity.LEFT);
		TextView messageView = new TextView(this);
		messageView.setText(message);
		messageView.setGravity(Gravity.CENTER);
		messageView.setPadding(3, 10, 3, 3);
		Button btn = new Button(this);
		btn.setText(btnOk);
		ll.addView(titleView);
		ll.addView(messageView);
		ll.addView(btn);
		// The popup is shown over the list while this screen is on screen; a hidden tab has no
		// window to show it in.
		final PopupWindow popUp = new PopupWindow(ll, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// OK only dismisses the popup; no retry is started.
		btn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				popUp.dismiss();
			}
		});
		if (generalLayout.isShown())
			popUp.showAtLocation(generalLayout, Gravity.CENTER, 0, 0);
	}
	
}
