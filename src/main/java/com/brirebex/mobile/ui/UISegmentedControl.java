package com.brirebex.mobile.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Class responsible for segment
 */
public class UISegmentedControl extends LinearLayout {
	/**
	 * Must be set through setParent before any segment is clicked, or onClick fails on null.
	 */
	private UIToolBar parent;
	// List of segment controller, always 4
	private List<Segment> segments = new ArrayList<Segment>(4); 
	// The index of selected segment
	private static int selectedSegmentIndex = 0; 

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public UISegmentedControl(Context context) {
		super(context);
		// Fills four null slots so set() at indexes 0 to 3 works; any other index throws.
		for (int i = 0; i < 4; i++) {
			segments.add(null);
		}
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	/**
	 * Creates a segment with the given title at the given index
	 * 
	 * @param title
	 * @param forSegmentAtIndex (index of segment)
	 */
	public void setTitle(String title, int forSegmentAtIndex) {
		Segment s = new Segment(getContext(), title, this, forSegmentAtIndex);
		// Replacing a slot with a new Segment drops the old one's checked state; addSegment
		// restores it.
		segments.set(forSegmentAtIndex, s);
		addSegment();
	}

	/**
	 * Adds segment to segment bar
	 */
	private void addSegment() {
		// Rebuilds all children each time, in slot order, so segments appear by index rather than
		// by the order they were set.
		removeAllViews();

		for (int i = 0; i < segments.size(); i++) {
			if (segments.get(i) != null)
				addView(segments.get(i));
		}

		// If the selected slot is empty, the first filled segment is checked instead, but
		// selectedSegmentIndex is left unchanged.
		if (segments.get(selectedSegmentIndex) != null) {

			for (int i = 0; i < segments.size(); i++) {
				if (segments.get(i) != null)
					segments.get(i).setChecked(false);
			}
			segments.get(selectedSegmentIndex).setChecked(true);
		} else {
			for (int i = 0; i < segments.size(); i++) {
				if (segments.get(i) != null) {
					segments.get(i).setChecked(true);
					break;
				}
			}
		}
	}

	/**
	 * On click event handler
	 * 
	 * @param index
	 */
	protected void onClick(int index) {
		// Stored before notifying, so the parent reads the new index during the callback.
		selectedSegmentIndex = index;
		parent.notifyParent(index);
	}

	/**
	 * @return int
	 *         Returns selected segment index
	 */
	public int getSelectedSegmentIndex() {
		return selectedSegmentIndex;
	}

	/**
	 * Removes all segments
	 */
	public void removeAllSegments() {
		removeAllViews();
		// A fresh list, so any list obtained earlier from getSegments no longer reflects this
		// control.
		segments = new ArrayList<Segment>(4);
		for (int i = 0; i < 4; i++) {
			segments.add(null);
		}
		invalidate();
	}

	/**
	 * 
	 * @param parent
	 */
	public void setParent(UIToolBar parent) {
		this.parent = parent;
	}

	/**
	 * @return List<Segment>
	 *         Returns the list of segments
	 */
	public List<Segment> getSegments() {
		// Returns the live list; changes to it skip the rebuild done by addSegment.
		return segments;
	}

	/**
	 * Sets selected segment index
	 * 
	 * @param selectedSegmentIndex
	 */
	public static void setSelectedSegmentIndex(int selectedSegmentIndex) {
		UISegmentedControl.selectedSegmentIndex = selectedSegmentIndex;
	}
}
