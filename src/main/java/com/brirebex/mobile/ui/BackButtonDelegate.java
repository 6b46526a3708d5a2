/*
 * Click-listener subtype that redeclares onClick and adds no other members.
 */
package com.brirebex.mobile.ui;

import android.view.View;

public interface BackButtonDelegate extends View.OnClickListener {
    void onClick(View v);
}
