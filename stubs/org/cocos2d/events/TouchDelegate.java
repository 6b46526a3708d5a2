// Stand-in for cocos2d-android (a renderer): receives the touches of the GL view.
package org.cocos2d.events;

import android.view.MotionEvent;

public interface TouchDelegate {
    boolean ccTouchesBegan(MotionEvent event);

    boolean ccTouchesMoved(MotionEvent event);

    boolean ccTouchesEnded(MotionEvent event);

    boolean ccTouchesCancelled(MotionEvent event);
}
