// Stand-in for cocos2d-android's texture (a renderer; nothing is uploaded or drawn): it keeps
// the image's pixel size and its content size.
package org.cocos2d.opengl;

import javax.microedition.khronos.opengles.GL10;

public class Texture2D {
    private final int pixelsWide, pixelsHigh;
    private final float width, height;

    /** An image of the given pixels, shown at scale times that size. */
    public Texture2D(int pixelsWide, int pixelsHigh, float scale) {
        this.pixelsWide = pixelsWide;
        this.pixelsHigh = pixelsHigh;
        width = pixelsWide * scale;
        height = pixelsHigh * scale;
    }

    /** Nearest filtering for the textures loaded from now on; nothing is filtered here. */
    public static void setAliasTexParameters() {
    }

    /** Uploads the image to GL; nothing is uploaded here. */
    public void loadTexture(GL10 gl) {
    }

    /** The GL texture id; 0, since nothing is uploaded. */
    public int name() {
        return 0;
    }

    /** The used part of the power-of-two texture. */
    public float maxS() {
        return pixelsWide / (float) powerOfTwo(pixelsWide);
    }

    public float maxT() {
        return pixelsHigh / (float) powerOfTwo(pixelsHigh);
    }

    private static int powerOfTwo(int n) {
        int p = 1;
        while (p < n) {
            p <<= 1;
        }
        return p;
    }

    /** Content width. */
    public float getWidth() {
        return width;
    }

    /** Content height. */
    public float getHeight() {
        return height;
    }
}
