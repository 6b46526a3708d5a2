package com.brirebex.scorecard;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * The scorecard's store in SharedPreferences, opened by init() from the Home wheel. Player lists
 * are kept as the comma-joined Player.toString() forms that the screens build.
 */
public class Pref {
	private static final String GAME_ACTIVE = "gameActive";
	private static final String SCORE_INFO = "scoreInfo";
	private static final String GOLF_LIST = "golfList-";
	private static final String COURSE_NAME = "courseName";
	private static final String MY_NAME = "myName";
	private static final String PLAYER_BET = "playerBet";

	/**
	 * Null until init, so init must run before any other method.
	 */
	private static SharedPreferences prefs;

	public static void init(Context context) {
		prefs = context.getSharedPreferences("brirebex-scorecard-prefs", Context.MODE_PRIVATE);
	}

	public static boolean isGameActive() {
		return prefs.getBoolean(GAME_ACTIVE, false);
	}

	public static void startGame() {
		// commit writes before returning.
		prefs.edit().putBoolean(GAME_ACTIVE, true).commit();
	}

	public static void endGame() {
		prefs.edit().putBoolean(GAME_ACTIVE, false).commit();
	}

	public static String getScoreInfo() {
		// Null when none is saved.
		return prefs.getString(SCORE_INFO, null);
	}

	public static void saveScores(String scoreInfo) {
		prefs.edit().putString(SCORE_INFO, scoreInfo).commit();
	}

	public static void removeScoreInfo() {
		prefs.edit().remove(SCORE_INFO).commit();
	}

	/**
	 * The cached (hole, par) list of the course whose hole plist is open, or null if none is
	 * cached. It is kept per plist so that another course does not get this one's pars.
	 */
	public static List<Pair<Integer, Integer>> getGolfList() {
		String data = prefs.getString(GOLF_LIST + Util.PLIST_FILE_NAME, null);
		if (data == null) {
			return null;
		}
		List<Pair<Integer, Integer>> list = new ArrayList<Pair<Integer, Integer>>();
		// Reads "1:4;2:5" as (1,4), (2,5). An entry without ':' or with a non-number throws.
		for (String entry : data.split(";")) {
			String[] holePar = entry.split(":");
			list.add(new Pair<Integer, Integer>(Integer.valueOf(holePar[0]), Integer.valueOf(holePar[1])));
		}
		return list;
	}

	/** Stores the list as "hole:par" entries joined by ';'. An empty list is not cached. */
	public static void saveGolfList(List<Pair<Integer, Integer>> list) {
		StringBuilder builder = new StringBuilder();
		for (Pair<Integer, Integer> pair : list) {
			// ';' is put only between entries, never first.
			builder.append(builder.length() == 0 ? "" : ";").append(pair.first).append(':').append(pair.second);
		}
		// A previous cache for this plist stays when the list is empty.
		if (builder.length() > 0) {
			prefs.edit().putString(GOLF_LIST + Util.PLIST_FILE_NAME, builder.toString()).commit();
		}
	}

	public static String getCourseName() {
		return prefs.getString(COURSE_NAME, null);
	}

	public static String getMyName() {
		return prefs.getString(MY_NAME, null);
	}

	public static void addMyName(String name) {
		prefs.edit().putString(MY_NAME, name).commit();
	}

	public static String getPlayerBetInfo() {
		return prefs.getString(PLAYER_BET, null);
	}

	public static void savePlayerBet(String betInfo) {
		prefs.edit().putString(PLAYER_BET, betInfo).commit();
	}

	public static boolean clearPlayerBetInfo() {
		// Returns whether the write succeeded.
		return prefs.edit().remove(PLAYER_BET).commit();
	}
}
