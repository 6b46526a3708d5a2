/*
 * One measured, positioned text run with its font, mark mode and link url.
 */
package com.brirebex.mobile.util;

import org.cocos2d.types.CCPoint;
import org.cocos2d.types.CCSize;

class SWMarkUpLabelElement {
	CCSize size;
	CCPoint position;
	SWMarkUpLabelFont font;	
	char markMode;
	String text;
	String url;
}
