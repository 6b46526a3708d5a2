package com.brirebex.scorecard;

import android.util.Pair;

import com.brirebex.gpscaddie.GPSCaddieUtil;

import java.util.List;

/**
 * The scorecard's name for the GPS caddie's hole plist reader: PLIST_FILE_NAME is the one field of
 * GPSCaddieUtil, and the (hole, par) list is its getParList().
 */
public class Util extends GPSCaddieUtil {

	/** The list last read by parseGolfPlist(). */
	public static List<Pair<Integer, Integer>> parList;

	private Util() {
		// Private, so Util is used only through its static members.
		super(null);
	}

	/** (hole, par) for each hole of the plist, in file order. */
	public static List<Pair<Integer, Integer>> parseGolfPlist() {
		// Each call reads the plist afresh and replaces parList.
		parList = new GPSCaddieUtil(null).getParList();
		return parList;
	}
}
