/*
 * Full-width light gray strip with a single line of white 20 sp sans-serif text, indented 15 px
 * from the left.
 */
package com.brirebex.mobile.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

class GraySeparator extends LinearLayout {
    
    // Constructor
    public GraySeparator(Context context, String text) {
        super(context);
        // FILL_PARENT spans the parent's width; WRAP_CONTENT lets the text size set the strip's
        // height.
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(lp);
        setBackgroundColor(Color.LTGRAY);
        
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextSize(20);
        textView.setTextColor(Color.WHITE);
        textView.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        textView.setPadding(15, 0, 0, 0);
        
        addView(textView);
    }
    
}
