/*
 * Shows a tappable pin for each point of interest on the park map and turns a single-finger tap on
 * a pin into a call to the scene's processPoiTouch. The constructor builds the pin list from the
 * scene's POI manager and registers the layer for touches. The list order is also the hit-test
 * order, searched from the end so later pins win. Began, moved and ended share savedTouchPin and
 * touchMoved: a tap counts only when it ends on the same pin it began on and no move step went
 * past 3 units.
 */
package com.brirebex.mobile.ui;

import android.util.Log;
import android.view.MotionEvent;

import com.brirebex.mobile.data.SWPoiData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.cocos2d.events.TouchDelegate;
import org.cocos2d.events.TouchDispatcher;
import org.cocos2d.nodes.CocosNode;
import org.cocos2d.types.CCPoint;

public class SWMapPOILayer extends CocosNode implements TouchDelegate {

    SWMapScene scene;
    /**
     * Pins in creation order; touch handling checks them from the last entry back.
     */
    List<SWPoiObjectPin> pois;

    /**
     * Set once a move step goes past 3 units; cleared only in ccTouchesBegan when a pin is hit.
     */
    boolean touchMoved;
    CCPoint startPoint;
    /**
     * Pin found under the touch in ccTouchesBegan, or null; ccTouchesEnded compares against it by
     * reference.
     */
    Object savedTouchPin;

    public SWMapPOILayer(SWMapScene parkScene) {
        super();

        scene = parkScene;

        // Tell Cocos2d we want to receive touch events
        TouchDispatcher.sharedDispatcher().addDelegate(this, 0);

        pois = new ArrayList<SWPoiObjectPin>();

        Iterator<SWPoiData> iter = scene.getParkWorld().getPoiManager().allPoiList().iterator();
        while (iter.hasNext()) {
            SWPoiData poiData = iter.next();

            // Skip if we don't support coordinates
            if (poiData.getMapX() < 0) {
                continue;
            }
            SWPoiObjectPin poiObject = new SWPoiObjectPin(poiData, this);
            // Pins without a normal sprite are dropped, so pois can hold fewer entries than the
            // POI list.
            if(poiObject.normalSprite != null) {
                pois.add(poiObject);
            }

            // With size false the pan call below returns at once, so no pin is repositioned here.
            setAnchorPoint(0, 0);

            // Simulate a pan notification without a size change
            sceneNotificationChangedPan(true, false);
        }
    }

    /**
     * Repositions every pin through updatePosition only when size is true; the pan flag is not
     * read.
     */
    void sceneNotificationChangedPan(boolean pan, boolean size) {
        // Pin positions only need updating when the size changed
        if(size) {
            Iterator<SWPoiObjectPin> iter = pois.iterator();
            while(iter.hasNext()) {
                SWPoiObjectPin poiObject = iter.next();
                poiObject.updatePosition();
            }
        }
        else {
            return;
        }
    }

    /**
     * Finds the pin for poi by reference and writes its balloon top, balloon bottom and anchor
     * into whichever points are non-null, with y flipped: if tileScaledLayerHeight is 1000 and the
     * pin's y is 200, the point gets y 800. Returns false and leaves the points untouched when no
     * pin matches, as for POIs skipped at construction.
     */
    boolean getAnchorsOfPoi(SWPoiData poi, CCPoint pTop, CCPoint pBottom, CCPoint pAnchor) {
        Iterator<SWPoiObjectPin> iter = pois.iterator();
        while(iter.hasNext()) {
            SWPoiObjectPin poiObject = iter.next();
            if(poiObject.poiData == poi) {
                if(pTop != null) {
                    pTop.x = poiObject.topPointForBalloon().x;
                    pTop.y = scene.tileScaledLayerHeight - poiObject.topPointForBalloon().y;
                }
                if(pBottom != null) {
                    pBottom.x = poiObject.bottomPointForBalloon().x;
                    pBottom.y = scene.tileScaledLayerHeight - poiObject.bottomPointForBalloon().y;
                }
                if(pAnchor != null) {
                    pAnchor.x = poiObject.position().x;
                    pAnchor.y = scene.tileScaledLayerHeight - poiObject.position().y;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Lets each pin refresh itself from its POI's current state.
     */
    void sceneNotificationPoiChanged() {
        Iterator<SWPoiObjectPin> iter = pois.iterator();
        while(iter.hasNext()) {
            SWPoiObjectPin poiObject = iter.next();
            poiObject.updateToPoiState();
        }
    }

    @Override
    public boolean ccTouchesBegan(MotionEvent event) {
        Log.d("SWMapPOILayer", "Begin ccTouchesBegan");

        // Multi-finger touches return before savedTouchPin is cleared, so any pin saved by an
        // earlier touch stays.
        if(event.getPointerCount() > 1) {
            return false;
        }

        CCPoint touchPoint = convertTouchToNodeSpace(event);

        // Iterate pois in reverse order (latest z-order first)
        SWPoiObjectPin nPin = null;
        // Cleared first so a touch that misses every pin cannot match a stale pin in
        // ccTouchesEnded.
        savedTouchPin = null;
        for(int i = pois.size() - 1; i >= 0 ; --i) {
            nPin = pois.get(i);
            if(nPin.isAtPosition(touchPoint)) {
                savedTouchPin = nPin;
                break;
            }
        }

        // touchMoved is reset only on a hit; after a miss no pin can match at the end anyway.
        if(savedTouchPin != null) {
            touchMoved = false;
            startPoint = touchPoint;
        }

        Log.d("SWMapPOILayer", "End ccTouchesBegan");
        return false;
    }

    @Override
    public boolean ccTouchesMoved(MotionEvent event) {
        Log.d("SWMapPOILayer", "Begin ccTouchesMoved");

        // Reject double-touch
        if(event.getPointerCount() > 1) {
            return false;
        }

        // Without history there is no previous location to compare against
        if(event.getHistorySize() == 0) {
            Log.d("SWMapPOILayer", "Skipping ccTouchMoved history == 0");
        }
        else {
            // Compares the current position with the oldest batched sample, in raw view
            // coordinates rather than node space; a step above 3 on either axis, such as x going
            // from 100 to 104, marks the gesture as moved.
            CCPoint touchLocation = CCPoint.make(event.getX(), event.getY());
            CCPoint prevLocation = CCPoint.make(event.getHistoricalX(0), event.getHistoricalY(0));

            if(Math.abs(touchLocation.x - prevLocation.x) > 3.0F || Math.abs(touchLocation.y - prevLocation.y) > 3.0F) {
                // Reject additional touch input if we've already moved
                if(!touchMoved) {
                    touchMoved = true;
                }
            }
        }

        Log.d("SWMapPOILayer", "End ccTouchesMoved");
        return false;
    }

    @Override
    public boolean ccTouchesEnded(MotionEvent event) {

        Log.d("SWMapPOILayer", "Begin ccTouchesEnded");
        // Reject double-touch
        if(event.getPointerCount() > 1) {
            return false;
        }
        // The end point is hit-tested again, so releasing over a different pin, or over none,
        // gives no tap.
        CCPoint touchLocation = convertTouchToNodeSpace(event);

        SWPoiObjectPin nPin = null;
        SWPoiObjectPin touchedPin = null;

        // Iterate pois in reverse order (latest z-order first)
        for(int i = pois.size() - 1; i >= 0 ; --i) {
            nPin = pois.get(i);

            if(nPin.isAtPosition(touchLocation)) {
                touchedPin = nPin;
                break;
            }
        }

        if(touchedPin != null) {
            // If same as began pin and not a moving gesture...
            if(touchedPin == savedTouchPin && !touchMoved) {

                // Process the touch of touchPin
                CCPoint top = touchedPin.topPointForBalloon();
                CCPoint bottom = touchedPin.bottomPointForBalloon();
                CCPoint anchor = touchedPin.position();
                // Points are flipped against the layer height the same way as in getAnchorsOfPoi.
                top.y =  scene.tileScaledLayerHeight - top.y;
                bottom.y =  scene.tileScaledLayerHeight - bottom.y;
                anchor.y =  scene.tileScaledLayerHeight - anchor.y;
                scene.processPoiTouch(touchedPin.poiData, top, bottom, anchor);
                // Cleared only after a handled tap; on other paths savedTouchPin stays until the
                // next began.
                savedTouchPin = null;
                Log.d("SWMapPOILayer", "End ccTouchEnded");
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean ccTouchesCancelled(MotionEvent event) {
        // Cancellation changes no state, so savedTouchPin and touchMoved keep their values until
        // the next began.
        return false;
    }
}
