// Stand-in for cocos2d-android (a renderer; nothing is animated): scales the node to a factor.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.Action;
import org.cocos2d.nodes.CocosNode;

public class ScaleTo extends Action {
    private final float scale;

    private ScaleTo(float duration, float scale) {
        super(duration);
        this.scale = scale;
    }

    public static ScaleTo action(float duration, float scale) {
        return new ScaleTo(duration, scale);
    }

    @Override
    public void finish(CocosNode target) {
        target.setScale(scale);
    }
}
