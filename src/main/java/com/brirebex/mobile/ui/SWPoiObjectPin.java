/*
 * Places one POI on the map layer as a pin sprite with an optional shadow sprite, both set at the
 * point derived from the POI's map coordinates. The constructor uses the POI's own pin image or,
 * failing that, its category's image, finds the sprites through the park's image locator and adds
 * them to the layer. Visibility follows the POI's active flag. The sprite's geometry is used to
 * hit-test taps and to place a balloon above or below the pin.
 */
package com.brirebex.mobile.ui;

import android.util.Log;

import com.brirebex.mobile.data.SWPoiData;
import com.brirebex.mobile.data.SWPoiSprite;
import com.brirebex.mobile.location.SWLocation;

import org.cocos2d.nodes.Sprite;
import org.cocos2d.types.CCPoint;

class SWPoiObjectPin extends SWPoiData{
	//return object by position
	boolean isAtPosition(CCPoint position){
		if(normalSprite.isVisible()){
			CCPoint spritePos = CCPoint.ccp(normalSprite.getPositionX(), normalSprite.getPositionY());
			CCPoint spriteAnch = CCPoint.ccp(normalSprite.getAnchorPointX(), normalSprite.getAnchorPointY());
			spritePos.x -= spriteAnch.x * normalSprite.getWidth();
			spritePos.y -= spriteAnch.y * normalSprite.getWidth();
			float dx = position.x - spritePos.x;
			float dy = position.y - spritePos.y;
			if(dx >= 0 && dx < normalSprite.getWidth() && dy >= 0 && dy <= normalSprite.getHeight())
				return true;
		}
		return false;
	}
	void updateToPoiState(){
		// updatePosition does not move an inactive pin, so a hidden pin is repositioned as it
		// becomes active and before it is shown.
		if(poiData.isActive() && !normalSprite.isVisible()){
			updatePosition();
		}
		normalSprite.setVisible(poiData.isActive());
		if(shadowSprite != null){
			shadowSprite.setVisible(poiData.isActive());
		}
	}
	public void updatePosition(){
		if(poiData.isActive()){
			// Map coordinates are scaled by the layer size and truncated, for example 0.25 times
			// 1024 gives 256, then passed through convertScaledToOGLFromUKIT.
			int x  = (int)(poiData.getMapX() * poiLayer.scene.tileScaledLayerWidth);
			int y  = (int)(poiData.getMapY() * poiLayer.scene.tileScaledLayerHeight);
			CCPoint p = poiLayer.scene.convertScaledToOGLFromUKIT(CCPoint.ccp(x, y));
			normalSprite.setPosition(p.x, p.y);
			if(shadowSprite != null){
				shadowSprite.setPosition(p.x, p.y);
			}
		}
	}
	CCPoint topPointForBalloon(){
		CCPoint spritePos = CCPoint.ccp(normalSprite.getPositionX(), normalSprite.getPositionY());
		CCPoint spriteAnch = CCPoint.ccp(normalSprite.getAnchorPointX(), normalSprite.getAnchorPointY());
		// With the anchor's y at 0, the top point is the sprite's position raised by its height,
		// and the bottom point below is the position itself.
		spritePos.y -= spriteAnch.y;
		spritePos.y += normalSprite.getHeight();
		return spritePos;
	}
	CCPoint bottomPointForBalloon(){
		CCPoint spritePos = CCPoint.ccp(normalSprite.getPositionX(), normalSprite.getPositionY());
		CCPoint spriteAnch = CCPoint.ccp(normalSprite.getAnchorPointX(), normalSprite.getAnchorPointY());
		spritePos.y -= spriteAnch.y;
		return spritePos;
	}
	CCPoint position(){ return CCPoint.ccp(normalSprite.getPositionX(), normalSprite.getPositionY());}

	SWLocation normalSpriteAnchor = new SWLocation();
	SWLocation shadowSpriteAnchor = new SWLocation();
	Sprite normalSprite;
	Sprite shadowSprite;
	SWMapPOILayer poiLayer;
	SWPoiData poiData;
	public SWPoiObjectPin(SWPoiData data, SWMapPOILayer layer){
		poiLayer = layer;
		poiData = data;
	 
		SWPoiSprite sprite;
		sprite = data.getPinImage();
		// Falls back to the category image when the POI has no pin image of its own.
		if(sprite == null){
			sprite = data.getCategory().image;
		}
		if(sprite.normal != null){
			System.out.println("*****SWMapPOILayer: SWPoiObjectPin:" + sprite.normal);
			normalSprite = poiLayer.scene.getParkWorld().getImageLocator().locateSpriteByName(sprite.normal, normalSpriteAnchor);
		}
		// Without a normal sprite the pin gets no shadow and no position, and nothing is added to
		// the layer.
		if(normalSprite == null){
			Log.w("SWMapPOILayer", "!!! Filed to create sprite " + sprite.normal);
			return;
		}
		if(sprite.shadow != null){
			shadowSprite = poiLayer.scene.getParkWorld().getImageLocator().locateSpriteByName(sprite.shadow, shadowSpriteAnchor);
		}

		normalSprite.setVisible(poiData.isActive());
		if(shadowSprite != null){
			shadowSprite.setVisible(poiData.isActive());
		}
		// The bottom-centre anchor puts the pin's base on the POI point. The shadow's bottom-left
		// anchor makes it extend to the right from that same point.
		normalSprite.setAnchorPoint(0.5f, 0.0f);
		if(shadowSprite != null){
			shadowSprite.setAnchorPoint(0.0f, 0.0f);
		}
		updatePosition ();
		// The shadow is added first, so the pin added after it draws above it.
		if(shadowSprite != null){
			poiLayer.addChild(shadowSprite);
		}
		poiLayer.addChild(normalSprite);
	}
}
