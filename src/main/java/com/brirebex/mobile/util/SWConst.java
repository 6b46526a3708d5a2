/*
 * Shared constants: unit conversions, float comparison thresholds, meters-per-degree values, a
 * tile-layer cap, a locale code and the tint color; interface fields are implicitly public static
 * final.
 */
package com.brirebex.mobile.util;

import android.graphics.Color;

public interface SWConst {
    
    final float METERS_TO_YARDS = 1.0936133f;
    final float SW_FLOAT_EQUAL_THRESHOLD = 1E-6f;
    final float SW_GEO_METERSPERLAT = 110000.0f;
    final float SW_GEO_METERSPERLON = 110000.0f;
    final float SW_GEO_ZERO_THRESHOLD = 0.000001f;
    final int SW_TILES_LAYERS_MAX = 10;

    static final boolean gHideWaitTimeWhenOut = true;
        
    final int YARDS_IN_MILE = 1760;
    
    final static String SW_LOCAL_EN = "en";
    
    public static final int SW_TINT_COLOR = Color.rgb(42, 154, 203);
}
