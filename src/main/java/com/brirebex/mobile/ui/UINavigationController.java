/*
 * Builds a fixed header bar with a back button on the left, a caller-supplied title view in the
 * center and an image refresh button on the right, all vertically centered on a colored strip.
 * Both buttons start invisible. They keep their space but stay hidden until setBackButtonDelegate
 * or showRefreshButton reveals them. After construction the public methods only touch the two
 * buttons; the title view is left as the caller passed it.
 */
package com.brirebex.mobile.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brirebex.mobile.R;

/**
 * Common UI class (Header) for content views ONLY! (no map,
 * calendar,settings,etc).
 */
public class UINavigationController extends RelativeLayout {
	// Back button
	private Button backButton;

	// Refresh button
	private ImageButton refreshButton;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param titleView
	 */
	public UINavigationController(Context context, SWNavigationTitle titleView) {
		super(context);
		backButton = new Button(context);
		refreshButton = new ImageButton(context);
		// Left slot is wrap-content and pinned to the parent's left edge; the LinearLayout wrapper
		// adds 5 px of padding around the back button.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.alignWithParent = true;
		params.addRule(ALIGN_PARENT_LEFT);
		params.addRule(CENTER_VERTICAL, -1);
		backButton.setGravity(Gravity.CENTER_VERTICAL);
		backButton.setTextSize(14);
		LinearLayout ll = new LinearLayout(context);
		ll.setPadding(5, 5, 5, 5);
		ll.addView(backButton);
		addView(ll, params);

		// A fresh params object is needed because the previous one is already attached to the back
		// button's wrapper.
		params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.alignWithParent = true;
		params.addRule(ALIGN_PARENT_RIGHT);
		params.addRule(CENTER_VERTICAL, -1);
		refreshButton.setMaxHeight(50);
		refreshButton.setMaxWidth(50);
		refreshButton.setImageResource(R.drawable.refresh_btn);
		// INVISIBLE rather than GONE keeps the button's space in the layout while it is hidden, so
		// the centered title does not shift when it appears.
		refreshButton.setVisibility(INVISIBLE);
		// Must follow setImageResource, because the drawable loaded there is the one that receives
		// the 55 by 55 bounds.
		refreshButton.getDrawable().setBounds(0, 0, 55, 55);
		refreshButton.setAdjustViewBounds(true);
		refreshButton.setScaleType(ImageView.ScaleType.CENTER_CROP);

		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		titleParams.alignWithParent = true;
		titleParams.addRule(CENTER_IN_PARENT);
		backButton.setText("Back");
		backButton.setVisibility(INVISIBLE);
		addView(titleView, titleParams);
		addView(refreshButton, params);
		setBackgroundColor(Color.parseColor("#e97e1e"));
	}

	/**
	 * Sets the back button click listener and shows the button
	 * 
	 * @param backButtonDelegate
	 *            Back button click listener
	 */
	public void setBackButtonDelegate(BackButtonDelegate backButtonDelegate) {
		// A null delegate is ignored: a never-shown button stays hidden, and a button that already
		// has a listener keeps it.
		if (backButtonDelegate != null) {
			backButton.setOnClickListener(backButtonDelegate);
			backButton.setVisibility(VISIBLE);
		}
	}

	/**
	 * Sets "Home" text label
	 */
	public void setButtonTextHome() {
		backButton.setText("Home");
	}

	/**
	 * Shows refresh button
	 */
	public void showRefreshButton() {
		refreshButton.setVisibility(VISIBLE);
	}

	/**
	 * Sets refresh icon
	 */
	public void setRefreshButtonNormal() {

		// Replaces the resource icon with a bitmap looked up by file name through the shared image
		// locator, relying on SWMainTabsActivity.parkWorld being non-null at call time.
		refreshButton.setImageBitmap(SWMainTabsActivity.parkWorld
				.getImageLocator()
				.locateBitmapByName("refresh_btn.png"));
	}

	/**
	 * Does nothing
	 */
	public void setRefreshButtonBusy() {
	}

	/**
	 * Refresh button click listener
	 * 
	 * @param listener
	 */
	public void setRefreshButonClickListener(View.OnClickListener listener) {
		refreshButton.setOnClickListener(listener);
	}
}
