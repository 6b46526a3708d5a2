/*
 * Draws a text label over a translucent dark box, with the canvas turned by the negative of a
 * given bearing about a given point; callers set the text and rotation, and onDraw paints them.
 */
package com.brirebex.gpscaddie;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.TextView;

public class RotatableTextView extends TextView {
	RotatableTextView(Context context) {
		super(context);

		string = "";		
		mPaint = new Paint();
		mPaint.setColor(0x60000000);
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaint.setStrokeWidth(5f);

		mTextPaint = new Paint();
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(14);
	}

	/**
	 * Only stores the label for onDraw: observer is ignored, and no redraw is requested here.
	 */
	public void setText(String what, int observer) {
		string = what;
	}
	
	public void rotate(float bearing, float  x, float y){
		vBearing = bearing;
		vx = x;
		vy = y;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		// Negating the bearing turns the canvas the opposite way; the matching restore keeps the
		// rotation from affecting later drawing.
		canvas.rotate(0.0f-vBearing, vx, vy);
		canvas.drawRect(0.0f, 12.0f, 50.0f, 26.0f, mPaint);
		canvas.drawText(string, vx, vy,  mTextPaint);	
		super.onDraw(canvas);
		canvas.restore();
	}
    
    
	String string = new String();
	float vBearing = 0.0f;
	float vx = 0.0f;
	float vy = 0.0f;
	
	private Paint mPaint;
	private Paint mTextPaint;
}
