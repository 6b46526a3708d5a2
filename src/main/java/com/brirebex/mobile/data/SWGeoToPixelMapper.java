/*
 * Converts a geographic position (x longitude, y latitude) into map pixel coordinates from
 * reference points loaded out of an SQLite file, each pairing a latitude and longitude with map
 * coordinates and a list of linked neighbours. mapPosByGeo chains three steps: the nearest
 * reference point within a small square around the query, the two linked neighbours that bracket
 * the direction towards the query, and linear interpolation in the triangle they form. The point
 * list is static, so only the first instance loads it and later instances reuse it whatever file
 * they name.
 */
package com.brirebex.mobile.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brirebex.mobile.location.SWLocationF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SWGeoToPixelMapper {
	static private List<SWLinkedMappedLocation> list = null;
	private float SW_FLOAT_EQUAL_THRESHOLD = 0.000001f;
	private float SW_GEO_ZERO_THRESHOLD = SW_FLOAT_EQUAL_THRESHOLD;
	/**
	 * Divisor turning the 150-unit half-width of the search square into degrees: 150 / 110000 ≈
	 * 0.00136, the same for latitude and longitude.
	 */
	private float SW_GEO_LAT_M = 110000.0f;
	private float SW_GEO_LON_M = 110000.0f;
	
	private String file;
	
	public SWGeoToPixelMapper(String _file) {
		this.file = _file;
		if (SWGeoToPixelMapper.list == null)
			SWGeoToPixelMapper.list = this.fetchLocationList();
	}
	
	public boolean mapPosByGeo(SWLocationF aGeo, SWLocationF outPos) {

        boolean status = false;
		
		// getting nearest point from list of points
        SWLinkedMappedLocation linkedPoint = this.getNearestPoint(aGeo);
        if (linkedPoint != null) {
            SWLinkedMappedLocTriangle trianglePoint = new SWLinkedMappedLocTriangle();
			// defining 2 closest points by sector trough center
			if (this.getSectorByPoint(aGeo, linkedPoint, trianglePoint)) {
				// triangulate point in pixel
                status = this.triangulatePoint(aGeo, trianglePoint, outPos);
			}
		}
		return status;
	}
	
	/**
	 * Returns the point with the smallest sum of absolute latitude and longitude differences among
	 * points strictly inside the square, or null when the square is empty. Example: differences
	 * 0.0010 and 0.0004 give 0.0014, beating 0.0008 and 0.0008 at 0.0016; ties keep the earlier
	 * point.
	 */
	public SWLinkedMappedLocation getNearestPoint(SWLocationF aGeo) {
		float deltaLat = (float) (150.0 / this.SW_GEO_LAT_M);
        float deltaLon = (float) (150.0 / this.SW_GEO_LON_M);
	
		// defining bounds of geo points square zone 
        float minLon = aGeo.getX() - deltaLon;
        float maxLon = aGeo.getX() + deltaLon;
        float minLat = aGeo.getY() - deltaLat; 
        float maxLat = aGeo.getY() + deltaLat;
	
		// retrieving array of points in zone
        List<SWLinkedMappedLocation> array = this.getFilteredLocationList(SWGeoToPixelMapper.list, minLat, maxLat, minLon, maxLon);
		
		// determining balance of distance for all retrieved points
        float curBalance = 0;
        SWLinkedMappedLocation linkedPoint = null;

        for (SWLinkedMappedLocation aLoc : array) {
			// calculating balance between distances:
			// near - for optimization
			// average - for getting center point of any object placed in cone (balances between left and right axis)
            float deltaX = Math.abs(aGeo.getX() - aLoc.lon);
            float deltaY = Math.abs(aGeo.getY() - aLoc.lat);
            float balance = deltaX + deltaY;

			// defining new minimum
			if (linkedPoint == null || balance < curBalance) {
				linkedPoint = aLoc;
				curBalance = balance;
			}
		}
		
		return linkedPoint;
	}
	
	/**
	 * Measures each neighbour's angle around linkedPoint relative to the query's direction,
	 * wrapped into 0 to 2π, so the smallest is the first neighbour counter-clockwise from the
	 * query and the largest the first clockwise. Example: query at 90°, neighbours at 120° and 45°
	 * give 30° and 315°, so objA is the 120° one and objB the 45° one. With fewer than two
	 * neighbours objA and objB cannot differ and the result is false; a neighbour exactly along
	 * the query direction gets angle 0 and can be objA but never objB.
	 */
	public boolean getSectorByPoint(SWLocationF aGeo, SWLinkedMappedLocation linkedPoint, SWLinkedMappedLocTriangle outPoint) {

        SWLinkedMappedLocation objA = null, objB = null;
        float maxAngle = 0, minAngle = (float) (3.14159265358979323846 * 2);

        float startX = linkedPoint.lon;
        float startY = linkedPoint.lat;

        float pointX = aGeo.getX() - startX;
        float pointY = aGeo.getY() - startY;

        float angleForPoint = (float) Math.atan2(pointY, pointX);

        List<SWLinkedMappedLocation> linked = linkedPoint.linked;

        for (int i = 0; i < linked.size(); i++) {
            SWLinkedMappedLocation curObj = linked.get(i);

            float curPointX = curObj.lon - startX;
            float curPointY = curObj.lat - startY;

            float angle = (float) Math.atan2(curPointY, curPointX);
			angle -= angleForPoint;
			
			// correcting angle if lower that 0 degree for compare operation
			if (angle < 0)
				angle += 3.14159265358979323846 * 2;
			
			// storing max and min angles
			if (angle < minAngle) {
				minAngle = angle;
				objA = curObj; 
			}
			
			if (angle > maxAngle) {
				maxAngle = angle;
				objB = curObj; 
			}				
		}
		
        boolean success = false;

        if (objA != null && objB != null && objA != objB) {
            outPoint.p1 = linkedPoint;
            outPoint.p2 = objA;
            outPoint.p3 = objB;
            success = true;
        }
        return success;
	}
	
	/**
	 * Interpolates along a line of equal latitude: the query latitude fixes a point on edge p1–p3
	 * and one on edge p1–p2, each with longitude and pixel position found linearly from p1, and
	 * the pixel result is interpolated by longitude between those two. The result is the affine
	 * map fixed by the three points, so queries outside the triangle are extrapolated. It reorders
	 * the caller's triangle and returns false when a divisor is exactly zero.
	 */
	public boolean triangulatePoint(SWLocationF aGeo, SWLinkedMappedLocTriangle inTriangleGeoPoint, SWLocationF outMapped) {
	
		// swap points so that the first point does not share its latitude with a side used as divisor
		if (Math.abs(inTriangleGeoPoint.p3.lat - inTriangleGeoPoint.p1.lat) < this.SW_GEO_ZERO_THRESHOLD){
			// The swap uses a tolerance, while the later divisor checks catch only exact zero; if
			// all three latitudes are equal a divisor stays zero and false is returned.
			SWLinkedMappedLocation tmpLoc = inTriangleGeoPoint.p1;
			inTriangleGeoPoint.p1 = inTriangleGeoPoint.p2;
			inTriangleGeoPoint.p2 = tmpLoc;
		}
		else if (Math.abs(inTriangleGeoPoint.p2.lat - inTriangleGeoPoint.p1.lat) < this.SW_GEO_ZERO_THRESHOLD){
			SWLinkedMappedLocation tmpLoc = inTriangleGeoPoint.p1;
			inTriangleGeoPoint.p1 = inTriangleGeoPoint.p3;
			inTriangleGeoPoint.p3 = tmpLoc;
		}

        float mainGeoAx = inTriangleGeoPoint.p1.lon;
        float mainGeoAy = inTriangleGeoPoint.p1.lat;

        float mainPixelAx = inTriangleGeoPoint.p1.mapX;
        float mainPixelAy = inTriangleGeoPoint.p1.mapY;

        float mainGeoBx = inTriangleGeoPoint.p2.lon;
        float mainGeoBy = inTriangleGeoPoint.p2.lat;

        float mainPixelBx = inTriangleGeoPoint.p2.mapX;
        float mainPixelBy = inTriangleGeoPoint.p2.mapY;

        float mainGeoCx = inTriangleGeoPoint.p3.lon;
        float mainGeoCy = inTriangleGeoPoint.p3.lat;

        float mainPixelCx = inTriangleGeoPoint.p3.mapX;
        float mainPixelCy = inTriangleGeoPoint.p3.mapY;

		// On main B-C side defining border point M
        float dMgexlat = 0, dMpixxlat = 0, dMpixylat = 0;
		
		float Mdelta = mainGeoCy - mainGeoAy;

		if (Mdelta == 0)
			return false;
		else{
			dMgexlat = (mainGeoCx - mainGeoAx) / Mdelta;
			dMpixxlat = (mainPixelCx - mainPixelAx) / Mdelta;
			dMpixylat = (mainPixelCy - mainPixelAy) / Mdelta;
		}
		
		// defining delta of B and A points dB.dA and configuration dMA
        float dAgeolat = 0, dApixxlat = 0, dApixylat = 0;
		
		float Adelta = mainGeoBy - mainGeoAy;

		if (Adelta == 0) 
			return false;
		else {
			dAgeolat  = (mainGeoBx - mainGeoAx) / Adelta;
			dApixxlat = (mainPixelBx - mainPixelAx) / Adelta;
			dApixylat = (mainPixelBy - mainPixelAy) / Adelta;
		}	
		
		// defining delta of our point Ox dOy based on defined delta of A and M dAx dAy dMx dMy 
        float aLat = aGeo.getY() - mainGeoAy;

        float lglatx = (float) (mainGeoAx + aLat * dAgeolat);
        float lpixxlatx = (float) (mainPixelAx + aLat * dApixxlat);
        float lpixylatx = (float) (mainPixelAy + aLat * dApixylat);

        float rglatx = (float) (mainGeoAx + aLat * dMgexlat);
        float rpixxlatx = (float) (mainPixelAx + aLat * dMpixxlat);
        float rpixylatx = (float) (mainPixelAy + aLat * dMpixylat);

        float lonDelta = rglatx - lglatx;
		
		if (lonDelta == 0)
			return false;
		else {
            float Odelta = (rpixxlatx - lpixxlatx) / lonDelta;
            float Odelta1 = (rpixylatx - lpixylatx) / lonDelta;

            float aLon = aGeo.getX() - lglatx;

			outMapped.setX((float) (lpixxlatx + aLon * Odelta));
			outMapped.setY((float) (lpixylatx + aLon * Odelta1));
		}
		
		return true;
	}
	
	/**
	 * Bounds are strict, so a point exactly on the square's edge is left out; every call scans the
	 * whole list.
	 */
	private List<SWLinkedMappedLocation> getFilteredLocationList(List<SWLinkedMappedLocation> aList, float minLat, float maxLat, float minLon, float maxLon) {
		
		List<SWLinkedMappedLocation> filteredArray = new ArrayList<SWLinkedMappedLocation>();
		
		for (int i = 0; i < aList.size(); i++){
			
			SWLinkedMappedLocation obj = aList.get(i);
			
			if (obj.lat > minLat && obj.lat < maxLat && obj.lon > minLon && obj.lon < maxLon) {
				filteredArray.add(obj);
			}
		}
		
		return filteredArray;
	}
	
	/**
	 * Reads every row of the points table into a map keyed by its primary key, then hands each
	 * distinct row of the link table to addLinkedObject on the point named by its first column,
	 * passing the point named by its second. The returned list follows HashMap order, not table
	 * order, and any SQLite error propagates to the constructor.
	 */
	private List<SWLinkedMappedLocation> fetchLocationList() {
		
		List<SWLinkedMappedLocation> result;
		
        SQLiteDatabase geodata = SQLiteDatabase.openDatabase(this.file, null, SQLiteDatabase.OPEN_READWRITE);  

    	// creating sql statement for fetching all records from points table
    	final String GEODATA_SQL_TABLE_MAIN = "zswlinkedmappedlocation";
    	final String[] GEODATA_COLUMNS = {"Z_Pk", "ZLAT", "ZLON", "ZMAPY", "ZMAPX"};

    final String GEODATA_SQL_TABLE_LINKED = "z_1linked";
	
    	// all points to array
    	SWLinkedMappedLocation point = null;
        Map<Integer, SWLinkedMappedLocation> dictLinked = null;
		
		dictLinked = new HashMap<Integer, SWLinkedMappedLocation>(151);
		result = new ArrayList<SWLinkedMappedLocation>();

        Cursor cursor = geodata.query(GEODATA_SQL_TABLE_MAIN, GEODATA_COLUMNS, null, null, null, null, null);  
        
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
        	point = new SWLinkedMappedLocation();
        	int key = cursor.getInt(0);
        	point.lat = cursor.getFloat(1);
        	point.lon = cursor.getFloat(2);
        	point.mapX = cursor.getFloat(3);
        	point.mapY = cursor.getFloat(4);
        	point.linked = new ArrayList<SWLinkedMappedLocation>();

            dictLinked.put(key, point);

        }

        cursor = geodata.rawQuery("select distinct * from " + GEODATA_SQL_TABLE_LINKED, null);  
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

        	int fromKey = cursor.getInt(0);
        	SWLinkedMappedLocation fromPoint = dictLinked.get(fromKey);
        	int toKey = cursor.getInt(1);
        	SWLinkedMappedLocation toPoint = dictLinked.get(toKey);

        	// A link row naming an unknown key gives null for fromPoint and throws here.
        	fromPoint.addLinkedObject(toPoint);
        }
        
     	result = new ArrayList<SWLinkedMappedLocation>(dictLinked.values());
		
		return result;
	}
}
