/*
 * Builds a UITableViewCell for either a POI category or a single POI.
 */
package com.brirebex.mobile.ui;

import com.brirebex.mobile.data.SWPoiCategory;
import com.brirebex.mobile.data.SWPoiData;

public interface UITableViewDelegate {
	
	public UITableViewCell tableCell(SWPoiCategory cat);
	public UITableViewCell tableCell(SWPoiData poi);
	
}
