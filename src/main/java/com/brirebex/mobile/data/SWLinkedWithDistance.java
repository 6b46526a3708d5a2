/*
 * Represents one weighted link row: a location key (ZLOCATION), a target key
 * (Z2LINKEDWITHDISTANCE) and a float distance. link attaches the row to the point at a given list
 * index and resolves the target key into a route point object. It can only resolve targets that
 * are already in the list passed to it.
 */
package com.brirebex.mobile.data;

import java.util.Iterator;
import java.util.List;

public class SWLinkedWithDistance extends DBData {
	
	private static final String ORDER = "ZLOCATION";
	private static final String[] FIELDS = new String[] {"ZLOCATION", "Z2LINKEDWITHDISTANCE", "ZDISTANCE"};

	private static final String[] METHODS = new String[] {"setLoc", "setLink", "setDistance"};
	private static final DBTypes[] TYPES = new DBTypes[] {DBTypes.INT, DBTypes.INT, DBTypes.FLOAT};
	
	private float distance;
	private int loc;
	private int link;

	private SWLinkedRouteLocation location;

	public final static byte SW_ROUTE_USED_FLAG = 0x01;
	public final static byte SW_ROUTE_INSTACK_FLAG = 0x02;

	public String[] getFields() {
		return FIELDS;
	}
	
	public String[] getMethods() {
		return METHODS;
	}

	public DBTypes[] getTypes() {
		return TYPES;
	}

	public String getOrderBy() {
		return ORDER;
	}

	/**
	 * Truncates toward zero, so a stored 12.9 reads back as 12.
	 */
	public int getDistance() {
		return (int) distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public SWLinkedRouteLocation getLocation() {
		return location;
	}

	private void setLocation(SWLinkedRouteLocation location) {
		this.location = location;
	}

	public int getLoc() {
		return loc;
	}

	public void setLoc(int loc) {
		this.loc = loc;
	}

	public int getLink() {
		return link;
	}

	public void setLink(int link) {
		this.link = link;
	}

	// link with location pk
	public void link(List<SWLinkedRouteLocation> routePoints, int locationIndex) {
		// Fast path: when points are stored in pk order starting at 1, the point with pk n sits at
		// index n-1, and the pk check confirms that before the index is trusted.
		if( link-1 < routePoints.size() && routePoints.get(link-1).getPk() == link ) {
			// The link goes on the point at locationIndex, while location refers to the target
			// point.
			routePoints.get(locationIndex).addLinkedWithDistance(this);
			setLocation(routePoints.get(link-1));
		} else {
			// Otherwise scan for the matching pk; if none matches, the link is not added anywhere
			// and location stays null.
			Iterator<SWLinkedRouteLocation> iterator = routePoints.iterator();
			while (iterator.hasNext()) {
				SWLinkedRouteLocation linkedRouteLocation = iterator.next();
				if( linkedRouteLocation.getPk() == link ) {
					routePoints.get(locationIndex).addLinkedWithDistance(this);
					setLocation(linkedRouteLocation);
					break;
				}
			}
		}
	}
}
