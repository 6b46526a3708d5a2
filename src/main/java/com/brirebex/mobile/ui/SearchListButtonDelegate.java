/*
 * Click callback for a search list button; it receives the clicked button.
 */
package com.brirebex.mobile.ui;

import android.view.View;

public interface SearchListButtonDelegate extends View.OnClickListener {

	public void onClick(View listButton);

}
