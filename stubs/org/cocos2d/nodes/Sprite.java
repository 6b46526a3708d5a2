// Stand-in for cocos2d-android (a renderer; nothing is drawn): a node showing a texture or a
// part of it; its content size is that part's size.
package org.cocos2d.nodes;

import android.graphics.Matrix;
import android.graphics.RectF;

import org.cocos2d.opengl.Texture2D;
import org.cocos2d.types.CCRect;

public class Sprite extends CocosNode {
    private final Texture2D texture;
    private int opacity = 255;

    Sprite(Texture2D texture, float w, float h) {
        super(w, h, 0.5f, 0.5f, true);
        this.texture = texture;
    }

    /** Null when the file is missing. */
    public static Sprite sprite(String filePath) {
        return sprite(TextureManager.sharedTextureManager().addImage(filePath));
    }

    public static Sprite sprite(String filePath, CCRect rect) {
        return sprite(TextureManager.sharedTextureManager().addImage(filePath), rect);
    }

    public static Sprite sprite(Texture2D tex) {
        return tex == null ? null : new Sprite(tex, tex.getWidth(), tex.getHeight());
    }

    /** rect: a part of the texture, in its pixels from the top-left corner. */
    public static Sprite sprite(Texture2D tex, CCRect rect) {
        // Only the rect's size is kept here; cocos2d also uses its origin.
        return tex == null ? null : new Sprite(tex, rect.size.width, rect.size.height);
    }

    /** The texture transformed by the matrix. */
    public static Sprite sprite(Texture2D tex, Matrix m) {
        if (tex == null) {
            return null;
        }
        RectF r = new RectF(0, 0, tex.getWidth(), tex.getHeight());
        m.mapRect(r);
        return new Sprite(tex, r.width(), r.height());
    }

    public Texture2D getTexture() {
        return texture;
    }

    /** 0..255. */
    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }
}
