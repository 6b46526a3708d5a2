/*
 * Named View.OnClickListener subtype with no members beyond the redeclared onClick.
 */
package com.brirebex.mobile.ui;

import android.view.View;

public interface ClearSearchButtonDelegate extends View.OnClickListener {
    void onClick(View v);
}
