/*
 * Supplies the row count for a category table by reloading the active POI category list from the
 * park's POI manager on each tableView call.
 */
package com.brirebex.mobile.ui;

import com.brirebex.mobile.SWParkWorld;
import com.brirebex.mobile.data.SWPoiCategory;

import java.util.List;

public class SWCategoryTableDelegate {

	static String categoryCellId = "SWCategoryTableCell";
	public SWTableProtocol delegate; 
	private SWParkWorld park;
	private List<SWPoiCategory> contentsList;
	
	
	public SWCategoryTableDelegate(SWParkWorld pWorld){
		this.park = pWorld;
	}
	
	int tableView(UITableView tableView)
	{
		contentsList = park.getPoiManager().activeCatList();
		return contentsList.size();
	}
	

}
