/*
 * A plain holder for the manager's on/off switches per poi, category and group, plus the text
 * filter. The copy constructor and assignStateFromManager clone each array.
 */
package com.brirebex.mobile.data;

public class SWPoiManagerState {
	public boolean[] poiState;
	public boolean[] catState;
	public boolean[] groupState;
	public String filter;
	
	/**
	 * All switches start false.
	 */
	public SWPoiManagerState(int poiCount,int catCount,int grCount) {
		poiState = new boolean[poiCount];
		catState = new boolean[catCount];
		groupState = new boolean[grCount];
	}
	
	public SWPoiManagerState(SWPoiManagerState s)
	{
		assignStateFromManager(s);
	}
	
	/**
	 * Copies the arrays, so the two states stay apart. Always returns true.
	 */
	public boolean assignStateFromManager(SWPoiManagerState s) {
        boolean result = true;
		
        poiState = s.poiState.clone();
        catState = s.catState.clone();
        groupState = s.groupState.clone();
        filter = s.filter;
        
		return result;
	}
}
