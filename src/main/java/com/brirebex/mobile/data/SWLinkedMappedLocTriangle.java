/*
 * Three reference points that getSectorByPoint fills and triangulatePoint may reorder.
 */
package com.brirebex.mobile.data;

class SWLinkedMappedLocTriangle {
	SWLinkedMappedLocation p1;
	SWLinkedMappedLocation p2;
	SWLinkedMappedLocation p3;
}
