// Stand-in for cocos2d-android (a renderer): calls a named no-argument method of a target.
package org.cocos2d.actions.instant;

import org.cocos2d.actions.Action;
import org.cocos2d.nodes.CocosNode;

public class CallFunc extends Action {
    private final Object target;
    private final String selector;

    private CallFunc(Object target, String selector) {
        super(0);
        this.target = target;
        this.selector = selector;
    }

    public static CallFunc action(Object target, String selector) {
        return new CallFunc(target, selector);
    }

    @Override
    public void finish(CocosNode node) {
        CocosNode.invoke(CocosNode.findMethod(target.getClass(), selector), target);
    }
}
