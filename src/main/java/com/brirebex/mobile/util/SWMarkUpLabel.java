package com.brirebex.mobile.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.types.CCPoint;
import org.cocos2d.types.CCRect;
import org.cocos2d.types.CCSize;

/**
 * View that lays out and draws text marked with a two-character prefix (the mark char, then a mode
 * letter), with an optional short mode that ends with "..." and "more" links.
 */
public class SWMarkUpLabel extends View  implements SWMarkUpLabelDelegate {
	private String SWMarkUpLabelThreeDotsText = "...";
	private String SWMarkUpLabelMoreText = "more";
	private String SWMarkUpLabelLessText = "less";
	/**
	 * Internal url values on the more/less elements; onTouchEvent matches them to toggle expansion
	 * instead of opening a link.
	 */
	private String SWMarkUpLabelMoreUrlText = "##more##";
	private String SWMarkUpLabelLessUrlText = "##less##";

	private final int fontSize = 18;
	private char mark;
	private String mText;
	boolean expanded;
	public int shortViewLinesCount;
	boolean autoExtend;

	private boolean first = true;
	
	public SWMarkUpLabelDelegate delegate;
	
    public SWMarkUpLabel (Context context) {
    	super(context);
    	setBackgroundColor(Color.WHITE);
		// The text is laid out on the first draw, which an empty view never gets (in a scroll
		// view it is measured 0 high), so it starts 1 pixel high.
		setMinimumHeight(1);
		internalInit();
		// The label is its own delegate by default, so links open through an Intent and more/less
		// toggles expansion unless a caller replaces it.
		delegate = this;
	}
    
    /**
     * Stores the text only; it is parsed on the next onDraw, once the view has a width for line
     * wrapping.
     */
    public void setText (String text) {
    	mText = text;
    	first = true;
    	invalidate();
    }
	
	/**
	 * processMode is not read; this overload always re-parses and redraws.
	 */
	public void setText (String text, boolean processMode) {
		if (this.text != null) {
			this.text = null;
		}
		if (text != null) {
			this.text = text;
		}
		formBlockData();
		invalidate();
	}
	
	public String text() {
		return text;
	}
	/**
	 * The dots, more and less elements are created once, the first time the count becomes
	 * non-negative; formBlockData dereferences them whenever short mode is active.
	 */
	public void setShortViewLinesCount (int shortViewLinesCount) {
		if (this.shortViewLinesCount != shortViewLinesCount) {
			this.shortViewLinesCount = shortViewLinesCount;
			if (this.shortViewLinesCount >= 0 && elDots == null) {
				elDots = new SWMarkUpLabelElement();
				elDots.text = SWMarkUpLabelThreeDotsText;
				elDots.font = fontNormal;
				elDots.size = CCSize.make(elDots.font.font.measureText(elDots.text), fontSize);
				elDots.markMode = markNormal;

				elLess = new SWMarkUpLabelElement();
				elLess.text = SWMarkUpLabelLessText;
				elLess.font = fontHighLight;
				elLess.size = CCSize.make(elLess.font.font.measureText(elLess.text), fontSize);
				elLess.url = SWMarkUpLabelLessUrlText;
				elLess.markMode = markLink;
				// elLess and elMore share fontHighLight, so both set its paint colour to blue.
				elLess.font.font.setColor(Color.BLUE);
				
				elMore = new SWMarkUpLabelElement();
				elMore.text = SWMarkUpLabelMoreText;
				elMore.font = fontHighLight;
				elMore.size = CCSize.make(elMore.font.font.measureText(elMore.text), fontSize);
				elMore.url = SWMarkUpLabelMoreUrlText;
				elMore.markMode = markLink;
				elMore.font.font.setColor(Color.BLUE);
				
			}
			formBlockData();
		}
	}
	
	public int shortViewLinesCount () {
		return shortViewLinesCount;
	}
	
	public void setExpanded (boolean expanded) {
		if (this.expanded != expanded) {
			this.expanded = expanded;
			formBlockData();
			invalidate();
		}
	}
	
	public boolean expanded () {
		return expanded;
	}
	
	public void setMark (char mark) {
		if (this.mark != mark) {
			this.mark = mark;
			formBlockData();
			invalidate();
		}
	}
	
	public char mark() {
		return mark;
	}
	
	//////////////////////////////////////////////////
	// Implementation

	
	String text;		// Text for label
	List<SWMarkUpLabelElement> blocksArray;	// Array of blocks for drawing
	List<SWMarkUpLabelElement> lineArray;		// Array of block in current line out of blocksArray
	CCSize contentSize;			// Label's content size
	
	private char markNormal;
	private char markBold;				// Bold
	private char markUnderline;			// Underline
	private char markItalic;			// Italic
	private char markUser1;				// User defined 1
	private char markUser2;				// User defined 2
	private char markUser3;				// User defined 3
	private char markUrl;				// Link-URL (hidden)
	private char markLink;

	private SWMarkUpLabelFont fontNormal;
	private SWMarkUpLabelFont fontBold;
	private SWMarkUpLabelFont fontItalic;
	private SWMarkUpLabelFont fontUnderline;
	private SWMarkUpLabelFont fontLink;
	private SWMarkUpLabelFont fontUser1;
	private SWMarkUpLabelFont fontUser2;
	private SWMarkUpLabelFont fontUser3;
	private SWMarkUpLabelFont fontHighLight;
	
	private char[] pCharBuffer;		// Buffer for currently parsed block's string
	private int charBufferLen;			// Length of characters in buffer
	private int firstWhiteIdx;
	private int firstBlackIdx;
	private char currentMarkMode;
	int lineCount;
	private int lastBlackIdx;
	private float previousBlockIdx;
	String lastSavedUrl;
	
	private int lineAllowedWidth;	// Width of one line
	private int lineBlockOffsetX;	// Width of line's blocks
	private int lineBlockOffsetY;	// Height of line's blocks
	
	SWMarkUpLabelElement elDots;
	SWMarkUpLabelElement elMore;
	SWMarkUpLabelElement elLess;

	/**
	 * Rebuilds blocksArray from text: wraps blocks to the view width, stops after
	 * shortViewLinesCount lines when collapsed, and sets contentSize to the total height.
	 */
	private void formBlockData() {
		// Marks
		/*
		 #N{normal text(font)}
		 #B{bold text(font)}
		 #U{underline text(font)}
		 #I{italic text(font)}
		 #1{color1 text(font)}
		 #2{color2 text(font)}
		 #3{color3 text(font)}
		 #A{link}#L{NAB text}
		 */
		// Setting marks
		if (blocksArray != null) {
			blocksArray.clear();
		}
		if (lineArray != null) {
			lineArray.clear();
		}
		if (text == null || text.length() == 0) {
			contentSize = CCSize.make(0, 0);
			return;
		}
		
		lineAllowedWidth = getWidth();
		if (shortViewLinesCount == 1 && expanded == false) {
			// A one-line collapsed label reserves room for "..." and "more" plus 6 px before any
			// block is placed.
			lineAllowedWidth -= elDots.size.width + elMore.size.width + 6;
		}
		lineCount = 0;					// Line's # (0...)
		lineBlockOffsetX = 0;				// Current X offset in line
		lineBlockOffsetY = 0;
		
		boolean continueFlag;
		continueFlag = true;			// Cycle flag
		currentMarkMode = markNormal;	// Current mark mode
		
		// Cycle - one block per cycle
 		int i, ch;
 		int len = text.length();
 		// One char per input char is enough, because marks are dropped and a doubled mark
 		// collapses to one char, so the buffer never grows past the text length.
 		pCharBuffer = new char[len];
		firstWhiteIdx = 0;			// Block's first white spaces string
		firstBlackIdx = -1;		// Block's first black character
		lastBlackIdx = -1;			// Block's last black character
		
		i = 0;
		charBufferLen = 0;
		
		// continueFlag turns false once the line limit is reached, which stops parsing the rest of
		// the text.
		while (i < len && continueFlag) {
			ch = text.charAt(i++);
			
			switch (ch) {
			case '\n':
				// Commit previous block
				if (firstBlackIdx >= 0 && currentMarkMode != markUrl) {
					continueFlag = addBlockToList();
				}
				
				// Commit current line anyway
				if (continueFlag) {
					continueFlag = commitLine();
				}
				
				break;
			case ' ':
			case '\t':
				// Whitespace is stored as a plain space
				pCharBuffer[charBufferLen] = ' ';
				
				// Commit previous block
				if (lastBlackIdx >= 0 && currentMarkMode != markUrl) {
					continueFlag = addBlockToList();
				}
				charBufferLen++;
				
				break;	
			default:
				// Check if we have mark
				if (ch == mark) {
					// Get mark
					if (i < len) {
						ch = text.charAt(i++);
						
						if (isValidMarkMode((char)ch)) {
							// Change color if another
							if (ch != currentMarkMode) {
								if (lastBlackIdx >= 0) {
									continueFlag = addBlockToList();
								}
								else {
									// A block made only of spaces before a mode change is kept as
									// a visible block, so spacing between differently marked runs
									// is not lost.
									if (firstWhiteIdx > 0 && currentMarkMode != markUrl) {
										// If block contains only white-spaces, then add it as black block
										firstBlackIdx = firstWhiteIdx;
										lastBlackIdx = charBufferLen - 1;
										
										continueFlag = addBlockToList();
									}
									else {
										firstWhiteIdx = charBufferLen;
									}
								}
								currentMarkMode = (char) ch;
							}
						}
						else if (ch == mark) {	// Check double mark, just remove it
							// Append one mark to the result
							pCharBuffer[charBufferLen] = (char) ch;
							lastBlackIdx = charBufferLen;
							if (firstBlackIdx == -1) {
								firstBlackIdx = charBufferLen;
							}
							charBufferLen++;
						}
						else {
							// Log invalid mark mode
							Log.e("Uknown mark mode - %C", String.valueOf((char)ch));
						}
						
						break;
					}
				}
				
				// Append character to the result
				pCharBuffer[charBufferLen] = (char) ch;
				lastBlackIdx = charBufferLen;
				if (firstBlackIdx == -1) {
					firstBlackIdx = charBufferLen;
				}
				charBufferLen++;
				
				break;
			}
		}
		
		// Commit previous block
		if (continueFlag && lastBlackIdx >= 0) {
			continueFlag = addBlockToList();
		}
		
		// Add 'less' at the end
		if (shortViewLinesCount >= 0 && expanded) {
			if (lineBlockOffsetX + elLess.size.width > getWidth() - 10) {
				commitLine();
			}
			// Rebuilds elDots.position from its own coordinates, which leaves it unchanged.
			elDots.position = CCPoint.make(elDots.position.x, elDots.position.y);
			elLess.position = CCPoint.make(getWidth() - elLess.size.width - 15, 0);
			lineArray.add(elLess);
		}
		
		// Commit line anyway
		if (continueFlag) {
			// Short mode is turned off for this final commit so the last line never gets a second
			// "..." and "more".
			int savedLinesCount = shortViewLinesCount;
			shortViewLinesCount = 0;
			commitLine();
			shortViewLinesCount = savedLinesCount;
		}
		
		contentSize = CCSize.make(lineAllowedWidth, lineBlockOffsetY);
	}
	
	/**
	 * Default mark is '#', and -1 means short mode is off.
	 */
	private void internalInit() {
		mark = '#';
		shortViewLinesCount = -1;
		
		markNormal = Character.valueOf('N');
		markBold = Character.valueOf('B');			// Bold
		markUnderline = Character.valueOf('U');		// Underline
		markItalic = Character.valueOf('I');		// Italic
		markUser1 = Character.valueOf('1');			// User defined 1
		markUser2 = Character.valueOf('2');			// User defined 2
		markUser3 = Character.valueOf('3');			// User defined 3
		markUrl = Character.valueOf('A');
		markLink = Character.valueOf('L');

		fontNormal = new SWMarkUpLabelFont();
		fontNormal.font.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
		fontNormal.font.setTextSize(fontSize);
		
		fontBold = new SWMarkUpLabelFont();
		fontBold.font.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		fontBold.font.setTextSize(fontSize);
		
		fontItalic = new SWMarkUpLabelFont();
		fontItalic.font.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
		fontItalic.font.setTextSize(fontSize);
		
		fontUnderline = new SWMarkUpLabelFont();
		fontUnderline.underline = true;
		fontUnderline.font.setTextSize(fontSize);
		
		fontLink = new SWMarkUpLabelFont();
		fontLink.underline = true;
		fontLink.color = Color.BLUE;
		fontLink.font.setTextSize(fontSize);
		fontLink.font.setColor(Color.BLUE);
		
		fontUser1 = new SWMarkUpLabelFont();
		fontUser1.font.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
		fontUser1.font.setTextSize(fontSize);
		
		fontUser2 = new SWMarkUpLabelFont();
		fontUser2.font.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
		fontUser2.font.setTextSize(fontSize);
		
		fontUser3 = new SWMarkUpLabelFont();
		fontUser3.font.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
		fontUser3.font.setTextSize(fontSize);
		
		fontHighLight = new SWMarkUpLabelFont();
		fontHighLight.font.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
		fontHighLight.font.setTextSize(fontSize);
		fontHighLight.color = Color.BLUE;
	}
	
	@Override
	protected void onDraw (Canvas canvas) {
		super.onDraw(canvas);
		
		if (first) {
			first = false;
			setText(mText, true);
		}
		
		// Resizes the view on every draw to the laid-out height plus 12 px padding.
		setLayoutParams(new LinearLayout.LayoutParams(getWidth(), (int)contentSize.height + 12));
		// Passing the current value is a no-op, since the setter returns early when the count is
		// unchanged.
		setShortViewLinesCount(shortViewLinesCount);

		if (blocksArray != null) {
			float offsetY = 0;
			float offsetX = 15;
			if (shortViewLinesCount <= 0 && getHeight() > contentSize.height + 4) {
				offsetY = (getHeight() - contentSize.height) /2;
			}
			for (SWMarkUpLabelElement el : blocksArray) {
				CCRect elRect = CCRect.make(0, 0, 0, 0);
				// Each element is drawn 18 px lower plus 15 px right of its layout position,
				// because drawText uses a baseline.
				elRect.origin = CCPoint.make(0, 18);
				elRect.origin.x += el.position.x + offsetX;
				elRect.origin.y += el.position.y + offsetY ;

				elRect.size = CCSize.make(el.size.width, el.size.height);
				if (el.font.underline == true) {
					el.font.font.setUnderlineText(true);
				}
				el.font.font.setAntiAlias(true);
				el.font.font.setTextSize(fontSize);
				canvas.drawText(el.text, elRect.origin.x, elRect.origin.y, el.font.font);
			}
		}	
	}
	
	@Override
	public boolean onTouchEvent (MotionEvent me) {
		if (me.getAction() != MotionEvent.ACTION_UP)	return true;
		
		// Find label element under touched point
		CCSize minTouchRect = CCSize.make(120, 80);
		
		if (blocksArray == null ||  me.getPointerCount() != 1) {
			return false;
		}

		CCPoint touchLocation = CCPoint.make(me.getX(), me.getY());
		String bestMatchURL = null;
		float bestMatchDistance = 0;
		for (SWMarkUpLabelElement el : blocksArray) {
			// Skip all non-link elements
			if (el.markMode == markLink && el.url != null) {
				CCRect touchRect = CCRect.make(0, 0, 0, 0);
				touchRect.origin = CCPoint.make(el.position.x, el.position.y);
				touchRect.size = CCSize.make(el.size.width, el.size.height);
				if (touchRect.size.width < minTouchRect.width) {		// Extend it from left and right
					touchRect.origin.x -= (minTouchRect.width - touchRect.size.width) / 2.0f;
					touchRect.size.width = minTouchRect.width;
				}
				if (touchRect.size.height < minTouchRect.height) {	// Extend it from bottom and top
					touchRect.origin.y -= (minTouchRect.height - touchRect.size.height) / 2.0f;
					touchRect.size.height = minTouchRect.height;
				}
				
				// Check if point is inside rectangle
				if (CCRect.containsPoint(touchRect, touchLocation)) {
					float distance = Math.abs(touchLocation.y - (touchRect.origin.y + touchRect.size.height / 2));
					// When several hit boxes overlap the touch, the one with the nearest vertical
					// centre wins.
					if (bestMatchURL == null || distance < bestMatchDistance) {	// Choose nearest vertical location
						// Inside
						bestMatchDistance = distance;
						bestMatchURL = el.url;
					}
				}
			}
		}
		if (bestMatchURL != null) {
			if (bestMatchURL.equals(SWMarkUpLabelMoreUrlText) || bestMatchURL.equals(SWMarkUpLabelLessUrlText)) {
				// Inside 'more/less' link
				if (autoExtend) {
					// Expanding automatically
					expanded = !expanded;
				}
				
				if (delegate != null) {
					delegate.markUpLabel(this, !expanded);
				}				
			}
			else {
				// Common link
				if (delegate != null) {
					delegate.markUpLabel(this, bestMatchURL);
				}
			}
			
			return true;
		}
		return false;		
	}

	private boolean isValidMarkMode(char ch) {
		return ch == markNormal
        || ch == markBold
        || ch == markUnderline
        || ch == markItalic
        || ch == markUser1
        || ch == markUser2
        || ch == markUser3
        || ch == markUrl
        || ch == markLink;
	}
	
	private SWMarkUpLabelFont fontForMode (char mode) {
		SWMarkUpLabelFont font = null;
		if (mode == markNormal) {
			font = fontNormal;
		}
		else if (mode == markBold) {
			font = fontBold;
		}
		else if (mode == markUnderline) {
			font = fontUnderline;
		}
		else if (mode == markItalic) {
			font = fontItalic;
		}
		else if (mode == markUser1) {
			font = fontUser1;
		}
		else if (mode == markUser2) {
			font = fontUser2;
		}
		else if (mode == markUser3) {
			font = fontUser3;
		}
		else if (mode == markUrl) {
			font = null;
		}
		else if (mode == markLink) {
			font = fontLink;
		}
		return font;
	}
	
	/**
	 * Moves lineArray into blocksArray, aligning every element to the tallest ascent, and advances
	 * Y by the line height. Returns false once the collapsed line limit is reached.
	 */
	private boolean commitLine () {
		boolean status = true;

		// We must check if we are in short mode and going to commit last allowed line. 
		if (shortViewLinesCount > 0 && expanded == false) {
			// Compare line #
			if (lineCount + 1 == shortViewLinesCount) {
				// Append '...'
				elDots.position = CCPoint.make(lineBlockOffsetX, 0);
				lineBlockOffsetX += elDots.size.width;
				lineArray.add(elDots);			
				
				elMore.position = CCPoint.make(lineBlockOffsetX, 0);
				lineArray.add(elMore);
			}
		}
		
		float lineHeight = 0;
		
		// Process all elements inside line
		if (lineArray != null && lineArray.size() > 0) {
			float ascent = 0;
			float descent = 0;
			
			// Find line's ascent and descent
						
			for (SWMarkUpLabelElement el : lineArray) {
				float f = Math.abs(el.font.font.ascent());
				if (f > ascent) {
					ascent = f;
				}
				
				f = Math.abs(el.font.font.descent());
				if (f > descent) {
					descent = f;
				}
			}
			
			if (blocksArray == null) {
				blocksArray = new ArrayList<SWMarkUpLabelElement>();
			}
			for (SWMarkUpLabelElement el : lineArray) {
				float f = Math.abs(el.font.font.ascent());
				// Baseline alignment: an element with a smaller ascent is shifted down by the
				// difference. For example, with a line ascent of 17 and an element ascent of 14,
				// it moves down 3 px.
				f = lineBlockOffsetY + (ascent - f);
				el.position = CCPoint.make(el.position.x, f);
				blocksArray.add(el);
			}
			lineArray.clear();

			lineHeight = ascent + descent;
		}
		else {
			// Empty line takes the height of the current font
			if (currentMarkMode != markUrl) {
				SWMarkUpLabelFont font = fontForMode(currentMarkMode);
				// An empty line still takes the current font's height, so blank lines keep
				// spacing.
				lineHeight = Math.abs(font.font.ascent()) + Math.abs(font.font.descent());
			}
		}
		
		lineCount++;
		// Check if we are out of short mode
		lineAllowedWidth = getWidth();
		if (shortViewLinesCount > 0 && expanded == false) {
			if (lineCount + 1 == shortViewLinesCount) {
				lineAllowedWidth -= elDots.size.width + elMore.size.width + 6;
			}
			else {
				// Compare line #
				if (lineCount >= shortViewLinesCount) {
					status = false;
				}
			}
		}
		
		lineBlockOffsetX = 0;
		lineBlockOffsetY += lineHeight;
		
		return status;
	}

	/**
	 * Puts the current block on the line if it fits, otherwise wraps and splits it across as many
	 * lines as needed.
	 */
	private boolean appendBlockToLine() {
		boolean savedStatus;
		
		String stringStart = new String(pCharBuffer);
		stringStart = stringStart.substring(firstWhiteIdx, stringStart.length());
		
		int count = lastBlackIdx - firstWhiteIdx + 1;
		String newString = trim(stringStart.substring(0, count));
		
		SWMarkUpLabelFont font = fontForMode(currentMarkMode);
		CCSize textSize = CCSize.make(font.font.measureText(newString), font.font.getTextSize());

		if (lineBlockOffsetX + textSize.width <= lineAllowedWidth) {
			SWMarkUpLabelElement element = new SWMarkUpLabelElement();
			element.text = newString;
			element.size = CCSize.make(textSize.width, textSize.height);
			element.font = font;
			element.position = CCPoint.make(lineBlockOffsetX, 0);
			element.markMode = currentMarkMode;
			
			if (currentMarkMode == markLink) {
				element.url = lastSavedUrl;
			}
					
			lineArray.add(element);
			
			lineBlockOffsetX += textSize.width;
			
			savedStatus = true;
		}
		else {
			// Block cannot be placed on this line
			// Create new line, and parse it again to put it
			firstWhiteIdx = firstBlackIdx;
			if (commitLine()) {
				savedStatus = insertFirstBlock();
			}
			else {
				savedStatus = false;
			}
		}
		return savedStatus;
	}
	
	/**
	 * Takes as much of the current block as fits on the line and moves firstWhiteIdx past what was
	 * taken. insertFirstBlock loops until the block is consumed.
	 */
	private SWMarkUpLabelElement divideLongBlock() {
		SWMarkUpLabelFont font = fontForMode(currentMarkMode);
		
		String stringStart = new String(pCharBuffer);
		stringStart = stringStart.substring(firstWhiteIdx, stringStart.length());
		
		int count = lastBlackIdx - firstWhiteIdx + 1;
		String newString = trim(stringStart.substring(0, count));

		CCSize textSize = CCSize.make(font.font.measureText(newString), font.font.getTextSize());
				
		SWMarkUpLabelElement element = null;
		
		// The whole-block test keeps a 10 px margin that the split test below does not.
		if (lineBlockOffsetX + textSize.width <= lineAllowedWidth - 10) {
			// Insert whole block
			firstWhiteIdx = lastBlackIdx + 1;
			
			element = new SWMarkUpLabelElement();
			element.text = newString;
			element.size = CCSize.make(textSize.width, textSize.height);
			element.font = font;
			element.position = CCPoint.make(lineBlockOffsetX, 0);
			element.markMode = currentMarkMode;
			
			if (currentMarkMode == markLink) {
				element.url = lastSavedUrl;
			}
			
			lineBlockOffsetX += textSize.width;
		}
		else {	

			// Binary search for the part of the block that fits the line
			int left = firstWhiteIdx;
			int right = lastBlackIdx;
			int center = (left + right) / 2;
			
			// Narrows center until left and right are adjacent; the piece then ends at center.
			while (center > left) {
				String blockString = new String(pCharBuffer);
				blockString = blockString.substring(firstWhiteIdx, blockString.length());
				
				int pieceLength = center - firstWhiteIdx + 1;
				if (pieceLength < 0) {
					pieceLength = 0;
				}
				
				newString = trim(blockString.substring(0, pieceLength));
				textSize = CCSize.make(font.font.measureText(newString), font.font.getTextSize());
					
				if (lineBlockOffsetX + textSize.width > lineAllowedWidth) {
					// Going the left direction
					right = center;
					center = (left + right) / 2;
				}
				else {
					// Going to the right direction
					left = center;
					center = (left + right) / 2;
				}
			}
			
			// The last string measured may be one that did not fit, so the piece is measured again
			newString = trim(new String(pCharBuffer).substring(firstWhiteIdx, center + 1));
			textSize = CCSize.make(font.font.measureText(newString), font.font.getTextSize());

			// Continue the block after the last character placed on this line
			firstWhiteIdx = center + 1;
			
			element = new SWMarkUpLabelElement();
			element.text = newString;
			element.size = CCSize.make(textSize.width, textSize.height);
			element.font = font;
			// A split part always starts at x 0, because it begins a fresh line.
			element.position = CCPoint.make(0, 0);
			element.markMode = currentMarkMode;
			
			if (currentMarkMode == markLink) {
				element.url = lastSavedUrl;
			}
			
			lineBlockOffsetX += textSize.width;
		}
				
		return element;
	}
	
	private boolean insertFirstBlock() {
		boolean status = true;

		if (lineArray == null) {
			lineArray = new ArrayList<SWMarkUpLabelElement>();
		}
		
		// Parse block and form block's string(s)
		SWMarkUpLabelElement element = divideLongBlock();
		lineArray.add(element);
		
		// Keeps wrapping until every char of the block up to lastBlackIdx is placed or the line
		// limit stops it.
		while (status == true && firstWhiteIdx <= lastBlackIdx) {
			status = commitLine();
			if (!status) {
				break;
			}
			
			// Parse block and form block's string(s)
			element = divideLongBlock();
			lineArray.add(element);
		}					
		
		return status;
	}
	
	/**
	 * Commits the buffered block. A url block (#A) is only remembered for the next #L link. A
	 * block with the same mode as the line's last element is merged into it, otherwise it is
	 * appended or wrapped.
	 */
	private boolean addBlockToList() {
		boolean status;
		
		float savedFirstWhiteIdx = previousBlockIdx;

		if (currentMarkMode == markUrl) {
			// Store URL & skip this block
			String stringStart = new String(pCharBuffer);
			stringStart = stringStart.substring(firstWhiteIdx, charBufferLen);
			
			lastSavedUrl = trim(stringStart);
			
			// Drops the url chars from the buffer so they are never drawn.
			charBufferLen = firstWhiteIdx;
			status = true;
		}
		else {
            savedFirstWhiteIdx = firstWhiteIdx;
						
			SWMarkUpLabelElement previousElement = null;
			if (lineArray != null && lineArray.size() > 0) {
				previousElement = lineArray.get(lineArray.size() - 1);
			}
			
			if (previousElement != null && previousElement.markMode == currentMarkMode) {
				// Join previous string to this one
				
				String stringStart = new String(pCharBuffer);
				// The merge re-reads the buffer from the previous block's start, so the joined
				// text keeps the spaces between the two blocks.
				stringStart = stringStart.substring((int) previousBlockIdx, stringStart.length());
				
				int count = (int) (lastBlackIdx - previousBlockIdx + 1);
				String newString = stringStart.substring(0, count);

				SWMarkUpLabelFont font = fontForMode(currentMarkMode);
				CCSize textSize = CCSize.make(font.font.measureText(newString), font.font.getTextSize());
				
				if (previousElement.position.x + textSize.width <= lineAllowedWidth - 10) {
					// Update this element
					previousElement.text = newString;
					previousElement.size = CCSize.make(textSize.width, textSize.height);
					
					lineBlockOffsetX = (int) (previousElement.position.x + textSize.width);
					
					savedFirstWhiteIdx = previousBlockIdx;
					status = true;	// Line appended
				}
				else {
					// Block cannot be placed on this line
					// Create new line, and parse it again to put it
					firstWhiteIdx = firstBlackIdx;
					savedFirstWhiteIdx = firstWhiteIdx;
					
					if (commitLine()) {
						status = insertFirstBlock();
					}
					else {
						status = false;
					}
				}
			}
			else if (lineArray != null && lineArray.size() > 0) {
				status = appendBlockToLine();
			}
			else {
				status = insertFirstBlock();
			}
		}
		
		previousBlockIdx = savedFirstWhiteIdx;

		// The next block starts at the current buffer end, with no black chars yet.
		firstWhiteIdx = charBufferLen;
		firstBlackIdx = -1;
		lastBlackIdx = -1;
		
		return status;
	}

	/**
	 * Copies str up to its first NUL char. It does not strip spaces; callers cut str at the block's
	 * end, since the buffer past charBufferLen may still hold the chars of a dropped url.
	 */
	private String trim(String str) {
		String buf = "";
		char c = '\0';
		int i;

		for (i = 0; i < str.length() && str.charAt(i) != c; i++)
			buf += str.charAt(i);
		return buf;
	}

	@Override
	public void markUpLabel(SWMarkUpLabel label, String url) {
		Intent i = new Intent();
		// Links starting with tel: open the dialer, and any other link is opened with ACTION_VIEW;
		// a link no installed app can open does nothing.
		if(url.startsWith("tel:")){
			i.setAction(Intent.ACTION_DIAL);
			i.setData(Uri.parse(url));
		}else{
			i.setAction(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
		}
		try {
			getContext().startActivity(i);
		} catch (ActivityNotFoundException e) {
			Log.e("SWMarkUpLabel", "No activity for link " + url);
		}
	}

	@Override
	public void markUpLabel(SWMarkUpLabel label, boolean isExpand) {
		setExpanded(isExpand);		
	}

}
