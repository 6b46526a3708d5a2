package com.brirebex.mobile.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.View;

/**
 * View that draws a single line of text with a custom typeface, shrinking the
 * text size until it fits the view's width.
 *
 */
public class SWTextView extends View {
	private String text;
	private int textSize = 24;
	private int textColor = 0xFFCCCCCC;
	private Paint.Align align;

	private Typeface typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
	private TextPaint tp = new TextPaint();
	
	public SWTextView(Context context) {
		super(context);
		align = Paint.Align.LEFT;
		tp.setAntiAlias(true);
		tp.setTextSize(textSize);
		tp.setColor(textColor);
		tp.setTypeface(typeface);
	}
	
	/**
	 * Sets the text displayed by component
	 * @param text
	 */
	public void setText(String text) {
		this.text = text;
	}
	/**
	 * Set text size
	 * @param textSize in pixels
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}
	/**
	 * Sets text color
	 * @param textColor. Use a color value such as 0xFFFF00FF where are for components are: alpha, red, green, and blue
	 */
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
	/**
	 * Sets typeface pointing to a loaded ttf raw file
	 * @param typeface
	 */
	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}
	
	public void setAlign(Paint.Align align) {
		this.align = align;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		
		// The paint is rebuilt on every draw so that setter changes take effect. The setters do
		// not call invalidate, so the caller must trigger a redraw.
		tp = new TextPaint();
		tp.setAntiAlias(true);
		tp.setTextSize(textSize);
		tp.setColor(textColor);
		tp.setTypeface(typeface);
		
		int initialTextSize = textSize;
		float x = 0;
		tp.getFontMetricsInt();
		//TODO What happens with more than one line?
		
		if (align.compareTo(Paint.Align.CENTER) == 0) {
			x = this.getWidth()/2 - (tp.measureText(text)/2);
		}
		if (x < 0) x = 0;
		
		// The text shrinks one pixel at a time until it fits, down to size 11. For example, width
		// 100 and text measuring 130 at size 24 may settle near 18. If it still does not fit at
		// 11, or at a size set below that, it is drawn at x = 0 at that size and clipped.
		while (initialTextSize != 11) {
			if (tp.measureText(text) > this.getWidth() && initialTextSize > 11) {
				tp.setTextSize(--initialTextSize);
			}
			else { 
				// The baseline is placed at the line height, descent minus ascent, which puts the
				// text slightly lower than an ascent-only baseline.
				canvas.drawText(text, x, tp.descent()-tp.ascent(), tp);
				return;
			}
		}
		
		canvas.drawText(text, 0, tp.descent()-tp.ascent(), tp);
	}	
}
