// Stand-in for cocos2d-android (a renderer; nothing is animated): moves the node to a position.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.Action;
import org.cocos2d.nodes.CocosNode;

public class MoveTo extends Action {
    private final float x, y;

    private MoveTo(float duration, float x, float y) {
        super(duration);
        this.x = x;
        this.y = y;
    }

    public static MoveTo action(float duration, float x, float y) {
        return new MoveTo(duration, x, y);
    }

    @Override
    public void finish(CocosNode target) {
        target.setPosition(x, y);
    }
}
