/*
 * Two-line title view: a bold, white, centred top label over a smaller white bottom label, stacked
 * vertically, with the top label's fixed width chosen from the display width.
 */
package com.brirebex.mobile.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SWNavigationTitle extends LinearLayout {
    private TextView bottomLabel;
    private SWTextView topLabel;
	
    final private int SW_TOP_LBL_SIZE = 16;
    final private int SW_BOT_LBL_SIZE = 12;
    
    public SWNavigationTitle(Context context, String topTitle, String bottomTitle) {
    	
    	super(context);
    	
        setOrientation(LinearLayout.VERTICAL);
    	
		bottomLabel = new TextView(context);
        bottomLabel.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        bottomLabel.setPadding(1,1,1,0);
		bottomLabel.setTextSize(12);
		bottomLabel.setTextColor(Color.WHITE);
		bottomLabel.setHorizontalScrollBarEnabled(false);		
		
        topLabel = new SWTextView(context);
		topLabel.setText(topTitle);
		topLabel.setPadding(2,0,2,1);
		// Displays up to 320 pixels wide get a 200-pixel top label, and wider ones a 320-pixel
		// label. Both are 35 pixels high and use text size 24.
		WindowManager w = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();

		if (d.getWidth() <= 320) {
			topLabel.setTextSize(24);
			LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(200, 35);
			addView(topLabel, par);
		}
		else
		{
			topLabel.setTextSize(24);
			LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(320, 35);
			addView(topLabel, par);
		}
		
		
		topLabel.setTextColor(Color.WHITE);
		topLabel.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD ));
		topLabel.setAlign(Paint.Align.CENTER);
		topLabel.setHorizontalScrollBarEnabled(false);		

		// Added after the top label, so in the vertical layout it sits underneath.
		addView(bottomLabel);
		
        setTopTitleText(topTitle);
        setBottomTitleText(bottomTitle);
        
        // Centres both children horizontally.
        setHorizontalGravity( Gravity.CENTER );
    }
    
    public void setTopTitleText(String value) {
    	topLabel.setText(value);
    }
    
    public void setBottomTitleText(String value) {
    	bottomLabel.setText(value);
    }
}
