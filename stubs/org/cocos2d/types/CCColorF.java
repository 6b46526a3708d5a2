// Stand-in for cocos2d-android (a renderer; nothing is drawn): an RGBA colour, 0..1 each.
package org.cocos2d.types;

public class CCColorF {
    public float r, g, b, a;

    public CCColorF(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }
}
