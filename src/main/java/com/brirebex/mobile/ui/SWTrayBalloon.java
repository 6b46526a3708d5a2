/*
 * Builds a popup text balloon from four slices of one texture image and a label, then animates it
 * in and out and removes it. The constructor does all the work. It measures the text, caps its
 * size, and lays the slices out left to right around that width. It then starts a scale sequence
 * whose last step calls releaseTrayBalloon by name to detach the layer from its parent.
 */
package com.brirebex.mobile.ui;

import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.brirebex.mobile.SWParkWorld;

import org.cocos2d.actions.instant.CallFunc;
import org.cocos2d.actions.interval.ScaleTo;
import org.cocos2d.actions.interval.Sequence;
import org.cocos2d.layers.Layer;
import org.cocos2d.nodes.Label;
import org.cocos2d.nodes.Sprite;
import org.cocos2d.opengl.Texture2D;
import org.cocos2d.types.CCPoint;
import org.cocos2d.types.CCRect;
import org.cocos2d.types.CCSize;

/**
 * Popup Balloon for showing text on the screen momentarily.
 * 
 */
public class SWTrayBalloon extends Layer
{

	private final String SW_TRAY_BALLOON_TEXT_NAME = "Helvetica";
	private int SW_TRAY_BALLOON_TEXT_SIZE ;

	private CCRect trayBalloonCornerLeft;
	private CCRect trayBalloonCornerRight;
	private CCRect trayBalloonCornerCenter;
	private CCRect trayBalloonCornerArrow;
	private CCSize trayBalloonTextSize;

	private SWParkWorld parkWorld = null;

	/**
	 * Default Constructor
	 * 
	 * @param text
	 *            Text string to be shown in the balloon
	 * @param parkWorld parkWorld
	 * 
	 */
	public SWTrayBalloon(String text, SWParkWorld parkWorld)
	{
		this.parkWorld = parkWorld;
        String trayBalloonTextureFileName = null;
		try
		{
			trayBalloonTextureFileName = parkWorld.getImageLocator().locateByName("poi-cat-balloon.png");

		} catch (Exception ex)
		{
			ex.printStackTrace();
			// On failure the layer stays empty, and no animation runs, so releaseTrayBalloon is
			// never scheduled.
			return;
		}

		SW_TRAY_BALLOON_TEXT_SIZE = 14;
		
		// Source regions in the texture, as x, y, width, height. The left cap covers x 0 to 11,
		// the centre x 11 to 26, the right cap x 78 to 89, and the arrow x 40 to 52 in the top 7
		// rows.
		trayBalloonCornerLeft = CCRect.make(0, 0, 11, 38);
		trayBalloonCornerRight = CCRect.make(78, 0, 11, 38);
		trayBalloonCornerCenter = CCRect.make(11, 0, 15, 38);
		trayBalloonCornerArrow = CCRect.make(40, 0, 12, 7);
		trayBalloonTextSize = CCSize.make(200, 25);

		Sprite ctLeftSprite = Sprite.sprite(trayBalloonTextureFileName, trayBalloonCornerLeft);
		Sprite ctRightSprite = Sprite.sprite(trayBalloonTextureFileName, trayBalloonCornerRight);
		Sprite ctArrowSprite = Sprite.sprite(trayBalloonTextureFileName, trayBalloonCornerArrow);
		Sprite ctCenterSprite = Sprite.sprite(trayBalloonTextureFileName, trayBalloonCornerCenter);

		ctLeftSprite.setAnchorPoint(0, 0);
		ctRightSprite.setAnchorPoint(0, 0);
		ctCenterSprite.setAnchorPoint(0, 0);
		ctArrowSprite.setAnchorPoint(0.5f, 1);

		addChild(ctLeftSprite);
		addChild(ctRightSprite);
		addChild(ctCenterSprite);
		addChild(ctArrowSprite, 1);

		Rect bounds = new Rect();
		TextPaint tp = new TextPaint();
		tp.setTypeface(Typeface.create(SW_TRAY_BALLOON_TEXT_NAME, Typeface.NORMAL));
		tp.setTextSize(SW_TRAY_BALLOON_TEXT_SIZE);
		// The bounds are the tight pixel box of the text at size 14, and empty text gives a
		// zero-size box.
		tp.getTextBounds(text, 0, text.length(), bounds);

		CCSize catTextSize = CCSize.make(bounds.width(), bounds.height());
		// Caps the label at 200 by 25. For example, a measured 260 by 17 becomes 200 by 17.
		if (catTextSize.width > trayBalloonTextSize.width)
			catTextSize.width = trayBalloonTextSize.width;
		if (catTextSize.height > trayBalloonTextSize.height)
			catTextSize.height = trayBalloonTextSize.height;

		Label textLabel = Label.node(text, catTextSize.width, catTextSize.height, Label.TextAlignment.LEFT,
				SW_TRAY_BALLOON_TEXT_NAME, SW_TRAY_BALLOON_TEXT_SIZE);
		addChild(textLabel, 1);

		// For example, 11 + 100 + 11 gives a width of 122 for a 100-pixel text. The height is the
		// 38-pixel slice height.
		float w = ctLeftSprite.getWidth() + catTextSize.width + ctRightSprite.getWidth();
		float h = ctCenterSprite.getBoundingBox().size.height;
		setContentSize(w, h);

		CCPoint p = CCPoint.ccp(0, 0);
		ctLeftSprite.setPosition(p.x, p.y);
		// Each step backs off 2 pixels so neighbouring slices overlap. For a 100-pixel text the
		// centre goes at 9 and the right cap at 107.
		p.x += (ctLeftSprite.getWidth() - 2);
		ctCenterSprite.setPosition(p.x, p.y);
		// Stretches the 15-pixel centre slice to the text width, for example 100 / 15 ≈ 6.67.
		ctCenterSprite.setScaleX(catTextSize.width / ctCenterSprite.getWidth());
		p.x += (catTextSize.width - 2);
		ctRightSprite.setPosition(p.x, p.y);

		p.x = w / 2;
		p.y = h;
		// With anchor (0.5, 1), the arrow's top centre sits at the balloon's top centre. Its z of
		// 1 draws it over the slices.
		ctArrowSprite.setPosition(p.x, p.y);

		p.y = h / 2;
		textLabel.setPosition(p.x, p.y);
		
		setAnchorPoint(0.5f, 1.0f);

		// Starts at scale 0. It grows to 1.2 and settles to 1.0 over 0.2 s each, holds for 2 s,
		// and shrinks to 0 in 0.2 s. The removal follows, for 2.6 s in all.
		scale(0.0f);
		ScaleTo showAction = ScaleTo.action(0.2f, 1.2f);
		ScaleTo showActionNormal = ScaleTo.action(0.2f, 1.0f);
		ScaleTo doNothingAction = ScaleTo.action(2.0f, 1.0f);
		ScaleTo hideAction = ScaleTo.action(0.2f, 0.0f);
		CallFunc releaseAction =  CallFunc.action(this, "releaseTrayBalloon");
		// The trailing null ends the action list.
		Sequence actionList = (Sequence) Sequence.actions(showAction, showActionNormal, doNothingAction, hideAction, releaseAction, null);
		runAction(actionList);
	}

	/**
	 * Called by name from the CallFunc at the end of the show sequence, which looks up public
	 * methods, so renaming it or narrowing its access breaks the lookup.
	 */
	public void releaseTrayBalloon()
	{
		// Skips removal when the layer is already detached.
		if (parent != null)
		{
			parent.removeChild(this, true);
		}
	}
	
	private Texture2D createTextureForBalloon(String fileName)
	{
		return parkWorld.getImageLocator().locateTextureByName(fileName);
	}	
}
