// Stand-in for cocos2d-android's scene graph node. cocos2d is a renderer: nothing is drawn here,
// but the node model (transform, children, actions, schedules) works as the map code reads it back.
package org.cocos2d.nodes;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.cocos2d.actions.Action;
import org.cocos2d.types.CCPoint;
import org.cocos2d.types.CCRect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public class CocosNode {

    private static Handler handler;

    protected CocosNode parent;
    private final ArrayList<CocosNode> children = new ArrayList<CocosNode>();
    private int zOrder;

    float positionX, positionY;
    float anchorX, anchorY;
    float width, height;
    private float scaleX = 1, scaleY = 1;
    private float rotation;
    private boolean visible = true;
    /** false for layers and scenes: their position is their bottom-left corner. */
    private final boolean relativeAnchorPoint;
    boolean running;

    private final List<Runnable> pendingActions = new ArrayList<Runnable>();
    private final Map<String, Tick> schedules = new LinkedHashMap<String, Tick>();

    public CocosNode() {
        this(0, 0, 0, 0, true);
    }

    /** Sets the fields directly: a constructor must not call overridable setters. */
    protected CocosNode(float w, float h, float ax, float ay, boolean relativeAnchorPoint) {
        width = w;
        height = h;
        anchorX = ax;
        anchorY = ay;
        this.relativeAnchorPoint = relativeAnchorPoint;
    }

    public static CocosNode node() {
        return new CocosNode();
    }

    /**
     * Actions and schedules here run through this main-thread handler, whereas cocos2d ticks them
     * from its render loop on the GL thread, so in this stub they share the thread that delivers
     * touch events and runs other view code.
     */
    static Handler handler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    // ---- children: kept by z, equal z in insertion order

    public CocosNode addChild(CocosNode child) {
        return addChild(child, 0);
    }

    public CocosNode addChild(CocosNode child, int z) {
        int i = children.size();
        while (i > 0 && children.get(i - 1).zOrder > z) {
            i--;
        }
        child.zOrder = z;
        child.parent = this;
        children.add(i, child);
        if (running) {
            child.onEnter();
        }
        return this;
    }

    public void removeChild(CocosNode child, boolean cleanup) {
        if (!children.remove(child)) {
            return;
        }
        if (running) {
            child.onExit();
        }
        if (cleanup) {
            child.cleanup();
        }
        child.parent = null;
    }

    public CocosNode getParent() {
        return parent;
    }

    /** Stops the actions and schedules of this node and its children. */
    void cleanup() {
        stopAllActions();
        schedules.clear();
        for (CocosNode c : children) {
            c.cleanup();
        }
    }

    public void onEnter() {
        running = true;
        for (CocosNode c : new ArrayList<CocosNode>(children)) {
            c.onEnter();
        }
        for (Tick t : schedules.values()) {
            t.start();
        }
    }

    public void onExit() {
        running = false;
        for (Tick t : schedules.values()) {
            t.stop();
        }
        for (CocosNode c : new ArrayList<CocosNode>(children)) {
            c.onExit();
        }
    }

    // ---- properties

    public void setPosition(float x, float y) {
        positionX = x;
        positionY = y;
    }

    public float getPositionX() {
        return positionX;
    }

    public float getPositionY() {
        return positionY;
    }

    /** Anchor as fractions of the content size. */
    public void setAnchorPoint(float ax, float ay) {
        anchorX = ax;
        anchorY = ay;
    }

    public float getAnchorPointX() {
        return anchorX;
    }

    public float getAnchorPointY() {
        return anchorY;
    }

    public void setContentSize(float w, float h) {
        width = w;
        height = h;
    }

    /** Content width, unscaled. */
    public float getWidth() {
        return width;
    }

    /** Content height, unscaled. */
    public float getHeight() {
        return height;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setScale(float s) {
        scaleX = s;
        scaleY = s;
    }

    public void scale(float s) {
        setScale(s);
    }

    public void setScaleX(float s) {
        scaleX = s;
    }

    public void setScaleY(float s) {
        scaleY = s;
    }

    /** Degrees, positive is clockwise. */
    public void setRotation(float degrees) {
        rotation = degrees;
    }

    /** Drawing hook, called in node space; the stand-in draws nothing and never calls it. */
    public void draw(GL10 gl) {
    }

    // ---- coordinates

    /** {a, b, c, d, tx, ty}: parent = (a*x + c*y + tx, b*x + d*y + ty). */
    private float[] nodeToParent() {
        double r = Math.toRadians(rotation);
        float cos = (float) Math.cos(r), sin = (float) Math.sin(r);
        float a = cos * scaleX, b = -sin * scaleX, c = sin * scaleY, d = cos * scaleY;
        float ax = anchorX * width, ay = anchorY * height;
        float bx = positionX, by = positionY;
        if (!relativeAnchorPoint) {
            bx += ax;
            by += ay;
        }
        return new float[] { a, b, c, d, bx - (a * ax + c * ay), by - (b * ax + d * ay) };
    }

    private static float[] concat(float[] outer, float[] inner) {
        return new float[] {
                outer[0] * inner[0] + outer[2] * inner[1],
                outer[1] * inner[0] + outer[3] * inner[1],
                outer[0] * inner[2] + outer[2] * inner[3],
                outer[1] * inner[2] + outer[3] * inner[3],
                outer[0] * inner[4] + outer[2] * inner[5] + outer[4],
                outer[1] * inner[4] + outer[3] * inner[5] + outer[5] };
    }

    private float[] nodeToWorld() {
        float[] m = nodeToParent();
        for (CocosNode p = parent; p != null; p = p.parent) {
            m = concat(p.nodeToParent(), m);
        }
        return m;
    }

    /** The content rectangle in the parent's coordinates. */
    public CCRect getBoundingBox() {
        float[] m = nodeToParent();
        float[] xs = { 0, width, 0, width }, ys = { 0, 0, height, height };
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; i < 4; i++) {
            float x = m[0] * xs[i] + m[2] * ys[i] + m[4];
            float y = m[1] * xs[i] + m[3] * ys[i] + m[5];
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
            minY = Math.min(minY, y);
            maxY = Math.max(maxY, y);
        }
        return CCRect.make(minX, minY, maxX - minX, maxY - minY);
    }

    /** A touch in view pixels (top-left origin) in this node's space. */
    public CCPoint convertTouchToNodeSpace(MotionEvent event) {
        float x = event.getX();
        float y = Director.sharedDirector().surfaceHeight() - event.getY();
        float[] m = nodeToWorld();
        float det = m[0] * m[3] - m[2] * m[1];
        if (det == 0) {
            return CCPoint.ccp(0, 0);
        }
        float dx = x - m[4], dy = y - m[5];
        return CCPoint.ccp((m[3] * dx - m[2] * dy) / det, (m[0] * dy - m[1] * dx) / det);
    }

    /** As convertTouchToNodeSpace, relative to the anchor point. */
    public CCPoint convertTouchToNodeSpaceAR(MotionEvent event) {
        CCPoint p = convertTouchToNodeSpace(event);
        p.x -= anchorX * width;
        p.y -= anchorY * height;
        return p;
    }

    // ---- actions: each step takes effect (its end state) once its duration has passed

    public void runAction(final Action action) {
        // Unlike cocos2d, where an action given to a node that is not running waits until the node
        // enters and onExit pauses it, this stub posts the steps to the main looper at once and
        // keeps firing them after onExit; only stopAllActions, directly or through cleanup,
        // cancels them.
        final List<Action> steps = action.steps();
        Runnable first = new Runnable() {
            int next;

            @Override
            public void run() {
                pendingActions.remove(this);
                if (next > 0) {
                    steps.get(next - 1).finish(CocosNode.this);
                }
                if (next < steps.size()) {
                    long delay = (long) (steps.get(next).getDuration() * 1000);
                    next++;
                    pendingActions.add(this);
                    handler().postDelayed(this, delay);
                }
            }
        };
        first.run();
    }

    public void stopAllActions() {
        for (Runnable r : pendingActions) {
            handler().removeCallbacks(r);
        }
        pendingActions.clear();
    }

    // ---- schedules: the named (float dt) method is called once per frame while the node runs

    public void schedule(String selector) {
        if (schedules.containsKey(selector)) {
            return;
        }
        Tick t = new Tick(findMethod(getClass(), selector, float.class));
        schedules.put(selector, t);
        if (running) {
            t.start();
        }
    }

    public void unschedule(String selector) {
        Tick t = schedules.remove(selector);
        if (t != null) {
            t.stop();
        }
    }

    /** Finds a method of any visibility in the class or its superclasses. */
    public static Method findMethod(Class<?> cls, String name, Class<?>... params) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name, params);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("No method " + name + " in " + cls.getName());
    }

    /** Calls a method found by findMethod. */
    public static void invoke(Method m, Object target, Object... args) {
        try {
            m.invoke(target, args);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new RuntimeException(cause);
        }
    }

    private class Tick implements Runnable {
        private final Method method;
        private long last;
        private boolean active;

        Tick(Method method) {
            this.method = method;
        }

        void start() {
            if (!active) {
                active = true;
                last = SystemClock.uptimeMillis();
                handler().postDelayed(this, Director.sharedDirector().frameMillis());
            }
        }

        void stop() {
            active = false;
            handler().removeCallbacks(this);
        }

        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            float dt = (now - last) / 1000f;
            last = now;
            handler().postDelayed(this, Director.sharedDirector().frameMillis());
            invoke(method, CocosNode.this, dt);
        }
    }
}
