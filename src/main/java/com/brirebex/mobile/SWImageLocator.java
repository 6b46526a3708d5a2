/*
 * Finds image files by name across up to four directories searched in priority order: the base
 * path for the requested locale, the base path for English, then data/ for each. Turns what it
 * finds into paths, cocos2d textures and sprites, or Android bitmaps. On high-resolution devices
 * an @2x variant is tried first, with the normal image as fallback, and each is loaded at its own
 * scale. A desc.plist in a directory can supply per-image anchor offsets, which are copied into a
 * caller's SWLocation when one is passed.
 */
package com.brirebex.mobile;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.brirebex.mobile.data.PList;
import com.brirebex.mobile.location.SWLocation;
import com.brirebex.mobile.util.PlistReader;
import com.brirebex.mobile.util.SWUtils;

import java.io.File;
import java.util.Locale;

import org.cocos2d.nodes.Sprite;
import org.cocos2d.nodes.TextureManager;
import org.cocos2d.opengl.Texture2D;

public class SWImageLocator {
	
	private final String SW_LOCAL_EN = "en";
	
	/**
	 * Parallel arrays filled by checkAndAppendPath. Slot i holds a directory and its desc.plist
	 * contents, or null when that file is missing or fails to parse. count is the number of slots
	 * filled, at most four from the constructor's calls.
	 */
	private final String[] pathArray = new String[4];
	private final PList[] descArray = new PList[4];
	private int count;
	
	/**
	 * Candidates are added in lookup order, and the English ones are skipped when local is already
	 * en so they are not listed twice. Only directories that exist are kept.
	 */
	public SWImageLocator(String base, String local) {
		String tmp;
		tmp = SWUtils.appendingPathComponent(SWUtils.appendingPathComponent(base, local), "img/");
		checkAndAppendPath(tmp);
		if(!local.equals(SW_LOCAL_EN)) {
			tmp = SWUtils.appendingPathComponent(SWUtils.appendingPathComponent(base, SW_LOCAL_EN), "img/");
			checkAndAppendPath(tmp);
		}
		
		tmp = SWUtils.appendingPathComponent("data/" + local, "img/");
		checkAndAppendPath(tmp);
		if(!local.equals(SW_LOCAL_EN)) {
			tmp = SWUtils.appendingPathComponent("data/" + SW_LOCAL_EN, "img/");
			checkAndAppendPath(tmp);
		}
	}
	
	/**
	 * Paths containing "parks" are resolved through SWUtils.getForceResourceFile, and all others
	 * under the app's private data directory. A directory that is found takes the next slot even
	 * when it has no desc.plist.
	 */
	public void checkAndAppendPath(String filePath) {
		File file;
		
		if (filePath.contains("parks")) {
			file = SWUtils.getForceResourceFile(filePath);
		} else {
			file = new File("/data/data/com.brirebex.mobile/", filePath);
		}
		
		if (file.exists()) {
			pathArray[count] = filePath;
			file = SWUtils.getForceResourceFile(SWUtils.appendingPathComponent(filePath, "desc.plist"));
			if (file.exists() && file.canRead()) {
				try {
					descArray[count] = new PlistReader().readPlist(file);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			count++;
		}
	}

	public String locateByName(String imageName, SWLocation anchor) {
		String result = null;
		if(SWUtils.isHighRes()) {
			result = locateByName(imageName, anchor, true);
		}
		if(result == null) {
			result = locateByName(imageName, anchor, false);
		}
		return result;
	}
	
	public Sprite locateSpriteByName(String imageName, SWLocation anchor) {
		return Sprite.sprite(locateTextureByName(imageName, anchor));
	}
	
	public Sprite locateSpriteByName(String imageName) {
		return locateSpriteByName(imageName, null);
	}
	
	public Texture2D locateTextureByName(String imageName, SWLocation anchor) {
		Texture2D result;
		if(SWUtils.isHighRes()) {
			String hiResResult = locateByName(imageName, anchor, true);
			if(hiResResult == null) {
				result = TextureManager.sharedTextureManager().addImage(locateByName(imageName, anchor, false), 1.5f);
			} else {
				result = TextureManager.sharedTextureManager().addImage(hiResResult, .75f);
			}
		} else {
			result = TextureManager.sharedTextureManager().addImage(locateByName(imageName, anchor, false));
		}
		return result;
	}
	
	public Texture2D locateTextureByName(String imageName) {
		return locateTextureByName(imageName, null);
	}
	
	/**
	 * When the name cannot be resolved or decoded, cell_poi_noimage.png is used instead.
	 */
	public Bitmap locateBitmapByName(String imageName) {
		Bitmap bmp = null;
		if (SWUtils.isHighRes()) {
			String hiResResult = locateByName(imageName, null, true);
			float scaleFactor = 0.75f;
			if (hiResResult == null) {
				scaleFactor = 1.5f;
				try {
					String f = SWUtils.getForceResourcePath(locateByName(imageName, null, false));
					bmp = BitmapFactory.decodeFile(f);
				} catch (Exception e) {
					String f = SWUtils.getForceResourcePath(locateByName("cell_poi_noimage.png", null,
							false));
					bmp = BitmapFactory.decodeFile(f);
				}
			} else {
				String f = SWUtils.getForceResourcePath(hiResResult);
				bmp = BitmapFactory.decodeFile(f);
			}
			// An image that decodes to nothing gives the placeholder too.
			if (bmp == null) {
				scaleFactor = 1.5f;
				bmp = BitmapFactory.decodeFile(SWUtils.getForceResourcePath(locateByName("cell_poi_noimage.png", null, false)));
			}
			int width = bmp.getWidth();
			int height = bmp.getHeight();
			Matrix matrix = new Matrix();

			// resize the bit map
			matrix.postScale(scaleFactor, scaleFactor);
			bmp = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
		} else {
			try {
				String f = SWUtils.getForceResourcePath(locateByName(imageName,
						null, false));
				bmp = BitmapFactory.decodeFile(f);
			} catch (Exception e) {
				String f = SWUtils.getForceResourcePath(locateByName(
						"cell_poi_noimage.png", null, false));
				bmp = BitmapFactory.decodeFile(f);
			}
			if (bmp == null) {
				bmp = BitmapFactory.decodeFile(SWUtils.getForceResourcePath(locateByName("cell_poi_noimage.png", null, false)));
			}
		}
		return bmp;
	}
	
	private String locateByName(String imageName, SWLocation anchor, boolean hires) {
		String result=null;
		if (hires && imageName.indexOf("balloon")==-1) {
			imageName=imageName.replaceAll("\\.png", "@2x.png");
		}
		
		// The first path in priority order that holds the file wins.
		for (int i=0;i<count;i++) {
			String file = SWUtils.appendingPathComponent(pathArray[i], imageName);
			File image = SWUtils.getForceResourceFile(file);
			if(image.exists() == true) {
				if(anchor != null) {
					Integer x = null, y = null;
					if(descArray[i] != null) {
						x = descArray[i].getInteger(imageName+".x");
						y = descArray[i].getInteger(imageName+".y");
					}
					anchor.setX(x == null ? 0 : x);
					anchor.setY(y == null ? 0 : y);
				}
				result = file;
				break;
			}
		}
		
		return result;
	}
	
	public String locateByName(String imageName) {
		return locateByName(imageName, null);
	}
	
	/**
	 * Tries the level-prefixed name first, for example level 3 and map.png give 03-map.png, then
	 * the plain name. The null Locale formats the number without localization.
	 */
	public String locateByName(String imageName, int level, SWLocation anchor) {
		String result;
		String fileName = String.format((Locale) null, "%02d-%s", level, imageName);
		result = locateByName(fileName, anchor);
		if (result == null) {
			result = locateByName(imageName, anchor);
		}
		return result;
	}
}
