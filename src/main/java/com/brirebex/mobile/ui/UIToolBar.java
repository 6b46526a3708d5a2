/*
 * Centers a segmented control on a light gray bar with vertical padding and makes itself the
 * control's parent, so notifyParent can pass a selected index on to the delegate given at
 * construction. hide uses GONE, so a hidden bar also gives up its layout space, and show makes it
 * visible again.
 */
package com.brirebex.mobile.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Bar hosting a segmented control; forwards the selected segment index to its delegate.
 */

public class UIToolBar extends LinearLayout {
	
	private UISegmentControllerDelegate parent;
	
	// Constructor
	public UIToolBar(Context context, UISegmentedControl segmentedControll, UISegmentControllerDelegate parent) {
		super(context);
		
		this.parent = parent;
		segmentedControll.setParent(this);
		
		setPadding(0, 5, 0, 5);
		
		this.addView(segmentedControll);
		
		this.setGravity(Gravity.CENTER);
		
		setBackgroundColor(Color.LTGRAY);
		
	}

	
	public void notifyParent(int index)
	{
		parent.segmentedControlEventHandler(index);
	}
	
	public void hide()
	{
		setVisibility(View.GONE);
	}
	
	
	public void show()
	{
		setVisibility(View.VISIBLE);
	}
}
