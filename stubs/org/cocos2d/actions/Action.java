// Stand-in for cocos2d-android's actions (a renderer; nothing is animated): an action takes
// effect at once when its duration has passed, with its end state.
package org.cocos2d.actions;

import org.cocos2d.nodes.CocosNode;

import java.util.Collections;
import java.util.List;

public abstract class Action {
    private final float duration;

    protected Action(float duration) {
        this.duration = duration;
    }

    /** Seconds. */
    public float getDuration() {
        return duration;
    }

    /** Applies the end state of this action to the node. */
    public abstract void finish(CocosNode target);

    /** The actions that run one after another; a plain action is its only step. */
    public List<Action> steps() {
        return Collections.<Action>singletonList(this);
    }
}
