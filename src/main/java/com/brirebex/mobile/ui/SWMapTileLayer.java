/*
 * Shows the map's image tiles for the scene's current zoom level as cocos2d sprites. The
 * constructor reads the tile width and each level's pixel size from park info and fills a
 * row-major list of empty slots per level. sceneNotificationChangedPan converts the scene's view
 * point and view size into a tile range at the current multiplier; when that range leaves the last
 * stored bounds, loadCurrentLevelTiles creates sprites for the visible tiles, warms textures for
 * tiles up to two beyond them, and shows or hides the sprites it already has. Switching level
 * hides the old level's sprites and shows the new level's. The per-level arrays hold ten levels.
 */
package com.brirebex.mobile.ui;

import com.brirebex.mobile.data.SWSize;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.nodes.CocosNode;
import org.cocos2d.nodes.Sprite;
import org.cocos2d.nodes.TextureManager;
import org.cocos2d.types.CCPoint;

public class SWMapTileLayer extends CocosNode
{
	private SWMapScene scene;
	
	/**
	 * Each per-level array is indexed by zoom level, so levels run from 0 to 9.
	 */
	private int[] tileCountX = new int[10];	///< number of tiles in X for each layer
	private int[] tileCountY = new int[10];	///< number of tiles in Y for each layer
	private int[] tileLayerH = new int[10];	///< height of each layer
	private int[] tileCount = new int[10];	///< total number of tiles on each layer

	private List<Sprite>[] tiles = new ArrayList[10];	///< list of tiles for each layer
	
	private int tileLevel;

	private int tileNextLevel;
	private int onScreenTileLeft;
	private int onScreenTileRight = -1;	///< -1: nothing loaded yet
	private int onScreenTileTop;
	private int onScreenTileBottom;

	private int tileWidth;	///< width of tile as reported by parkInfo
	private int tileHeight;	///< height of tile, same as the tile width
	
	/**
	 * tileWidth must be read before buildTileGrid. Because onScreenTileRight starts at -1, the
	 * first pan notification always loads tiles when at least one column exists.
	 */
	public SWMapTileLayer(SWMapScene parkScene) {
		scene = parkScene;
        tileWidth = scene.getParkWorld().getParkInfo().getTileWidth();
        tileHeight = tileWidth;
        tileLevel = scene.getZoomLevel();
        
        buildTileGrid();
        sceneNotificationChangedPan(true, true);
        setAnchorPoint(0,0);
	}
		
	void buildTileGrid() {
	    for (int layer = 0; layer < scene.getParkWorld().getParkInfo().getTileLayerNum(); layer++) {
	        SWSize layerSize = scene.getParkWorld().getParkInfo().getTileLayerSizeArray()[layer];
	        
	        tileLayerH[layer] = layerSize.getY();
	        // Rounds up: a 1000-pixel level with 256-pixel tiles gets (1000+255)/256 = 4 columns,
	        // the last one partly filled.
	        tileCountX[layer] = (layerSize.getX() + tileWidth - 1) / tileWidth;
	        tileCountY[layer] = (layerSize.getY() + tileHeight - 1) / tileHeight;
	        tileCount[layer] = tileCountX[layer] * tileCountY[layer];
	        
	        for (int y = 0; y < tileCountY[layer]; y++) {
	        	// A level with no rows keeps a null list, which setLayer checks for.
	        	if (tiles[layer] == null) 
	        		tiles[layer] = new ArrayList<Sprite>();
	        	
	            for (int x = 0; x < tileCountX[layer]; x++) {
	            	// Slot y*countX+x matches the running index used in loadCurrentLevelTiles.
	            	tiles[layer].add(null);
	            }
	        }
	    }
	}	
	
	private void setLayer(int layer, boolean visible) {
        if (tiles[layer] != null) {
        	int count = tiles[layer].size();
        	for (int i=0; i<count; i++) {
        		Sprite tile = tiles[layer].get(i);
        		if (tile != null) {
        			tile.setVisible(visible);
        		}
        	}
        }
	}
	
	/**
	 * Shows the new zoom layer and hides the old one. Tiles reload when the zoom layer changes or
	 * the visible tile range grows past the last loaded bounds.
	 */
	public void sceneNotificationChangedPan(boolean pan, boolean size) {
		if (size) {
	        // The level switch happens only when the size flag is passed.
	        if( tileLevel != scene.getZoomLevel() ) { // size changed
			    setLayer( tileLevel, false );
			    setLayer( scene.getZoomLevel(), true );
			    tileLevel = scene.zoomLevel;
			    // The bounds loaded on the old layer say nothing of the new one.
			    onScreenTileRight = -1;
			}
		}
		
	    // Tile size on screen at the current zoom multiplier.
	    float w = tileWidth * scene.zoomLevelMultiplier;
	    float h = tileHeight * scene.zoomLevelMultiplier;
	
	    // Example: a 256 tile at multiplier 0.5 gives w=128; view x 300 and width 320 give left 2
	    // and right (300+320+127)/128 = 5, capped at the last column. Left and top are not capped.
	    int tileLeft = (int) (scene.getViewPoint().x / w);
	    int tileTop = (int) (scene.getViewPoint().y / h);

	    int tileRight = (int) ((scene.getViewPoint().x + scene.getViewSize().width + w - 1) / w);
	    tileRight = Math.min(tileRight, tileCountX[tileLevel]-1);

	    int tileBottom = (int) ((scene.getViewPoint().y + scene.getViewSize().height + h - 1) / h);
	    tileBottom = Math.min(tileBottom, tileCountY[tileLevel]-1);
	
	    // A reload happens only when some edge leaves the stored bounds; those bounds are then
	    // replaced by the current range.
	    if ((tileLeft < onScreenTileLeft)
	        || (tileRight > onScreenTileRight)
	        || (tileTop < onScreenTileTop)
	        || (tileBottom> onScreenTileBottom)) {
	        
	        onScreenTileLeft = tileLeft;
	        onScreenTileRight = tileRight;
	        onScreenTileTop = tileTop;
	        onScreenTileBottom = tileBottom;
	        loadCurrentLevelTiles();
	    }
	
	    // The node is rescaled on every call, whether or not tiles were reloaded.
	    setScale(scene.zoomLevelMultiplier);		
	}
	
	/**
	 * Walks every slot of the level, not only the visible ones.
	 */
	private void loadCurrentLevelTiles() {
		int tileIdx = 0;
		
	    for (int y = 0; y < tileCountY[tileLevel]; y++) {
	    
	        // Both flags test row y, with a two-row margin for prefetching.
	        final  boolean bPrefetchColumn = (y >= onScreenTileTop-2 && y <= onScreenTileBottom+2);
	        final  boolean bVisibleColumn = (y >= onScreenTileTop && y <= onScreenTileBottom);
	        
	        for (int x = 0; x < tileCountX[tileLevel]; x++) {
	            Sprite tile = tiles[tileLevel].get(tileIdx);
	            
	            final boolean bPrefetchTile = (bPrefetchColumn && x >= onScreenTileLeft-2 && x <= onScreenTileRight+2);
	            final boolean bVisibleTile = (bVisibleColumn && x >= onScreenTileLeft && x <= onScreenTileRight);
	
	            // first time creation
	            if (tile == null) {
	                // Only visible tiles get a sprite. Prefetching warms the texture cache but
	                // fills no slot, so such a tile is created on a later pass. A failed creation
	                // leaves its slot empty, and it is retried on the next pass.
	                if (bVisibleTile) {
	                    tile = createSpriteForLayer(tileLevel, x, y);
	                    if (tile != null) {
	                        tiles[tileLevel].set(tileIdx, tile);
	                        addChild(tile); 
	                    }
	                } else if (bPrefetchTile) {
	            		prefetchSpriteForLayer(tileLevel, x, y, 0);
	                }
	                
	            } else {
	                // Sprites outside the range are hidden rather than removed and stay children
	                // of this node.
	                tile.setVisible( bVisibleTile );
	            }
	            tileIdx++;
	        }
	    }
	}
	
	private void prefetchSpriteForLayer(int layer, int column, int row, int priority) {
	    // Level, column and row are each written with two digits; for example, level 2, column 5,
	    // row 13 gives t020513.png.
	    String fileName = String.format("t%02d%02d%02d.png", layer, column, row);

	    int hashValue = (layer << 16) | (column << 8) | row;
	     
	    // A missing tile has no path, as in createSpriteForLayer, and nothing to warm.
	    String filePath = scene.getParkWorld().getImageLocator().locateByName(fileName);
	    if (filePath != null)
	    	TextureManager.sharedTextureManager().addImage(filePath);
	}
	
	/**
	 * Returns null when no path is found for the name or when no sprite can be made from it.
	 */
	private Sprite createSpriteForLayer(int layer, int column, int row) {
		Sprite tile;
		String filePath;
		
	    String fileName = String.format("t%02d%02d%02d.png", layer, column, row);
	    filePath = scene.getParkWorld().getImageLocator().locateByName(fileName);

	    if (filePath == null) {
	    	 System.out.printf("!!! TILE doesn't exists %s", fileName);
	    	tile = null;
		} else {
		    tile = Sprite.sprite(filePath);
		    if (tile == null) {
		    	tile = null;
		    } else {
		        // The tile's top-left corner in y-down pixels; adding the sprite height gives its
		        // bottom edge, which the scene converts to y-up coordinates for the 0,0 anchor.
		        // Example: row 2 with 256-pixel tiles gives y = 512 + 256 = 768 before conversion.
		        int x = column * tileWidth;
		        int y = row * tileHeight;
		        y += tile.getHeight();
		        CCPoint point = scene.convertToOGLFromUKIT(CCPoint.ccp(x, y));
		        tile.setPosition(point.x, point.y);
		        tile.setAnchorPoint(0,0);
		    }
		}
		return tile;
	}
}
