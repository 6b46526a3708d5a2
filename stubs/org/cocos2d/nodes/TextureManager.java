// Stand-in for cocos2d-android's texture cache (a renderer; nothing is uploaded): it reads the
// pixel size of image files under the app's data folder.
package org.cocos2d.nodes;

import android.graphics.BitmapFactory;

import com.brirebex.mobile.util.SWUtils;

import org.cocos2d.opengl.Texture2D;

import java.io.File;
import java.util.HashMap;

public class TextureManager {
    private static TextureManager shared;

    private final HashMap<String, Texture2D> textures = new HashMap<String, Texture2D>();

    public static TextureManager sharedTextureManager() {
        if (shared == null) {
            shared = new TextureManager();
        }
        return shared;
    }

    public Texture2D addImage(String path) {
        return addImage(path, 1);
    }

    /** path: relative to the app's data folder; null when there is no such image. */
    public Texture2D addImage(String path, float scale) {
        if (path == null) {
            return null;
        }
        String key = path + "@" + scale;
        Texture2D tex = textures.get(key);
        if (tex == null) {
            File file = new File(SWUtils.getForceResourcePath(path));
            if (!file.isFile()) {
                return null;
            }
            BitmapFactory.Options o = new BitmapFactory.Options();
            // Only the bounds are decoded; cocos2d loads the pixels as well.
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), o);
            if (o.outWidth <= 0 || o.outHeight <= 0) {
                return null;
            }
            tex = new Texture2D(o.outWidth, o.outHeight, scale);
            textures.put(key, tex);
        }
        return tex;
    }

    public void removeAllTextures() {
        textures.clear();
    }
}
