/*
 * Horizontal bar whose single 18 sp TextView is centered; setText passes text straight to that
 * label, which stays public for direct styling.
 */
package com.brirebex.mobile.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Footer bar with a centered label.
 *
 * 
 */
class Footer extends LinearLayout {
    
    public TextView labelFooter;
    
    public Footer(Context context) {
        super(context);
        
        labelFooter = new TextView(context);
        labelFooter.setTextSize(18);
        labelFooter.setGravity(Gravity.CENTER);
        addView(labelFooter);
        
        // Alpha 160 of 255 makes the dark gray bar partly see-through.
        setBackgroundColor(Color.argb(160, 45, 45, 45));
        setGravity(Gravity.CENTER);
        
    }
    
    public void setText(String text) {
        labelFooter.setText(text);
    }
    
}
