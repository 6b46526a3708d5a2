/*
 * Contract for a database record type: its ordering clause, field names, matching column types and
 * method names.
 */
package com.brirebex.mobile.data;

public abstract class DBData {
	
	public enum DBTypes {
		INT, FLOAT, DOUBLE;
	}
	
	public abstract String getOrderBy();
	public abstract String[] getFields();
	public abstract DBTypes[] getTypes();
	public abstract String[] getMethods();

}
