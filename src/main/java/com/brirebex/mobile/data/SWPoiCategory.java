/*
 * Holds a point-of-interest category's display data in public fields, with read accessors and two
 * comparators that sort by the order field or by title ignoring case.
 */
package com.brirebex.mobile.data;

import java.util.Comparator;

public class SWPoiCategory {

	public enum SWPoiCategoryGroupId {
		SW_CAT_GROUP_DEFAULT,
		SW_CAT_GROUP_ANIMALS,
		SW_CAT_GROUP_EXPLOREMORE,
		SW_CAT_GROUP_FOODS,
		SW_CAT_GROUP_SHOWS,
		SW_CAT_GROUP_RIDES,
		SW_CAT_GROUP_RESTROOMS,
		/**
		 * Its ordinal, 7, equals the count of group constants above it.
		 */
		SW_CAT_GROUP_COUNT,
	}

	public String title;
	public String icon;
	public SWPoiSprite image;
	public String tagLine;
	public int order;
	public int groupId;
	public boolean active;
	public int idx;
	public boolean hasMapPoi;
    
	public String getTitle() {
		return title;
	}

	public String getIcon() {
		return icon;
	}

	public SWPoiSprite getImage() {
		return image;
	}

	public String getTagLine() {
		return tagLine;
	}

	public int getOrder() {
		return order;
	}
	
	public int getGroupId() {
		return groupId;
	}
	
	public boolean isActive() {
    	return active;
    }

	public int getIdx() {
    	return idx;
    }

	public boolean isHasMapPoi() {
    	return hasMapPoi;
    }

	@Override
    public String toString() {
    	return title;
    }

	public static Comparator<SWPoiCategory> categoryOrderCompare = new Comparator<SWPoiCategory>() {

		@Override
		public int compare(SWPoiCategory object1, SWPoiCategory object2) {
			// Ascending by order; equal orders return 0, so a stable sort such as Collections.sort
			// keeps their relative position.
			int ret = 0;
			if ( object1.order < object2.order ) {
				ret = -1;
			}
			if (object1.order> object2.order) {
				ret = 1;
			}
			return ret;
		}
	};

	public static Comparator<SWPoiCategory> categoryTitleCompare= new Comparator<SWPoiCategory>() {

		@Override
		public int compare(SWPoiCategory object1, SWPoiCategory object2) {
			// Titles must be non-null; a null title throws NullPointerException during sorting.
			return object1.title.compareToIgnoreCase(object2.title);
		}
	};
}
