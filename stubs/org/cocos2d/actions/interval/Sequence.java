// Stand-in for cocos2d-android (a renderer; nothing is animated): actions run one after another.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.Action;
import org.cocos2d.nodes.CocosNode;

import java.util.ArrayList;
import java.util.List;

public class Sequence extends Action {
    private final List<Action> steps;

    private Sequence(List<Action> steps, float duration) {
        super(duration);
        this.steps = steps;
    }

    /** A null in the list ends it. */
    public static Sequence actions(Action first, Action... rest) {
        List<Action> steps = new ArrayList<Action>(first.steps());
        for (Action a : rest) {
            if (a == null) {
                break;
            }
            steps.addAll(a.steps());
        }
        float duration = 0;
        for (Action a : steps) {
            duration += a.getDuration();
        }
        return new Sequence(steps, duration);
    }

    @Override
    public void finish(CocosNode target) {
        for (Action a : steps) {
            a.finish(target);
        }
    }

    @Override
    public List<Action> steps() {
        return steps;
    }
}
