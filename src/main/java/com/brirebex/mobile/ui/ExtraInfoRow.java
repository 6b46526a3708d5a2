/*
 * Builds a horizontal row for a details entry: an icon bitmap at least 48 x 50 px on the left,
 * then an inner layout holding an empty TextView followed by a markup label with the row's value.
 * The label stays public so callers can reach it after construction.
 */
package com.brirebex.mobile.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirebex.mobile.util.SWMarkUpLabel;

/**
 * Row with an icon and a markup label for additional notes.
 * 
 */
class ExtraInfoRow extends LinearLayout {
    
    public SWMarkUpLabel label;
    private ImageView icon;
    SWPoiDetailsRow detailsRow;
    
    public ExtraInfoRow(Context context, Bitmap image, SWPoiDetailsRow row) {
        super(context);
        detailsRow = row;
        // The inner layout keeps LinearLayout's default horizontal orientation; its vertical
        // centering and 10 px top padding line the label up beside the icon.
        LinearLayout ll = new LinearLayout(context);
        
        icon = new ImageView(context);
        icon.setImageBitmap(image);
        icon.setMinimumHeight(50);
        icon.setMinimumWidth(48);
        icon.setPadding(12, 1, 0, 4);
        setOrientation(LinearLayout.HORIZONTAL);
        
        label = new SWMarkUpLabel(context);
        label.setText(row.value);
        // The row's shortLineCount sets how many lines the label shows in its short view.
        label.setShortViewLinesCount(row.shortLineCount);
        ll.setGravity(Gravity.CENTER_VERTICAL);
        ll.setPadding(0, 10, 0, 0);
        TextView tv = new TextView(context);
        tv.setText("");
        ll.addView(tv);
        ll.addView(label);
        addView(icon);
        addView(ll);
    }
    
}
