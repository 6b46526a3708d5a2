package com.brirebex.mobile.ui;

import com.brirebex.mobile.SWParkWorld;
import com.brirebex.mobile.data.SWPoiData;

import java.util.Collections;
import java.util.List;

/**
 * An abstract table source and delegate that lists the active POIs, sorted by the ordinal stored
 * in sortingBy.
 */
public abstract class SWPoiTableDelegate implements UITableViewDelegate, UITableViewDataSource  {
	private final float SW_ROW_HEIGHT=65.0f;
	
	public static enum SWPoiTableDelegateEnum {
		SW_EN_RESULT_SORT_NAME,
		SW_EN_RESULT_SORT_DISTANCE,
		SW_EN_RESULT_SORT_RIDETIME,
		/**
		 * Ordinals 0 to 3 must match the cases in sortPoiArray and the segment indexes used by the
		 * activity.
		 */
		SW_EN_RESULT_SORT_SHOWTIME
	};
	
	public SWTableProtocol delegate;
	
	private List<SWPoiData> contentsList;
	private int sortingBy;
	private SWParkWorld parkWorld;
	
	public SWPoiTableDelegate (SWParkWorld park) {
		super();
		parkWorld=park;
	}
	
	/**
	 * tableView Subclass (UITableViewDataSource Protocol)
	 */
	
	public int tableView(UITableView tableview, boolean flag) {
		// Fetches the active list again and re-sorts it on every row count request, so
		// contentsList is only set once this has been called.
		contentsList = parkWorld.getPoiManager().activePoiList();
		sortPoiArray();
		return contentsList.size();
	}
	

	public UITableViewCell tableView(UITableView tableView, int row, boolean flag) {
		return null;
	}
	
	/**
	 * tableView Subclass (UITableViewDelegate Protocol)
	 */
	
	public void tableView(UITableView tableView, int row) {
		// Taps on rows beyond the list are ignored. delegate must be set before any tap on a valid
		// row.
		if (row < this.contentsList.size()) {
			SWPoiData poi = this.contentsList.get(row);
			delegate.tableView(tableView, row, poi);
		}
	}
	
	public float tableView(UITableView tableView) {
		//this function delegates the height of each cell in the tableView
		return this.SW_ROW_HEIGHT;
	}
	
	
	private void sortPoiArray() {
		switch (sortingBy) {
		case 0:
			Collections.sort(contentsList, SWPoiData.poiTitleCompare);
			break;
		case 1:
			Collections.sort(contentsList, SWPoiData.poiDistanceCompare);
			break;
		case 2:
			Collections.sort(contentsList, SWPoiData.poiRideTimeCompare);
			break;
		case 3:
			Collections.sort(contentsList, SWPoiData.poiShowtimeCompare);
			break;
		default:
			break;
		}
	}
	
	public int sortingBy() { 
		return this.sortingBy;
	}

	public void setSortingBy(int value) {
		// Setting the same value again skips the sort. Before the row count has loaded contentsList
		// the value is only stored; the load sorts by it.
		if (this.sortingBy != value) {
			this.sortingBy = value;
			if (contentsList != null)
				this.sortPoiArray();
		}
	}
	
	SWPoiData getPoiFromTableAtIndex(int index) {
        SWPoiData poi = null;   // fail condition
        // Returns null when the index is out of range, including negative indexes.
        if (index >= 0 && index < this.contentsList.size()) {
            poi =   this.contentsList.get(index);
        }
        
        return poi;
    }
	
	

}
