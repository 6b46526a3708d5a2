package com.brirebex.mobile.ui;

import org.cocos2d.layers.Layer;
import org.cocos2d.nodes.Label;
import org.cocos2d.nodes.Sprite;
import org.cocos2d.types.CCSize;

public class SWMapHudLayer extends Layer {
	Sprite layerContainer;
	SWMapScene scene;
	Label textLabel;
	private String topLabelText;
	
	private int SW_MAP_HUD_TEXT_SIZE = 14;
	private static String textLabelFontName = "Helvetica";
	
	public SWMapHudLayer(SWMapScene parkScene) {
		 scene = parkScene;
		 // The layer origin is its bottom-left corner; the container below is anchored at its
		 // top-left and set at the scene's view height so it sits at the top edge of the map
		 // view, below the navigation bar.
		 setAnchorPoint(0, 0);

		 // The HUD starts hidden; the map controller shows it only in ROUTE mode.
		 if (prepareLayer()) {
			 setVisible(false);
		 }
	}

	private boolean prepareLayer(){
		layerContainer = scene.getParkWorld().getImageLocator().locateSpriteByName("img-notify-area.png");
		layerContainer.setAnchorPoint(0, 1);
		CCSize winSize = scene.getViewSize();
		layerContainer.setPosition(0, winSize.height);
		this.addChild(layerContainer);
		
		return true;
	}

	public void setTopLabelText (String value) {
		topLabelText = value;
		
		// The old label is removed first so repeated updates do not stack labels on the container.
		if(textLabel != null){
			layerContainer.removeChild(textLabel, true);
		}
		
		// The label fills the container, so the text is centred within the notify area.
		textLabel = Label.node(value, layerContainer.getWidth(), layerContainer.getHeight(), Label.TextAlignment.CENTER, textLabelFontName, SW_MAP_HUD_TEXT_SIZE);
		textLabel.setAnchorPoint(0,0);
		textLabel.setPosition(0,0);
		
		layerContainer.addChild(textLabel, 1);
	}

	public String getTopLabelText () {      
		return topLabelText;   
	}
}
