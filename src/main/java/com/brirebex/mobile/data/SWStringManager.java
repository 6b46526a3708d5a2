/*
 * Loads a UTF-16 file named Localizable.strings from the given bundle directory into a
 * key-to-value map and answers lookups with a fallback. The file is read whole and comment lines
 * are stripped. Each "key" = "value"; entry is then extracted with a regular expression. When the
 * file does not exist the map stays null, and every lookup returns the caller's default.
 */
package com.brirebex.mobile.data;

import android.util.Log;

import com.brirebex.mobile.util.SWUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SWStringManager {
	private Map<String,String> localizeBundle;
	
	public SWStringManager(String bundleFile) {
		String fileToCheck =SWUtils.appendingPathComponent(bundleFile, "Localizable.strings");
		
		File localizeFile = SWUtils.getForceResourceFile(fileToCheck);
			
		if(localizeFile.exists()) {
			localizeBundle = loadLocalizedStrings(localizeFile);
		}
	}
	
	public String getLocalizedString(String key, String defValue) {
		String errValue = String.format("String is missing, %s", key);
		// A missing key and a missing bundle both fall back to defValue. The message naming the
		// key is passed as the log tag.
		String value = localizeBundle != null ? localizeBundle.get(key) : null;
		if (value == null) {
			Log.d(errValue, "");
			value = defValue;
		}
		return value;
	}
	
	private Map<String, String> loadLocalizedStrings(File localizeFile) {
		Map<String, String> localizeStrings = new HashMap<String, String>();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(localizeFile), Charset.forName("UTF-16")));
			StringBuilder data = new StringBuilder();
			// Lines are rejoined with newlines so the MULTILINE anchors below can match at each
			// line's start and end.
			while (br.ready()) {
				data.append(br.readLine()).append('\n');
			}
			// Removes a block comment only when it starts a line and ends on that same line.
			Pattern blockCommentPattern = Pattern.compile("^/\\*.*\\*/$", Pattern.MULTILINE);
			Matcher blockCommentMatcher = blockCommentPattern.matcher(data.toString());
			String withoutBlockComments = blockCommentMatcher.replaceAll("");
			
			Pattern lineCommentPattern = Pattern.compile("^//.*$", Pattern.MULTILINE);
			Matcher lineCommentMatcher = lineCommentPattern.matcher(withoutBlockComments);
			String withoutComments = lineCommentMatcher.replaceAll("");
			
			// The key is greedy and may hold any characters; the value stops at its first quote.
			// For example, "Title" = "Park map"; maps Title to Park map.
			Pattern extractPattern = Pattern.compile("\"(.*)\" *= *\"([^\"]*)\";", Pattern.MULTILINE);
			Matcher extractMatcher = extractPattern.matcher(withoutComments);
			
			while (extractMatcher.find()){
				localizeStrings.put(extractMatcher.group(1), extractMatcher.group(2));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e("Can't load Localized strings", "", e);
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("Can't read Localized strings", "", e);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("Some other Error appeared ", "", e);
		}
		// Returns the entries parsed so far, or an empty map if reading failed, never null.
		return localizeStrings;
	}
}
