/*
 * Holds one route point read from a table: its key, its geographic and map coordinates, and
 * working state for route searches, which is a distance, a flag byte and a list of outgoing links
 * to other points. The FIELDS, METHODS and TYPES arrays line up by index, pairing each column with
 * a setter name and a value type, and ORDER names the sort column. addLinkedWithDistance fills the
 * links list, and distanceCompare orders points by their current dist.
 */
package com.brirebex.mobile.data;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class SWLinkedRouteLocation extends DBData {
	
	private static final String ORDER = "Z_PK";
	private static final String[] FIELDS = new String[] {"Z_PK", "ZLAT", "ZLON", "ZMAPY", "ZMAPX"};

	/**
	 * Columns, setter names and types must stay in the same order: index 3 pairs ZMAPY with
	 * setMapY and FLOAT, so a new column needs an entry at the same position in all three arrays.
	 */
	private static final String[] METHODS = new String[] {"setPk", "setLat", "setLon", "setMapY", "setMapX"};
	private static final DBTypes[] TYPES = new DBTypes[] {DBTypes.INT, DBTypes.FLOAT, DBTypes.FLOAT, DBTypes.FLOAT, DBTypes.FLOAT};

	/**
	 * Not one of the table columns; it is set only through setDist and is the value
	 * distanceCompare sorts on.
	 */
	private int dist;
	private int pk;
	private float lat;
	private float lon;
	private float mapX;
	private float mapY;

	private byte flags;

	/**
	 * Distinct bits, so both fit in flags at once: 0x01 | 0x02 gives 0x03, which carries both.
	 */
	public final byte SW_ROUTE_USED_FLAG = 0x01;
	public final byte SW_ROUTE_INSTACK_FLAG = 0x02;

	private List<SWLinkedWithDistance> linkedWithDistance;

	public SWLinkedRouteLocation() {
		linkedWithDistance = new ArrayList<SWLinkedWithDistance>();
	}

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

	public int getPk() {
		return pk;
	}

	public void setPk(int pk) {
		this.pk = pk;
	}

	public float getLat() {
		return lat;
	}

	public void setLat(float lat) {
		this.lat = lat;
	}

	public float getLon() {
		return lon;
	}

	public void setLon(float lon) {
		this.lon = lon;
	}

	public float getMapX() {
		return mapX;
	}

	public void setMapX(float mapx) {
		this.mapX = mapx;
	}

	public float getMapY() {
		return mapY;
	}

	public void setMapY(float mapy) {
		this.mapY = mapy;
	}

	public int getDist() {
		return dist;
	}

	public void setDist(int dist) {
		this.dist = dist;
	}

	public byte getFlags() {
		return flags;
	}

	public void setFlags(byte flags) {
		this.flags = flags;
	}
	
	public void addLinkedWithDistance(SWLinkedWithDistance distanceLink) {
		linkedWithDistance.add(distanceLink);
	}

	public List<SWLinkedWithDistance> getLinkedWithDistance() {
		return linkedWithDistance;
	}

	public static Comparator<SWLinkedRouteLocation> distanceCompare = new Comparator<SWLinkedRouteLocation>() {

		@Override
		public int compare(SWLinkedRouteLocation object1, SWLinkedRouteLocation object2) {
			// Compares instead of subtracting, so distances near the int limits cannot overflow;
			// equal distances return 0.
			return object1.dist < object2.dist ? -1 : (object1.dist == object2.dist ? 0 : 1);
		}
	};	
}
