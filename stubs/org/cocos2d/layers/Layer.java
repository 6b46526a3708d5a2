// Stand-in for cocos2d-android's layer (a renderer; nothing is drawn): a window-sized node whose
// position is its bottom-left corner and which takes touches when touch-enabled.
package org.cocos2d.layers;

import android.view.MotionEvent;

import org.cocos2d.events.TouchDelegate;
import org.cocos2d.events.TouchDispatcher;
import org.cocos2d.nodes.CocosNode;
import org.cocos2d.nodes.Director;
import org.cocos2d.types.CCSize;

public class Layer extends CocosNode implements TouchDelegate {
    protected boolean isTouchEnabled_;
    private boolean running;

    public Layer() {
        this(Director.sharedDirector().winSize());
    }

    private Layer(CCSize win) {
        super(win.width, win.height, 0.5f, 0.5f, false);
    }

    public void setIsTouchEnabled(boolean enabled) {
        if (isTouchEnabled_ != enabled) {
            isTouchEnabled_ = enabled;
            if (running) {
                if (enabled) {
                    registerWithTouchDispatcher();
                } else {
                    TouchDispatcher.sharedDispatcher().removeDelegate(this);
                }
            }
        }
    }

    protected void registerWithTouchDispatcher() {
        TouchDispatcher.sharedDispatcher().addDelegate(this, 0);
    }

    @Override
    public void onEnter() {
        running = true;
        if (isTouchEnabled_) {
            registerWithTouchDispatcher();
        }
        super.onEnter();
    }

    @Override
    public void onExit() {
        running = false;
        if (isTouchEnabled_) {
            TouchDispatcher.sharedDispatcher().removeDelegate(this);
        }
        super.onExit();
    }

    public boolean ccTouchesBegan(MotionEvent event) {
        return false;
    }

    public boolean ccTouchesMoved(MotionEvent event) {
        return false;
    }

    public boolean ccTouchesEnded(MotionEvent event) {
        return false;
    }

    public boolean ccTouchesCancelled(MotionEvent event) {
        return false;
    }
}
