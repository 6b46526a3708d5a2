/*
 * Shows a popup balloon for a map point of interest, built from nine pieces cut from one texture,
 * plus an arrow above and below, around an optional category icon, the title label and an optional
 * detail icon. The constructor builds the pieces hidden. showPoiBalloonAtTop sizes and lays them
 * out, then anchors the container so it stays on the map layer. sceneNotificationChangedPan moves
 * it after a size change, using the offset saved by the last show. Touches on the visible balloon
 * open the POI details; touches elsewhere hide it.
 */
package com.brirebex.mobile.ui;

import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.MotionEvent;

import com.brirebex.mobile.data.SWPoiData;

import org.cocos2d.events.TouchDispatcher;
import org.cocos2d.layers.Layer;
import org.cocos2d.nodes.CocosNode;
import org.cocos2d.nodes.Label;
import org.cocos2d.nodes.Sprite;
import org.cocos2d.nodes.TextureManager;
import org.cocos2d.opengl.Texture2D;
import org.cocos2d.types.CCPoint;
import org.cocos2d.types.CCRect;
import org.cocos2d.types.CCSize;

public class SWMapBalloonLayer extends Layer {

	/**
	 * Used both for measuring the title with TextPaint and for drawing the Label, so the measured
	 * box matches the drawn text.
	 */
	private final int SW_MAP_BALLOON_TEXT_SIZE = 16;
	private final String SW_MAP_BALLOON_TEXT_NAME = "Helvetica";
	
	/**
	 * The width is the starting width budget for the content. The height caps the measured title
	 * height.
	 */
	final CCSize balloonMaxContainerSize = CCSize.make(200, 128);
	final CCSize balloonMinTextSize = CCSize.make(64, 20);
	final CCSize balloonIconMaxSize = CCSize.make(24, 24);
	final float	textToIconSpace = 3.0f;
	
	/**
	 * Source rectangles in balloon.png. A 61x40 body is cut into 6x6 corners, 6x28 side strips,
	 * 49x6 top and bottom strips and a 49x28 center, with the 26x11 arrow below it at y 40.
	 */
	final CCRect balloonCornerTopLeft = CCRect.make(0, 0, 6, 6);
	final CCRect balloonCornerLeft = CCRect.make(0, 6, 6, 28);
	final CCRect balloonCornerBotLeft = CCRect.make(0, 34, 6, 6);
	final CCRect balloonCornerTopRight = CCRect.make(55, 0, 6, 6);
	final CCRect balloonCornerRight = CCRect.make(55, 6, 6, 28);
	final CCRect balloonCornerBotRight = CCRect.make(55, 34, 6, 6);
	final CCRect balloonCornerCenter = CCRect.make(6, 6, 49, 28);
	final CCRect balloonCornerArrow = CCRect.make(16, 40, 26, 11);
	final CCRect balloonCornerTop = CCRect.make(6, 0, 49, 6);
	final CCRect balloonCornerBot = CCRect.make(6, 34, 49, 6);
	
	private SWMapScene scene;
	private SWPoiData poiData;

	/**
	 * Mirrors the layer's own visibility and gates sceneNotificationChangedPan.
	 */
	private boolean visible;
	private CocosNode balloonContainer;
	/**
	 * Offset from the POI's scaled map position to the balloon's attach point, in the top-down
	 * coordinates the show method receives, kept so the balloon can follow the POI when the layer
	 * is resized.
	 */
	private CCPoint savedScaledPos;
	
	private Sprite left_top;
	private Sprite left;
	private Sprite left_bot;
	private Sprite right_top;
	private Sprite right;
	private Sprite right_bot;
	private Sprite center;
	private Sprite arrow;
	private Sprite arrowTop;
	private Sprite top;
	private Sprite bot;
	private Sprite iconSprite;
	private Label textLabel;
	private Sprite iconSpriteInfo;

	public SWMapBalloonLayer(SWMapScene parkScene) {
		super();

		scene = parkScene;
		
		setAnchorPoint(0.0f, 0.0f);

		prepareBalloon();
		
		// Enables touches so the layer registers through registerWithTouchDispatcher.
		isTouchEnabled_ = true;
	}

	/**
	 * Loads the disclosure icon first, then the shared texture. If either lookup fails, the
	 * remaining pieces are not created and false is returned.
	 */
	private boolean prepareBalloon() {
		boolean succeeded;
		
		iconSpriteInfo = spriteFromFile("ballon-detai-disclosure.png");
		succeeded = iconSpriteInfo != null;
		
		if (succeeded) {
			Texture2D texture = createTextureForBalloon("balloon.png");
			succeeded = texture != null;
			if (succeeded) {
				getFilePath("balloon.png");
				left_top = Sprite.sprite(texture, balloonCornerTopLeft);
				left = Sprite.sprite(texture, balloonCornerLeft);
				left_bot = Sprite.sprite(texture, balloonCornerBotLeft);
				
				right_top = Sprite.sprite(texture, balloonCornerTopRight);
				right = Sprite.sprite(texture, balloonCornerRight);
				right_bot = Sprite.sprite(texture, balloonCornerBotRight);
				
				center = Sprite.sprite(texture, balloonCornerCenter);
				top = Sprite.sprite(texture, balloonCornerTop);
				bot = Sprite.sprite(texture, balloonCornerBot);
				
				arrow = Sprite.sprite(texture, balloonCornerArrow);
				arrowTop =  Sprite.sprite(texture, balloonCornerArrow);
				
				// Bottom-left anchors let the layout place each piece by its lower-left corner.
				left_top.setAnchorPoint(0, 0);
				left.setAnchorPoint(0, 0);
				left_bot.setAnchorPoint(0, 0);
				
				right_top.setAnchorPoint(0, 0);
				right.setAnchorPoint(0, 0);
				right_bot.setAnchorPoint(0, 0);
				
				center.setAnchorPoint(0, 0);
				top.setAnchorPoint(0, 0);
				bot.setAnchorPoint(0, 0);
				
				// A bottom-center anchor lets the arrow be centered on any x later while its base
				// stays on the row above.
				arrow.setAnchorPoint(0.5f, 0.0f);
				iconSpriteInfo.setAnchorPoint(0, 0);
				
				// Turning the copy a half turn about its top-center anchor makes it extend from
				// the other side of its position, for the balloon placed below the point.
				arrowTop.setAnchorPoint(0.5f, 1);
				arrowTop.setRotation(180);
				
				balloonContainer = CocosNode.node();
				addChild(balloonContainer);
				
				// Frame pieces sit at z 0 and content at z 1, so icons and the label draw over the
				// stretched center.
				balloonContainer.addChild(arrow, 0);
				balloonContainer.addChild(arrowTop, 0);

				
				balloonContainer.addChild(left_top, 0);
				balloonContainer.addChild(left, 0);
				balloonContainer.addChild(left_bot, 0);
				
				balloonContainer.addChild(right_top, 0);
				balloonContainer.addChild(right, 0);
				balloonContainer.addChild(right_bot, 0);
				
				balloonContainer.addChild(center, 0);
				balloonContainer.addChild(top, 0);
				balloonContainer.addChild(bot, 0);
				
				balloonContainer.addChild(iconSpriteInfo, 1);
				
				balloonContainer.setVisible(false);
				visible = false;
				setVisible(visible);
			}
		}
		
		return succeeded;
	}
	
	/**
	 * Rebuilds the balloon for poi on every call, reusing the frame sprites and replacing the icon
	 * and label. Locations are in top-down coordinates: y is flipped against the scaled layer
	 * height before the container is placed.
	 */
	public void showPoiBalloonAtTop(CCPoint topLocation, CCPoint bottomLocation, SWPoiData poi) {
        CCPoint balloonPos;

		poiData = poi;
		
		CCSize poiTextSize = CCSize.make(balloonMaxContainerSize.width, balloonMaxContainerSize.height);
		CCSize poiIconSize = CCSize.make(0.0f, 0.0f);
		CCSize poiIconDetailSize = CCSize.make(0.0f, 0.0f);
		
		//Set up balloon size - IconSize & Text Size - this does play role at bubble size
		
		if (poiData.getDetailsInfo() != null && poiData.getDetailsInfo().length() > 0) {
			poiIconDetailSize = CCSize.make(iconSpriteInfo.getWidth(), iconSpriteInfo.getHeight());
			iconSpriteInfo.setVisible(true);
		} else {
			iconSpriteInfo.setVisible(false);
		}

		
		// The icon is only ever shrunk, by the smaller of the width and height ratios. For a 48x32
		// icon the ratios are 0.5 and 0.75, so it is scaled by 0.5 to 24x16.
		if (poiData.getCategory().icon != null) {
			// The previous POI's icon makes way for this one.
			if (iconSprite != null) {
				balloonContainer.removeChild(iconSprite, true);
			}
			iconSprite = spriteFromFile(poiData.getCategory().icon);
			iconSprite.setAnchorPoint(0, 0);
			balloonContainer.addChild(iconSprite, 1);
			
			float iconScale1 = 1.0f;
			float iconScale2 = 1.0f;
			if (iconSprite.getWidth() > balloonIconMaxSize.width) {
				iconScale1 = balloonIconMaxSize.width / iconSprite.getWidth();
			}

			if (iconSprite.getHeight() > balloonIconMaxSize.height) {
				iconScale2 = balloonIconMaxSize.height / iconSprite.getHeight();
			}

			if (iconScale2 < iconScale1) {
				iconScale1 = iconScale2;
			}
			iconSprite.setScale(iconScale1);
			
			// Multiplying by the chosen scale gives the size the icon takes in the layout.
			poiIconSize = CCSize.make(iconSprite.getWidth(), iconSprite.getHeight());
			poiIconSize.width *= iconScale1;
			poiIconSize.height *= iconScale1;
			iconSprite.setVisible(true);

		} else {
			if (iconSprite != null) {
				iconSprite.setVisible(false);
			}
		}
		

		poiTextSize.width -= poiIconSize.width + poiIconDetailSize.width;
		
		CCRect.make(0, 0, poiTextSize.width, poiTextSize.height);
        Rect bounds = new Rect();
        TextPaint tp = new TextPaint();
        tp.setTypeface(Typeface.create(SW_MAP_BALLOON_TEXT_NAME, Typeface.NORMAL));
        tp.setTextSize(SW_MAP_BALLOON_TEXT_SIZE);
        // The title is measured at size 16. The width is raised to at least 64 and the height
        // capped at 128, so a title measuring 40x12 gets a 64x12 box.
        tp.getTextBounds(poiData.getTitle(), 0, poiData.getTitle().length(), bounds);
        poiTextSize = CCSize.make(bounds.width(), bounds.height());
		if (poiTextSize.width < balloonMinTextSize.width) {
			poiTextSize.width = balloonMinTextSize.width;
		}
		if ( poiTextSize.height > balloonMaxContainerSize.height) {
			poiTextSize.height = balloonMaxContainerSize.height;
		}

        //Set balloon label
		if (textLabel != null) {
			balloonContainer.removeChild(textLabel, true);
		}
		textLabel = Label.node(poiData.getTitle(), poiTextSize.width, poiTextSize.height, Label.TextAlignment.LEFT, SW_MAP_BALLOON_TEXT_NAME, SW_MAP_BALLOON_TEXT_SIZE);
		textLabel.setAnchorPoint(0.0f, 0.0f);
		balloonContainer.addChild(textLabel, 1);
		
        //Set up balloon size
		CCSize balloonInnerSize = CCSize.make(poiTextSize.width, poiTextSize.height);
		balloonInnerSize.width += poiIconSize.width + poiIconDetailSize.width;
		
		if (poiIconSize.height > balloonInnerSize.height) {
			balloonInnerSize.height = poiIconSize.height;
		}

		if (poiIconDetailSize.height > balloonInnerSize.height) {
			balloonInnerSize.height = poiIconDetailSize.height;
		}
		
		if (poiIconSize.width > 0.0f) {
			balloonInnerSize.width += textToIconSpace;
		}
		if (poiIconDetailSize.width > 0.0f) {
			balloonInnerSize.width += textToIconSpace;
		}
		
		// The frame is built bottom-up from the origin: arrow, bottom row, middle row, top row,
		// then the upper arrow. The 49-wide strips are stretched by innerWidth/49, and the sides
		// and center by innerHeight/28.
		CCPoint pos = CCPoint.make(0.0f, 0.0f);

		//Place parts next to each other
        arrow.setPosition(pos.x, pos.y);
        pos.y += arrow.getHeight();
        
        left_bot.setPosition(pos.x, pos.y);
        pos.x += left_bot.getWidth();
        
        bot.setPosition(pos.x, pos.y);
        bot.setScaleX(balloonInnerSize.width / bot.getWidth());
        pos.x += balloonInnerSize.width;
        
        right_bot.setPosition(pos.x, pos.y);
        // Each row starts 2 below the full height of the row under it, so neighbouring rows
        // overlap by 2.
        pos.y += left_bot.getHeight() - 2;
        pos.x = 0;
        
        left.setPosition(pos.x, pos.y);
        left.setScaleY(balloonInnerSize.height / left.getHeight());
        pos.x += left.getWidth();
        
        center.setPosition(pos.x, pos.y);
        center.setScaleX(balloonInnerSize.width / center.getWidth());
        center.setScaleY(balloonInnerSize.height / center.getHeight());
        
        // Content goes left to right inside the middle row, each item centered vertically by
        // (innerHeight - itemHeight)/2. The advances add up to exactly innerWidth, so right lands
        // at left width + innerWidth.
        if( poiIconSize.getWidth() > 0 ){
            CCPoint tmp = CCPoint.make(pos.x, pos.y);
            tmp.y += (balloonInnerSize.height - poiIconSize.height) / 2;
            iconSprite.setPosition(tmp.x, tmp.y);
            pos.x += poiIconSize.width + textToIconSpace;
        }

        CCPoint tmp = CCPoint.make(pos.x, pos.y);
        tmp.y += (balloonInnerSize.height - poiTextSize.height) / 2;
        textLabel.setPosition(tmp.x, tmp.y);
        pos.x += poiTextSize.width;
        
        if( poiIconDetailSize.getWidth() > 0 ){
            pos.x += textToIconSpace;
            tmp = CCPoint.make(pos.x, pos.y);
            tmp.y += (balloonInnerSize.height - poiIconDetailSize.height) / 2;
            iconSpriteInfo.setPosition(tmp.x, tmp.y);
            pos.x += poiIconDetailSize.width;
        }

        right.setPosition(pos.x, pos.y);
        right.setScaleY(balloonInnerSize.height / right.getHeight());
        pos.y += balloonInnerSize.height - 2;
        pos.x = 0;
        
        left_top.setPosition(pos.x, pos.y);
        
        pos.x += left_top.getWidth();
        
        top.setPosition(pos.x, pos.y);
        top.setScaleX(balloonInnerSize.width / top.getWidth());
        pos.x += balloonInnerSize.width;
        
        right_top.setPosition(pos.x, pos.y);
        
        pos.y += left_top.getHeight() - 2;
        pos.x = 0;
        // Its x is provisional. It is reset once the horizontal anchor is known.
        arrowTop.setPosition(pos.x, pos.y);
		
        //Setting balloon container size
		CCSize balloonContainerSize = CCSize.make(balloonInnerSize.width, balloonInnerSize.height);
		balloonContainerSize.width += left.getWidth();
		balloonContainerSize.width += right.getWidth();
		
		balloonContainerSize.height += arrow.getHeight();
		balloonContainerSize.height += bot.getHeight();
		balloonContainerSize.height += top.getHeight();
		balloonContainerSize.height += arrowTop.getHeight();
		
		
		
		balloonContainer.setContentSize(balloonContainerSize.width, balloonContainerSize.height);
		
		
        //Setting anchor point
		CCPoint balloonAnchor = new CCPoint();
		
        /// Vertical position
        /// if there is room for the balloon above the top location it is placed there, otherwise at the bottom location
        
        if (topLocation.y > balloonContainerSize.height) {
        	// There is room above, so the container's bottom (the lower arrow's base) sits on the
        	// top location and the balloon extends upward.
        	balloonPos = CCPoint.make(topLocation.x, topLocation.y);
        	balloonAnchor.y = 0;
        	arrowTop.setVisible(false);
        	arrow.setVisible(true);
        } else {
        	// Otherwise the container hangs from its top edge at the bottom location, pointing up
        	// with the upper arrow.
        	balloonPos = CCPoint.make(bottomLocation.x, bottomLocation.y);
        	balloonAnchor.y = 1;
        	arrow.setVisible(false);
        	arrowTop.setVisible(true);
        }

        /// Horizontal position
		balloonAnchor.x = 0.5f;
		
		
		// Near the left edge, the anchor is the point's fraction of the width, so the left edge
		// lands on 0. For width 140 and x 30, the anchor is 0.214.
		if (balloonPos.x < balloonContainerSize.width / 2.0f) {
			balloonAnchor.x = balloonPos.x / balloonContainerSize.width;
		} else {
			// Near the right edge, the anchor pushes the right edge onto the layer width. For
			// layer width 320, x 300 and width 140, the space is 20 and the anchor is 120/140.
			float spaceOnTheRight = scene.tileScaledLayerWidth - balloonPos.x;
			if (spaceOnTheRight < balloonContainerSize.width / 2.0f) {
				balloonAnchor.x = (balloonContainerSize.width - spaceOnTheRight) / balloonContainerSize.width;
			}
		}
		
        
        // Setting arrow position according horizontal position
        if (arrow.isVisible()) {
            arrow.setPosition(balloonContainerSize.width * balloonAnchor.x, arrow.getPositionY());
        } else {
            arrowTop.setPosition(balloonContainerSize.width * balloonAnchor.x, arrowTop.getPositionY());
        }

        
        // Scales the POI's map coordinates by the layer size, then keeps only the balloon's offset
        // from that position.
        savedScaledPos = CCPoint.ccp(poiData.getMapX() * scene.tileScaledLayerWidth,	
        		poiData.getMapY() * scene.tileScaledLayerHeight);
		savedScaledPos.x = balloonPos.x - savedScaledPos.x;
		savedScaledPos.y = balloonPos.y - savedScaledPos.y;
		
		// Converts from top-down to the layer's bottom-up y.
		balloonPos.y = scene.tileScaledLayerHeight - balloonPos.y;
       	
       	balloonContainer.setPosition(balloonPos.x, balloonPos.y);
       	balloonContainer.setAnchorPoint(balloonAnchor.x, balloonAnchor.y);

        // Presenting the balloon 	
       	balloonContainer.setVisible(true);
       	visible = true;
		setVisible(visible);
		
	}
    
	/**
	 * The sprites stay attached for reuse by the next show.
	 */
	public void hideBalloon() {
		balloonContainer.setVisible(false);
		visible = false;
		setVisible(visible);
	}

	/**
	 * Acts only while shown and only on a size change. It puts the balloon back at the POI's new
	 * scaled position plus the saved offset, which stays the same in layer units, and keeps the
	 * layout and anchor. For example, mapX 0.5 at width 640 with offset 10 places it at x 330.
	 */
	public void sceneNotificationChangedPan(boolean panChanged, boolean sizeChanged) {
		if (visible) {
			if (sizeChanged) {
				CCPoint pos = CCPoint.ccp(poiData.getMapX() * scene.tileScaledLayerWidth,	
		        		poiData.getMapY() * scene.tileScaledLayerHeight);
				
				pos.x += savedScaledPos.x;
				pos.y += savedScaledPos.y;
				
				pos.y = scene.tileScaledLayerHeight - pos.y;
		        
		       	balloonContainer.setPosition(pos.x, pos.y);
			}
		}
	}
	
	/**
	 * Returns null when the locator finds no path. Otherwise it returns what the shared
	 * TextureManager gives for that path.
	 */
	private Texture2D createTextureForBalloon(String fileName) {
		
		String filePath = getFilePath(fileName);
		Texture2D textureInner = null;
		if (filePath == null) {
			textureInner = null;
		} else {
			textureInner = TextureManager.sharedTextureManager().addImage(filePath);
			if (textureInner == null) {
				textureInner = null;
			}
		}
		
		return textureInner;
	}
	
	private Sprite createSpriteForBalloon(Texture2D texture, CCRect rect) {
		Sprite spriteInner = Sprite.sprite(texture);
		if (spriteInner == null) {
			spriteInner = null;
		}
		
		return spriteInner;
	}
	
	/**
	 * Returns null when the image locator cannot resolve the name.
	 */
	private Sprite spriteFromFile(String fileName) {
		String filePath = getFilePath(fileName);
		return filePath == null ? null : Sprite.sprite(filePath);
	}
	
	/**
	 * Resolves image names through the scene's park world image locator.
	 */
	private String getFilePath(String fileName) {
		return scene.getParkWorld().getImageLocator().locateByName(fileName);
	}
	
	@Override
    public boolean ccTouchesBegan(MotionEvent event) {
        // Returning true claims the touch when it lands on the visible balloon; otherwise the
        // touch is passed on. The details open when it ends.
        if (balloonContainer.isVisible()) {
            // The container's bounding box is in this layer's space, so the touch is converted
            // into the same space before the test.
            CCPoint point = convertTouchToNodeSpaceAR(event);
            CCRect r = balloonContainer.getBoundingBox();
            if (CCRect.containsPoint(r, point)) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public boolean ccTouchesEnded(MotionEvent event) {
        // While the balloon is shown, every touch end is consumed: inside opens the current POI's
        // details, outside hides the balloon.
        if (balloonContainer.isVisible()) {
            CCPoint point = convertTouchToNodeSpaceAR(event);
            CCRect r = balloonContainer.getBoundingBox();
            
            if (CCRect.containsPoint(r, point)) {
            	scene.showPoiDetails(poiData);
            } else {
            	hideBalloon();
            }
        	
        	return true;
        }
        return false;
    }
    
    protected void ccTouchMoved(MotionEvent event) {
    	
    }
    
    @Override
    protected void registerWithTouchDispatcher() {
        // Cocos2d dispatches lower priority values first, so the balloon sees touches before
        // delegates at any larger priority.
        TouchDispatcher.sharedDispatcher().addDelegate(this, Integer.MIN_VALUE + 1);
    }

	public SWPoiData getPoiData() {
		return poiData;
	}

	/**
	 * Does not relayout. It only changes which POI later touch handling and size changes use.
	 */
	public void setPoiData(SWPoiData poiData) {
		this.poiData = poiData;
	}
}
