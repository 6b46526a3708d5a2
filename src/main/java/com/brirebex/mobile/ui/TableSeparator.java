/*
 * Draws a gray line two pixels high across the full width of its parent. Its layout params assume
 * the parent is a LinearLayout.
 */
package com.brirebex.mobile.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

/*********************************************************
 * Table view separator
 *********************************************************/
class TableSeparator extends View {
	public TableSeparator(Context context) {
		super(context);
		setBackgroundColor(Color.parseColor("#FF909090"));
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 2));
	}
}
