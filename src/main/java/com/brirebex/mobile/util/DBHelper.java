/*
 * Opens one SQLite file at the path SWUtils.getForceResourcePath resolves and fills
 * caller-supplied lists with objects built row by row through reflection. Each DBData subclass
 * describes its own columns, order, setters and value types, so fetchObjectsEntities needs only
 * the class and a where clause.
 */
package com.brirebex.mobile.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brirebex.mobile.data.DBData;

import java.lang.reflect.Method;
import java.util.List;

/**
 * The Class DBHelper.
 *
 */
public class DBHelper {
	
	/** The geodata database. */
	private SQLiteDatabase geodata;

	/**
	 * Instantiates a new dB helper.
	 *
	 */
	public DBHelper(String destFile){
		
		// A failure to open is swallowed and leaves geodata null; a later fetch then fails inside
		// its own try and returns an empty list.
		try{
			geodata = SQLiteDatabase.openDatabase(SWUtils.getForceResourcePath(destFile), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		}
		catch (Exception e){
		}
		
	}
	
	public void fetchObjectsEntities(Class objectClass, String whereClause, List arrayList){
		assert arrayList != null;
		arrayList.clear();
		Cursor mCursor = null;	
		try {
			DBData template = (DBData)objectClass.newInstance();
			// The table name is "z" plus the class's simple name, e.g. class Point reads table
			// zPoint; a null whereClause selects every row.
			mCursor = geodata.query("z"+objectClass.getSimpleName(), template.getFields(), whereClause, null, null, null, template.getOrderBy());
			mCursor.moveToFirst();
			while (mCursor.isAfterLast() == false) {
				DBData row = (DBData)objectClass.newInstance();
				String[] methods = template.getMethods();
				DBData.DBTypes[] types = template.getTypes();
				// Column i is read by position and passed to setter methods[i] with the parameter
				// type given by types[i], so getFields, getMethods and getTypes must list the same
				// columns in the same order.
				for(int i=0; i<methods.length; i++){
					switch (types[i]) {
						case INT : {
							Method met = objectClass.getMethod(methods[i], int.class);
						    met.invoke(row, mCursor.getInt(i));
							break;
						}
						case FLOAT: {
							Method met = objectClass.getMethod(methods[i], float.class);
						    met.invoke(row, mCursor.getFloat(i));
						    break;
						}
						case DOUBLE: {
							Method met = objectClass.getMethod(methods[i], double.class);
						    met.invoke(row, mCursor.getDouble(i));
						    break;
						}
					}
				}
				arrayList.add(row);
				mCursor.moveToNext();
			}
		} catch (Exception e) {
			// Any error stops the scan, and the rows already added stay in the list.
			e.printStackTrace();
		}
		if (mCursor  != null)
			mCursor.close();
	}
}
