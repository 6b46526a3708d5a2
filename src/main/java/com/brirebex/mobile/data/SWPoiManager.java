/*
 * Loads points of interest, their categories and sprites from an SQLite file, and keeps a layered
 * on/off state over them: one switch per group, per category and per poi, plus an optional text
 * filter. The raw switches live in an SWPoiManagerState, indexed by cached positions (poi idx,
 * cat.idx and group ordinal). The resulting visibility is cached in each category's and each poi's
 * active flag. Setters such as setCategoryStatus and setCategoryGroupStatusByIdx change the
 * switches, then recompute the flags downward from group to category to poi through updateCategory
 * and internalUpdatePoiStatus. States can be saved and restored as copies. Once routes are known,
 * each poi can be linked to its nearest route, either directly or through the pois named in its
 * extra data.
 */
package com.brirebex.mobile.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.brirebex.mobile.location.SWLocationF;
import com.brirebex.mobile.location.SWRouteManager;
import com.brirebex.mobile.util.SWUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SWPoiManager {
    
	//private
    private List<SWPoiData> poiArray = new ArrayList<SWPoiData>();
    /**
     * After construction this holds every category row in the iteration order of the loading map,
     * not sorted. activeCatList sorts it in place, so the positions used by indexOfCategory,
     * setCatStatusByIdx and getCatStatusByIdx can change after that call. A category's position
     * here is not its cat.idx state slot.
     */
    private List<SWPoiCategory> catArray = new ArrayList<SWPoiCategory>();
    private String file;
    /**
     * poiState is indexed by poi idx, catState by cat.idx and groupState by group ordinal.
     * Visibility itself is read from the active flags, which are computed from these arrays.
     */
    private SWPoiManagerState managerState;
    
    //public
    public String filter;
    
    
    public SWPoiManager(String file) {
        this.file = file;
        // Init all stuff, fetch them from sqlite file
        fetchObjects();
        // Must run after fetchObjects, because linked ids are resolved against the fully loaded
        // poi list.
        prepareLinkedPoiDictionary();
    }
    
    /**
     * Reads the tables in dependency order: sprites, then categories that refer to sprites, then
     * pois that refer to both. Foreign keys are resolved through maps keyed by Z_PK. It then
     * assigns cached indexes and builds the initial state, returning true on every path that
     * completes.
     */
    private boolean fetchObjects() {
        String[] CATEGORY_COLUMNS = { "Z_PK", "ZORDER","ZGROUPID", "ZIMAGE", "ZTITLE", "ZICON" };
        String[] SPRITE_COLUMNS = { "Z_PK", "ZISICON", "ZNORMAL", "ZHIGHLIGHT", "ZSHADOW" };
        String[] POIDATA_COLUMNS = { "Z_PK", "ZID", "ZCATEGORY", "ZPINIMAGE", "ZLAT", "ZLON", "ZMAPY", "ZMAPX",
        		"ZKEYWORDS", "ZDETAILSIMAGE", "ZDETAILSTAGLINE", "ZDETAILSICON", "ZDETAILSEXTRAINFO", "ZTITLE",
        		"ZDETAILSINFO" };

        // Open indicated database
        SQLiteDatabase poidata = SQLiteDatabase.openDatabase(SWUtils.getForceResourcePath(file), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        
        // Query and iterate through all sprites
        SWPoiSprite image;
        Map<Integer,SWPoiSprite> spriteMap = new HashMap<Integer,SWPoiSprite>();
        Cursor cursor = poidata.query("ZSWPOISPRITE", SPRITE_COLUMNS, null, null, null, null, null);
        
        // Cursor column positions follow SPRITE_COLUMNS: 1 is ZISICON, 2 ZNORMAL, 3 ZHIGHLIGHT, 4
        // ZSHADOW.
        for (cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()) {
            
            image = new SWPoiSprite();
            
            image.highlight = cursor.getString(3);
            // Only a stored value of exactly 1 marks an icon.
            image.isIcon = cursor.getInt(1)==1;
            image.normal = cursor.getString(2);
            image.shadow = cursor.getString(4);
            
            spriteMap.put(cursor.getInt(0), image);
        }
        cursor.close();

        // Query and iterate through all categories
        SWPoiCategory category;
        Map<Integer,SWPoiCategory> categoryMap = new HashMap<Integer,SWPoiCategory>();
        cursor = poidata.query("zswpoicategory", CATEGORY_COLUMNS, null, null, null, null, null);
        
        for (cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()) {
            
            category = new SWPoiCategory();
            
            category.order = cursor.getInt(1);
            category.groupId = cursor.getInt(2);
            // A null ZIMAGE gives no sprite. A key with no matching sprite row also gives null,
            // because the map lookup misses.
            category.image = cursor.isNull(3)?null:spriteMap.get(cursor.getInt(3));
            category.title = cursor.getString(4);
            category.icon = cursor.getString(5);
            
            categoryMap.put(cursor.getInt(0), category);
        }
        cursor.close();
        
        // Query and iterate through all poidatas
        SWPoiData poiData;
        // Sorted by map Y ascending, so poiArray, and each poi idx assigned below, follow that
        // order.
        cursor = poidata.query("zswpoidata", POIDATA_COLUMNS, null, null, null, null, "zmapY");
        
        for (cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()) {
            
            poiData = new SWPoiData();
            
                poiData.setId(cursor.getInt(1));
                // The loop further down dereferences each poi's category, so every ZCATEGORY value
                // must match a loaded category row.
                poiData.setCategory(categoryMap.get(cursor.getInt(2)));
                poiData.setPinImage(cursor.isNull(3)?null:spriteMap.get(cursor.getInt(3)));
                poiData.setLat(cursor.getFloat(4));
                poiData.setLon(cursor.getFloat(5));
                poiData.setMapY(cursor.getFloat(6));
                poiData.setMapX(cursor.getFloat(7));
                
                poiData.setKeyWords(cursor.getString(8));
                poiData.setDetailsImage(cursor.getString(9));
                poiData.setDetailsTagLine (cursor.getString(10));
                poiData.setDetailsIcon(cursor.getString(11));
                poiData.setDetailsExtraInfo(cursor.getString(12));
                poiData.setTitle(cursor.getString(13));
                poiData.setDetailsInfo(cursor.getString(14));
                
            poiArray.add(poiData);
        }
        cursor.close();
        
        // Close database
        poidata.close();
        
        // Cache object indexes and collect the categories that have pois
        Set<SWPoiCategory> catSet = new HashSet<SWPoiCategory>();
        
        // This will setup dependencies
        int i;
        // Each poi's idx becomes its position in poiArray, which is also its poiState slot. A
        // category is marked hasMapPoi when at least one of its pois has a non-negative map X.
        // catSet ends up holding only categories that own at least one poi.
        for (i=0;i<poiArray.size();i++) {
        	SWPoiData poi = poiArray.get(i);
        	
        	if (!poi.getCategory().hasMapPoi && poi.getMapX()>=0) {
        		poi.getCategory().hasMapPoi = true;
        	}
        	
            poi.setIdx(i);
            
            catSet.add(poi.getCategory());
        }
        
        // Sort categories using predicate
        catArray.addAll(catSet);
        Collections.sort(catArray, SWPoiCategory.categoryOrderCompare);
        
        // All categories, groups and pois fetched, prepare global state
        managerState = new SWPoiManagerState(poiArray.size(),categoryMap.size(),SWPoiCategory.SWPoiCategoryGroupId.SW_CAT_GROUP_COUNT.ordinal());
        
        // Assign active by default
        for (i=0;i<SWPoiCategory.SWPoiCategoryGroupId.SW_CAT_GROUP_COUNT.ordinal();i++) {
            // Groups are enabled before any category is set. updateCategory combines the category
            // switch with its group switch, so with groups off every category would compute as
            // inactive.
            managerState.groupState[i] = true;
        }
        
        // Assign cached index and active
        for (i=0; i<catArray.size(); i++) {
        	SWPoiCategory cat = catArray.get(i);
            // cat.idx is the sorted position. The first six categories in that order start enabled
            // and the rest disabled; forcePoi copies the value into each member poi's switch. For
            // example, with ten categories, positions 0 to 5 turn on and 6 to 9 stay off.
            cat.idx = i;
            // Call force update to update all poi arrays
            setCategoryStatus(cat, i<6,false,true);
        }
        
        List<SWPoiSprite> sprites = new ArrayList<SWPoiSprite>(spriteMap.values());
        // From here on, catArray holds every category row in map order, including categories with
        // no pois. cat.idx keeps the sorted position assigned above; categories with no pois take
        // the state slots after those.
        catArray.clear();
        catArray.addAll(categoryMap.values());
        for (SWPoiCategory cat : catArray) {
            if (!catSet.contains(cat)) {
                // i still holds the count of categories with pois. With 8 such categories and 10
                // rows in total, the two empty ones get idx 8 and 9, which fit in catState's 10
                // slots sized from categoryMap. Their catState stays false.
                cat.idx = i++;
            }
        }
        
        return true;
    }
    
    /**
     * A poi is active when its own switch and its category's computed flag are both on. If a
     * filter is set, the filter text must also appear case-insensitively in its keywords or,
     * failing that, in its title. For example, filter "lion" matches keywords "Lions, big cats".
     * The filter is read from managerState, not from the public filter field.
     */
    private void internalUpdatePoiStatus(SWPoiData poiData) {
        // Update poi changes if it's included to category
        poiData.setActive(managerState.poiState[poiData.getIdx()] && poiData.getCategory().active);
        
        // Apply the filter to an active poi
        if (poiData.isActive() && managerState.filter != null) {
        	// Will be processed according how these poi fits for criteria
        	poiData.setActive(false);
        	
            // Null keywords skip straight to the title check.
            if (poiData.getKeyWords() != null) {
            	// Check if keyword is available
                if (poiData.getKeyWords().toLowerCase().contains(managerState.filter.toLowerCase()))
                	poiData.setActive(true);
            }
            
            // Check if title is ok
            if (!poiData.isActive())
                if (poiData.getTitle().toLowerCase().contains(managerState.filter.toLowerCase()))
                	poiData.setActive(true);
        }
    }
    
    /**
     * Writes the switch and recomputes the flag only when the value changes; setting the current
     * value again does nothing.
     */
    public void setPoiStatus(SWPoiData poiData, boolean status) {
        if (managerState.poiState[poiData.getIdx()] != status) {
            managerState.poiState[poiData.getIdx()] = status;
            internalUpdatePoiStatus(poiData);
        }
    }
    
    /**
     * With enableCategory, a change also turns the poi's category on and enables its group,
     * whatever status was passed, and then recomputes every poi in that category. Without
     * enableCategory it acts like the two-argument form. If the switch does not change, nothing
     * happens.
     */
    public void setPoiStatus(SWPoiData poiData, boolean status, boolean enableCategory) {
        if (managerState.poiState[poiData.getIdx()] != status) {
            if (enableCategory) {
            	managerState.poiState[poiData.getIdx()] = status;
            	setCategoryStatus(poiData.getCategory(), true,true,false);
            }
            else {
            	setPoiStatus(poiData,status);
            }
        }
    }

    /**
     * Linear scan in poiArray order. The first poi with a matching id wins; null means no match.
     */
    public SWPoiData getPoiById(int poiId) {
        SWPoiData poi = null;
        for (SWPoiData it : poiArray) {
            if (it.getId()==poiId) {
                poi = it;
                break;
            }
        }
        
        return poi;
    }
    
    public String getFilter() {
        return managerState.filter;
    }
    
    /**
     * Storing the filter in managerState lets saveState and restoreState carry it. Every poi is
     * then recomputed, and null removes filtering.
     */
    public void setFilter(String value) {
        managerState.filter = value;
        for (SWPoiData poi : poiArray) {
            internalUpdatePoiStatus(poi);
        }
    }

    /**
     * Recomputes poi flags from category flags and the public filter field, ignoring each poi's
     * own switch; filter must be non-null here. A poi in an active category passes if its keywords
     * contain the filter. Any poi still off, even one in an inactive category, passes if its title
     * contains the filter. An empty filter is contained in every title, so every poi becomes
     * active.
     */
    public void updatePoiStatus() {
        for (int i=0; i<poiArray.size(); i++) {
            SWPoiData poi = poiArray.get(i);
            
            poi.setActive(poi.getCategory().active);
            
            if (poi.isActive()) {
            	poi.setActive(false);

                if (poi.getKeyWords().length()>0) {
                    if (poi.getKeyWords().toLowerCase().contains(filter.toLowerCase())) {
                    	poi.setActive(true);
                    }
                }
            }
            
            if (!poi.isActive()) {
                if (poi.getTitle().toLowerCase().contains(filter.toLowerCase())) {
                	poi.setActive(true);
                }
            }
        }
    }
    
    /**
     * Returns the manager's own list, so changes made by the caller affect the manager.
     */
    public List<SWPoiData> allPoiList() {
        return poiArray;
    }
    
    /**
     * Returns null instead of an empty list when no poi is active, so callers must check for null.
     */
    public List<SWPoiData> activePoiList () {
        List<SWPoiData> result = new ArrayList<SWPoiData>();
        
        for (int i=0; i<allPoiList().size(); i++) {
            SWPoiData data = allPoiList().get(i);
            if (data.isActive()) {
                result.add(data);
            }
        }
        
        if (result.size()<=0) {
            result = null;
        }
        
        return result;
    }
    
    /**
     * Returns a catArray position, not cat.idx, or -1 when no title matches case-insensitively.
     */
    public int indexOfCategory(String category) {
    	int index = -1;
    	int i;
        for (i=0; i<catArray.size(); i++)
        {
            if (catArray.get(i).title.equalsIgnoreCase(category))
            {
                index = i;
                break;
            }
        }
        
        return index;
    }
    
    public List<SWPoiCategory> allCatList() {
        return catArray;
    }
    
    /**
     * Sorting happens on catArray itself, so after this call catArray positions follow category
     * order.
     */
    public  List<SWPoiCategory> activeCatList() {
        List<SWPoiCategory> result = new ArrayList<SWPoiCategory>();
        
        Collections.sort(catArray, SWPoiCategory.categoryOrderCompare);
        
        for (int i=0; i<catArray.size(); i++) {
            SWPoiCategory category = catArray.get(i);
            
            if (category.active) {
                result.add(category);
            }
        }
        
        return result;
    }
    
    /**
     * idx is a catArray position. Out-of-range values return false; a valid index returns true
     * even if the status was already set.
     */
    public boolean setCatStatusByIdx(int idx, boolean status) {
        boolean result = false;
        
        if (idx<0 || idx>=catArray.size()) {
            
        } else {
            SWPoiCategory cat = catArray.get(idx);
            setCategoryStatus(cat, status,false,false);
            result = true;
        }
        
        return result;
    }
    
    public boolean getCatStatusByIdx(int idx) {
        boolean result = false;
        
        if (idx<0 || idx>=catArray.size()) {
            
        } else {
            SWPoiCategory cat = catArray.get(idx);
            result = cat.active;
        }
        return result;
    }

    /**
     * Writes the category's active flag directly, bypassing catState and the group switch, then
     * recomputes all pois through updatePoiStatus, so the public filter must be set first. Any
     * later updateCategory for this category, such as from a group change or restoreState,
     * recomputes active from catState and replaces this value.
     */
    public boolean setCatStatusByName(String name, boolean status) {
        boolean result = false;
        
        if (name.length()>0)
        {
            int index = indexOfCategory(name);
            if (index>=0)
            {
                catArray.get(index).active = status;
                result = true;
                
                updatePoiStatus();
            }
        }

        return result;
    }
    
    /**
     * Reports the computed flag, which includes the group switch. Empty or unknown names give
     * false.
     */
    public boolean getCatStatusByName(String name) {
        boolean result = false;
        
        if (name.length()>0) {
            int index = indexOfCategory(name);
            if (index>=0) {
                result = catArray.get(index).active;
            }
        }
        
        return result;
    }
    
    /**
     * Category switches are set first. Then every group is set and every category is forced again
     * with forcePoi, so all poi switches also end up equal to status.
     */
    public void setAllCatStatus(boolean status) {
        for (int i=0; i<catArray.size(); i++) {
            SWPoiCategory cat = catArray.get(i);
            setCategoryStatus(cat,status,false,false);
        }
        setAllCategoryGroupsStatus(status,true);
    }
    
    /**
     * Returns false, doing nothing, only when the switch already equals status and neither flag is
     * set. enableGroup turns the category's group on first. forcePoi copies the category switch
     * into each member poi's switch instead of just recomputing their flags.
     */
    public boolean setCategoryStatus(SWPoiCategory cat, boolean status, boolean enableGroup, boolean forcePoi) {
        boolean changed = true;
        
        if (managerState.catState[cat.idx] == status && !forcePoi && !enableGroup) {
        	changed = false;
        } else {
            if (enableGroup) {
            	setCategoryGroupStatusByIdx(cat.groupId,true);
            }
            managerState.catState[cat.idx] = status;
            
            updateCategory(cat,forcePoi);
        }
        
        return changed;
    }
    
    /**
     * A groupId outside the group range reads as off, so such a category is never active. Every
     * poi is scanned to find the category's members, so each call costs time proportional to the
     * total poi count.
     */
    private void updateCategory(SWPoiCategory cat, boolean forcePoi) {
        cat.active = managerState.catState[cat.idx] && getCategoryGroupStatusByIdx(cat.groupId);
        
        // Now - we got to involve sledgehammer and update all poi statuses in category from cat status
        for (int i=0; i<poiArray.size(); i++) {
            if (poiArray.get(i).getCategory() == cat) {
            	if (forcePoi)
            		setPoiStatus(poiArray.get(i),managerState.catState[cat.idx]);
            	else
            		internalUpdatePoiStatus(poiArray.get(i));
            }
        }
    }
    
    /**
     * Ignores out-of-range groups and unchanged values. Otherwise it recomputes the group's
     * categories and their pois without touching their own switches.
     */
    public void setCategoryGroupStatusByIdx(int groupIdx, boolean status) {
        if (groupIdx >= 0 && groupIdx < SWPoiCategory.SWPoiCategoryGroupId.SW_CAT_GROUP_COUNT.ordinal()) {
            if (managerState.groupState[groupIdx] != status) {
                managerState.groupState[groupIdx] = status;
                
                for (SWPoiCategory cat : catArray) {
                    if (cat.groupId == groupIdx) {
                    	updateCategory(cat,false);
                    }
                }
            }
        }
    }
    
    /**
     * With forceCategory, each member category's switch is also overwritten with the group status
     * and pushed into its pois' switches. Turning a group back on this way re-enables everything
     * in it.
     */
    public void setCategoryGroupStatusByIdx(int groupIdx, boolean status, boolean forceCategory) {
        if (groupIdx >= 0 && groupIdx < SWPoiCategory.SWPoiCategoryGroupId.SW_CAT_GROUP_COUNT.ordinal()) {
            if (managerState.groupState[groupIdx] != status) {
                managerState.groupState[groupIdx] = status;
                
                for (SWPoiCategory cat : catArray) {
                    if (cat.groupId == groupIdx) {
                    	if (forceCategory)
                    		setCategoryStatus(cat,status,false,true);
                    	else
                    		updateCategory(cat,false);
                    }
                }
            }
        }
    }
    
    /**
     * Out-of-range groups report false.
     */
    public boolean getCategoryGroupStatusByIdx(int groupIdx) {
        boolean result = false;
        
        if (groupIdx >= 0 && groupIdx < SWPoiCategory.SWPoiCategoryGroupId.SW_CAT_GROUP_COUNT.ordinal()) {
            result = managerState.groupState[groupIdx];
        }
        
        return result;
    }
    
    /**
     * Writes every group without a change check and then visits every category, so everything is
     * always recomputed.
     */
    public void setAllCategoryGroupsStatus(boolean status, boolean forceCategory) {
        for (int i=0; i<SWPoiCategory.SWPoiCategoryGroupId.SW_CAT_GROUP_COUNT.ordinal(); i++) {
        	managerState.groupState[i] = status;
        }
        
        for (SWPoiCategory cat : catArray) {
            if (forceCategory)
            	setCategoryStatus(cat,status,false,true);
            else
            	updateCategory(cat,false);
        }
    }
    
    /**
     * The new state holds computed visibility rather than raw switches, and its filter stays null.
     */
    public SWPoiManagerState saveActiveOnlyState() {
        SWPoiManagerState state = new SWPoiManagerState(poiArray.size(), catArray.size(), SWPoiCategory.SWPoiCategoryGroupId.SW_CAT_GROUP_COUNT.ordinal());
        
        saveActiveOnlyStateToManagerState(state);
        
        return state;
    }
    
    /**
     * Restoring such a state makes each switch equal to what was visible at save time. The
     * target's filter is not written. poiState uses list positions, which equal poi idx values
     * from loading.
     */
    public void saveActiveOnlyStateToManagerState(SWPoiManagerState state) {
        // Save state of all POIs (affected by groups, categories, POIs)
        int i;
        for (i=0; i<poiArray.size(); i++) {
            SWPoiData poi = poiArray.get(i);
            state.poiState[i] = poi.isActive();
        }
        
        // Save state of all categories (affected by groups and categories)
        for (i=0; i<catArray.size(); i++) {
        	SWPoiCategory cat = catArray.get(i);
            state.catState[cat.idx] = cat.active;
        }
        
        // Save state of all groups (not affected on anything)
        for (i=0; i<SWPoiCategory.SWPoiCategoryGroupId.SW_CAT_GROUP_COUNT.ordinal(); i++) {
            state.groupState[i] = managerState.groupState[i];
        }
    }
    
    /**
     * The copy constructor clones each array, so the returned state is independent of the manager.
     */
    public SWPoiManagerState saveState() {
        return new SWPoiManagerState(managerState);    
    }
    
    /**
     * The target's arrays are replaced by clones of the manager's, so their previous lengths do
     * not matter.
     */
    public void saveStateToManagerState(SWPoiManagerState state) {
    	state.assignStateFromManager(managerState);
    }
    
    public void restoreState(SWPoiManagerState state) {
    	// Copies the given state's arrays. Their lengths must match the current poi and category
    	// counts. Every category and poi is then recomputed.
    	managerState.assignStateFromManager(state);
    	
    	// Update everything
    	for (SWPoiCategory cat : catArray) {
    		// Non-forced, so the restored poi switches are kept and only the active flags are
    		// recomputed, with the restored filter applied.
    		updateCategory(cat,false);
    	}
    }
    
    /**
     * Pois with a negative map X are skipped and keep their previous nearestRoute. The location's
     * x is longitude and y is latitude.
     */
    public void linkNearestRouteFromManager(SWRouteManager manager) {
    	for (SWPoiData poi : poiArray) {
        	if (poi.getMapX() < 0.0f) {
        		continue; 
        	}
        	
        	SWLocationF location = new SWLocationF();
        	location.setX(poi.getLon());
        	location.setY(poi.getLat());
        	
        	poi.nearestRoute = manager.fetchNearestToLocation(location, false);
    	}
    }
    
    /**
     * Splits on commas, trims each piece and parses it as an int. A decimal piece such as "12.5"
     * or "12." keeps its integer part 12. Other pieces such as "abc" or ".5", and ids with no
     * matching poi, are dropped. For "4, 7.0,x" with pois 4 and 7 present, the result holds those
     * two pois; null is returned when nothing resolves.
     */
    public List<SWPoiData> parsePoiIdArrayFromString(String poiIds) {
        
    	String[] poiIdArray = poiIds.split(",");
    	List<SWPoiData> resultPoiArray = new ArrayList<SWPoiData>();
    	
    	for (String poiIdStr : poiIdArray)
        {
            int poiId;
            try
            {
                poiId = Integer.parseInt(poiIdStr.trim());
            }
            catch (NumberFormatException ex)
            {
                // The id may be written as a float, keep its integer part
                if (!poiIdStr.trim().matches("\\d+\\.\\d*")) {
                    continue;
                }
                
                poiId = Integer.parseInt(poiIdStr.trim().split("[.]")[0]);
            }
            
            // now lookup for poi and try to link..
            SWPoiData poi = getPoiById(poiId);
            if (poi != null) 
            {
                resultPoiArray.add(poi);
            }
        }
        
        if (resultPoiArray.size()==0)
        {
            resultPoiArray = null;
        }
        
        return resultPoiArray;
    }
    
    /**
     * Only pois in the SW_CAT_GROUP_ANIMALS and SW_CAT_GROUP_EXPLOREMORE groups are linked, each
     * group from its own extra-data key. A poi whose key yields null keeps its linked locations
     * unchanged; one whose ids all fail to resolve gets null.
     */
    public void prepareLinkedPoiDictionary() {
    	for (SWPoiData poi : poiArray) {
    		String locationString = null;
            if (poi.getCategory().groupId == SWPoiCategory.SWPoiCategoryGroupId.SW_CAT_GROUP_ANIMALS.ordinal())
            {
                locationString = poi.extraDataFetchByKey(SWPoiData.SWPoiDataSWEnExtra.SW_EN_EXTRA_ANIMAL_LOCATION.ordinal());
            }
            else if (poi.getCategory().groupId == SWPoiCategory.SWPoiCategoryGroupId.SW_CAT_GROUP_EXPLOREMORE.ordinal())
            {
                locationString = poi.extraDataFetchByKey(SWPoiData.SWPoiDataSWEnExtra.SW_EN_EXTRA_BUYINPARK.ordinal());
            }
            
            if (locationString != null)
            {
                poi.setLinkedLocations(parsePoiIdArrayFromString(locationString));
            }
    	}
    }
    
    /**
     * Run after linkNearestRouteFromManager. For each poi with linked locations, copies the
     * nearestRoute of the linked poi with the smallest route distance, skipping linked pois
     * without a route. A tie keeps the earlier poi. If no linked poi has a route, the poi's own
     * route is left as it was.
     */
    public void updatePoiWithoutPin() {
        for (SWPoiData poi : poiArray) {
            if (poi.getLinkedLocations() != null) {
                
                if (poi.toString().contains("Sesame Street Lunch")) {
               	 Log.d("", "");
                }
                
                SWPoiData minPoi = null;
                for (SWPoiData poiData : poi.getLinkedLocations()) {
                	if (poiData.nearestRoute != null) {
                		if (minPoi == null) {
                            minPoi = poiData;
                        } else {
                            if (poiData.getNearestRoute().getDist() < minPoi.getNearestRoute().getDist()) {
                                minPoi = poiData;
                            }
                        }
                	}
                }
                
                if (minPoi != null) {
                    poi.nearestRoute = minPoi.nearestRoute;
                }
            }
        }
    }
    
    // Assign all values with same value
    public void setAllManagerStateStatus(boolean status) {
    	// Assign all category status from incoming value
        for (int i=0; i<managerState.catState.length; i++) {
        	// Only the state arrays change. Category and poi active flags stay as they were until
        	// something recomputes them, such as restoreState(saveState()).
        	managerState.catState[i] = status;
        }
        
        for (int i=0; i<managerState.groupState.length; i++) {
        	managerState.groupState[i] = status;
        }
        
        for (int i=0; i<managerState.poiState.length; i++) {
        	managerState.poiState[i] = status;
        }
    }
}
