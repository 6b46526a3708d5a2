/*
 * Pans a cocos2d node inside a fixed-size view by touch and by animation. With one finger, the
 * node follows the drag, and its position is clamped between minus the overflow size and zero on
 * each axis. Lifting the finger starts a per-frame glide that keeps 95% of each step until both
 * axes move less than one unit. With two fingers, dragging and gliding stop, and the delegate gets
 * the finger distance and midpoint instead. scrollToPoint and scrollToRect run a MoveTo action
 * while a scheduled callback keeps notifying the delegate; the flags isScrolling, isSlowingDown
 * and isScrollingToPosition keep these modes apart, and a new touch cancels an animated scroll.
 */
package com.brirebex.mobile.ui;

import android.util.Log;
import android.view.MotionEvent;

import com.brirebex.mobile.location.SWLocationManager;
import com.brirebex.mobile.util.SWUtils;

import org.cocos2d.actions.instant.CallFunc;
import org.cocos2d.actions.interval.MoveTo;
import org.cocos2d.actions.interval.Sequence;
import org.cocos2d.events.TouchDelegate;
import org.cocos2d.events.TouchDispatcher;
import org.cocos2d.nodes.CocosNode;
import org.cocos2d.types.CCPoint;
import org.cocos2d.types.CCRect;
import org.cocos2d.types.CCSize;

public class SWMapScrollLayer extends CocosNode implements TouchDelegate {
	private SWMapScrollLayerDelegateProtocol delegate;

	static SWLocationManager locationManager = null;
	
    boolean enableStandardTouch;
    boolean isScrolling;
    boolean isSlowingDown;
    boolean isMovedWhileScrolling;
    boolean isScrollingToPosition;
    
    boolean enableVerticalScroll;
    boolean enableHorizontalScroll;

    /**
     * How far the node may move left and down before the content's far edge meets the view edge;
     * zero on an axis where the content fits in the view.
     */
    private CCSize maxOffsetSize;
    CCSize viewSize;

    CCPoint previousDragPosition;
    /**
     * Last per-event movement in layer units; slowDownPan reuses it as the glide's per-frame
     * velocity.
     */
    CCPoint scrollDelta;

    private static final float	SW_PAN_SLOW_RATE = .95f;
    private static final float	SW_PAN_MIN_RATE = 1f;

	/**
	 * viewSize must be assigned before setContentSize, because the override reads it to compute
	 * maxOffsetSize. The enable flag starts false, so the final call really registers with the
	 * touch dispatcher.
	 */
	public SWMapScrollLayer(CCSize size) {
		viewSize = size;
        setAnchorPoint(0, 0);
        setContentSize(0, 0);
        enableHorizontalScroll = true;
        enableVerticalScroll = true;
        setEnableStandardTouch(true);
	}

    @Override
    public void setContentSize(float width, float height) {
        super.setContentSize(width, height);
        // Example: content 1000x800 in a 320x480 view gives a max offset of 680x320; content
        // narrower than the view gives 0 on that axis.
        maxOffsetSize = CCSize.make( Math.max(width  - viewSize.width,  0), Math.max(height - viewSize.height, 0) );
    }
    
    boolean enableStandardTouch() {
        return enableStandardTouch;
    }

    public void setEnableStandardTouch(boolean status) {
        // Changing only on a real status change stops the layer from being added to or removed
        // from the dispatcher twice.
        if (enableStandardTouch != status) {
            if (status) {
				TouchDispatcher.sharedDispatcher().addDelegate(this, 0);
            } else {
				TouchDispatcher.sharedDispatcher().removeDelegate(this);
            }
            enableStandardTouch = status;
        }
    }
    
    /**
     * Runs each frame once ccTouchEnded or scrollToPoint schedules it. It moves only while no
     * finger is dragging and a glide is active; otherwise it unschedules itself.
     */
    public void slowDownPan(float dt) {
        if (!isScrolling && isSlowingDown) {
            CCPoint newPos = CCPoint.ccpAdd(CCPoint.ccp(getPositionX(), getPositionY()), scrollDelta);
            newPos.x = Math.min(Math.max(newPos.x, -maxOffsetSize.width), 0);
            newPos.y = Math.min(Math.max(newPos.y, -maxOffsetSize.height), 0);
            // The step is recomputed from the clamped position, so hitting an edge cuts the
            // velocity on that axis. Example: at x=-95 with a step of -30 and a max of 100, the
            // position clamps to -100, and the step becomes -5 before the 0.95 decay.
            scrollDelta = CCPoint.ccpSub(newPos, CCPoint.ccp(getPositionX(), getPositionY()));
            scrollDelta = CCPoint.ccpMult(scrollDelta, SW_PAN_SLOW_RATE);

            setPosition(newPos.x, newPos.y);
            
            if (delegate != null) {
            	delegate.processPan();
            }
            
            // Example: a 20-unit step decays as 20*0.95^n and first drops below 1 after 59 frames.
            if ( Math.abs(scrollDelta.x) < SW_PAN_MIN_RATE && Math.abs(scrollDelta.y) < SW_PAN_MIN_RATE ) {
                unschedule("slowDownPan");
                isSlowingDown = false;
            }
        } else {
            unschedule("slowDownPan");
            isSlowingDown = false;
        }
    }

    /**
     * Any touch first asks the delegate to leave tracking mode. Touches with three or more
     * pointers do nothing else.
     */
    public boolean ccTouchesBegan(MotionEvent event) {
		Log.d("SWMapScrollLayer", "Begin ccTouchesBegan");
        
        if (delegate != null){
        	delegate.cancelTrackingMode();
        }
		
		if (event.getPointerCount() == 1) {
			ccTouchBegan(event);
		} else if (event.getPointerCount() == 2) {
			
            // A second finger ends the drag and stops any glide, so a pinch never moves the node
            // by itself.
            isScrolling = false;
            if (isSlowingDown) {
                unschedule("slowDownPan");
                isSlowingDown = false;
            }

			CCPoint t1Loc = CCPoint.make(event.getX(0), event.getY(0));
			CCPoint t2Loc = CCPoint.make(event.getX(1), event.getY(1));
			float dx = t2Loc.x - t1Loc.x;
			float dy = t2Loc.y - t1Loc.y;
			int distance = (int) Math.sqrt(dx * dx + dy * dy);
			CCPoint center = CCPoint.ccp((t1Loc.x+t2Loc.x)/2, (t1Loc.y+t2Loc.y)/2);
            Log.d("====SWMapScrollLayer====", "ccTouchesBegan t1=" + t1Loc + " t2=" + t2Loc + " distance=" + distance);
            if (delegate != null) {
            	delegate.startMultiTouchWithDistance (distance, center);
            }
		}
		Log.d("SWMapScrollLayer", "End ccTouchesBegan");
		return false;
	}

    /**
     * The step is reset so that a tap without movement glides by zero. stopAllActions removes both
     * the MoveTo and its completion callback, so the animated-scroll flag has to be cleared here
     * instead.
     */
    protected void ccTouchBegan(MotionEvent event) {
		Log.d("SWMapScrollLayer", "Begin ccTouchBegan");
        isScrolling = true;
        scrollDelta = CCPoint.ccp(0, 0);
        
    	previousDragPosition = CCPoint.make(event.getX(), event.getY());
        
        if (isScrollingToPosition) {
            unschedule("scrollingToPositionPan");
            stopAllActions();
            isScrollingToPosition = false;
        }
		Log.d("SWMapScrollLayer", "End ccTouchBegan");
    }

	public boolean ccTouchesMoved(MotionEvent event) {
		Log.d("SWMapScrollLayer", "Begin ccTouchesMoved");

		if (event.getPointerCount() == 1) {
			ccTouchMoved(event);
		}
		// While two fingers move, only the distance is reported; the midpoint is sent only at the
		// start.
		if (event.getPointerCount() == 2) {

            isScrolling = false;
            if (isSlowingDown) {
                unschedule("slowDownPan");
                isSlowingDown = false;
            }

			CCPoint t1Loc = CCPoint.make(event.getX(0), event.getY(0));
			CCPoint t2Loc = CCPoint.make(event.getX(1), event.getY(1));
			float dx = t2Loc.x - t1Loc.x;
			float dy = t2Loc.y - t1Loc.y;
			int distance = (int) Math.sqrt(dx * dx + dy * dy);
            if (delegate != null) {
            	delegate.updateMultiTouchWithDistance (distance);
            }
		}
		Log.d("SWMapScrollLayer", "End ccTouchesMoved");
		return  false;
	}
	
    /**
     * Ignored unless a one-finger drag began, so a move left over after a two-finger gesture does
     * nothing until the next touch begins.
     */
    protected void ccTouchMoved(MotionEvent event) {
		Log.d("SWMapScrollLayer", "Begin ccTouchMoved");
        if (isScrolling) {
        	CCPoint touchLocation = CCPoint.make(event.getX(), event.getY());
        	// Screen pixels are divided by the scaled density to get layer units; for example, 30
        	// px at density 1.5 gives 20 units.
        	scrollDelta = CCPoint.make( (touchLocation.x - previousDragPosition.x) / SWUtils.scaledDensity, 
        			(touchLocation.y - previousDragPosition.y) / SWUtils.scaledDensity);
            Log.d("====SWMapScrollLayer====", "touchLocation=" + touchLocation + " previousLocation=" + previousDragPosition );
        	// Replacing the previous point on every event makes each delta incremental, not
        	// measured from where the touch began.
        	previousDragPosition = touchLocation;
            // Android y grows downward while cocos2d y grows upward, so the vertical movement is
            // flipped.
            scrollDelta.y = -scrollDelta.y;

            if (!this.enableVerticalScroll) {
                scrollDelta.y = 0;
            }
            if (!this.enableHorizontalScroll) {
                scrollDelta.x = 0;
            }

            CCPoint newPos = CCPoint.ccpAdd(CCPoint.make(getPositionX(), getPositionY()), scrollDelta);

            newPos.x = Math.min(Math.max(newPos.x, -maxOffsetSize.width),  0);
            newPos.y = Math.min(Math.max(newPos.y, -maxOffsetSize.height), 0);


            setPosition(newPos.x, newPos.y);
            Log.d("====SWMapScrollLayer====", "x=" + newPos.x + " y=" +  newPos.y );
            if (delegate != null) {
            	delegate.processPan();
            }

        }
		Log.d("SWMapScrollLayer", "End ccTouchMoved");
    }

    public boolean ccTouchesEnded(MotionEvent event) {
		Log.d("SWMapScrollLayer", "Begin ccTouchesEnded");
		// An end event that still reports more than one pointer starts no glide.
		if (event.getPointerCount() == 1) {
			ccTouchEnded(event);
		}
		Log.d("SWMapScrollLayer", "End ccTouchEnded");
		return false;
	}
    
    /**
     * A cancelled touch is handled like a lift, so the glide still runs.
     */
    public boolean ccTouchesCancelled(MotionEvent event) {
    	return ccTouchesEnded(event);
    }
    
    protected void ccTouchEnded(MotionEvent event) {
		Log.d("SWMapScrollLayer", "Begin ccTouchEnded");
        // The last drag step held in scrollDelta becomes the glide's starting velocity.
        if (isScrolling) {
            isScrolling = false;
            isSlowingDown = true;
            schedule("slowDownPan");
        }
		Log.d("SWMapScrollLayer", "End ccTouchEnded");
    }

    /**
     * Centres the view on a content point whose y is measured from the top. The caller's point is
     * changed in place. Example: view 320x480 and max offset 680x320, target (500,100): after
     * centring it is (340,-140), clamping gives (340,0), and the result is position (-340,-320),
     * which is the top of the content.
     */
    public void scrollToPoint(CCPoint point) {
    	
    	point.x -= viewSize.width/2;
    	point.y -= viewSize.height/2;

    	point.x = Math.max(Math.min(point.x, maxOffsetSize.width), 0 );
    	point.y = Math.max(Math.min(point.y, maxOffsetSize.height), 0 );
    	
    	point.x = -point.x;
    	
    	point.y = -(maxOffsetSize.height - point.y);
    	
        MoveTo scrollAction = MoveTo.action(0.7f, point.x, point.y);

        CallFunc scrollComplete = CallFunc.action(this, "scrollingToPositionComplete");
        // The trailing null ends the varargs action list.
        Sequence actionList = (Sequence)Sequence.actions(scrollAction, scrollComplete, null);

        // Stopping earlier actions also drops an earlier scroll's completion callback, so that
        // callback cannot clear the flag during this scroll.
        stopAllActions();
        runAction(actionList); 
        if (delegate != null) {
        	delegate.processPan();
        }

        isScrollingToPosition = true;
        schedule("scrollingToPositionPan");

        // A drag in progress is ended and handed to the glide, as ccTouchEnded does.
        if (isScrolling) {
            isScrolling = false;
            isSlowingDown = true;
            schedule("slowDownPan");
        }
    }

    public void scrollToRect(CCRect rect) {
        // onScreenPos is the rect's own origin, so the caller's rect is shifted by half its size.
        CCPoint onScreenPos = rect.origin;
        onScreenPos.x += rect.size.width/2;
        onScreenPos.y += rect.size.height/2;
        scrollToPoint(onScreenPos);
    }


    /**
     * Per-frame notifier for the animated scroll; it unschedules itself once the completion
     * callback has cleared the flag.
     */
    public void scrollingToPositionPan(float dt) {
       if (! isScrollingToPosition) {
            unschedule("scrollingToPositionPan");
       } else {
           if (delegate != null) {
                 delegate.processPan();
           }
       }
    }

    /**
     * Invoked by name through CallFunc, so it must stay public and keep the name used in
     * scrollToPoint.
     */
    public void scrollingToPositionComplete() {
        unschedule("scrollingToPositionPan");
        
        isScrollingToPosition = false;
    }

	public SWMapScrollLayerDelegateProtocol getDelegate() {
		return delegate;
	}

	public CCSize getMaxOffsetSize() {
		return maxOffsetSize;
	}

	public void setDelegate(SWMapScrollLayerDelegateProtocol delegate) {
		this.delegate = delegate;
	}

}
