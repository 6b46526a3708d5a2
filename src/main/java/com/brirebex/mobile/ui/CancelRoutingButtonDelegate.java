/*
 * View.OnClickListener subtype whose only method is the redeclared onClick contract.
 */
package com.brirebex.mobile.ui;

import android.view.View;

public interface CancelRoutingButtonDelegate extends View.OnClickListener {
    
    public void onClick(View v);
    
}
