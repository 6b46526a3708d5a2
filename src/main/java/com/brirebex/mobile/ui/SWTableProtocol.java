package com.brirebex.mobile.ui;

import com.brirebex.mobile.data.SWPoiCategory;
import com.brirebex.mobile.data.SWPoiData;

/**
 * Defines similar behaviour to a UITableViewDataSource and adds new behaviour
 * according to our Table View requirements
 * 
 * 
 */
public interface SWTableProtocol extends UITableViewDataSource,
		UITableViewDelegate {

	/**
	 * A delegate method called when a POI is selected.
	 * 
	 * @param tableView
	 * @param section
	 * @param selectedPOI
	 */
	void tableView(UITableView tableView, int section,
			SWPoiData selectedPOI);

	/**
	 * A delegate method called when a category is selected.
	 * 
	 * @param tableView
	 * @param section
	 * @param selectedCategory
	 */
	void tableView(UITableView tableView, int section,
			SWPoiCategory selectedCategory);
}
