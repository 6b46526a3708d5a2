/*
 * Click callback for a search edit field; it receives the clicked view.
 */
package com.brirebex.mobile.ui;

import android.view.View;

public interface SearchEditTextDelegate extends View.OnClickListener {

	public void onClick(View listButton);

}
