/*
 * Rebuilds a table of rows from one of two lists, turning each item into a row through the
 * delegate and following it with a separator. The setters only store the lists, and nothing is
 * displayed until reloadData runs. A delegate must be set before reloading whenever either list is
 * non-null.
 */
package com.brirebex.mobile.ui;

import android.content.Context;
import android.widget.TableLayout;

import com.brirebex.mobile.data.SWPoiCategory;
import com.brirebex.mobile.data.SWPoiData;

import java.util.List;

/**
 * Class wrapper for TableLayout, which holds list of cells
 */
public class UITableView extends TableLayout {

	// View Delegate
	private UITableViewDelegate tableViewDelegate;
	private List<SWPoiData> poiDataDataSource = null;
	private List<SWPoiCategory> poiCategoryDataSource = null;

	public UITableView(Context context) {
		super(context);
	}

	public void setTableViewDelegate(UITableViewDelegate tableViewDelegate) {
		this.tableViewDelegate = tableViewDelegate;
	}

	/**
	 * Adds cells to the list
	 */
	public void reloadData() {
		// Clears earlier rows so repeated reloads do not duplicate them.
		removeAllViews();
		// POI data takes precedence, so the category list is ignored when both are set, and with
		// neither set the table ends up empty. For example, three POIs yield six children: row,
		// separator, row, separator, row, separator.
		if (poiDataDataSource != null) {
			for (SWPoiData poiData : poiDataDataSource) {
				addView(tableViewDelegate.tableCell(poiData));
				addView(new TableSeparator(getContext()));
			}
		} else if (poiCategoryDataSource != null) {
			for (SWPoiCategory cat : poiCategoryDataSource) {
				addView(tableViewDelegate.tableCell(cat));
				addView(new TableSeparator(getContext()));
			}
		}
	}

	public void setPoiDataDataSource(List<SWPoiData> poiDataDataSource) {
		this.poiDataDataSource = poiDataDataSource;
	}

	public void setPoiCategoryDataSource(List<SWPoiCategory> poiCategoryDataSource) {
		this.poiCategoryDataSource = poiCategoryDataSource;
	}

	public List<SWPoiData> getPoiDataDataSource() {
		return poiDataDataSource;
	}

	public List<SWPoiCategory> getPoiCategoryDataSource() {
		return poiCategoryDataSource;
	}
}
