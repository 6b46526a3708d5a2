// Stand-in for cocos2d-android's director (a renderer; nothing is drawn): it keeps the view and
// the running scene, and gives the window size.
package org.cocos2d.nodes;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;

import org.cocos2d.types.CCSize;

import java.util.ArrayList;

public class Director {
    private static Director shared;

    private View view;
    private final ArrayList<Scene> scenes = new ArrayList<Scene>();
    private double animationInterval = 1.0 / 60;

    public static Director sharedDirector() {
        if (shared == null) {
            shared = new Director();
        }
        return shared;
    }

    /** Nothing is rendered, so the pixel format has no effect. */
    public void setPixelFormat(int format) {
    }

    /** Nothing is rendered, so the orientation has no effect. */
    public void setDeviceOrientation(int orientation) {
    }

    /** Seconds between frames. */
    public void setAnimationInterval(double seconds) {
        animationInterval = seconds;
    }

    public void attachInView(View view) {
        this.view = view;
    }

    /** Makes the scene the running one; the one it covers leaves the stage. */
    public void pushScene(Scene scene) {
        if (!scenes.isEmpty()) {
            scenes.get(scenes.size() - 1).onExit();
        }
        scenes.add(scene);
        scene.onEnter();
    }

    /** Nothing is drawn; actions and schedules run on the main looper while their nodes run. */
    public void startAnimation() {
    }

    public void stopAnimation() {
    }

    /** The display size in pixels, a new object each call. */
    public CCSize winSize() {
        return CCSize.make(winWidth(), winHeight());
    }

    private DisplayMetrics metrics() {
        return view != null ? view.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    float winWidth() {
        return metrics().widthPixels;
    }

    float winHeight() {
        return metrics().heightPixels;
    }

    /** Height of the attached view, for flipping touches; the window height before layout. */
    float surfaceHeight() {
        return view != null && view.getHeight() > 0 ? view.getHeight() : winHeight();
    }

    long frameMillis() {
        return Math.max(1, Math.round(animationInterval * 1000));
    }
}
