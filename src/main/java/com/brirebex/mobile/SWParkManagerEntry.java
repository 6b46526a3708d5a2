/*
 * Holds two package descriptions side by side, one in the installed field and one in the update
 * field. Both start as null from the no-argument constructor and change only through the setters,
 * which store the given reference as is and check nothing between the two.
 */
package com.brirebex.mobile;

public class SWParkManagerEntry
{
	/**************************************************************************************************
	 ******************************************* VARIABLES ********************************************
	 **************************************************************************************************/
	
	private SWParkPackageInfo installed;
	/**
	 * Stays null until setUpdate is called, so readers of getUpdate must handle null.
	 */
	private SWParkPackageInfo update;
	
	/**************************************************************************************************
	 ***************************************** PUBLIC METHODS *****************************************
	 **************************************************************************************************/
	// CNSTR
	public SWParkManagerEntry()
	{
	}
	
	/* Getters and Setters*/
	public SWParkPackageInfo getInstalled() {
		return installed;
	}

	public void setInstalled(SWParkPackageInfo installed) {
		this.installed = installed;
	}

	public SWParkPackageInfo getUpdate() {
		return update;
	}

	public void setUpdate(SWParkPackageInfo update) {
		this.update = update;
	}
   
}
