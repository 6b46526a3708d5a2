/*
 * View that on each draw builds a 24 px black anti-aliased TextPaint, logs how many characters of
 * a fixed sentence fit in the view width and the bounds of a fixed phrase, then draws a fixed
 * string at x 0, baseline y 40.
 */
package com.brirebex.mobile.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;

import org.cocos2d.types.CCRect;

class MyTextPaintView extends View {
    CCRect rect;
    
    public MyTextPaintView(Context context,CCRect rect) {
        super(context);
        this.rect = rect;
        
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
       
        TextPaint tp = new TextPaint();
        tp.density = 100f;
        Typeface tfc = Typeface.DEFAULT;
        tp.setTypeface(tfc);
        tp.setTextSize(24);
        tp.setTextAlign(Paint.Align.LEFT);
        tp.setColor(Color.BLACK);
        tp.setAntiAlias(true);
        String str = "And I will fghfhf fghfhf hgf fhf jhgff hg f htgry Always love you to qhom I may compare you. You are the beuty fgdgfdg of the west and east.";
        
        float[] mWidth = new float[5];
        // breakText counts forward from the start, and mWidth[0] receives the measured width of
        // the characters that fit.
        Log.d("TEXTpaint",String.valueOf(tp.breakText(str, true, getWidth(), mWidth)));
        
        
        Rect r = new Rect();
        // The end index 24 is the phrase's full length, so its whole bounds are logged; top comes
        // out negative because it lies above the baseline.
        tp.getTextBounds("What are you waiting for", 0, 24, r);
        Log.d("text bounds",r.top + " " + r.left + " " + r.bottom + " " + r.right);
       
      
          
        
        
         // drawText lays the string out as a single line, so the newline character does not move
         // the later text down.
         canvas.drawText("And I will Always love you to qhom I may compare\n you. You are the beuty of the west and east.",
         0, 40, tp);
        
    }
}
