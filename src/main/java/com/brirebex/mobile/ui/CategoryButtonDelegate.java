/*
 * Narrows View.OnClickListener to a named type; implementers only supply onClick.
 */
package com.brirebex.mobile.ui;

import android.view.View;

public interface CategoryButtonDelegate extends View.OnClickListener {
    void onClick(View v);
}
