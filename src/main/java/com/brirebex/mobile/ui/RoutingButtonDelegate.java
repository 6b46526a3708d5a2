/*
 * Click-handler contract that only redeclares View.OnClickListener's onClick method.
 */
package com.brirebex.mobile.ui;

import android.view.View;

public interface RoutingButtonDelegate extends View.OnClickListener {
	public void onClick(View v);
}
