// Stand-in for cocos2d-android's GL view (a renderer; nothing is drawn): a plain view that hands
// its touches to the touch dispatcher.
package org.cocos2d.opengl;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import org.cocos2d.events.TouchDispatcher;

public class CCGLSurfaceView extends View {
    public CCGLSurfaceView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        TouchDispatcher.sharedDispatcher().dispatchTouch(event);
        return true;
    }
}
