/*
 * Toggle button acting as one option of a UISegmentedControl, sized from the screen width.
 */
package com.brirebex.mobile.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.brirebex.mobile.util.SWUtils;

class Segment extends ToggleButton
{	
	private int index;
	private UISegmentedControl parent;
	
	public Segment(Context context, String text, final UISegmentedControl parent, int index) 
	{
		super(context);
		this.parent = parent;
		this.index = index;
		// Each segment is 30% of the screen width wide and one seventh of it tall; at 720 pixels
		// that is 216 by 102.
		int segementWidth = (int)(SWUtils.widthPixels * 0.3);
		setTextOn(text);
		setTextOff(text);
		setChecked(false);
		setLayoutParams(new LinearLayout.LayoutParams(segementWidth, (int)(SWUtils.widthPixels / 7.0)));
		setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v)
			{
				// Unchecks every sibling, then checks the clicked one, stores its index in the
				// control's static selection and notifies the control.
				for(Segment s: parent.getSegments())
				{
					if(s != null)
						s.setChecked(false);
				}
				((Segment)v).setChecked(true);
				UISegmentedControl.setSelectedSegmentIndex(((Segment)v).index);
				parent.onClick(((Segment)v).index); // Delegate ( strategy ) for UISegmentedControl
				invalidate(); // Draw again
			}
		});
	}		
	
	public int getIndex()
	{
		return index;
	}
}
