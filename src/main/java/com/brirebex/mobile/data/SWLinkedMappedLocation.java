/*
 * Reference point pairing a latitude and longitude with map coordinates and its linked neighbours,
 * which getSectorByPoint turns into triangle corners; the getters widen the float fields to
 * double.
 */
package com.brirebex.mobile.data;

import java.util.List;
import java.util.Set;

public class SWLinkedMappedLocation {

	public float lat;
	public float lon;
	public float mapY;
	public float mapX;
	
	public List<SWLinkedMappedLocation> linked;
	
	void addLinkedObject(SWLinkedMappedLocation value) {}
	void removeLinkedObject(SWLinkedMappedLocation value) {}
	void addLinked(Set<SWLinkedMappedLocation> value) {}
	void removeLinked(Set<SWLinkedMappedLocation> value) {}
	
	public double getLat() { return lat; }
	public double getMapX() { return mapX; }
	public double getLon() { return lon; }
	public double getMapY() { return mapY; }
	
	public List<SWLinkedMappedLocation> getLinked() { return linked; }
}
