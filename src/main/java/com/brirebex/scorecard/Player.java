package com.brirebex.scorecard;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One player of a round: a name, whether the slot takes part, and one value per hole (strokes on
 * the scorecard, amounts on the bet sheet, 0 when none). toString() is the stored form that
 * Player(String) reads back; it holds no ',' because callers join and split player lists on ','.
 */
public class Player {
	/**
	 * Every player always has exactly 18 values.
	 */
	private static final int HOLES = 18;

	private String name;
	private boolean enabled;
	private List<Integer> scores = new ArrayList<Integer>();

	public Player(String name, boolean enabled) {
		this.name = name;
		this.enabled = enabled;
		for (int i = 0; i < HOLES; i++) {
			scores.add(0);
		}
	}

	/**
	 * Reads the form written by toString(): the encoded name, then the values, all split by ';'.
	 */
	public Player(String data) {
		// The stored form has no enabled flag, so a player read back is always enabled.
		this("", true);
		String[] parts = data.split(";");
		try {
			// UTF-8 is always supported, so the catch is never reached.
			name = URLDecoder.decode(parts[0], "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		// "Ann;4;5" sets holes 1 and 2 to 4 and 5; the other 16 stay 0, and parts past 18 are
		// ignored.
		for (int i = 1; i < parts.length && i <= HOLES; i++) {
			scores.set(i - 1, Integer.parseInt(parts[i]));
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/** A slot that stops taking part loses its values, so that whoever is added there starts afresh. */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (!enabled) {
			Collections.fill(scores, 0);
		}
	}

	public List<Integer> getScores() {
		// The live list; changes made to it change this player.
		return scores;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		try {
			// Encoding turns ',' and ';' in a name into %2C and %3B.
			builder.append(URLEncoder.encode(name, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		for (Integer score : scores) {
			builder.append(';').append(score);
		}
		return builder.toString();
	}
}
