// Stand-in for cocos2d-android (a renderer; nothing is drawn): a width and a height.
package org.cocos2d.types;

public class CCSize {
    public float width, height;

    public CCSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public static CCSize make(float width, float height) {
        return new CCSize(width, height);
    }

    public float getWidth() {
        return width;
    }

    @Override
    public String toString() {
        return "<" + width + " x " + height + ">";
    }
}
