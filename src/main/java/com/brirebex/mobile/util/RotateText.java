package com.brirebex.mobile.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextPaint;
import android.widget.TextView;

/**
 * The Class RotateText.
 *
 */
public class RotateText extends TextView {

	/** The text size. */
	private float textSize=12f;

	/** The m text1. */
	private String mText1 = "TEST";

	/** The m text2. */
	private String mText2 = "TEST";

	/** The tp. */
	private TextPaint tp = new TextPaint();

	/**
	 * Instantiates a new rotate text.
	 *
	 * @param context the context
	 */
	public RotateText(Context context) {
		super(context);
	}

	/**
	 * Sets the text1.
	 *
	 * @param text1 the new text1
	 */
	public void setText1(String text1) {
		this.mText1 = text1;
		invalidate();
	}

	/**
	 * Sets the text2.
	 *
	 * @param text2 the new text2
	 */
	public void setText2(String text2) {
		this.mText2 = text2;
		invalidate();
	}

	/**
	 * Sets the text size.
	 *
	 * @param size the new text size
	 */
	@Override
	public void setTextSize(float size) {
		// Stores the size for onDraw only. TextView's own text size is left unchanged.
		this.textSize = size;
		invalidate();
	}

	/**
	 * Returns only the first line; mText2 is not included.
	 */
	@Override
	public CharSequence getText(){
		return mText1;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		// save/restore keeps the rotation from affecting later drawing on this canvas.
		canvas.save();
		// Rotates 90° counterclockwise about the view centre, so both lines read bottom to top.
		// Both are centred horizontally in the rotated frame.
		canvas.rotate(-90f, this.getWidth()/2, this.getHeight()/2);
		super.onDraw(canvas);
		tp.setTextSize(textSize);
		tp.setAntiAlias(true);
		tp.setColor(Color.WHITE);
		float textWidth = tp.measureText(mText1);
		canvas.drawText(mText1, this.getWidth()/2-(textWidth/2f), this.getHeight()/2+((tp.descent()-tp.ascent())/2f)-7.f, tp);
		tp.setTextSize(textSize-2.f);
		textWidth = tp.measureText(mText2);
		canvas.drawText(mText2, this.getWidth()/2-(textWidth/2f), this.getHeight()/2+((tp.descent()-tp.ascent())/1f)+3.f, tp);
		canvas.restore();
	}
}
