// Stand-in for cocos2d-android (a renderer; nothing is drawn): a point, bottom-left origin.
package org.cocos2d.types;

public final class CCPoint {
    public float x, y;

    public CCPoint() {
    }

    public CCPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public CCPoint(CCPoint p) {
        this(p.x, p.y);
    }

    public static CCPoint ccp(float x, float y) {
        return new CCPoint(x, y);
    }

    public static CCPoint make(float x, float y) {
        return new CCPoint(x, y);
    }

    public static CCPoint ccpAdd(CCPoint a, CCPoint b) {
        return new CCPoint(a.x + b.x, a.y + b.y);
    }

    public static CCPoint ccpSub(CCPoint a, CCPoint b) {
        return new CCPoint(a.x - b.x, a.y - b.y);
    }

    public static CCPoint ccpMult(CCPoint a, float s) {
        return new CCPoint(a.x * s, a.y * s);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
