/*
 * Converts a geographic point (x as longitude, y as latitude) to map pixel coordinates by finding
 * a triangle of reference points that encloses it and interpolating inside that triangle.
 * Reference points each carry a geo position, map coordinates and a list of linked neighbours;
 * they are read once from an SQLite file and then cached. mapPosByGeo keeps only the points in a
 * small box around the target. getSectorByPoint then picks an anchor and two of its neighbours
 * whose triangle holds the point, and triangulatePoint interpolates the pixel position from those
 * three vertices.
 */
package com.brirebex.mobile;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.brirebex.mobile.data.SWLinkedMappedLocation;
import com.brirebex.mobile.location.SWLinkedMappedLocTriangle;
import com.brirebex.mobile.location.SWLocationF;
import com.brirebex.mobile.util.SWUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SWGeoToPixelMapper {
	
	/**
	 * Absolute path of the SQLite file that fetchLocationList opens.
	 */
	private String filePath;
	/**
	 * Filled from this instance's file on the first call of getNearestArrayToPoint.
	 */
	private List<SWLinkedMappedLocation> pointsList = null;
	
	public SWGeoToPixelMapper(String name) {
		File file = SWUtils.getForceResourceFile(name);
		filePath = file.getAbsolutePath();
	}
	
	/**
	 * Returns false and leaves pixelPt unchanged when no nearby point or no enclosing triangle is
	 * found. The && means triangulatePoint runs only on a triangle that getSectorByPoint has
	 * filled.
	 */
	public boolean mapPosByGeo(SWLocationF geoPt, SWLocationF pixelPt) {
		
		List<SWLinkedMappedLocation> sectorPts = getNearestArrayToPoint(geoPt);
		
		SWLinkedMappedLocTriangle triangle = new SWLinkedMappedLocTriangle();
		
		return getSectorByPoint(geoPt, sectorPts, triangle) && triangulatePoint(geoPt, triangle, pixelPt);
	}
	
	/**
	 * Loads the cache on first use. Returns the points lying strictly inside a box of
	 * ±0.0009090909 in both lon and lat around pt, or null when none fall inside it.
	 */
	List<SWLinkedMappedLocation> getNearestArrayToPoint(SWLocationF pt) {
		if(pointsList == null) {
			pointsList = fetchLocationList();
		}
		
		float coeffNS = 0.0009090909f;
		float coeffWE = 0.0009090909f;
		
		float minx = pt.getX() - coeffWE, maxx = pt.getX() + coeffWE;
		float miny = pt.getY() - coeffNS, maxy = pt.getY() + coeffNS;
		
		List<SWLinkedMappedLocation> result = getFilteredLocationList(pointsList, miny, maxy, minx, maxx);
		
		if(result == null || result.size() == 0) {
			result = null;
		}
		
		return result;
	}
	
	/**
	 * Tries each candidate as the anchor, in list order, and stops at the first one that yields a
	 * triangle. A null list gives false, and an exception from any candidate ends the whole search
	 * with false.
	 */
	boolean getSectorByPoint(SWLocationF pt, List<SWLinkedMappedLocation> sPoints, SWLinkedMappedLocTriangle sTriangle)
	{
		boolean result = false;

		try {
			if (sPoints != null) {
				for (SWLinkedMappedLocation lpt : sPoints) {
					if (getSectorByPoint(pt, lpt, sTriangle)) {
						result = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Treats the anchor as A and pt as B. Measures each linked neighbour's angle counterclockwise
	 * from AB in [0, 2π), then keeps the smallest (rPoint1) and the largest (rPoint2) as the
	 * neighbours on either side of AB.
	 */
	boolean getSectorByPoint(SWLocationF pt, SWLinkedMappedLocation swLinkedMappedLocation, SWLinkedMappedLocTriangle sTriangle)
	{
			SWLinkedMappedLocation rPoint1 = null, rPoint2 = null;
			
			float maxAngle = 0.0f;
			float minAngle = 2*(float)Math.PI;
			float aAngle;
			float dAngle;
	
			float ax = swLinkedMappedLocation.lon;
			float ay = swLinkedMappedLocation.lat;
			
			float bx = pt.getX() - ax;
			float by = pt.getY() - ay;
			
			// Угол между вектором AB и OX
			float agp = (float)Math.atan2(by, bx);

			List<SWLinkedMappedLocation> lLinked = swLinkedMappedLocation.linked;
			
			int i, lim = lLinked.size();
			
			for (i = 0; i < lim; i++) {
				SWLinkedMappedLocation apt = lLinked.get(i);
	
				// Угол между вектором AC и OX
				dAngle = (float)Math.atan2(apt.lat - ay, apt.lon - ax);
	
				// Угол между вектором AC и AB
				aAngle = dAngle - agp;
	
				// Приводим к [0, 6.2] 
				if(aAngle < 0.0f) {
					aAngle += 2*Math.PI;
				}
	
				// Определяем макимальный и минимальный углы
				if (aAngle < minAngle) {
					minAngle = aAngle;
					rPoint1 = apt;
				}

				if (aAngle > maxAngle) {
					maxAngle = aAngle;
					rPoint2 = apt;
				}
			} // each linked

			// Fewer than two distinct neighbours cannot form a triangle, and a single neighbour
			// sets both to the same point.
			if(rPoint1 == null || rPoint2 == null || rPoint1 == rPoint2) {
				return false;
			}

			// Если угол вырожденный (т.е. % 360 > PI) значит искать сектор не следует - мы за границей
			if((float)(2*Math.PI - maxAngle + minAngle) >= Math.PI) {
				return false;
			}
	
			// Позиция B относительно A
			float dx = (pt.getX() - rPoint1.lon);
			float dy = (pt.getY() - rPoint1.lat);
			// From rPoint1, the angles to rPoint2 and to the anchor are measured counterclockwise
			// from the ray to pt, which puts that ray at zero.
			float xi = (float) Math.atan2(dy, dx);
	
			// Позиция С относительно A
			dx = (rPoint2.lon - rPoint1.lon);
			dy = (rPoint2.lat - rPoint1.lat);
			dAngle = (float) Math.atan2(dy, dx) - xi;
			if(dAngle < 0.0f) {
				dAngle += 2*Math.PI;
			}
	
			// Позиция C1 относительно A
			dx = (swLinkedMappedLocation.lon - rPoint1.lon);
			dy = (swLinkedMappedLocation.lat - rPoint1.lat);
			aAngle = (float) Math.atan2(dy, dx) - xi;
			if (aAngle < 0.0f) {
				aAngle += 2*Math.PI;
			}
	
			// Если угол между AB и AC < чем угол между AB и AC1
			if (aAngle > dAngle) {
				dAngle = (float) ((2*Math.PI - aAngle) + dAngle);
			} else {
				dAngle = (float) ((2*Math.PI - dAngle) + aAngle);
			}
	
			if (dAngle >= Math.PI)
				return false;
	
	
			// The anchor becomes p1, the vertex where both interpolation edges in triangulatePoint
			// start unless that method swaps it.
			sTriangle.p1 = swLinkedMappedLocation;
			sTriangle.p2 = rPoint1;
			sTriangle.p3 = rPoint2;
	
			return true;
	}
	
	/**
	 * Writes the interpolated map coordinates into ptRes and returns true. Returns false when an
	 * edge or the scan line has zero length.
	 */
	boolean triangulatePoint(SWLocationF pt, SWLinkedMappedLocTriangle sTriangle, SWLocationF ptRes) {
			SWLinkedMappedLocation tmpAnchor;
	
			// Edges p1–p2 and p1–p3 are each divided by their latitude span. So when p3 (or else
			// p2) lies within 1e-6 of p1's latitude, p1 swaps places with the other vertex and
			// becomes a vertex at a different latitude.
			if (Math.abs(sTriangle.p3.lat - sTriangle.p1.lat) < 1e-6f) {
				tmpAnchor = sTriangle.p1;
				sTriangle.p1 = sTriangle.p2;
				sTriangle.p2 = tmpAnchor;
			} else if (Math.abs(sTriangle.p2.lat - sTriangle.p1.lat) < 1e-6f) {
				tmpAnchor = sTriangle.p1;
				sTriangle.p1 = sTriangle.p3;
				sTriangle.p3 = tmpAnchor;
			}
	
			// Интерполяция по рёбрам p1-p2 и p1-p3 на широте точки, затем между ними
	        float x1 = sTriangle.p1.lon, y1 = sTriangle.p1.lat, z1 = sTriangle.p1.mapX, z0 = -sTriangle.p1.mapY;
	        float x2 = sTriangle.p2.lon, y2 = sTriangle.p2.lat, z2 = sTriangle.p2.mapX, z2_ = -sTriangle.p2.mapY;
	        float x3 = sTriangle.p3.lon, y3 = sTriangle.p3.lat, z3 = sTriangle.p3.mapX, z3_ = -sTriangle.p3.mapY;
	
	        float z, z_, z4, z4_;
	
	        float ab = (y3 - y1);
	        if(ab==0)return false;
	        float db3 = (x3 - x1) / ab,
	        	dbz3 = (z3 - z1) / ab,
	        	dbz3_ = (z3_ - z0) / ab;
	
	        ab = (y2 - y1);
	        if(ab==0)return false;
	        float db2 = (x2 - x1) / ab,
	        	dbz2 = (z2 - z1) / ab,
	        	dbz2_ = (z2_ - z0) / ab;
	
	        // Example: p1 (lon 0, lat 0, mapX 0, mapY 0), p2 (2, 2, 20, 40), p3 (−2, 2, −20, 40)
	        // and pt (0, 1). At lat 1 the p1–p2 edge gives lon 1 and mapX 10, the p1–p3 edge gives
	        // lon −1 and mapX −10, and both give mapY 20.
	        float dy = (pt.getY() - y1);
	        float x = x1 + dy*db2;
	        z = z1 + dy*dbz2;
	        z_ = z0 + dy*dbz2_;
	
	        x3 = x1 + dy * db3;
	        z3 = z1 + dy * dbz3;
	        z3_ = z0 + dy * dbz3_;
	
	        // Interpolating between those two edge points by longitude, at lon 0, gives mapX 0 and
	        // mapY 20.
	        ab = x3 - x;
	        if(ab==0)return false;
	        dbz2 = (z3 - z) / ab;
	        dbz2_ = (z3_ - z_) / ab;
	
	        dy = (pt.getX() - x);
	        z4 = z + dy*dbz2;
	        z4_ = -(z_ + dy*dbz2_);
	
	        // The result is stored crosswise: ptRes x gets the interpolated mapY and y gets the
	        // interpolated mapX, so the example yields x 20, y 0.
	        ptRes.setX(z4_);
	        ptRes.setY(z4);
	
	        Log.d("TRIANGLE", String.format("point: x=%f y=%f", pt.getX(), pt.getY()));
	        Log.d("TRIANGLE", String.format("result: x=%f y=%f", z4, z4_));
	
			return true;
	}
	
	/**
	 * The bounds are strict, so a point exactly on the box edge is dropped. The input list is only
	 * read.
	 */
	private List<SWLinkedMappedLocation> getFilteredLocationList(List<SWLinkedMappedLocation> locationList, float minlat, float maxlat, float minlon, float maxlon){
		List<SWLinkedMappedLocation> filteredLocationList = new ArrayList<SWLinkedMappedLocation>();
		for(int i = 0; i < locationList.size(); i ++) {
			SWLinkedMappedLocation location = locationList.get(i);
			if(location.lat > minlat && location.lat < maxlat && location.lon > minlon && location.lon < maxlon) {
				filteredLocationList.add(location);
			}
		}
		return filteredLocationList;
	}
	
	/**
	 * Builds every location keyed by its Z_Pk id. Then, for each distinct reflexive id in the link
	 * table, appends the locations listed against it to that location's linked list.
	 */
	private List<SWLinkedMappedLocation> fetchLocationList() {
		final String[] GEODATA_COLUMNS = { "Z_Pk", "ZLAT", "ZLON", "ZMAPY", "ZMAPX" };

		SQLiteDatabase db = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		Map<Integer, SWLinkedMappedLocation> mapLocations = new HashMap<Integer, SWLinkedMappedLocation>(151);
		
		final Cursor curLocations = db.query("zswlinkedmappedlocation", GEODATA_COLUMNS, null,
				null, null, null, null);

		curLocations.moveToFirst();
		while (!curLocations.isAfterLast()) {
			SWLinkedMappedLocation location = new SWLinkedMappedLocation();
			// Values are read by position in GEODATA_COLUMNS, so the array order and these indexes
			// must change together.
			int id = curLocations.getInt(0);
			location.lat = curLocations.getFloat(1);
			location.lon = curLocations.getFloat(2);
			location.mapX = curLocations.getFloat(3);
			location.mapY = curLocations.getFloat(4);

			// Every location gets a list, so ones without links still have a non-null linked list,
			// whose size getSectorByPoint reads.
			location.linked = new ArrayList<SWLinkedMappedLocation>();
			mapLocations.put(id, location);

			curLocations.moveToNext();
		}
		curLocations.close();

		Cursor curLinked = db
				.rawQuery("select distinct reflexive from z_1linked", null);

		curLinked.moveToFirst();
		while (!curLinked.isAfterLast()) {
			List<SWLinkedMappedLocation> linkedLocationList = new ArrayList<SWLinkedMappedLocation>();

			Cursor curLocation = db.rawQuery(
					"select z_1linked from z_1linked where reflexive="
							+ curLinked.getInt(0), null);

			curLocation.moveToFirst();
			while (!curLocation.isAfterLast()) {
				linkedLocationList.add(mapLocations.get(curLocation
						.getInt(0)));
				curLocation.moveToNext();
			}
			curLocation.close();

			mapLocations.get(curLinked.getInt(0)).linked
					.addAll(linkedLocationList);
			curLinked.moveToNext();
		}
		curLinked.close();

		db.close();
		
		// The order follows HashMap iteration, not id order, and this sets the order in which
		// getSectorByPoint tries anchors.
		return new ArrayList<SWLinkedMappedLocation>(mapLocations.values());
	}
	
}
