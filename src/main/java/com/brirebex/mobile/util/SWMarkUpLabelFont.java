/*
 * Pairs a TextPaint with underline and color flags; color starts black.
 */
package com.brirebex.mobile.util;

import android.graphics.Color;
import android.text.TextPaint;

class SWMarkUpLabelFont {
	boolean underline;
	int color;
	TextPaint font;

	SWMarkUpLabelFont() {
		color = Color.BLACK;
		font = new TextPaint();
	}	
}
