// Stand-in for cocos2d-android (a renderer): hands each touch to the delegates, lowest priority
// number first (equal ones in the order they came), until one takes it.
package org.cocos2d.events;

import android.view.MotionEvent;

import java.util.ArrayList;

public class TouchDispatcher {
    private static TouchDispatcher shared;

    private final ArrayList<TouchDelegate> delegates = new ArrayList<TouchDelegate>();
    private final ArrayList<Integer> priorities = new ArrayList<Integer>();

    public static TouchDispatcher sharedDispatcher() {
        if (shared == null) {
            shared = new TouchDispatcher();
        }
        return shared;
    }

    public void addDelegate(TouchDelegate delegate, int priority) {
        if (delegates.contains(delegate)) {
            return;
        }
        int i = priorities.size();
        while (i > 0 && priorities.get(i - 1) > priority) {
            i--;
        }
        delegates.add(i, delegate);
        priorities.add(i, priority);
    }

    public void removeDelegate(TouchDelegate delegate) {
        int i = delegates.indexOf(delegate);
        if (i >= 0) {
            delegates.remove(i);
            priorities.remove(i);
        }
    }

    /** Returns whether a delegate took the touch. */
    public boolean dispatchTouch(MotionEvent event) {
        for (TouchDelegate d : new ArrayList<TouchDelegate>(delegates)) {
            boolean taken;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    taken = d.ccTouchesBegan(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    taken = d.ccTouchesMoved(event);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    taken = d.ccTouchesEnded(event);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    taken = d.ccTouchesCancelled(event);
                    break;
                default:
                    return false;
            }
            if (taken) {
                return true;
            }
        }
        return false;
    }
}
