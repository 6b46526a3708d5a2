/*
 * Search screen inside the main tab host: a text field above a scrolling table of matching points
 * of interest. Typing three or more characters sets the POI manager's filter and builds result
 * cells on a worker thread. A Handler then moves those cells into the visible table on the UI
 * thread. onResume and the cells read the static parkWorld and previousTab, so both are set before
 * the screen shows; previousTab decides where Back returns and whether results go to the map. Most
 * handlers hide the shared tab widget while the keyboard is up and show it again afterwards.
 */
package com.brirebex.mobile.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brirebex.mobile.SWParkWorld;
import com.brirebex.mobile.data.SWPoiCategory;
import com.brirebex.mobile.data.SWPoiData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchBoxActivity extends Activity implements UITableViewDelegate, Runnable {

	private LinearLayout generalLayout = null;
	private ScrollView scroll = null;
	private UITableView tableView = null;
	/**
	 * Built off the UI thread by run. Its child views are moved into listCells, and then it is
	 * dropped.
	 */
	private UITableView tableViewTmp = null;
	/**
	 * Hands the cells from the worker thread to the handler; it is null again after each hand-off.
	 */
	private List<View> listCells = null;

	public static SWParkWorld parkWorld = null; 
	private SWEditText searchEditText = null;
	public static int previousTab;

	private ProgressDialog dialog = null;
	/**
	 * Stops a second search from starting while one runs. Only the handler resets it, so
	 * keystrokes made during a search start no new one.
	 */
	private boolean threadStarted = false;
	InputMethodManager imm;

	/**
	 * Edit field that hides the tab bar and asks for the keyboard on its first draw after
	 * firstTime is set. onResume resets firstTime each time the screen returns.
	 */
	private class SWEditText extends EditText { 
		public boolean firstTime = true;
		public SWEditText(Context context) {
			super(context);
		}

		@Override 
		protected void onDraw(Canvas canvas) { 
			if (firstTime){ 
				SWMainTabsActivity.th.getTabWidget().setVisibility(View.GONE);
				imm.showSoftInput(this, 0);
				firstTime = false;
			}
			super.onDraw(canvas); 
		}			


		/**
		 * Back switches to previousTab but still passes the key on to the default handling.
		 */
		public boolean onKeyDown(int keyCode, KeyEvent event)
		{
			if ((event.getAction() == KeyEvent.ACTION_DOWN)) 
			{
				switch (keyCode)
				{
				case KeyEvent.KEYCODE_BACK:
					SWMainTabsActivity.th.setCurrentTab(previousTab);
					break;
				}
			}
			return super.onKeyDown(keyCode,event) ;
		}

	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		generalLayout = new LinearLayout(this);
		generalLayout.setOrientation(LinearLayout.VERTICAL);
		generalLayout.setBackgroundColor(Color.WHITE);
		
		searchEditText = new SWEditText(this);
		searchEditText.setText("");
		searchEditText.setTextColor(Color.BLACK);
		searchEditText.setFocusable(true);
		searchEditText.setMaxLines(1);
		searchEditText.setSingleLine(true);
		searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchEditText.setHint("Search");  
		searchEditText.setInputType(InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);

		generalLayout.addView(searchEditText);

		scroll = new ScrollView(SearchBoxActivity.this);
		tableView = new UITableView(this);
		scroll.addView(tableView);

		generalLayout.addView(scroll);

		tableView.setTableViewDelegate(this);

		setContentView(generalLayout);

		scroll.setScrollbarFadingEnabled(true);


		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		SWMainTabsActivity.th.getTabWidget().setVisibility(View.GONE);

		imm.showSoftInput(searchEditText, 0);

	}

	/**
	 * At activity level, Back shows the tab bar again and returns to previousTab, consuming the
	 * key; the search key is consumed and ignored.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {

			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				SWMainTabsActivity.th.getTabWidget().setVisibility(View.VISIBLE);
				SWMainTabsActivity.th.setCurrentTab(previousTab);

				return true;
			case KeyEvent.KEYCODE_SEARCH:
				return true;
			}
		}

		return false;
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Clears the result rows from the previous visit before the listeners are attached.
		this.tableView.removeAllViews();

		parkWorld.getPoiManager().setAllCategoryGroupsStatus(true, true);


		SWMainTabsActivity.th.getTabWidget().setVisibility(View.GONE);
		searchEditText.firstTime = true;

		if (searchEditText.isFocused())
			SWMainTabsActivity.th.getTabWidget().setVisibility(View.GONE);

		searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// Losing focus hides the keyboard and shows the tab bar again.
				if(hasFocus == false){
					imm.hideSoftInputFromWindow(v.getWindowToken(),0);
					SWMainTabsActivity.th.getTabWidget().setVisibility(View.VISIBLE);
				}
			}
		});

		searchEditText.addTextChangedListener(new TextWatcher(){


			// Fewer than three characters clears the results; three or more starts one background
			// search. E.g. typing r, i, d searches once the text reads "rid".
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				if (s.length() >= 3)
				{
					if (!threadStarted)
					{

						dialog = ProgressDialog.show(SearchBoxActivity.this, "",
								"Please wait for few seconds...", true);

						// The filter is set before the thread starts because run then reads
						// activePoiList from the same manager.
						parkWorld.getPoiManager().setAllCategoryGroupsStatus(true, true);
						parkWorld.getPoiManager().setFilter(s.toString());

						Thread searchThread = new Thread(SearchBoxActivity.this);
						searchThread.start();
						threadStarted = true;
					}
				}
				else
				{
					tableView.removeAllViews();
					SWMainTabsActivity.th.getTabWidget().setVisibility(View.GONE);
				}
			}

			public void afterTextChanged(Editable s) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count,int after) {

			}
		});

		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
			{
				// The keyboard's search action shows the tab bar. When previousTab is the
				// directions tab it hands the filtered POI list to the map controller in
				// search-result mode and brings the map to the front; otherwise it only hides the
				// keyboard.
				if(actionId == EditorInfo.IME_ACTION_SEARCH) 
				{
					SWMainTabsActivity.th.getTabWidget().setVisibility(View.VISIBLE);
					// When opened from the map, which records the directions tab as previousTab,
					// the results go to the map; otherwise the keyboard is only hidden.
					if(previousTab == SWMainTabsActivity.TabsActivityEnum.DIRECTIONS.ordinal())
					{
						SWMapController.currentMode = SWMapController.SW_EN_MAPMODE.SEARCHRESULT.ordinal();
						String filter = parkWorld.getPoiManager().getFilter();
						SWMapController.getInstance().finishSearchWithPoiArray(parkWorld.getPoiManager().activePoiList(),filter );
						startActivity(new Intent(SearchBoxActivity.this, SWMapController.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
					}
					else
					{
						imm.hideSoftInputFromWindow(v.getWindowToken(),0);
					}
					return true;
				}
				else if ((event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK))
				{
					// A Back key event returns to previousTab without consuming the event.
					SWMainTabsActivity.th.setCurrentTab(previousTab);
					return false;
				}
				else
					return false;
			}
		});

		// Touching the results hides the keyboard and shows the tab bar; returning false lets the
		// scroll view still handle the touch.
		scroll.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				SWMainTabsActivity.th.getTabWidget().setVisibility(View.VISIBLE);
				imm.hideSoftInputFromWindow(searchEditText.getWindowToken(),0); // hide keypad
				return false;
			}
		});

		// Restores the last filter into the field after the TextWatcher is attached, so a stored
		// filter of three or more characters starts a search again.
		searchEditText.setText(parkWorld.getPoiManager().getFilter());

		searchEditText.setOnClickListener(new View.OnClickListener(){  
			public void onClick(View view) 
			{
				SWMainTabsActivity.th.getTabWidget().setVisibility(View.GONE);
			}
		});

		// Forces a redraw so SWEditText.onDraw sees firstTime again and shows the keyboard.
		searchEditText.invalidate();

	}


	/**
	 * Dismisses any progress dialog and clears the field; clearing fires the TextWatcher with zero
	 * length, which empties the table.
	 */
	@Override
	protected void onPause()
	{
		SWMainTabsActivity.th.getTabContentView().setVisibility(View.VISIBLE);
		super.onPause();
		if (dialog!=null) dialog.dismiss();
		searchEditText.setText("");
	}

	@Override
	protected void onStop() {
		// Sends a synthetic Back press through dispatchKeyEvent, which the key handlers above turn
		// into a switch back to previousTab.
		dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		super.onStop();
		SWMainTabsActivity.th.getTabContentView().setVisibility(View.VISIBLE);
	}

	/**
	 * Builds one result row for a POI. Distance comes from the nearest route, or Integer.MAX_VALUE
	 * when there is none; ride-group POIs get their next ride and show-group POIs today's next
	 * show time, each falling back to the localized N/A string.
	 */
	@Override
	public UITableViewCell tableCell(SWPoiData poiData) {

		boolean isNeedToShowOnMap = false;

		// Cells offer a "show on map" action only when the search came from the map (previousTab
		// is the directions tab).
		if(previousTab == SWMainTabsActivity.TabsActivityEnum.DIRECTIONS.ordinal()){
			isNeedToShowOnMap = true;
		}
		else
			isNeedToShowOnMap = false;

		
		String nextRide = null;
		String nextShow = null;
		String distance = SWMainTabsActivity.getInstance().makeStringFromDistance(poiData.getNearestRoute() != null ? poiData.getNearestRoute().getDist() : Integer.MAX_VALUE);
		
		if(poiData.getCategory().getGroupId() == SWPoiCategory.SWPoiCategoryGroupId.SW_CAT_GROUP_RIDES.ordinal()) {
			nextRide = parkWorld.getDynamicDataManager().nextRideForPoi(poiData);
			if(nextRide == null) {
				nextRide = parkWorld.getStringManager().getLocalizedString("global.n/a", "N/A");
			}
		}
		
		if(poiData.getCategory().getGroupId() == SWPoiCategory.SWPoiCategoryGroupId.SW_CAT_GROUP_SHOWS.ordinal()) {
			Date nextTime = parkWorld.getDynamicDataManager().nextTodaysShowTimeForShow(poiData);
			if(nextTime != null) {
				// Formatted in the park's time zone rather than the device's, e.g. 02:30 PM.
				SimpleDateFormat df = new SimpleDateFormat("hh:mm a");
				df.setTimeZone(parkWorld.getParkInfo().getTimeZone());
				try {
					nextShow = df.format(nextTime);
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
			if(nextShow == null) {
				nextShow = parkWorld.getStringManager().getLocalizedString("global.n/a", "N/A");
			}
		}
		
		// The POI's own details icon is preferred; a null or empty name falls back to its category
		// icon.
		if(poiData.getDetailsIcon() != null && poiData.getDetailsIcon().length() > 0 ) {
			return new UITableViewCell(SearchBoxActivity.this, poiData, poiData.getTitle(), parkWorld.getImageLocator().locateBitmapByName(poiData.getDetailsIcon()), poiData.getDetailsTagLine(), distance, nextRide, nextShow, isNeedToShowOnMap);			
		}
		else {
			return new UITableViewCell(SearchBoxActivity.this, poiData, poiData.getTitle(), parkWorld.getImageLocator().locateBitmapByName(poiData.getCategory().getIcon()), poiData.getDetailsTagLine(), distance, nextRide, nextShow, isNeedToShowOnMap);
		}
	}

	/**
	 * Category rows are not built on this screen: the delegate returns null for them.
	 */
	@Override
	public UITableViewCell tableCell(SWPoiCategory category) {				
		return null;
	}



	/**
	 * Worker-thread body. A throwaway table builds its cells from activePoiList through
	 * reloadData; the cells are copied into listCells and detached, since a view can have only one
	 * parent, and then the handler is signalled.
	 */
	@Override
	public void run() {

		tableViewTmp = new UITableView(this);
		tableViewTmp.setTableViewDelegate(SearchBoxActivity.this);
		tableViewTmp.setPoiDataDataSource(parkWorld.getPoiManager().activePoiList());

		tableViewTmp.reloadData();
		listCells = new ArrayList<View>();

		if (tableViewTmp != null && tableViewTmp.getChildCount() > 0)
		{
			for(int i = 0 ; i < tableViewTmp.getChildCount() ;i++)
			{
				listCells.add(tableViewTmp.getChildAt(i));
			}
			tableViewTmp.removeAllViews();
			tableViewTmp = null;

		}
		handler.sendEmptyMessage(0);

	}


	/**
	 * Created with the activity on the UI thread, so handleMessage runs there and may change
	 * views.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// The visible table gets the same data source the cells in run were built from, and
			// then its rows are swapped for those cells.
			tableView.setPoiDataDataSource(parkWorld.getPoiManager().activePoiList());

			tableView.removeAllViews();

			if (listCells != null)
			{
				for (View v: listCells) tableView.addView(v);

			}
			listCells = null;

			// Closing the dialog and clearing threadStarted allows the next text change to start a
			// new search.
			dialog.dismiss();
			threadStarted = false;

		}
	};
}
