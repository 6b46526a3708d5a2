package com.brirebex.mobile.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirebex.mobile.util.SWUtils;

/**
 * Implementation class for tab content layout header (Map Navigation bar)
 */
public class UIMapNavigationController extends RelativeLayout {
	/**
	 * Holds whichever controller was constructed last; a newer one replaces it, so callers always
	 * reach the newest bar.
	 */
	private static UIMapNavigationController instance = null;

	/* MAP MODE STATES */
	// Map Mode: idle
	private static final int SW_EN_MAPMODE_IDLE = 0;
	// Map Mode: searching
	private static final int SW_EN_MAPMODE_SEARCHING = 1;
	// Map Mode: search results
	private static final int SW_EN_MAPMODE_SEARCHRESULT = 2;
	// Map Mode: routing (path guidance)
	private static final int SW_EN_MAPMODE_ROUTE = 3;

	// Map Category button
	private Button categoryButton = null;
	// Category button delegate
	private CategoryButtonDelegate categoryButtonDelegate = null;

	// Map Search Routing Button
	private ImageButton routingButton = null;
	// Routing button delegate
	private RoutingButtonDelegate routingButtonDelegate = null;

	// Map Search Edit text view
	private EditText searchTextView = null;
	// Search text view delegate
	private SearchEditTextDelegate searchEditTextDelegate = null;

	// Map Clear Search button
	private Button clearSearchButton = null;
	// Map Search List button (displays search results)
	private Button searchListButton = null;
	// Clear search button delegate
	private ClearSearchButtonDelegate clearSearchButtonDelegate = null;
	// Search list button delegate
	private SearchListButtonDelegate searchListButtonDelegate = null;

	// Map POI Title text view
	private TextView poiTitleView = null;
	// Map Cancel Routing Button
	private Button cancelRoutingButton = null;
	// Cancel routing button delegate
	private CancelRoutingButtonDelegate cancelRoutingButtonDelegate = null;

	private RelativeLayout normalModeLayout = null;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param image
	 */
	public UIMapNavigationController(Context context, Bitmap image) {
		super(context);
		// Published before the layout is built, so getInstance() already returns this object while
		// the constructor is still running.
		instance = this;

		// Initialize layout
		initLayout(context, image);
		// Set after initLayout so the whole bar, children included, sits on the gray background.
		setBackgroundResource(android.R.color.darker_gray);

		// Set mode to map navigation bar normal state
		changeMode(SW_EN_MAPMODE_IDLE);
	}

	/**
	 * 
	 * @return UIMapNavigationController
	 *             The most recently created instance
	 */
	public static UIMapNavigationController getInstance() {
		return instance;
	}

	/**
	 * Sets a delegate for category button
	 * 
	 * @param categoryButtonDelegate
	 */
	public void setCategoryButtonDelegate(CategoryButtonDelegate categoryButtonDelegate) {
		// A null delegate is stored but leaves any earlier click listener attached to the button.
		this.categoryButtonDelegate = categoryButtonDelegate;
		if (categoryButtonDelegate != null) {
			this.categoryButton.setOnClickListener(categoryButtonDelegate);
		}
	}

	/**
	 * Sets a delegate for search text view
	 * 
	 * @param searchEditTextDelegate
	 */
	public void setSearchEditTextDelegate(SearchEditTextDelegate searchEditTextDelegate) {
		this.searchEditTextDelegate = searchEditTextDelegate;
		if (searchEditTextDelegate != null) {
			this.searchTextView.setOnClickListener(searchEditTextDelegate);
		}
	}

	/**
	 * Sets a delegate for routing button
	 * 
	 * @param routingButtonDelegate
	 */
	public void setRoutingButtonDelegate(RoutingButtonDelegate routingButtonDelegate) {
		this.routingButtonDelegate = routingButtonDelegate;
		if (routingButtonDelegate != null) {
			this.routingButton.setOnClickListener(routingButtonDelegate);
		}
	}

	/**
	 * Sets a delegate for clear search button
	 * 
	 * @param clearSearchButtonDelegate
	 */
	public void setClearSearchButtonDelegate(ClearSearchButtonDelegate clearSearchButtonDelegate) {
		this.clearSearchButtonDelegate = clearSearchButtonDelegate;
		if (clearSearchButtonDelegate != null) {
			this.clearSearchButton.setOnClickListener(clearSearchButtonDelegate);
		}
	}

	/**
	 * Sets a delegate for search list button
	 * 
	 * @param searchListButtonDelegate
	 */
	public void setSearchListButtonDelegate(SearchListButtonDelegate searchListButtonDelegate) {
		this.searchListButtonDelegate = searchListButtonDelegate;
		if (searchListButtonDelegate != null) {
			this.searchListButton.setOnClickListener(searchListButtonDelegate);
		}
	}

	/**
	 * Sets A delegate object for cancel routing button
	 * 
	 * @param cancelRoutingButtonDelegate
	 */
	public void setCancelRoutingButtonDelegate(CancelRoutingButtonDelegate cancelRoutingButtonDelegate) {
		this.cancelRoutingButtonDelegate = cancelRoutingButtonDelegate;
		if (cancelRoutingButtonDelegate != null) {
			this.cancelRoutingButton.setOnClickListener(cancelRoutingButtonDelegate);
		}
	}

	/**
	 * Assemble UI components
	 * 
	 * @param context
	 * @param image (routing button image)
	 */
	private void initLayout(Context context, Bitmap image) {
		// Left and right buttons get 30% of the screen width each and the center 40%, so the three
		// parts fill the width; e.g. 480 px gives 144 + 192 + 144.
		int leftRightButtonWidth = (int) (SWUtils.widthPixels * 0.3);

		int centerWidth = (int) (SWUtils.widthPixels * 0.4);

		/* LEFT PART */
		final RelativeLayout.LayoutParams leftPaddingParams = new RelativeLayout.LayoutParams(leftRightButtonWidth, 60);
		leftPaddingParams.alignWithParent = true;
		leftPaddingParams.addRule(ALIGN_PARENT_LEFT);
		// Passing -1 turns on the vertical-centering rule, the same as addRule(CENTER_VERTICAL).
		leftPaddingParams.addRule(CENTER_VERTICAL, -1);

		// Created hidden; changeMode decides visibility
		categoryButton = new Button(context);
		categoryButton.setGravity(Gravity.CENTER);
		categoryButton.setTextSize(12);
		categoryButton.setText("Categories");
		categoryButton.setVisibility(View.GONE);

		LinearLayout ll = new LinearLayout(context);
		ll.setPadding(3, 3, 3, 3);
		ll.addView(categoryButton);
		addView(ll, leftPaddingParams);

		clearSearchButton = new Button(context);
		clearSearchButton.setGravity(Gravity.CENTER);
		clearSearchButton.setTextSize(12);
		clearSearchButton.setText("Clear search");
		clearSearchButton.setVisibility(View.GONE);

		ll = new LinearLayout(context);
		ll.setPadding(5, 5, 5, 5);
		ll.addView(clearSearchButton);
		addView(ll, leftPaddingParams);

		cancelRoutingButton = new Button(context);
		cancelRoutingButton.setGravity(Gravity.CENTER);
		cancelRoutingButton.setTextSize(12);
		cancelRoutingButton.setText("Cancel route");
		cancelRoutingButton.setVisibility(View.GONE);

		ll = new LinearLayout(context);
		ll.setPadding(0, 5, 0, 0);
		ll.addView(cancelRoutingButton);
		addView(ll, leftPaddingParams);

		/* CENTER PART */
		final RelativeLayout.LayoutParams centerPaddingParams = new RelativeLayout.LayoutParams(centerWidth, 60);
		centerPaddingParams.alignWithParent = true;
		centerPaddingParams.addRule(CENTER_IN_PARENT);

		searchTextView = new EditText(context);
		searchTextView.setHint("Search Map");
		searchTextView.setTextSize(12);
		searchTextView.setTextColor(Color.BLACK);
		// Not focusable, so a tap never opens the keyboard here; it only fires the click delegate
		// set in setSearchEditTextDelegate.
		searchTextView.setFocusable(false);
		searchTextView.setVisibility(View.GONE);

		ll = new LinearLayout(context);
		ll.setPadding(0, 5, 0, 0);
		ll.addView(searchTextView, centerWidth, 50);
		addView(ll, centerPaddingParams);

		poiTitleView = new TextView(context);
		poiTitleView.setText("");
		poiTitleView.setTextColor(Color.WHITE);
		poiTitleView.setVisibility(View.GONE);
		poiTitleView.setPadding(20, 0, 0, 0);
		// Shares the search field's centered params; only one of the two is visible in any mode.
		addView(poiTitleView, centerPaddingParams);

		/* RIGHT PART */
		final RelativeLayout.LayoutParams rightPaddingParams = new RelativeLayout.LayoutParams(60, 60);
		rightPaddingParams.alignWithParent = true;
		rightPaddingParams.addRule(ALIGN_PARENT_RIGHT);
		rightPaddingParams.addRule(CENTER_VERTICAL, -1);

		routingButton = new ImageButton(context);
		routingButton.setImageBitmap(image);
		routingButton.setVisibility(View.GONE);

		ll = new LinearLayout(context);
		ll.setPadding(0, 5, 0, 0);
		// The image button is drawn at 55x55 inside a 60x60 slot that also holds 5 px of top
		// padding.
		ll.addView(routingButton, 55, 55);
		addView(ll, rightPaddingParams);

		searchListButton = new Button(context);
		searchListButton.setGravity(Gravity.CENTER);
		searchListButton.setTextSize(12);
		searchListButton.setText("List");
		searchListButton.setVisibility(View.GONE);

		// Separate params because the list button needs the full 30% width, not the 60 px
		// routing-button slot, though both are pinned to the right edge.
		final RelativeLayout.LayoutParams listButtonParams = new RelativeLayout.LayoutParams(
				leftRightButtonWidth, 60);
		listButtonParams.alignWithParent = true;
		listButtonParams.addRule(ALIGN_PARENT_RIGHT);
		listButtonParams.addRule(CENTER_VERTICAL, -1);

		ll = new LinearLayout(context);
		ll.setPadding(0, 5, 0, 0);
		// Pushes the list button against the right edge inside its 30%-wide container.
		ll.setGravity(Gravity.RIGHT);
		ll.addView(searchListButton);
		addView(ll, listButtonParams);
	}

	/**
	 * 
	 * @return String
	 *             Retrieve search text view text
	 */
	public String getSearchTextViewText() {
		// Returns an empty string, never null, while the field is empty.
		return this.searchTextView.getText().toString();
	}

	/**
	 * Set search text view text
	 * 
	 * @param text
	 */
	public void setSearchTextViewText(String text) {
		this.searchTextView.setText(text);
	}

	/**
	 * Set poi title view text
	 * 
	 * @param text
	 */
	public void setPoiTitleViewText(String text) {
		this.poiTitleView.setText(text);
	}

	/**
	 * Change map navigation bar mode
	 * 
	 * @param mode
	 */
	public void changeMode(int mode) {
		// Hide all elements
		setAllElementsVisibilityToGone();
		// Based on current mode make appropriate elements visible
		switch (mode) {
		case SW_EN_MAPMODE_IDLE:
			this.categoryButton.setVisibility(View.VISIBLE);
			this.searchTextView.setVisibility(View.VISIBLE);
			this.routingButton.setVisibility(View.VISIBLE);
			break;
		case SW_EN_MAPMODE_SEARCHRESULT:
			this.clearSearchButton.setVisibility(View.VISIBLE);
			this.searchTextView.setVisibility(View.VISIBLE);
			this.searchListButton.setVisibility(View.VISIBLE);
			break;
		case SW_EN_MAPMODE_ROUTE:
			this.cancelRoutingButton.setVisibility(View.VISIBLE);
			this.poiTitleView.setVisibility(View.VISIBLE);
			this.routingButton.setVisibility(View.VISIBLE);
			break;
		}

	}

	/**
	 * Hides all UI elements
	 */
	private void setAllElementsVisibilityToGone() {
		// Hide all elements
		this.categoryButton.setVisibility(View.GONE);
		this.clearSearchButton.setVisibility(View.GONE);
		this.cancelRoutingButton.setVisibility(View.GONE);
		this.searchTextView.setVisibility(View.GONE);
		this.poiTitleView.setVisibility(View.GONE);
		this.routingButton.setVisibility(View.GONE);
		this.searchListButton.setVisibility(View.GONE);
	}
}
