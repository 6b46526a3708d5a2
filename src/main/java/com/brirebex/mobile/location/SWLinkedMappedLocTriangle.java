/*
 * Plain holder for three linked mapped locations, the corners of a triangle, with no behavior of
 * its own.
 */
package com.brirebex.mobile.location;

import com.brirebex.mobile.data.SWLinkedMappedLocation;

public class SWLinkedMappedLocTriangle 
{
	public SWLinkedMappedLocation p1;
	public SWLinkedMappedLocation p2;
	public SWLinkedMappedLocation p3;
}
