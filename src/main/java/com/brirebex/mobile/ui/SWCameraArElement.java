/*
 * Represents one point of interest in a camera overlay: a semi-transparent vertical layout holding
 * a rotated text label and an icon, plus its distance, heading and projected coordinates. The
 * constructor builds the views. createComponentsUsingPark fills in the title, and setDistance
 * writes the formatted distance into the label's second text. distanceCompare orders elements
 * nearest first.
 */
package com.brirebex.mobile.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brirebex.mobile.R;
import com.brirebex.mobile.SWParkWorld;
import com.brirebex.mobile.data.SWPoiData;
import com.brirebex.mobile.util.RotateText;

import java.util.Comparator;

class SWCameraArElement {
	private double projX;
	private double projY;

	private RotateText distanceLabel;
	private ImageView imageView;
	private RotateText titleLabel;
	private LinearLayout layout;

	private float distance;
	private float heading;
	private SWPoiData poi;

	/**
	 * Returns -1, 1 or 0. For example, distances 5 and 12 give -1, so sorting puts the nearer
	 * element first, and equal distances compare as 0.
	 */
	public static Comparator<SWCameraArElement> distanceCompare = new Comparator<SWCameraArElement>() {

		@Override
		public int compare(SWCameraArElement object1, SWCameraArElement object2) {
			int result = 0;
			if (object1.distance < object2.distance) {
				result = -1;
			}
			if (object1.distance > object2.distance) {
				result = 1;
			}
			return result;
		}
	};
	public SWCameraArElement(Context context) {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.text, null);

		LinearLayout.LayoutParams layoutParams =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);

		this.layout = new LinearLayout(context);
		this.layout.setOrientation(LinearLayout.VERTICAL);
		this.layout.setLayoutParams(layoutParams);
		// The color is written as ARGB, and alpha 0x70 makes the grey partly see-through.
		this.layout.setBackgroundColor(Color.parseColor("#70999999"));

		titleLabel = new RotateText(context);
		titleLabel.setId(R.id.titleLabel);
		titleLabel.setTextSize(12);
		titleLabel.setTextColor(Color.WHITE);
		// A fixed 70×70 box in pixels, the same size as the icon below it.
		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(70,70);
		this.layout.addView(titleLabel,layoutParams1);

		imageView = new ImageView(context);
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(70,70);
		imageView.setLayoutParams(layoutParams2);
		imageView.setImageResource(R.drawable.poi_icon_holes);
		this.layout.addView(imageView);
	}

	public View getLayout() {
		return layout;
	}

	public void createComponentsUsingPark(SWPoiData poi, SWParkWorld parkWorld) {
		// A null poi leaves the label as it is. For a non-null poi, parkWorld and the poi's
		// category must also be non-null.
		if (poi != null) {
			String imageFileName = parkWorld.getImageLocator().locateByName(poi.getCategory().getIcon());

			Log.v("SWCameraElement", " Image file name " + " " + imageFileName);
			Log.v(" SWCAmeraController", "  Title - " + poi.getTitle());
			titleLabel.setText1(poi.getTitle());
		}
	}

	public void setDistance(float distance) {
		this.distance = distance;

		if (titleLabel != null) {
			// The distance is cast to int before formatting, so 12.9 shows as 12. The label's
			// other text is kept.
			titleLabel.setText2(SWMainTabsActivity.getInstance().makeStringFromDistance((int) this.distance));
		}
	}

	public float getDistance() {
		return distance;
	}

	public SWPoiData getPoi() {
		return poi;
	}

	public void setPoi(SWPoiData poi) {
		// Setting the poi does not change the label, which only createComponentsUsingPark fills.
		this.poi = poi;
	}

	/**
	 * The heading is stored as a float and widened to double on return.
	 */
	public double getHeading() {
		return heading;
	}

	public void setHeading(float heading) {
		this.heading = heading;
	}

	public void setProjX(double projX) {
		this.projX = projX;
	}

	public double getProjX() {
		return projX;
	}

	public void setProjY(double projY) {
		this.projY = projY;
	}

	public double getProjY() {
		return projY;
	}
}
