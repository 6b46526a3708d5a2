/*
 * Holder for one POI details section: type, value, caption and rows.
 */
package com.brirebex.mobile.ui;

import java.util.List;

class SWPoiDetailsSection {
	public int type;
	public String value;
	List<SWPoiDetailsRow> rows;
	String caption;
}
