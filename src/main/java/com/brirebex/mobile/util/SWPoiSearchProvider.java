/*
 * Serves the platform search box with point-of-interest suggestions drawn from the park's poi
 * manager. Suggestion URIs are matched to a code, and query reads the typed text from the last
 * path segment. getSuggestions then filters through the static parkWorld and turns each poi into
 * one cursor row. parkWorld must be assigned before the first suggestion query, since
 * getSuggestions uses it without a check.
 */
package com.brirebex.mobile.util;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.brirebex.mobile.SWParkWorld;
import com.brirebex.mobile.data.SWPoiData;

import java.util.List;

public class SWPoiSearchProvider extends ContentProvider {
	
	public static SWParkWorld parkWorld;

	// Use the application package name as AUTHORITY
	public static String AUTHORITY = "com.brirebex.mobile.util.SWPoiSearchProvider";
	
	private static final int SEARCH_SUGGEST = 0;
	private static final int SHORTCUT_REFRESH = 1;
	
	private static final UriMatcher sURIMatcher = buildUriMatcher();
	
    /**
     * Matches the suggest path with or without a trailing text segment, and the shortcut path the
     * same way; anything else yields NO_MATCH, which both query and getType reject.
     */
    private static UriMatcher buildUriMatcher() {
        UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH);
        // to get definitions...
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);

        // to get a shortcut...
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT, SHORTCUT_REFRESH);
        matcher.addURI(AUTHORITY,SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", SHORTCUT_REFRESH);
        return matcher;
    }
	
    /**
     * The columns we'll include in our search suggestions.
     */
    private static final String[] COLUMNS = {
            "_id", // must include this column
		SearchManager.SUGGEST_COLUMN_TEXT_1,
		SearchManager.SUGGEST_COLUMN_TEXT_2,
		SearchManager.SUGGEST_COLUMN_ICON_1,
		SearchManager.SUGGEST_COLUMN_INTENT_DATA
        
    };
	
	@Override
	public boolean onCreate() {
		return true;
	}
	
	@Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // Selection, selection arguments and sort order are all refused with
        // IllegalArgumentException, since rows come only from the poi filter.
        if (!TextUtils.isEmpty(selection)) {
            throw new IllegalArgumentException("selection not allowed for " + uri);
        }
        if (selectionArgs != null && selectionArgs.length != 0) {
            throw new IllegalArgumentException("selectionArgs not allowed for " + uri);
        }
        if (!TextUtils.isEmpty(sortOrder)) {
            throw new IllegalArgumentException("sortOrder not allowed for " + uri);
        }
        
        Cursor cursor = null;
        switch (sURIMatcher.match(uri)) {
        	case SEARCH_SUGGEST:{
        		String query = null;
        		// A bare suggest path has one segment and leaves query null; for
        		// .../search_suggest_query/Pirate the two segments give "pirate".
        		if(uri.getPathSegments().size() > 1){
        			query = uri.getLastPathSegment().toLowerCase();
        		}        		
				cursor = getSuggestions(query, projection);
				break;
        	}
        	case SHORTCUT_REFRESH:{
				String shortcutId = null;
              if(uri.getPathSegments().size() > 1){
          			shortcutId = uri.getLastPathSegment();
          		}			
              	cursor = refreshShortcut(shortcutId, projection);
				break;
        	}
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        
        return cursor;
    }
	
	private Cursor getSuggestions(String query, String[] projection) {
		
		if (query == null ) {
	        query = "";
	    }
		query = query.toLowerCase();
		 
		// Passes true, true to setAllCategoryGroupsStatus before applying the filter text; an
		// empty string reaches setFilter when no text was typed, and the rows come from
		// activePoiList after both calls.
		parkWorld.getPoiManager().setAllCategoryGroupsStatus(true, true);
		parkWorld.getPoiManager().setFilter(query);
		
		List<SWPoiData> filteredList = parkWorld.getPoiManager().activePoiList();
		// This column order fixes the slot order that columnValuesOfPOI fills; the "_id" column is
		// required by cursor adapters.
		String[] Columns = new String[] {"_id",SearchManager.SUGGEST_COLUMN_TEXT_1,SearchManager.SUGGEST_COLUMN_TEXT_2,
				SearchManager.SUGGEST_COLUMN_ICON_1,SearchManager.SUGGEST_COLUMN_INTENT_DATA};
		MatrixCursor poiCursor = new MatrixCursor(Columns);
		
		for (SWPoiData poi : filteredList) {
		    poiCursor.addRow(columnValuesOfPOI(poi.getIdx(), poi));
		}
		
		return poiCursor;

	}
	
	/**
	 * Slots follow the Columns array: the poi index goes into _id, the title and tag line into the
	 * two text lines, and the poi id into intent data; the icon slot is left null.
	 */
	private Object[] columnValuesOfPOI(int id, SWPoiData poi){
		Object[] columnValues = new Object[5];
		columnValues[0] = id;
		columnValues[1] = poi.getTitle();
		columnValues[2] = poi.getDetailsTagLine();
		columnValues[4] = poi.getId();
		
		return columnValues;
	}
    
    private Cursor refreshShortcut(String shortcutId, String[] projection) {

		return null;

	}


    
	@Override
	public String getType(Uri uri) {
		String contentType = "";
		switch (sURIMatcher.match(uri)) {
			case SEARCH_SUGGEST:
				contentType = SearchManager.SUGGEST_MIME_TYPE;
				break;
			case SHORTCUT_REFRESH:
				contentType = SearchManager.SHORTCUT_MIME_TYPE;
				break;
			default:
				throw new IllegalArgumentException("Unknown URL " + uri);
		}
		return contentType;
	}

	/**
	 * The provider is read-only: insert, update and delete all throw
	 * UnsupportedOperationException.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
	        throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
	            String[] selectionArgs) {
	        throw new UnsupportedOperationException();
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		    throw new UnsupportedOperationException();
	}

}
