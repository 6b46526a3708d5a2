/*
 * Receives a tapped link's url, or the more/less toggle as isExpand.
 */
package com.brirebex.mobile.util;

interface SWMarkUpLabelDelegate {
	void markUpLabel (SWMarkUpLabel label, String value);
	void markUpLabel (SWMarkUpLabel label, boolean isExpand);
}
