/*
 * Shows the park's POI categories as a scrolling table under a navigation bar, with an optional
 * search field, as one tab of SWMainTabsActivity. The static park, titleText, previousTab and
 * category list are set by other screens before this activity is created or resumed, and onResume
 * applies them again. Navigation works by switching tabs on SWMainTabsActivity.th and passing data
 * to the target screens through their static fields. Search and view intents set the POI filter or
 * look up a POI, switch to the result or details tab, then finish this activity.
 */
package com.brirebex.mobile.ui;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.brirebex.mobile.SWParkWorld;
import com.brirebex.mobile.data.SWPoiCategory;
import com.brirebex.mobile.data.SWPoiData;
import com.brirebex.mobile.util.AnalyticsUtils;

import java.util.List;

public class SWPoiSearchControllerActivity extends BaseActivity implements UITableViewDelegate {
	private LinearLayout generalLayout;
	private ScrollView scroll;
	private UITableView tableView;
	private EditText searchEditText;
	private SWNavigationTitle navigationTitle;
	private BackButtonDelegate backButtonDelegate;
	public static String titleText = "";
	private UINavigationController navigationController;
	/**
	 * Static, so showSearch() and hideSearch() can be called before the activity exists; onResume
	 * applies the current value.
	 */
	private static boolean showSearch = false;
	public static SWParkWorld park;
	public static int previousTab;
	private static List<SWPoiCategory> categoryList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Records this tab as the one the search result screen returns to.
		SWPoiSearchResultControllerActivity.previousTab = SWMainTabsActivity.th.getCurrentTab();
		generalLayout = new LinearLayout(this);
		generalLayout.setOrientation(LinearLayout.VERTICAL);
		generalLayout.setBackgroundColor(Color.WHITE);
		String botTitle = "brirebex " + park.getParkInfo().getName();
		backButtonDelegate = new BackButtonDelegate() {
			@Override
			public void onClick(View v) {
				SWMainTabsActivity.th.setCurrentTab(previousTab);
			}
		};
		navigationTitle = new SWNavigationTitle(this, titleText, botTitle);
		navigationTitle.setPadding(2, 1, 2, 0);
		navigationController = new UINavigationController(this, navigationTitle);
		navigationController.setBackButtonDelegate(backButtonDelegate);
		// When the previous tab is 0, the back button shows the home label.
		if (previousTab == 0)
			navigationController.setButtonTextHome();
		generalLayout.addView(navigationController, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		searchEditText = new EditText(this);
		searchEditText.setText("Search");
		searchEditText.setTextColor(Color.LTGRAY);
		// The field cannot take focus, so it works as a button that clears the search box's filter
		// and switches to the search box tab.
		searchEditText.setFocusable(false);
		searchEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SearchBoxActivity.parkWorld != null)
					SearchBoxActivity.parkWorld.getPoiManager().setFilter("");
				SearchBoxActivity.previousTab = SWMainTabsActivity.th.getCurrentTab();
				SWMainTabsActivity.th.setCurrentTab(SWMainTabsActivity.TabsActivityEnum.SEARCH_BOX_ACTIVITY.ordinal());
			}
		});
		if (showSearch)
			generalLayout.addView(searchEditText);
		scroll = new ScrollView(this);
		tableView = new UITableView(this);
		tableView.setTableViewDelegate(this);
		tableView.setPoiCategoryDataSource(categoryList);
		tableView.reloadData();
		scroll.addView(tableView);
		generalLayout.addView(scroll);
		setContentView(generalLayout);
		scroll.setScrollbarFadingEnabled(true);
		scroll.setScrollBarStyle(ScrollView.SCROLLBARS_INSIDE_INSET);
		AnalyticsUtils.getInstance(this).setRef("/cat.list");
		// A search or a picked suggestion can also create this activity.
		handleIntent(getIntent());
	}
	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		handleIntent(intent);
	}
	 private void handleIntent(Intent intent) {
		    // ACTION_VIEW carries the POI id as the intent's data string, and a non-numeric string
		    // makes Integer.parseInt throw NumberFormatException. Both branches finish the
		    // activity after switching tabs.
		    if (Intent.ACTION_VIEW.equals(intent.getAction()) ) {
		    	Log.d("Search", "ACTION_VIEW");
		        String poiId = intent.getDataString();
		        showPoiDetails(Integer.parseInt(poiId));
		        finish();
		    } else if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
		    	Log.d("Search", "ACTION_SEARCH");
		    	String query = intent.getStringExtra(SearchManager.QUERY);
		        showResults(query);
		        finish();
		    }
		}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and returns to the previous tab. Search switches to the search box tab
		// but returns false, so the key still goes on to default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN)
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				SWMainTabsActivity.th.setCurrentTab(previousTab);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
				SearchBoxActivity.previousTab = SWMainTabsActivity.th.getCurrentTab();
				SWMainTabsActivity.th.setCurrentTab(SWMainTabsActivity.TabsActivityEnum.SEARCH_BOX_ACTIVITY.ordinal());
			}
		return false;
	}

	// Walking distances are rebuilt from the current fix before a list or details opens, as the
	// Home wheel does; without a valid fix they are invalidated.
	private void updateDistances() {
		if (park.getLocationManager().gpsLocationValid()) {
			park.getRouteManager().buildDistanceTreeFromLocation(park.getLocationManager().getGpsLocation());
			park.getPoiManager().updatePoiWithoutPin();
		} else
			park.getRouteManager().invalidate();
	}

	private void showResults(String query) {
		updateDistances();
		// Distances are refreshed first. All category groups are then set on before the query
		// becomes the POI manager's filter and the result tab is selected.
		park.getPoiManager().setAllCategoryGroupsStatus(true, true);
		park.getPoiManager().setFilter(query);
		SWMainTabsActivity.th.setCurrentTab(SWMainTabsActivity.TabsActivityEnum.SW_POI_SEARCH_RESULT_ACTIVITY.ordinal());
	}

	private void showPoiDetails(int poiId) {
		updateDistances();
		SWPoiData poiData = park.getPoiManager().getPoiById(poiId);
		// The POI and the current tab are passed to the details screen through its static fields
		// before the tab switch. A lookup that finds nothing is passed on unchanged.
		SWPoiDetailsControllerActivity.poiData = poiData;
		SWPoiDetailsControllerActivity.previousActivityIndex = SWMainTabsActivity.th.getCurrentTab();
		SWMainTabsActivity.th.setCurrentTab(SWMainTabsActivity.TabsActivityEnum.SW_POI_DETAILS_ACTIVITY.ordinal());
	}

	@Override
	protected void onResume() {
		super.onResume();
		navigationTitle.setTopTitleText(titleText);
		if(!showSearch) {
			// Index 1 is just after the navigation bar. The field is removed or inserted there so
			// that its presence matches showSearch, which may have changed since onCreate.
			if (generalLayout.getChildAt(1) == searchEditText) {
				generalLayout.removeView(searchEditText);
			}
		} else {
			if (generalLayout.getChildAt(1) != searchEditText) {
				generalLayout.addView(searchEditText, 1);
			}
		}
		
		// The category list is read again because setCategoryList may have replaced it since the
		// table was last loaded.
		tableView.setPoiCategoryDataSource(categoryList);
		tableView.reloadData();
		if (previousTab == 0)
			navigationController.setButtonTextHome();
	}
	@Override
	protected void onStop() {
		super.onStop();
		park.getPoiManager().setAllManagerStateStatus(false);
	}
	@Override
	public UITableViewCell tableCell(SWPoiData poiData) {
		return null;
	}
	@Override
	public UITableViewCell tableCell(SWPoiCategory cat) {
		// Each category cell shows its title and the icon bitmap that the park's image locator
		// finds by name.
		return new UITableViewCell(this, cat, cat.title, park.getImageLocator().locateBitmapByName(cat.icon));
	}
	public static void showSearch() {
		showSearch = true;
	}
	public static void hideSearch() {
		showSearch = false;
	}
	public static void setCategoryList(List<SWPoiCategory> list) {
		categoryList = list;
	}
}
