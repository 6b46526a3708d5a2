/*
 * Reads a golf course property list once at construction and answers questions about its holes:
 * lists of (hole, integer value) pairs for a given key, and, for one chosen hole, the tee, front,
 * back, middle and picture-corner points, the par and the pro tip. initInfoForHole must run before
 * the point getters or initXYOfPoint, because those fields stay null until it sets them. The list
 * getters all fill one shared _list. initXYOfPoint turns a GeoPoint into a pixel position on the
 * hole picture and keeps it in x and y for getX and getY.
 */
package com.brirebex.gpscaddie;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.util.Pair;

import com.google.android.maps.GeoPoint;
import com.brirebex.mobile.data.PList;
import com.brirebex.mobile.util.PlistReader;
import com.brirebex.mobile.util.SWUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.FactoryConfigurationError;

public class GPSCaddieUtil {	

	/**
	 * Name passed to SWUtils.getForceResourceFile; it must be set before an instance is built,
	 * because the file is resolved only in the constructor.
	 */
	public static String PLIST_FILE_NAME = ""; //property file name
	
	/**
	 * Pixel position from the last initXYOfPoint call; both are 0 before the first call.
	 */
	private int x, y;
	private Context context;
    /**
     * Callers of the list getters receive this same instance, so a later getter call empties and
     * refills a list returned earlier.
     */
    private List<Pair<Integer,Integer>> _list =  null;
	private PList thePList;
	private PlistReader thePlistReader;	
	private File theFile;
	
	private GeoPoint teePoint;
	private GeoPoint frontPoint;
	private GeoPoint backPoint;
	private GeoPoint midPoint;
	
	private GeoPoint topLeftPoint;
	private GeoPoint topRightPoint;
	private GeoPoint bottomRightPoint;
	
	private int par;
	private String proTip;
	
	public GPSCaddieUtil(Context context) {
		this.context = context;
		_list = new ArrayList<Pair<Integer,Integer>>();
		thePList = null;
		theFile = SWUtils.getForceResourceFile(PLIST_FILE_NAME);
		
		if(theFile.exists())
			Log.v("GPSCaddieParser", "Cattail Plist exists!");
		else
			Log.v("GPSCaddieParser", "Cattail Plist doesn't exist!");
		
	    thePlistReader = new PlistReader();
	    
	    // If reading fails, thePList stays null, and a later getList call then throws inside its
	    // own try block.
	    try {
	    	thePList = thePlistReader.readGolfPList(theFile);
	    } catch ( Exception e ) {
	    	e.printStackTrace();
	    }
		
	}
	 
	/**
	 * Appends (hole, value of key) for each entry to _list. A null array sets _list to null, so
	 * the next getXxxList call throws on clear().
	 */
	private void getList(String key){
		 
		 List<PList> thePlistArray;
		 
		 try {
		     
		   thePlistArray = thePList.getArray("array-dict");
		     
		   if ( thePlistArray == null ) {
		         _list = null;
		   }else {
		         // walk the list of holes
			   for ( PList plst : thePlistArray ) {
				   
				 String hole = plst.getString("hole");
				 String value = plst.getString(key);
				 // Both strings must parse as ints. A missing key or a non-number throws, the
				 // catch logs it, and entries added for earlier holes stay in _list.
				 _list.add(new Pair<Integer,Integer>(Integer.parseInt(hole), Integer.parseInt(value)));
	
			   }
		     }
		   
		 } catch (FactoryConfigurationError e) {
				Log.v("GPSCaddieParser", e.getMessage());
		 }
		 catch (Exception e) {
			Log.v("GPSCaddieParser", e.getMessage());
		}
	}
	
	public List<Pair<Integer,Integer>> getParList(){
		// Clearing first keeps results of the previous getter out of this one.
		_list.clear();
		getList("par");
		return _list;
	}
	public List<Pair<Integer,Integer>> getLatList(){
		_list.clear();
		getList("lat");
		return _list;
	}
	public List<Pair<Integer,Integer>> getLonList(){
		_list.clear();
		getList("lon");
		return _list;
	}
	public void initInfoForHole(int hole){
		
		 List<PList> thePlistArray;

		try {
	    	
	    	// Parses the file again on every call rather than reusing thePList.
	    	PList plistNode = thePlistReader.readGolfPList(theFile);	    
	    	thePlistArray = plistNode.getArray("array-dict");
		
			for ( PList plst : thePlistArray ) {
				
				 String tmp = plst.getString("hole");
				 Log.v("HOLE HOLE", ("HOLE " + tmp));
				
				 // Only the first entry with a matching hole number is used, because the break
				 // below stops the scan. If no entry matches, every field keeps its previous
				 // value.
				 if(Integer.parseInt(tmp) == hole){
					 Log.v("HOLE HOLE", ("HOLE === " + tmp));

					double teeLon = Double.parseDouble(plst.getString("tee lon"));
					double teeLat = Double.parseDouble(plst.getString("tee lat"));
					
					double frontLon = Double.parseDouble(plst.getString("front lon"));
					double frontLat = Double.parseDouble(plst.getString("front lat"));
					
					double backLon = Double.parseDouble(plst.getString("back lon"));
					double backLat= Double.parseDouble(plst.getString("back lat"));
					
					double middleLat = Double.parseDouble(plst.getString("middle lat"));
					double middleLon = Double.parseDouble(plst.getString("middle lon"));

					if(plst.getString("protip") != null)
						proTip = plst.getString("protip");
					else
						proTip = "No Pro Tip Available!";

					
					Log.v("GPSCaddieUtil", ("back lat " + backLat + "back lon - " + backLon));
					
					par = Integer.parseInt(plst.getString("par"));
					
					// Degrees are stored as microdegrees, for example 12.5 becomes 12500000. The
					// int cast truncates toward zero.
					teePoint = new GeoPoint((int)(teeLat*1E6), (int)(teeLon*1E6));
					frontPoint = new GeoPoint((int)(frontLat*1E6), (int)(frontLon*1E6));
					backPoint = new GeoPoint((int)(backLat*1E6), (int)(backLon*1E6));
					midPoint = new GeoPoint((int)(middleLat*1E6), (int)(middleLon*1E6));
					// Corners of the hole picture, for initXYOfPoint.
					topLeftPoint = getPoint(plst, "top left");
					topRightPoint = getPoint(plst, "top right");
					bottomRightPoint = getPoint(plst, "bottom right");
					break;
				 }

			  }
			} catch ( Exception e ) {
		    	// A failure at any step leaves the fields that would have been assigned after it
		    	// unchanged.
		    	Log.v("GPSCaddieUtil", "EXCEPTION  = " + e.toString());
		}
	}
	/**
	 * Reads "<name> lat" and "<name> lon" in the same way as the points above; a missing key
	 * throws out to the caller.
	 */
	private GeoPoint getPoint(PList plst, String name){
		return new GeoPoint((int)(Double.parseDouble(plst.getString(name + " lat"))*1E6),
				(int)(Double.parseDouble(plst.getString(name + " lon"))*1E6));
	}
	/**
	 * Converts both points from microdegrees back to degrees, and Location.distanceBetween writes
	 * the distance in metres into the first slot of the array.
	 */
	private float getDistanceBetween(GeoPoint p1, GeoPoint p2){
		
		float[] distance = new float[1];
		
		double lat1 = p1.getLatitudeE6() / 1000000.0;
		double lon1 = p1.getLongitudeE6() / 1000000.0;
		double lat2 = p2.getLatitudeE6() / 1000000.0;
		double lon2 = p2.getLongitudeE6() / 1000000.0;
		Location.distanceBetween(lat1, lon1, lat2, lon2, distance);
		
		return distance[0];
	}
	/**
	 * Returns, in radians, the angle opposite side a by the law of cosines. Example: a=3, b=4, c=5
	 * gives (16+25-9)/40 = 0.8, and acos 0.8 ≈ 0.6435. If the ratio falls outside -1..1, Math.acos
	 * returns NaN.
	 */
	private double getAngleA(double a, double b, double c){
		double A = 0;
		//COSINE RULE
		double m1 = ((b*b) + (c*c) - (a*a));
		double m2 = (2 * b * c);
		A = m1/m2;
		
		//INVERSE COSINE
		A = Math.acos(A);
		return A;		
	} 
	/**
	 * Maps p onto a sizeX by sizeY image whose top edge runs from topLeftPoint to topRightPoint
	 * and right edge down to bottomRightPoint, the corners that initInfoForHole reads.
	 */
	public void initXYOfPoint(GeoPoint p, int sizeX, int sizeY){
		float c = getDistanceBetween(topLeftPoint, topRightPoint);
		float d = getDistanceBetween(topRightPoint, bottomRightPoint);
		
		float a = getDistanceBetween(p, topRightPoint);
		float b = getDistanceBetween(p, topLeftPoint);
		
		// Pixels per metre scaled by 1E6. Example: 480 px over 240 m gives ppx 2E6, so 120 m along
		// the edge lands at x = 240.
		double ppx = 1E6 * (sizeX/c);
		// The vertical scale uses the right-edge length d, while the horizontal scale uses the top
		// edge c.
		double ppy = 1E6 * (sizeY/d);
		
		// Side a is opposite the top-left corner, so angleA is the angle there between the top
		// edge and the line to p.
		double angleA = getAngleA(a, b, c);
		
		// Splits the distance from top-left into parts along the top edge and across it. Y is
		// never negative because angleA lies in 0..π.
		double X = 1E6 * (b * Math.cos(angleA));
		double Y = 1E6 * (b * Math.sin(angleA));

		// The 1E6 factors cancel against 1E12. Example: b=100 m, angleA 60°, ppx 2E6 gives X =
		// 5E7·2E6/1E12 = 100 px.
		X = X*ppx/1E12;
		Y = Y*ppy/1E12;
		
		x = (int)X;
		y = (int)Y;
	}
	public int getX(){		
		return x;}
	public int getY(){
		
		return y;}
	/**
	 * Throws NullPointerException until initInfoForHole has set teePoint.
	 */
	public double getTeeLon(){
		return teePoint.getLongitudeE6()/1E6;
	}
	
	public GeoPoint getTeePoint(){return teePoint;}
	public GeoPoint getMidPoint(){return midPoint;	}
	public GeoPoint getFrontPoint(){return frontPoint;}
	public GeoPoint getBackPoint(){return backPoint;}
	public GeoPoint getTopLeftPoint(){return topLeftPoint;}
	public GeoPoint getTopRightPoint(){return topRightPoint;}
	public GeoPoint getBottomRightPoint(){return bottomRightPoint;	}
	public int getPar(){return par;}
	public String getProTip(){return proTip;}
}
