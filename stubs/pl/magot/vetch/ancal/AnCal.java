/*
 * Stand-in for the AnCal calendar screen that the app once bundled. The screen is not in the
 * tree and nothing starts it; this plain stand-in holds the two fields that the project writes.
 */
package pl.magot.vetch.ancal;

import com.brirebex.mobile.SWParkWorld;

public class AnCal {

	public static SWParkWorld park;
	public static int previousTab;
}
