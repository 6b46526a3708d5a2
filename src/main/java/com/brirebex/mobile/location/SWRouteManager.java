/*
 * Keeps a graph of route points and the links between them, loaded once from SQLite, and guides
 * the user along it to a chosen point of interest. Nearest-point lookups scan a square box around
 * a position. A Dijkstra-style sweep then writes each point's shortest distance into the point
 * itself. startRouteToPoi and updateOnRouteLocation drive a state machine (AWAY, BEFORE, ONTRACK,
 * AFTER, FINISH) from the last accepted position, and each pass ends by recomputing the remaining
 * distance. The distance and flag fields on the points are shared by every tree build, so a build
 * from one seed overwrites the one before it.
 */
package com.brirebex.mobile.location;

import android.util.Log;

import com.brirebex.mobile.data.SWLinkedRouteLocation;
import com.brirebex.mobile.data.SWLinkedWithDistance;
import com.brirebex.mobile.data.SWPoiData;
import com.brirebex.mobile.util.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class SWRouteManager {

    /**
     * Earth radius in metres, used only by the haversine distance.
     */
    private static final float EARTH_RADIUS = 6367442.5f;
    /**
     * Search radius in metres for the first nearest-point lookup, also used when a caller passes a
     * radius of zero or less.
     */
    private static final int SW_NEAREST_DEFAULT_RADIUS = 50;
    /**
     * Wider radius in metres, tried only when the default box finds nothing.
     */
    private static final int SW_NEAREST_BIG_RADIUS = 500;
    /**
     * Moves shorter than this many metres from the last accepted position are ignored.
     */
    private static final int SW_MIN_ROUTE_DISTANCE_CHANGE = 5;
    /**
     * One tolerance in metres for distance from a segment line, for overshooting a segment's ends
     * and for arrival at the destination.
     */
    private static final int SW_MAX_ROUTE_LINE_DEVIATION = 25;
    /**
     * Equals Integer.MAX_VALUE and marks a remaining distance that is not known.
     */
    public static final int SW_ROUTE_DISTANCE_INV = 0x7fffffff;

    /**
     * Routing states; routingActive treats the indices strictly between IDLE and FINISH as active.
     */
    public static enum SW_EN_ROUTE {
        IDLE        (0),
        AWAY        (1),
        BEFORE      (2),
        ONTRACK     (3),
        AFTER       (4),
        FINISH      (5);

        private final int index;
        private SW_EN_ROUTE(int idx) { index = idx; }
    }

    /**
     * Outcome of testing the position against one route segment; ONTRACK_NEXT means the following
     * segment fits better.
     */
    private static enum SW_EN_RESULT {
        OUT             (0),
        ONTRACK         (1),
        ONTRACK_NEXT    (2);

        private final int index;
        private SW_EN_RESULT(int idx) { index = idx; }
        private int index() { return index; }
    }

    private SW_EN_ROUTE state = SW_EN_ROUTE.IDLE;
    private float progress;
    /**
     * Last accepted position, held as a private copy; every geometric test measures from it.
     */
    private SWLocationF lastRouteLocation;
    /**
     * Ordered route points from the user's entry point at index 0 to the destination's nearest
     * route point, or null when no route is held.
     */
    private List<SWLinkedRouteLocation> poiRoute;
    private SWPoiData destPoi;
    /**
     * Remaining distance in metres from the last updateRouteDistance call.
     */
    private int distance;
    /**
     * Counts updateRouteDistance calls.
     */
    private int routeIndex;
    /**
     * Start index in poiRoute of the segment the user is on while ONTRACK.
     */
    private int routePointIdx;
    private DBHelper dbHelper;
    /**
     * True while the points' distance fields hold the tree built from the destination, so
     * getRouteFromLocation can reuse it.
     */
    private boolean routeDistanceValid;

    private List<SWLinkedRouteLocation> routePoints = new ArrayList<>();

    public SWRouteManager(String sqliteName) {
        dbHelper = new DBHelper(sqliteName);

        // A failed load leaves no graph to route on, so construction fails outright.
        if (!this.fetchRoutePoints()) {
            throw new RuntimeException("SWRouteManager.SWRouteManager() ->> Can't fetch route points");
        }

    }

    private boolean fetchRoutePoints() {

        // Fills routePoints in place rather than returning a new list.
        dbHelper.fetchObjectsEntities(SWLinkedRouteLocation.class, null,
                routePoints);

        if (routePoints == null) {
            return false;
        }

        fetchLinkPoints(routePoints);

        return true;
    }

    private List<SWLinkedRouteLocation> fetchNearestArrayToLocation(
            SWLocationF location, int radius) {

        // A radius of zero or less falls back to 50 m.
        if (radius <= 0)
            radius = SW_NEAREST_DEFAULT_RADIUS;

        // Metres become degrees at about 110 km per degree, with one scale for both axes; 50 m
        // gives a half-side of about 0.000455 degrees.
        final float radiusY = radius / 110000.0f;
        final float radiusX = radius / 110000.0f;

        double MINX = location.getX() - radiusX;
        double MAXX = location.getX() + radiusX;
        double MINY = location.getY() - radiusY;
        double MAXY = location.getY() + radiusY;

        List<SWLinkedRouteLocation> nearPoints = new ArrayList<>();

        // X is longitude and Y is latitude; the bounds are strict, so a point exactly on the box
        // edge is left out.
        for (SWLinkedRouteLocation routeLocation : routePoints) {
            if (routeLocation.getLat() > MINY
                    && routeLocation.getLat() < MAXY
                    && routeLocation.getLon() > MINX
                    && routeLocation.getLon() < MAXX) {

                nearPoints.add(routeLocation);
            }
        }

        // An empty result is returned as null, which callers test for.
        if (nearPoints.size() == 0)
            nearPoints = null;

        return nearPoints;
    }

    private void fetchLinkPoints(List<SWLinkedRouteLocation> routePoints) {
        List<SWLinkedWithDistance> distances = new ArrayList<>();

        dbHelper.fetchObjectsEntities(SWLinkedWithDistance.class, null,
                distances);
        // A single forward index j serves all points, so every link is matched only if both lists
        // are in ascending key order; links whose key is below the current point's key are
        // skipped, and the inner loop stops at the first larger key.
        for (int i = 0, j = 0; i < routePoints.size(); i++) {
            SWLinkedRouteLocation entity = routePoints.get(i);
            int pk = entity.getPk();
            for (; j < distances.size(); j++) {
                if (pk > distances.get(j).getLoc())
                    continue;
                if (pk < distances.get(j).getLoc())
                    break;
                distances.get(j).link(routePoints, i);
            }
        }

    }

    public SWLinkedRouteLocation fetchNearestToLocation(SWLocationF location,
            boolean allowBigRadius) {
        List<SWLinkedRouteLocation> nearArray = fetchNearestArrayToLocation(
                location, -1);
        // Only when nothing lies within 50 m is the 500 m box tried, if the caller allows it.
        if (nearArray == null && allowBigRadius) {
            nearArray = fetchNearestArrayToLocation(location,
                    SW_NEAREST_BIG_RADIUS);
        }

        if (nearArray == null)
            return null;

        SWLinkedRouteLocation nearest = null;
        long minDist = Long.MAX_VALUE;
        for (SWLinkedRouteLocation p : nearArray) {
            SWLocationF pLoc = new SWLocationF();
            pLoc.setX(p.getLon());
            pLoc.setY(p.getLat());
            long dist = fastDistanceFromLocation(location, pLoc);
            // The nearest == null test makes sure the first candidate is taken; on a tie the
            // earlier point in the list stays.
            if (nearest == null || dist < minDist) {
                minDist = dist;
                nearest = p;
            }
        }

        return nearest;
    }

    private SWLinkedRouteLocation fetchNearestToLocation(SWLocationF location) {
        return fetchNearestToLocation(location, true);
    }

    private void updateDistanceFromLocation(SWLocationF location,
            List<SWLinkedRouteLocation> nearArray) {
        // Stores each seed's distance from the given position, which becomes the starting cost of
        // the tree sweep.
        for (SWLinkedRouteLocation p : nearArray) {
            SWLocationF pLoc = new SWLocationF();
            pLoc.setX(p.getLon());
            pLoc.setY(p.getLat());
            p.setDist(fastDistanceFromLocation(location, pLoc));
        }
    }

    private int nearestInArray(List<SWLinkedRouteLocation> array) {
        // Returns -1 for an empty list; on a tie the lowest index wins.
        int idx = -1;
        SWLinkedRouteLocation nearest = null;
        int i = 0;
        for (SWLinkedRouteLocation p : array) {
            if (nearest == null || p.getDist() < nearest.getDist()) {
                idx = i;
                nearest = p;
            }
            ++i;
        }

        return idx;
    }

    // Planar approximation in meters, about 110 km per degree
    private int fastDistanceFromLocation(SWLocationF location1,
            SWLocationF location2) {
        // Example: a latitude difference of 0.0003 and a longitude difference of 0.0004 give
        // 0.0005 degrees, so 55 m; the result is truncated to whole metres.
        double dLat = Math.abs(location1.getY() - location2.getY());
        double dLon = Math.abs(location1.getX() - location2.getX());
        double dist = Math.sqrt(dLat * dLat + dLon * dLon);

        return (int) (dist * 110000.0);
    }

    /**
     * Haversine great-circle distance in metres between two degree positions, truncated to a long;
     * a 0.001 degree change in latitude gives about 111 m.
     */
    private long distanceFromLocation(SWLocationF location1,
            SWLocationF location2) {
        double dLatV = Math.sin((location1.getY() - location2.getY())
                * Math.PI / 180.0 / 2.0);
        dLatV *= dLatV;
        double dLonV = Math.sin((location1.getX() - location2.getX())
                * Math.PI / 180.0 / 2.0);
        dLonV *= dLonV;
        double dist = 2.0 * Math.asin(Math.sqrt(dLatV + Math.cos(location1.getY()
                * Math.PI / 180.0)
                * Math.cos(location2.getY() * Math.PI / 180.0)
                * dLonV));

        return (long) (EARTH_RADIUS * dist);
    }

    /**
     * Works in radians: first the turn from angle1 to angle2 is brought into [0, 2π), then half of
     * it is taken and wrapped once. Example: angle1 0 and angle2 π/2 give a turn of π/2, then 0 +
     * π/4 − π = −3π/4, wrapped to 5π/4.
     */
    private float getAverageNormalFromAngle(float angle1, float angle2) {
        float angleN = angle2 - angle1;
        if (angleN < 0.0f)
            angleN = (float) (angleN + Math.PI * 2.0);
        if (angleN > Math.PI) {
            angleN = angle1 - angleN / 2.0f;
            if (angleN < 0.0f)
                angleN = (float) (angleN + Math.PI * 2.0);
        } else {
            angleN = (float) (angle1 + angleN / 2.0f - Math.PI);
            if (angleN < 0.0f)
                angleN = (float) (angleN + Math.PI * 2.0);
        }

        return angleN;
    }

    public void invalidate() {
        // Clearing the flag forces getRouteFromLocation to rebuild the destination tree, because
        // the reset below wipes the stored distances.
        routeDistanceValid = false;
        for (SWLinkedRouteLocation p : routePoints) {
            // Unreached points keep Integer.MAX_VALUE, so any real path distance is smaller than
            // it.
            p.setDist(Integer.MAX_VALUE);
            p.setFlags((byte) 0);
        }
    }

    public void buildDistanceTreeFromLocation(SWLocationF location) {
        // The tree built here starts at the user rather than the destination, and invalidate marks
        // the destination tree as lost.
        invalidate();
        SWLinkedRouteLocation nearest = fetchNearestToLocation(location);
        if (nearest != null) {
            List<SWLinkedRouteLocation> nearArray = new ArrayList<>();
            nearArray.add(nearest);
            updateDistanceFromLocation(location, nearArray);
            dijkstraBuildDistanceTreeFromLocations(nearArray);
        }
    }

    public boolean routingActive() {
        // True for AWAY, BEFORE, ONTRACK and AFTER.
        return state.index > SW_EN_ROUTE.IDLE.index
                && state.index < SW_EN_ROUTE.FINISH.index;
    }

    public boolean startRouteToPoi(SWPoiData poi, SWLocationF location) {
        // Routing needs the destination's linked route point as the seed of its distance tree.
        if (poi.getNearestRoute() == null) {
            Log.e(SWRouteManager.class.getSimpleName(),
                    "!Poi is not linked to route point");
            return false;
        }

        destPoi = poi;
        // A copy, since callers pass the location manager's fix, which it moves in place.
        lastRouteLocation = new SWLocationF(location.getX(), location.getY());

        // A start within 25 m of the destination finishes at once and builds no route.
        if (haveReachedDestination()) {
            state = SW_EN_ROUTE.FINISH;
            return true;
        }

        if (poiRoute != null) {
            poiRoute.clear();
            poiRoute = null;
        }
        // A new destination needs a new tree, so the stored distances are marked stale.
        routeDistanceValid = false;
        state = SW_EN_ROUTE.AWAY;
        // Passing null makes the handler look up the nearest point itself; it builds the route and
        // picks AWAY, BEFORE, ONTRACK or FINISH.
        handleRouteBeforeStateWithNearest(null);
        updateRouteDistance();

        return true;
    }

    public void updateOnRouteLocation(SWLocationF location) {
        if (state == SW_EN_ROUTE.IDLE || state == SW_EN_ROUTE.FINISH)
            return; // do not update location while idle or finished

        // Compared with the last accepted position, not the last reported one, so slow drift still
        // counts once it adds up to 5 m.
        if (fastDistanceFromLocation(lastRouteLocation, location) < SW_MIN_ROUTE_DISTANCE_CHANGE)
            return; // do not update state if not very far from last distance

        lastRouteLocation = new SWLocationF(location.getX(), location.getY());

        if (haveReachedDestination()) {
            state = SW_EN_ROUTE.FINISH;
            return;
        }

        // A move that changes the state here is not handled again until the next accepted
        // position.
        switch (state) {
        case AWAY:
        case BEFORE:
            handleRouteBeforeStateWithNearest(null);
            break;
        case ONTRACK:
            handleRouteOnTrackState();
            break;
        case AFTER:
            handleRouteOnAfterState();
            break;
        default:
            Log.e("", String.format("SWRouteManager inv. state %d", state));
        }

        updateRouteDistance();
    }

    private void updateRouteDistance() {
        distance = SW_ROUTE_DISTANCE_INV;

        // BEFORE: the entry point's tree distance to the destination plus the straight line from
        // the user to that entry point.
        if (SW_EN_ROUTE.BEFORE == state) {
            SWLinkedRouteLocation routePoint = poiRoute.get(0);
            distance = routePoint.getDist();
            SWLocationF routePointLocation = new SWLocationF();
            routePointLocation.setX(routePoint.getLon());
            routePointLocation.setY(routePoint.getLat());
            distance += fastDistanceFromLocation(lastRouteLocation,
                    routePointLocation);
        } else if (SW_EN_ROUTE.ONTRACK == state) {
            // Needs routePointIdx + 1 inside poiRoute; every path into ONTRACK sets the index so
            // that this holds.
            SWLinkedRouteLocation routePointA = poiRoute.get(routePointIdx);
            SWLinkedRouteLocation routePointB = poiRoute
                    .get(routePointIdx + 1);
            // Interpolates between the two end distances by progress: ends of 300 and 200 with
            // progress 0.4 give 300 − 100 × 0.4 = 260.
            distance = (int) (routePointA.getDist() - (routePointA.getDist() - routePointB
                    .getDist()) * progress);
        } else if (SW_EN_ROUTE.AFTER == state) {
            // AFTER: straight-line distance from the user to the destination.
            SWLocationF location = new SWLocationF();
            location.setX(destPoi.getLon());
            location.setY(destPoi.getLat());
            distance = fastDistanceFromLocation(lastRouteLocation, location);
        }

        ++routeIndex;
    }

    public void stopRoute() {
        state = SW_EN_ROUTE.IDLE;
        if (poiRoute != null) {
            poiRoute.clear();
            poiRoute = null;
        }
    }

    /**
     * Builds the destination tree on first use, then walks from routePoint toward the destination
     * along stored distances.
     */
    private List<SWLinkedRouteLocation> getRouteFromLocation(
            SWLinkedRouteLocation routePoint) {
        if (!routeDistanceValid) {
            invalidate();
            List<SWLinkedRouteLocation> destRouteArray = new ArrayList<>();
            // The seed starts with its planar distance from the destination coordinates, so every
            // stored distance includes that last leg.
            destRouteArray.add(destPoi.getNearestRoute());
            SWLocationF destination = new SWLocationF();
            destination.setX(destPoi.getLon());
            destination.setY(destPoi.getLat());
            updateDistanceFromLocation(destination, destRouteArray);
            dijkstraBuildDistanceTreeFromLocations(destRouteArray);
            routeDistanceValid = true;
        }

        List<SWLinkedRouteLocation> routeArray = new ArrayList<>();

        SWLinkedRouteLocation routeLocation = routePoint;
        // Each step follows the first link whose length plus the neighbour's stored distance
        // equals the current distance, meaning a neighbour on a shortest path. Example: a point at
        // 120 m with links of 40 m to a point at 80 m and 30 m to a point at 100 m moves to the 80
        // m point. The walk ends at a point where no link matches.
        while (routeLocation != null) {
            routeArray.add(routeLocation);
            List<SWLinkedWithDistance> distances = routeLocation
                    .getLinkedWithDistance();
            long dist = routeLocation.getDist();
            routeLocation = null;
            for (SWLinkedWithDistance link : distances) {
                if (dist == (link.getDistance() + link.getLocation()
                        .getDist())) {
                    routeLocation = link.getLocation();
                    break;
                }
            }
        }

        // The list is empty only when routePoint is null, and that case is returned as null.
        if (routeArray.size() == 0) {
            routeArray.clear();
            routeArray = null;
        }

        return routeArray;
    }

    /**
     * Marks every point's shortest distance from the seed points by a Dijkstra-style sweep; flag
     * bit 1 means settled and bit 2 queued, so callers must reset flags and distances first
     * (invalidate does this).
     */
    private void dijkstraBuildDistanceTreeFromLocations(
            List<SWLinkedRouteLocation> nearArray) {

        // Seeds are settled from the start, so they are never queued or relaxed.
        for (SWLinkedRouteLocation p : nearArray) {
            p.setFlags((byte) (p.getFlags() | SWLinkedWithDistance.SW_ROUTE_USED_FLAG));
        }

        // The queue is an unordered list; each round finds its minimum by a linear scan.
        List<SWLinkedRouteLocation> stack = new ArrayList<>(routePoints.size());

        for (SWLinkedRouteLocation p : nearArray) {
            dijkstraExtendLinkedToPoint(p, stack);
        }

        while (stack.size() > 0) {
            int nearest = nearestInArray(stack);
            SWLinkedRouteLocation p = stack.get(nearest);
            // Settled before its links are relaxed, so those neighbours never relax it again.
            p.setFlags((byte) (p.getFlags() | SWLinkedWithDistance.SW_ROUTE_USED_FLAG));
            // Removal by swap: for [a, b, c] with nearest 0, remove(0) gives [b, c], add(0, c)
            // gives [c, b, c], and dropping the tail leaves [c, b]. With one element only the tail
            // removal runs.
            if (stack.size() > 1) {
                stack.remove(nearest);
                stack.add(nearest, stack.get(stack.size() - 1));
            }
            stack.remove(stack.size() - 1);
            dijkstraExtendLinkedToPoint(p, stack);
        }
        stack.clear();
    }

    private void dijkstraExtendLinkedToPoint(SWLinkedRouteLocation p,
            List<SWLinkedRouteLocation> stack) {
        for (SWLinkedWithDistance d : p.getLinkedWithDistance()) {
            // Settled points are skipped; a queued point still takes a shorter distance.
            if ((d.getLocation().getFlags() & SWLinkedWithDistance.SW_ROUTE_USED_FLAG) != 0)
                continue;
            // Candidate distance to the neighbour through p.
            int dist = p.getDist() + d.getDistance();
            if (dist < d.getLocation().getDist()) {
                d.getLocation().setDist(dist);
            }
            // The point is queued exactly once.
            if ((d.getLocation().getFlags() & SWLinkedWithDistance.SW_ROUTE_INSTACK_FLAG) != 0)
                continue;
            d.getLocation().setFlags(
                    (byte) (d.getLocation().getFlags() | SWLinkedWithDistance.SW_ROUTE_INSTACK_FLAG));
            stack.add(d.getLocation());
        }
    }

    private void handleRouteBeforeStateWithNearest(SWLinkedRouteLocation nearest) {
        // With no nearest point given, it is searched for from the last accepted position; when
        // nothing lies within 500 m the route is dropped.
        if (nearest == null) {
            nearest = fetchNearestToLocation(lastRouteLocation);
            if (nearest == null) {
                if (poiRoute != null) {
                    poiRoute.clear();
                    poiRoute = null;
                }
                state = SW_EN_ROUTE.AWAY;
                return;
            }
        }

        if (poiRoute != null) {
            // On the first segment already, tracking starts at index 0.
            if (poiRoute.size() > 1
                    && isLocatedAtPointSegment(0, false) != SW_EN_RESULT.OUT) {
                routePointIdx = 0;
                state = SW_EN_ROUTE.ONTRACK;
                return;
            }
            // A route of one point matching the nearest point ends routing once the user is closer
            // to the destination than that point is.
            if (poiRoute.size() == 1 && poiRoute.get(0) == nearest) {
                state = isFinalCloserThanPoint(0) ? SW_EN_ROUTE.FINISH : SW_EN_ROUTE.BEFORE;
                return;
            }
            // Still heading for the same entry point.
            if (poiRoute.get(0) == nearest) {
                state = SW_EN_ROUTE.BEFORE;
                return;
            }

            poiRoute.clear();
            poiRoute = null;
        }

        // A fresh route starts at nearest, so the recursive call meets one of the checks above and
        // returns without recursing again; a null route means AWAY.
        poiRoute = getRouteFromLocation(nearest);
        if (poiRoute == null) {
            state = SW_EN_ROUTE.AWAY;
        } else {
            handleRouteBeforeStateWithNearest(nearest);
        }
    }

    private void handleRouteOnTrackState() {
        // The next segment can only be checked when a point follows the current segment's end.
        boolean checkNext = (routePointIdx + 2 < poiRoute.size());
        SW_EN_RESULT result = isLocatedAtPointSegment(routePointIdx, checkNext);
        if (result != SW_EN_RESULT.OUT
                && result == SW_EN_RESULT.ONTRACK_NEXT) {
            ++routePointIdx;
        }

        // Off the current segment: try the next segment, then the previous one, changing
        // routePointIdx only on a match.
        if (result == SW_EN_RESULT.OUT && checkNext) {
            result = isLocatedAtPointSegment(routePointIdx + 1, false);
            if (result != SW_EN_RESULT.OUT) {
                ++routePointIdx;
            }
        }

        if (result == SW_EN_RESULT.OUT && routePointIdx > 0) {
            result = isLocatedAtPointSegment(routePointIdx - 1, false);
            if (result != SW_EN_RESULT.OUT) {
                --routePointIdx;
            }
        }

        // Off all nearby segments: if the last route point is nearest and the user is past it,
        // routing finishes; if not, the route is kept or dropped, and the handler rebuilds it from
        // the nearest point.
        if (result == SW_EN_RESULT.OUT) {
            SWLinkedRouteLocation nearest = fetchNearestToLocation(lastRouteLocation);
            if (nearest == poiRoute.get(poiRoute.size() - 1)) {
                if (isFinalCloserThanPoint(poiRoute.size() - 1)) {
                    state = SW_EN_ROUTE.FINISH;
                    return;
                }
            } else {
                poiRoute.clear();
                poiRoute = null;
                if (nearest == null) {
                    state = SW_EN_ROUTE.AWAY;
                    return;
                }
            }
            handleRouteBeforeStateWithNearest(nearest);
        }
    }

    private void handleRouteOnAfterState() {
        // Expects poiRoute to be non-null in this state.
        SWLinkedRouteLocation nearest = fetchNearestToLocation(lastRouteLocation);
        if (nearest == null) {
            poiRoute.clear();
            poiRoute = null;
            state = SW_EN_ROUTE.AWAY;
            return;
        }

        // Close to another route point: if the last segment still holds the user, tracking goes
        // back to it.
        if (poiRoute.get(poiRoute.size() - 1) != nearest) {
            int size = poiRoute.size();
            if (size > 1
                    && isLocatedAtPointSegment(size - 2, false) != SW_EN_RESULT.OUT) {
                routePointIdx = size - 2;
                state = SW_EN_ROUTE.ONTRACK;
                return;
            }
        } else {
            // Nearest is the final point and the user is past it, so the state stays unchanged.
            if (isFinalCloserThanPoint(poiRoute.size() - 1))
                return;
        }

        handleRouteBeforeStateWithNearest(nearest);
    }

    private boolean haveReachedDestination() {
        SWLocationF location = new SWLocationF();
        location.setX(destPoi.getLon());
        location.setY(destPoi.getLat());

        // Arrival uses the same 25 m tolerance as the segment tests.
        return fastDistanceFromLocation(lastRouteLocation, location) <= SW_MAX_ROUTE_LINE_DEVIATION;
    }

    /**
     * Projects the position onto segment idx → idx + 1 in planar degree space; needs idx + 1, and
     * idx + 2 when checkIdx2 is true, inside poiRoute. It sets progress as a side effect only when
     * the result is not OUT.
     */
    private SW_EN_RESULT isLocatedAtPointSegment(int idx, boolean checkIdx2) {
        SWLocationF locationA = new SWLocationF();
        SWLocationF locationB = new SWLocationF();

        SWLinkedRouteLocation p = poiRoute.get(idx);
        locationA.setX(p.getLon());
        locationA.setY(p.getLat());

        p = poiRoute.get(idx + 1);
        locationB.setX(p.getLon());
        locationB.setY(p.getLat());

        long distAB = fastDistanceFromLocation(locationA, locationB);
        long distAG = fastDistanceFromLocation(lastRouteLocation, locationA);
        long distBG = fastDistanceFromLocation(lastRouteLocation, locationB);

        float angleAB = (float) Math.atan2(locationB.getY() - locationA.getY(),
                locationB.getX() - locationA.getX());
        float angleAG = (float) Math.atan2(lastRouteLocation.getY()
                - locationA.getY(), lastRouteLocation.getX()
                - locationA.getX());
        float angleABG = angleAG - angleAB;
        // Signed offset from the segment line (distH) and, below, signed distance along it
        // (distL), both in metres. Example: A at 0, B 100 m east, user 60 m east and 10 m north
        // gives distAG 60 after truncation, distH about 9.9 and distL about 59.2, so progress is
        // about 0.59.
        float distH = (float) (distAG * Math.sin(angleABG));
        SW_EN_RESULT result;
        if (SW_MAX_ROUTE_LINE_DEVIATION < Math.abs(distH)) {
            result = SW_EN_RESULT.OUT;
        } else {
            float distL = (float) (distAG * Math.cos(angleABG));
            // Behind A or past B counts only if the user is more than 25 m from that end point.
            if (distL < 0.0f && distAG > SW_MAX_ROUTE_LINE_DEVIATION) {
                result = SW_EN_RESULT.OUT;
            } else if (distL > distAB
                    && distBG > SW_MAX_ROUTE_LINE_DEVIATION) {
                result = SW_EN_RESULT.OUT;
            } else {
                // Clamping keeps progress in [0, 1] when the user lies within tolerance beyond
                // either end.
                distL = Math.max(distL, 0.0f);
                distL = Math.min(distL, distAB);
                progress = distL / distAB;

                // Near B, the following segment wins if the user lies ahead of B along it and
                // closer to its line; progress is then measured on that segment.
                if (checkIdx2 && distBG < SW_MAX_ROUTE_LINE_DEVIATION) {
                    SWLocationF locationN = new SWLocationF();
                    p = poiRoute.get(idx + 2);
                    locationN.setX(p.getLon());
                    locationN.setY(p.getLat());
                    float angleBN = (float) Math.atan2(locationN.getY()
                            - locationB.getY(), locationN.getX()
                            - locationB.getX());
                    float angleBG = (float) Math.atan2(lastRouteLocation.getY()
                            - locationB.getY(), lastRouteLocation.getX()
                            - locationB.getX());
                    float angleBNG = angleBG - angleBN;
                    float newDistH = (float) (distBG * Math.sin(angleBNG));
                    float newDistL = (float) (distBG * Math.cos(angleBNG));
                    if (newDistL > 0.0f && Math.abs(newDistH) < Math.abs(distH)) {
                        long distBN = fastDistanceFromLocation(locationB,
                                locationN);
                        progress = newDistL / distBN;
                        result = SW_EN_RESULT.ONTRACK_NEXT;
                    } else {
                        result = SW_EN_RESULT.ONTRACK;
                    }
                } else {
                    result = SW_EN_RESULT.ONTRACK;
                }
            }
        }

        return result;
    }

    /**
     * True when the user is strictly closer to the destination than route point idx is; a point 40
     * m from the destination with the user 30 m away gives true.
     */
    private boolean isFinalCloserThanPoint(int idx) {
        SWLinkedRouteLocation p = poiRoute.get(idx);
        SWLocationF finalLocation = new SWLocationF();
        finalLocation.setX(destPoi.getLon());
        finalLocation.setY(destPoi.getLat());
        long distAG = fastDistanceFromLocation(lastRouteLocation,
                finalLocation);

        SWLocationF pLocation = new SWLocationF();
        pLocation.setX(p.getLon());
        pLocation.setY(p.getLat());
        long distAB = fastDistanceFromLocation(pLocation, finalLocation);
        return distAG < distAB;
    }

    public SW_EN_ROUTE getState() {
        return state;
    }

    /**
     * Fraction along the current segment, from the last segment test that did not return OUT.
     */
    public float getProgress() {
        return progress;
    }

    /**
     * Returns the internal list itself, so changes by the caller change the route.
     */
    public List<SWLinkedRouteLocation> getPoiRoute() {
        return poiRoute;
    }

    public SWPoiData getDestPoi() {
        return destPoi;
    }

    /**
     * SW_ROUTE_DISTANCE_INV after any update in a state other than BEFORE, ONTRACK or AFTER.
     */
    public int getDistance() {
        return distance;
    }

    public int getRoutePointIdx() {
        return routePointIdx;
    }

    public int getRouteIndex() {
        return routeIndex;
    }

    /**
     * Returns the internal list that every tree build writes into.
     */
    public List<SWLinkedRouteLocation> getRoutePoints() {
        return routePoints;
    }

}
