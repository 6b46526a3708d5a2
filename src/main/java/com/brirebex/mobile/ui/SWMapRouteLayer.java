package com.brirebex.mobile.ui;

import com.brirebex.mobile.data.SWLinkedRouteLocation;
import com.brirebex.mobile.data.SWLinkedWithDistance;
import com.brirebex.mobile.data.SWPoiData;
import com.brirebex.mobile.location.SWLocationF;
import com.brirebex.mobile.location.SWRouteManager;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.nodes.CocosNode;
import org.cocos2d.opengl.Texture2D;
import org.cocos2d.types.CCPoint;
import org.cocos2d.types.CCRect;
import org.cocos2d.types.CCSize;

/**
 * The Class SWMapRouteLayer.
 */
public class SWMapRouteLayer extends CocosNode {
    
    /** The scene. */
    private SWMapScene scene;
    
    /** The triangle strip count. */
    private int triangleStripCount;
    
    /** The triangle strip. */
    private CCPoint triangleStrip[];
    
    /** The steps count. */
    private int stepsCount;
    
    /** The steps strip. */
    private CCPoint stepsStrip[];
    
    /** The p result count. */
    private int pResultCount;
    
    /** The p result. */
    private CCPoint ppResult[];
    
    /** The p first control points. */
    private CCPoint ppFirstControlPoints[];
    
    /** The p second control points. */
    private CCPoint ppSecondControlPoints[];
    
    /** The triangle strip scaled. */
    private FloatBuffer triangleStripScaled;
    
    /** The steps strip scaled. */
    private FloatBuffer stepsStripScaled;
    
    /** The route rect. */
    private CCRect routeRect;
    
    /** The updating. */
    private boolean updating;
    
    /** The Constant PI_2. */
    private static final double PI_2 = Math.PI / 2.0;
    
    /** The steps texture. */
    private Texture2D stepsTexture;
    
    /** The route index. */
    private int routeIndex;
    
    /**
     * Instantiates a new sW map route layer.
     * 
     * @param parkScene
     *            the park scene
     */
    public SWMapRouteLayer(SWMapScene parkScene) {
        // The layer covers the whole tile layer at its scaled size, anchored at the bottom-left
        // corner, so route vertices in layer pixels line up with the map.
        scene = parkScene;
        setAnchorPoint(0, 0);
        setPosition(0, 0);
        setContentSize(scene.tileScaledLayerWidth, scene.tileScaledLayerHeight);
        stepsTexture = scene.getParkWorld().getImageLocator().locateTextureByName("pin-icon-footsteps.png", null);
        // -1 matches no route index, so the first prepareRoutePath call always builds the path.
        routeIndex = -1;
    }
    
    /**
     * Draw all paths.
     * 
     * @param gl
     *            the gl
     */
    private void drawAllPaths(GL10 gl) {
        int segs = 1000;
        int count = 0;
        ByteBuffer vfb = ByteBuffer.allocateDirect(8 * segs);
        vfb.order(ByteOrder.nativeOrder());
        FloatBuffer vertices = vfb.asFloatBuffer();
        List<SWLinkedRouteLocation> routePoints = scene.getParkWorld().getRouteManager().getRoutePoints();
        float w = getWidth();
        float h = getHeight();
        float x1, x2, y1, y2;
        for (SWLinkedRouteLocation loc : routePoints) {
            x1 = loc.getMapX() * w;
            // Map coordinates grow downward from the top while OpenGL y grows upward, so y is
            // flipped against the height.
            y1 = h - loc.getMapY() * h;
            for (SWLinkedWithDistance link : loc.getLinkedWithDistance()) {
                x2 = link.getLocation().getMapX() * w;
                y2 = h - link.getLocation().getMapY() * h;
                vertices.put(x1);
                vertices.put(y1);
                vertices.put(x2);
                vertices.put(y2);
                count++;
                // The vertex buffer has a fixed size, so the number of segments is capped at segs.
                if (count >= segs) {
                    break;
                }
            }
            if (count >= segs) {
                break;
            }
        }
        ((Buffer) vertices).position(0);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_LINE_SMOOTH);
        // GL_LINES is drawn with one flat colour, so the texture and colour arrays are turned off
        // here and turned back on after the draw.
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        gl.glColor4x(0, 0xFF, 0, 0xFF);
        gl.glLineWidth(1);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
        // Each segment has two vertices, so twice the segment count is drawn.
        gl.glDrawArrays(GL10.GL_LINES, 0, count * 2);
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        ((Buffer) vertices).clear();        
    }
    
    /* (non-Javadoc)
     * @see org.cocos2d.nodes.CocosNode#draw(javax.microedition.khronos.opengles.GL10)
     */
    @Override
    public void draw(GL10 gl) {
        // If any of our stuff is null and will crash OpenGL, leave now
        // This will also happen if updating is in progress
        if (triangleStripScaled == null || stepsStripScaled == null 
                || !scene.getParkWorld().getRouteManager().routingActive() 
                || scene.getParkWorld().getRouteManager().getState() == SWRouteManager.SW_EN_ROUTE.AWAY
                || updating) {
            // Leaving here skips drawing while sceneNotificationChangedPan is rewriting the scaled
            // buffers, and whenever no route is built or the user is away from it.
            return;
        }
        // Slot 0 holds the texture state and slot 1 the line smoothing state, so both can be
        // restored exactly after drawing.
        int[] saveState = new int[2];
        gl.glGetIntegerv(GL10.GL_TEXTURE_2D, saveState, 0);
        gl.glGetIntegerv(GL10.GL_LINE_SMOOTH, saveState, 1);
        // Draw route first.
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glColor4f(1.0f, 1.0f, 0.0f, 1.0f);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, triangleStripScaled);
        // The route is drawn first so that the footsteps are drawn on top of it.
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, triangleStripCount);
        // Draw Steps over the Route.
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        stepsTexture.loadTexture(gl);
        FloatBuffer texCoords;
        ((Buffer) stepsStripScaled).position(0);        
        // 32 bytes hold 4 texture coordinates of 2 floats each, one for each corner of a step
        // quad.
        ByteBuffer vfb = ByteBuffer.allocateDirect(32);
        vfb.order(ByteOrder.nativeOrder());
        texCoords = vfb.asFloatBuffer();
        // The order of the texture coordinates matches the corner order built in
        // generateStepPositionFromPoints, so the footprint image follows the route direction.
        texCoords.put(new float[] { 0.0f, 0.0f });
        texCoords.put(new float[] { 0.0f, stepsTexture.maxT() });
        texCoords.put(new float[] { stepsTexture.maxS(), 0.0f });
        texCoords.put(new float[] { stepsTexture.maxS(), stepsTexture.maxT() });
        ((Buffer) texCoords).position(0);
        // Each step is a separate 4-vertex strip, so steps do not join into each other.
        for (int i = 0; i < stepsCount / 4; i++) {
            gl.glBindTexture(GL10.GL_TEXTURE_2D, stepsTexture.name());
            gl.glVertexPointer(2, GL10.GL_FLOAT, 0, stepsStripScaled);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
            ((Buffer) stepsStripScaled).position(stepsStripScaled.position() + 8);
        }
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        // Only states that were on before this draw are turned back on, so the node leaves the GL
        // state as it found it.
        if (saveState[1] == GL10.GL_TRUE) {
            gl.glEnable(GL10.GL_LINE_SMOOTH);
        }
        if (saveState[0] == GL10.GL_TRUE) {
            gl.glEnable(GL10.GL_TEXTURE_2D);
        }
    }
    
    /**
     * Rescales the route and step vertices to the current content size when the size changed.
     * 
     * @param panChanged
     *            whether the map is panning
     * @param sizeChanged
     *            whether the size changed
     */
    public void sceneNotificationChangedPan(boolean panChanged, boolean sizeChanged) {
        if (sizeChanged) {
            // While this flag is set, draw returns early, so it never reads a half-rewritten
            // buffer.
            updating = true;
            setContentSize(getParent().getWidth(), getParent().getHeight());
            float scaleIndex;
            if (triangleStripScaled != null) {
                ((Buffer) triangleStripScaled).position(0);
                // The scale is the layer width over the width of the base tile layer. For example,
                // 1024 / 2048 gives 0.5. The same factor is used for y, which keeps the aspect
                // ratio.
                scaleIndex = getWidth() / scene.getParkWorld().getParkInfo().getTileLayerSizeArray()[0].getX();
                for (int i = 0; i < triangleStripCount; i++) {
                    triangleStripScaled.put(triangleStrip[i].x * scaleIndex);
                    triangleStripScaled.put(triangleStrip[i].y * scaleIndex);
                }
                ((Buffer) triangleStripScaled).position(0);
            }
            if (stepsStripScaled != null) {
                ((Buffer) stepsStripScaled).position(0);
                scaleIndex = getWidth() / scene.getParkWorld().getParkInfo().getTileLayerSizeArray()[0].getX();
                for (int i = 0; i < stepsCount; i++) {
                    stepsStripScaled.put(stepsStrip[i].x * scaleIndex);
                    stepsStripScaled.put(stepsStrip[i].y * scaleIndex);
                }
                ((Buffer) stepsStripScaled).position(0);
            }    
            updating = false;
        }
    }

    /**
     * Process mapped location.
     * 
     * @param mappedLocation
     *            the mapped location
     * @return the sW location f
     */
    public SWLocationF processMappedLocation(SWLocationF mappedLocation) {
        // When on track, the shown position is moved onto the current route segment. For example,
        // with loc1 at (0.2, 0.4), loc2 at (0.6, 0.4) and progress 0.25, the result is (0.3, 0.4).
        // This needs a route point after routeIdx.
        if (scene.getParkWorld().getRouteManager().getState() == SWRouteManager.SW_EN_ROUTE.ONTRACK) {
            int routeIdx = scene.getParkWorld().getRouteManager().getRoutePointIdx();
            List<SWLinkedRouteLocation> routePoints = scene.getParkWorld().getRouteManager().getPoiRoute();
            SWLinkedRouteLocation loc1 = routePoints.get(routeIdx);
            SWLinkedRouteLocation loc2 = routePoints.get(routeIdx + 1);
            float x = loc1.getMapX();
            float y = loc1.getMapY();
            float dx = loc2.getMapX() - x;
            float dy = loc2.getMapY() - y;
            dx = dx * scene.getParkWorld().getRouteManager().getProgress();
            dy = dy * scene.getParkWorld().getRouteManager().getProgress();
            mappedLocation.setX(x + dx);
            mappedLocation.setY(y + dy);
        }
        return mappedLocation;
    }

    /**
     * Prepare route path.
     */
    private void prepareRoutePath() {
        // The geometry is cached per route index, so it is rebuilt only when the route manager
        // reports a different route.
        if (!scene.getParkWorld().getRouteManager().routingActive()
                || scene.getParkWorld().getRouteManager().getRouteIndex() == routeIndex) {
            return;
        }
        // reset stuff
        stepsCount = 0;
        triangleStripCount = 0;
        triangleStrip = null;
        stepsStrip = null;
        triangleStripScaled = null;
        stepsStripScaled = null;
        // A rectangle with -1 values tells callers of getRouteRect that there is no route to show.
        routeRect = CCRect.make(CCPoint.make(-1, -1), CCSize.make(-1, -1));
        if (!scene.getParkWorld().getRouteManager().routingActive()
                || scene.getParkWorld().getRouteManager().getState() == SWRouteManager.SW_EN_ROUTE.AWAY) {
            return;
        }
        // A negative x means the user's position has not been mapped yet, so the arrays stay empty
        // and draw returns early.
        if ((scene.mappedLocation.getX() < 0)) {
            return;
        }
        // routeIndex is stored only after the checks pass, so a route that was skipped is tried
        // again on the next call.
        routeIndex = scene.getParkWorld().getRouteManager().getRouteIndex();
        List<SWLinkedRouteLocation> routePoints = scene.getParkWorld().getRouteManager().getPoiRoute();
        SWRouteManager.SW_EN_ROUTE routeState = scene.getParkWorld().getRouteManager().getState();
        int verticesIdx = 0;
        // 2 for user point and calculated destination point
        int routeIdx = scene.getParkWorld().getRouteManager().getRoutePointIdx();
        // The vertex count is the user point and the destination, plus the route points still
        // ahead. For example, with 6 points and getRoutePointIdx 2 while on track, it is 2 + (6 -
        // 3) = 5. In other states, only the two end points are used.
        int count = 2;
        if (routeState == SWRouteManager.SW_EN_ROUTE.BEFORE) {
            routeIdx = 0;
            count += routePoints.size();
        } else if (routeState == SWRouteManager.SW_EN_ROUTE.ONTRACK) {
            // The point at the current index is already behind the user, so on track the path
            // starts at the next one.
            routeIdx++;
            count += routePoints.size() - routeIdx;
        }
        CCPoint vertices[] = new CCPoint[count];
        SWLinkedRouteLocation loc;
        SWPoiData destPoi;
        // Vertices are built in base tile layer pixels. sceneNotificationChangedPan later scales
        // them to the current layer size.
        float w = scene.getParkWorld().getParkInfo().getTileLayerSizeArray()[0].getX();
        float h = scene.getParkWorld().getParkInfo().getTileLayerSizeArray()[0].getY();
        // add user location to vertices
        vertices[verticesIdx++] = CCPoint.ccp(scene.mappedLocation.getX() * w, h - scene.mappedLocation.getY() * h);
        if (routeState == SWRouteManager.SW_EN_ROUTE.ONTRACK || routeState == SWRouteManager.SW_EN_ROUTE.BEFORE) {
            for (int i = routeIdx; i < routePoints.size(); i++) {
                loc = routePoints.get(i);
                vertices[verticesIdx++] = CCPoint.ccp(loc.getMapX() * w, h - loc.getMapY() * h);
            }
        }
        destPoi = scene.getParkWorld().getRouteManager().getDestPoi();
        vertices[verticesIdx] = CCPoint.ccp(destPoi.getMapX() * w, h - destPoi.getMapY() * h);
        CCPoint lineStrip[] = null;
        int lineStripCount = 0;
        // The path is smoothed only when there are bend points between the user and the
        // destination. A straight two-point line is used as it is.
        if (count > 2) { //we have bend points
            generateBezierCurveFromPoints(vertices, count);
            lineStrip = ppResult;
            lineStripCount = pResultCount;
            ppResult = null;
        } else {
            lineStrip = vertices;
            lineStripCount = count;
        }
        // Calculate size.
        vertices = null;
        float minX = lineStrip[0].x;
        float maxX = lineStrip[0].x;
        float minY = lineStrip[0].y;
        float maxY = lineStrip[0].y;
        for (int i = 1; i < lineStripCount; i++) {
            minX = Math.min(minX, lineStrip[i].x);
            maxX = Math.max(maxX, lineStrip[i].x);
            minY = Math.min(minY, lineStrip[i].y);
            maxY = Math.max(maxY, lineStrip[i].y);
        }
        // Save route rectangle for outside
        routeRect = CCRect.make(minX / w, (h - maxY) / h, (maxX - minX) / w, (maxY - minY) / h);
        // A half width of 8 gives a route band 16 pixels wide in base tile layer pixels.
        generateTriangleStripWithHalfWidth(8, lineStrip, lineStripCount);
        triangleStrip = ppResult;
        triangleStripCount = pResultCount;
        generateStepPositionFromPoints(lineStrip, lineStripCount, 9);
        stepsStrip = ppResult;
        stepsCount = pResultCount;
        lineStrip = null;
        // Each vertex takes 8 bytes, which is 2 floats of 4 bytes each.
        ByteBuffer vfb = ByteBuffer.allocateDirect(triangleStripCount * 8);
        vfb.order(ByteOrder.nativeOrder());
        triangleStripScaled = vfb.asFloatBuffer();
        vfb = ByteBuffer.allocateDirect(stepsCount * 8);
        vfb.order(ByteOrder.nativeOrder());
        stepsStripScaled = vfb.asFloatBuffer();
        // This fills the new scaled buffers right away, so draw has valid data on the next frame.
        sceneNotificationChangedPan(false, true);
    }
    
    /**
     * Gets the route rect.
     * 
     * @return the route rect
     */
    public CCRect getRouteRect() {
        prepareRoutePath();
        return routeRect;
    }

    /**
     * Rebuilds the route path when the GPS location changed.
     */
    public void sceneNotificationGpsLocationChanged() {
        prepareRoutePath();
    }
    
    /**
     * Called when the GPS lock failed; nothing to do here.
     */
    private void sceneNotificationGpsLockFailed() {
    }
    
    /**
     * Solves the tridiagonal system for one coordinate of the first control points.
     * 
     * @param rhs
     *            the right hand side vector
     * @param x
     *            the solution vector
     * @param n
     *            the number of unknowns
     */
    private void GetFirstControlPointsRhs(float rhs[], float x[], int n) {
        // This solves a tridiagonal system with 1 on the off-diagonals and a diagonal of 2, then
        // 4, and 3.5 in the last row, using forward elimination and back substitution. tmp keeps
        // the elimination factors for the backward pass.
        float tmp[] = new float[n];
        float b = 2.0f;
        x[0] = rhs[0] / b;
        for (int i = 1; i < n; i++) {
            tmp[i] = 1 / b;
            b = (i < n - 1 ? 4.0f : 3.5f) - tmp[i];
            x[i] = (rhs[i] - x[i - 1]) / b;
        }
        for (int i = 1; i < n; i++) {
            x[n - i - 1] -= tmp[n - i] * x[n - i];
        }
        tmp = null;
    }
    
    /**
     * Calculates the Bezier control points for the given knots and stores them in
     * ppFirstControlPoints[] and ppSecondControlPoints[].
     * 
     * @param knots
     *            the knots
     * @param count
     *            the count
     */
    private void GetCurveControlPointsByKnots(CCPoint knots[], int count) {
        if (knots == null) {
            return;
        }
        int n = count - 1;
        if (n < 1) {
            return;
        }
        ppFirstControlPoints = new CCPoint[n];
        ppSecondControlPoints = new CCPoint[n];
        // With a single segment, the curve is a straight line: the control points sit at one third
        // and two thirds. For example, knots (0,0) and (3,0) give (1,0) and (2,0).
        if (n == 1) {
            ppFirstControlPoints[0] = new CCPoint();
            ppFirstControlPoints[0].x = (2 * knots[0].x + knots[1].x) / 3;
            ppFirstControlPoints[0].y = (2 * knots[0].y + knots[1].y) / 3;
            ppSecondControlPoints[0] = new CCPoint();
            ppSecondControlPoints[0].x = 2 * ppFirstControlPoints[0].x - knots[0].x;
            ppSecondControlPoints[0].y = 2 * ppFirstControlPoints[0].y - knots[0].y;
        } else {
            float rhs[] = new float[n];
            for (int i = 1; i < n - 1; ++i) {
                rhs[i] = 4 * knots[i].x + 2 * knots[i + 1].x;
            }
            // The first and last rows of the right-hand side differ from the inner rows because of
            // the end conditions of the curve.
            rhs[0] = knots[0].x + 2 * knots[1].x;
            rhs[n - 1] = (8 * knots[n - 1].x + knots[n].x) / 2.0f;
            float x[] = new float[n];
            GetFirstControlPointsRhs(rhs, x, n);
            for (int i = 1; i < n - 1; ++i) {
                rhs[i] = 4 * knots[i].y + 2 * knots[i + 1].y;
            }
            rhs[0] = knots[0].y + 2 * knots[1].y;
            rhs[n - 1] = (8 * knots[n - 1].y + knots[n].y) / 2.0f;
            float y[] = new float[n];
            GetFirstControlPointsRhs(rhs, y, n);
            for (int i = 0; i < n; ++i) {
                ppFirstControlPoints[i] = CCPoint.ccp(x[i], y[i]);
                if (i < n - 1) {
                    // Each second control point mirrors the next first control point around the
                    // shared knot. This keeps the direction continuous across the knots.
                    ppSecondControlPoints[i] = CCPoint.ccp(2 * knots[i + 1].x - x[i + 1], 2 * knots[i + 1].y - y[i + 1]);
                } else {
                    ppSecondControlPoints[i] = CCPoint.ccp((knots[n].x + x[n - 1]) / 2.0f, (knots[n].y + y[n - 1]) / 2.0f);
                }
            }
        }
    }
    
    /**
     * Generate Line with half width.
     * 
     * @param halfWidth
     *            the half width
     * @param p1
     *            the p1
     * @param p2
     *            the p2
     * @param pResult
     *            the resulting point array
     * @param idx
     *            the starting index
     */
    private void generateLineWithHalfWidth(float halfWidth, CCPoint p1, CCPoint p2, CCPoint pResult[], int idx) {
        float dx = p2.x - p1.x;
        float dy = p2.y - p1.y;
        // Turning the segment direction by 90 degrees gives the offset to either side of the line.
        float angle = (float) java.lang.Math.atan2(dy, dx);
        angle += PI_2;
        dx = (float) (halfWidth * java.lang.Math.cos(angle));
        dy = (float) (halfWidth * java.lang.Math.sin(angle));        
        pResult[idx++] = CCPoint.ccp(p1.x + dx, p1.y + dy);
        pResult[idx++] = CCPoint.ccp(p1.x - dx, p1.y - dy);
        pResult[idx++] = CCPoint.ccp(p2.x + dx, p2.y + dy);
        pResult[idx] = CCPoint.ccp(p2.x - dx, p2.y - dy);
    }
    
    /**
     * Generate a TriangleStrip for a initial strip of point (like a initial polyline)
     * You should use this function to transform a set of point in pixel in a triangleStrip.
     * The vertices of the resulting triangle strip are stored in ppResult[].
     * 
     * @param halfWidth
     *            the half width
     * @param points
     *            the points
     * @param count
     *            the count
     */
    private void generateTriangleStripWithHalfWidth(float halfWidth, CCPoint points[], int count) {
        ppResult = null;
        pResultCount = 0;
        if (count < 2) {
            return;
        }
        int n = count - 1;        
        // Each segment adds 4 vertices. Consecutive quads share end points, so they draw as one
        // strip without gaps.
        ppResult = new CCPoint[4 * n];
        int ppResultIdx = 0;
        pResultCount = 4 * n;
        int pointsIdx = 0;
        CCPoint p1;
        CCPoint p2;
        for (int i = 0; i < n; ++i) {
            p1 = points[pointsIdx++];
            p2 = points[pointsIdx];
            generateLineWithHalfWidth(halfWidth, p1, p2, ppResult, ppResultIdx);
            ppResultIdx += 4;
        }
    }
    
    /**
     * Generates a array of Vertex used to draw a Bezier Curve.
     * The vertices of the resulting Bezier curves are stored in ppResult[].
     * 
     * @param points
     *            the points
     * @param count
     *            the count
     */
    private void generateBezierCurveFromPoints(CCPoint points[], int count) {
        ppResult = null;
        pResultCount = 0;
        if (count < 2) {
            return;
        }
        int n = count - 1;
        GetCurveControlPointsByKnots(points, count);
        CCPoint ctrl1[] = ppFirstControlPoints;
        CCPoint ctrl2[] = ppSecondControlPoints;
        // 5 is number of segments (vertices to calculate).
        int segs = 5;
        // Each segment gives 5 samples, at t = 0, 0.2, 0.4, 0.6 and 0.8. The extra slot holds the
        // final knot, which the sampling loop never reaches.
        ppResult = new CCPoint[segs * n + 1];
        pResultCount = segs * n + 1;
        int ppResultIdx = 0;
        CCPoint origin;
        CCPoint destination;
        float t;
        float x;
        float y;
        int pointsIdx = 0;
        for (int i = 0; i < n; i++) {
            origin = points[pointsIdx++];
            destination = points[pointsIdx];
            t = 0;
            for (int j = 0; j < segs; j++) {
                // Simplified Bezier:
                x = (float) (java.lang.Math.pow(1 - t, 3) * origin.x + 3.0 * java.lang.Math.pow(1 - t, 2) * t * ctrl1[i].x + 3.0f * (1 - t) * t * t
                        * ctrl2[i].x + t * t * t * destination.x);
                y = (float) (java.lang.Math.pow(1 - t, 3) * origin.y + 3.0 * java.lang.Math.pow(1 - t, 2) * t * ctrl1[i].y + 3.0f * (1 - t) * t * t
                        * ctrl2[i].y + t * t * t * destination.y);
                ppResult[ppResultIdx++] = CCPoint.make(x, y);
                t += 1.0f / segs;
            }
        }
        // Make sure we are at the end.
        System.arraycopy(points, pointsIdx, ppResult, ppResultIdx, points.length - pointsIdx);
    }
    
    /**
     * Add a Rect (made of 4 Vertexs of triangleStrip) to the array (positions).
     * 
     * @param rect
     *            the rect
     * @param offset
     *            the offset
     * @param result
     *            the result
     * @param resultIdx
     *            the result idx
     */
    private void stepPositionsAddRect(CCPoint rect[], CCPoint offset, CCPoint result[], int resultIdx) {
        for (int i = 0; i < 4; i++) {
            result[resultIdx] = new CCPoint(rect[i]);
            result[resultIdx].x += offset.x;
            result[resultIdx].y += offset.y;
            resultIdx++;
        }
    }
    
    /**
     * Generate a TriangleStrip to draw a step (the step are build like a little segment) at the appropriate all the step size.
     * The vertices of the resulting triangle strip are stored in ppResult[].
     * 
     * @param points
     *            the points
     * @param count
     *            the count
     * @param stepHalfSize
     *            the step half size
     */
    private void generateStepPositionFromPoints(CCPoint points[], int count, float stepHalfSize) {
        ppResult = null;
        pResultCount = 0;
        if (count < 2) {
            return;
        }
        // 5 is the number of segments we'll take between two points.
        int segs = 5;
        int n = count - 1;
        // Space is reserved for up to segs steps of 4 vertices for each segment.
        ppResult = new CCPoint[segs * 4 * n];
        int ppResultIdx = 0;
        CCPoint oldPosition = new CCPoint(0, 0);
        CCPoint p1;
        CCPoint p2;
        int pointsIdx = 0;
        for (int i = 0; i < n; i++) {
            p1 = points[pointsIdx++];
            p2 = points[pointsIdx];
            float dx = p2.x - p1.x;
            float dy = p2.y - p1.y;
            float angle = (float) java.lang.Math.atan2(dy, dx);
            float lineLen = (float) java.lang.Math.sqrt(dx * dx + dy * dy);
            float lineDelta = lineLen / segs;
            // Steps are spaced at least 4 half sizes apart, which is 36 pixels for a half size of
            // 9, so short segments do not crowd the footprints.
            if (lineDelta < 4 * stepHalfSize) {
                lineDelta = 4 * stepHalfSize;
            }
            CCPoint stepRect[] = new CCPoint[4];
            float tempAngle;
            // dx and dy point along the segment and stepRect[0] points across it. Together they
            // give the corners of a square with sides of 2 * stepHalfSize, turned to match the
            // segment.
            dx = (float) (stepHalfSize * java.lang.Math.cos(angle));
            dy = (float) (stepHalfSize * java.lang.Math.sin(angle));
            tempAngle = (float) (angle + PI_2);
            stepRect[0] = new CCPoint();
            stepRect[0].x = (float) (stepHalfSize * java.lang.Math.cos(tempAngle));
            stepRect[0].y = (float) (stepHalfSize * java.lang.Math.sin(tempAngle));
            stepRect[1] = new CCPoint(stepRect[0]);
            stepRect[2] = new CCPoint();
            stepRect[2].x = -stepRect[0].x;
            stepRect[2].y = -stepRect[0].y;
            stepRect[3] = new CCPoint(stepRect[2]);
            stepRect[0].x += dx;
            stepRect[0].y += dy;
            stepRect[1].x -= dx;
            stepRect[1].y -= dy;
            stepRect[2].x += dx;
            stepRect[2].y += dy;
            stepRect[3].x -= dx;
            stepRect[3].y -= dy;
            for (float linePos = 0; linePos < lineLen; linePos += lineDelta) {
                float x = (float) (p1.x + linePos * java.lang.Math.cos(angle));
                float y = (float) (p1.y + linePos * java.lang.Math.sin(angle));
                // A step is added only when it moves more than 2 half sizes from the last one on
                // either axis. This stops steps from overlapping at segment joins.
                if (pResultCount == 0 || (java.lang.Math.abs(x - oldPosition.x) > 2 * stepHalfSize)
                        || (java.lang.Math.abs(y - oldPosition.y) > 2 * stepHalfSize)) {
                    oldPosition.x = x;
                    oldPosition.y = y;
                    stepPositionsAddRect(stepRect, CCPoint.ccp(oldPosition.x, oldPosition.y), ppResult, ppResultIdx);
                    ppResultIdx += 4;
                    pResultCount += 4;
                }
            }
        }
    }
}
