/*
 * Activity for the park's commitment page. It stacks a navigation title with the localized title
 * and park name, a separator header, a markup text cell and a logo image inside a white scroll
 * view. The static parkWorld supplies all strings and images and must be assigned before the
 * activity is created. Back shows the home tab again instead of closing the activity.
 */
package com.brirebex.mobile.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brirebex.mobile.SWParkWorld;
import com.brirebex.mobile.util.AnalyticsUtils;
import com.brirebex.mobile.util.SWMarkUpLabel;

public class SWOurCommitmentController extends BaseActivity {
	private LinearLayout generalLayout;
	private LinearLayout commitmentLayout;

	private LinearLayout ll;

	/**
	 * Read throughout onCreate, so it must be set before this activity starts.
	 */
	public static SWParkWorld parkWorld;
	private UINavigationController navigationController;
	private SWNavigationTitle navigationTitle;
	private Separator separator;
	private SWMarkUpLabel commitmentCell;
	private CellImage cellImage;
	private DisplayMetrics metrics;
	private ScrollView sl;
	private String commitmentCellText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Filled before the layout is built; CellImage reads its width when drawing.
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		String topTitle = parkWorld.getStringManager().getLocalizedString("wnd.commit.title", "Our Commitment");
		// The park name is shown with one leading space.
		String botTitle = " " + parkWorld.getParkInfo().getName();

		navigationTitle = new SWNavigationTitle(this, topTitle, botTitle);
		navigationController = new UINavigationController(this, navigationTitle);
		ll = new LinearLayout(this);
		// Creates sl and generalLayout, which everything below is added to.
		initLayouts();

		// Organize commitment cell
		separator = new Separator(this,
				parkWorld.getStringManager().getLocalizedString(
						"cell.commit.header", "About Our Commitment"));
		commitmentCellText = parkWorld.getStringManager().getLocalizedString("cell.commit.text", "What is conservation to Example Park?....");
		commitmentCell = new SWMarkUpLabel(this);
		commitmentCell.setText(commitmentCellText);

		commitmentLayout = new LinearLayout(this);
		commitmentLayout.setOrientation(LinearLayout.VERTICAL);
		commitmentLayout.setPadding(5, 0, 10, 0);
		commitmentLayout.addView(commitmentCell);

		cellImage = new CellImage(this,
				parkWorld.getImageLocator().locateBitmapByName(
						"cell_logo_commitment.png"));

		generalLayout.addView(navigationController);
		generalLayout.addView(separator);
		generalLayout.addView(commitmentLayout);
		generalLayout.addView(cellImage);

		TextView tv = new TextView(this);
		tv.setText(commitmentCellText);

		// The ScrollView holds generalLayout as its one child, and generalLayout carries every
		// row.
		setContentView(sl);
		sl.addView(generalLayout);
		generalLayout.setFocusable(true);

		AnalyticsUtils.getInstance(this).setRef("/commitment/");
	}

	private void initLayouts() {
		sl = new ScrollView(this);
		sl.setBackgroundColor(Color.WHITE);
		sl.setEnabled(true);
		sl.setScrollbarFadingEnabled(true);
		sl.setFillViewport(true);

		generalLayout = new LinearLayout(this);
		generalLayout.setOrientation(LinearLayout.VERTICAL);
		generalLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}

	/**
	 * Draws the logo bitmap across the whole view width, with a height scaled by the screen-width
	 * ratio. Example: a 300x100 bitmap on a 480-pixel screen is drawn 160 pixels high.
	 */
	private class CellImage extends View {

		private Bitmap cellImage;

		public CellImage(Context context, Bitmap cellImage) {
			super(context);
			this.cellImage = cellImage;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			float calcHeight = cellImage.getHeight()
					* ((float) metrics.widthPixels / cellImage.getWidth());
			RectF rect = new RectF(0, 0, getWidth(), calcHeight);
			Paint p = new Paint();
			p.setFilterBitmap(true);
			p.setDither(true);
			// A null source rect draws the whole bitmap; filtering and dithering smooth the
			// scaling.
			canvas.drawBitmap(cellImage, null, rect, p);
		}

	}

	/**
	 * Back is consumed and returns to the home tab instead of finishing the activity. Other keys,
	 * such as volume, go on to Android.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((event.getAction() == KeyEvent.ACTION_DOWN)
				&& (keyCode == KeyEvent.KEYCODE_BACK)) {
			// Shows the tab bar again and switches to the home tab through the static tab host.
			SWMainTabsActivity.th.getTabWidget().setVisibility(View.VISIBLE);
			SWMainTabsActivity.th.setCurrentTab(SWMainTabsActivity.TabsActivityEnum.HOME.ordinal());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
