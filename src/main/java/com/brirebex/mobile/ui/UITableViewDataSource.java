/*
 * Supplies a UITableView with an integer and with a cell per row index.
 */
package com.brirebex.mobile.ui;

public interface UITableViewDataSource {

	public int tableView(UITableView view, boolean activeRequest);
	public UITableViewCell tableView(UITableView view, int row, boolean activeRequest);
	
}
