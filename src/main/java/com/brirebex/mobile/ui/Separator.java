/*
 * Full-width light gray row holding one white, size-20, sans-serif text label, indented 15 pixels.
 */
package com.brirebex.mobile.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

class Separator extends LinearLayout
{
	public Separator(Context context, String text) 
	{
	super(context);
	// Fills the parent's width; its height wraps the label.
	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	setLayoutParams(lp);
	setBackgroundColor(Color.LTGRAY);		
	TextView sep = new TextView(context);
	sep.setText(text);
	sep.setTextSize(20f);
	sep.setTextColor(Color.WHITE);
	sep.setTypeface(Typeface.SANS_SERIF, 0);
	sep.setPadding(15, 0, 0, 0);
	addView(sep);
	}
}
