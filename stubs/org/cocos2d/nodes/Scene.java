// Stand-in for cocos2d-android (a renderer; nothing is drawn): the root node, window-sized.
package org.cocos2d.nodes;

public class Scene extends CocosNode {
    public Scene() {
        super(Director.sharedDirector().winWidth(), Director.sharedDirector().winHeight(), 0.5f, 0.5f, false);
    }
}
