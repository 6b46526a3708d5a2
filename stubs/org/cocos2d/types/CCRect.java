// Stand-in for cocos2d-android (a renderer; nothing is drawn): a rectangle, bottom-left origin.
package org.cocos2d.types;

public class CCRect {
    public CCPoint origin;
    public CCSize size;

    public CCRect(float x, float y, float w, float h) {
        origin = new CCPoint(x, y);
        size = new CCSize(w, h);
    }

    public static CCRect make(float x, float y, float w, float h) {
        return new CCRect(x, y, w, h);
    }

    public static CCRect make(CCPoint origin, CCSize size) {
        return new CCRect(origin.x, origin.y, size.width, size.height);
    }

    /** Edges count as inside. */
    public static boolean containsPoint(CCRect r, CCPoint p) {
        return p.x >= r.origin.x && p.x <= r.origin.x + r.size.width
                && p.y >= r.origin.y && p.y <= r.origin.y + r.size.height;
    }

    @Override
    public String toString() {
        return "[" + origin + " " + size + "]";
    }
}
