/*
 * String-keyed property dictionary whose values are strings, floats, integers, nested PList
 * dictionaries or lists of PList, added through typed put overloads. Each typed getter returns
 * null both for a missing key and for a value of another type, printing a message to standard
 * error only in the second case, so callers cannot tell the two apart from the result.
 */
package com.brirebex.mobile.data;

import java.util.HashMap;
import java.util.List;

public class PList {

    HashMap<String, Object> props = new HashMap<String, Object>();

    public Object get(String propName) {
        return props.get(propName);
    }
    
    public Float getFloat(String propName) {
        Object object = this.get(propName);
        // No conversion happens: an Integer stored under this key gives null here, not a Float.
        if (object != null && !(object instanceof Float)) {
            System.err.println("Property \"" + propName + "\" is not Float type");
            object = null;
        }

        return (Float) object;
    }
    
    public Integer getInteger(String propName) {
        Object object = this.get(propName);
        if (object != null && !(object instanceof Integer)) {
            System.err.println("Property \"" + propName + "\" is not Integer type");
            object = null;
        }

        return (Integer) object;
    }
    
    public String getString(String propName) {
        Object object = this.get(propName);
        if (object != null && !(object instanceof String)) {
            System.err.println("Property \"" + propName + "\" is not String type");
            object = null;
        }

        return (String) object;
    }
    
    /**
     * Falls back to propName2 whenever propName1 is missing or not a String; for a non-String
     * first value the error line is still printed before the fallback.
     */
    public String getStringS(String propName1, String propName2) {
        String string = this.getString(propName1);
        if (string == null) {
            string = this.getString(propName2);
        }
        return string;
    }
    
    public PList getDict(String propName) {
        Object object = this.get(propName);
        if (object != null && !(object instanceof PList)) {
            System.err.println("Property \"" + propName + "\" is not Dict type");
            object = null;
        }

        return (PList) object;
    }
    
    public List<PList> getArray(String propName) {
        Object object = this.get(propName);
        // Only the List type is checked; elements are cast to PList unchecked, so a wrong element
        // fails only when it is read.
        if (object != null && !(object instanceof List)) {
            System.err.println("Property \"" + propName + "\" is not Array type");
            object = null;
        }

        return (List<PList>) object;
    }
    
    public void put(String key, String value) {
        props.put(key, value);
    }
    
    public void put(String key, Float value) {
        props.put(key, value);
    }
    
    public void put(String key, Integer value) {
        props.put(key, value);
    }
    
    public void put(String key, PList value) {
        props.put(key, value);
    }
    
    public void put(String key, List<PList> value) {
        props.put(key, value);
    }
}
