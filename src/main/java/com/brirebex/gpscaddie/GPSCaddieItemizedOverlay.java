package com.brirebex.gpscaddie;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Map overlay of fixed items that share one marker, such as the tee circle or the flag. The marker
 * keeps the bounds its caller set, relative to each item's point.
 */
public class GPSCaddieItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	private List<OverlayItem> items = new ArrayList<OverlayItem>();

	public GPSCaddieItemizedOverlay(Drawable defaultMarker) {
		super(defaultMarker);
	}

	public void addOverlay(OverlayItem overlay) {
		items.add(overlay);
		// populate() must follow each add, because the overlay reads its items through size() and
		// createItem() only when populated; without it a new item is not drawn.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		// i runs from 0 to size() - 1, in the order the items were added.
		return items.get(i);
	}

	@Override
	public int size() {
		return items.size();
	}
}
