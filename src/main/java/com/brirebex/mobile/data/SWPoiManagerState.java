package com.brirebex.mobile.data;

/**
 * poiState is indexed by poi idx, catState by category idx, and groupState by group ordinal.
 */
public class SWPoiManagerState {
	public boolean[] poiState;
	public boolean[] catState;
	public boolean[] groupState;
	public String filter;
	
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
	 * Copies the array references, not their contents, so both objects share the same arrays.
	 * Always returns true.
	 */
	public boolean assignStateFromManager(SWPoiManagerState s) {
        boolean result = true;
		
        poiState = s.poiState;
        catState = s.catState;
        groupState = s.groupState;
        filter = s.filter;
        
		return result;
	}
}
