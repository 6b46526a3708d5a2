package com.brirebex.mobile.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical layout that breaks its text into lines fitting the view width.
 *
 * 
 */
class MyNewView extends LinearLayout {
    
    private String            text;
    private String            processedText;
    private List<String>      strings;
    
    public MyNewView(Context context, String text) {
        super(context);
        this.text = text;
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.WHITE);
        
    }
    
    /**
     * Adds a child TextView holding the first line; it runs once, when the lines are worked out.
     */
    private void breakDown() {
        TextView tv = new TextView(getContext());
        if (strings != null && getChildCount() == 0) {
            tv.setText(strings.get(0));
        }
        tv.setTextSize(0, 28);
        tv.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        addView(tv);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Lines are worked out only once, on the first draw with a width, using that width.
        if (strings == null && getWidth() > 0) {
            strings = new ArrayList<String>();
            processedText = text;
            TextPaint tp = new TextPaint();
            Typeface tfc = Typeface.DEFAULT;
            tp.setTypeface(tfc);
            tp.setTextSize(28);
            tp.setTextAlign(Paint.Align.LEFT);
            tp.setColor(Color.BLACK);
            while (processedText.length() > 0) {
                int len = processedText.length();
                // breakText gives how many characters fit in the view width at text size 28; a
                // line holds at least one character, even in a view narrower than that.
                int tmp = Math.max(1, tp.breakText(processedText, true, getWidth(), null));
                String textMeasured = (String) processedText.subSequence(0, tmp);
                // cut back to the last space unless the line already ends at a word boundary; a
                // word wider than the view has no space to cut at and is broken where it fills the line
                if (textMeasured.length() < len && processedText.charAt(textMeasured.length()) != ' ') {
                    int index = textMeasured.lastIndexOf(Character.codePointAt(" ", 0));
                    if (index > 0)
                        textMeasured = textMeasured.substring(0, index);
                }
                strings.add(textMeasured);
                processedText = processedText.substring(textMeasured.length(), len);
                // Trimming removes the space at the break so the next line does not start with it.
                processedText = processedText.trim();
            }
            breakDown();
        }
    }
}
