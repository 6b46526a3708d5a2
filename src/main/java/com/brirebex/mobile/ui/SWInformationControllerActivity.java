/*
 * Builds the More screen in code inside one scroll view. It holds a navigation bar, a table of
 * three cells for club specials, car finder and help, a logo, the app version and a footer. Cell
 * labels come from the park's string manager with English fallbacks. Each cell carries one of the
 * SW_SECTION constants as its identifier. parkWorld is static and must be set before the activity
 * is created, and Back switches the main tab host to the home tab.
 */
package com.brirebex.mobile.ui;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.brirebex.mobile.R;
import com.brirebex.mobile.SWParkWorld;

import pl.magot.vetch.ancal.AnCal;

public class SWInformationControllerActivity extends Activity {
	
	/**
	 * Section ids handed to the cells, one per row.
	 */
	public static final int SW_SECTION_SPECIALS=0;
	public static final int SW_SECTION_CARFINDER=1;
	public static final int SW_SECTION_HELP=2;
	public static String travelUrl = "http://www.parkguide.example/travel";
	public static SWParkWorld parkWorld;

	@Override
	protected void onCreate(Bundle savedInstanceState) {		

		String text;

		super.onCreate(savedInstanceState);

		text = " ";

		SWNavigationTitle title = new SWNavigationTitle(this,
				parkWorld.getStringManager().getLocalizedString(
						"tb.btn.more_title", "More"), text);
		UINavigationController navigationBar = new UINavigationController(this,
				title);
		
		// Records the tab that was current when this screen opened in a static field of AnCal.
		AnCal.previousTab = SWMainTabsActivity.th.getCurrentTab();

		ScrollView scrollView = new ScrollView(this);
		LinearLayout ll = new LinearLayout(this);
		
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.addView(navigationBar);
		
		// The scroll view holds a single vertical layout, as a ScrollView takes one direct child.
		scrollView.addView(ll);
		
		TableLayout tblLayout = new TableLayout(this);
		
		ll.addView(tblLayout);
		
		text = parkWorld.getStringManager().getLocalizedString("",
				"Club Specials");
		
		Bitmap bmImg = BitmapFactory.decodeResource(getResources(),
				R.drawable.cell_icon_clubspecials);

		UITableViewCell tvc = new UITableViewCell(this, text, " ", bmImg, SW_SECTION_SPECIALS);
		tblLayout.addView(tvc);
		// Each cell is followed by a separator row.
		tblLayout.addView(new TableInfoSeparator(this));
		
		text = parkWorld.getStringManager().getLocalizedString("info.carfinder",
				"Car Finder");
		
		bmImg = BitmapFactory.decodeResource(getResources(),
				R.drawable.cell_icon_carfinder);

		tvc = new UITableViewCell(this, text, " ", bmImg, SW_SECTION_CARFINDER);
		tblLayout.addView(tvc);
		tblLayout.addView(new TableInfoSeparator(this));
		
		text = parkWorld.getStringManager().getLocalizedString("",
		"Help");
		
		bmImg = BitmapFactory.decodeResource(getResources(),
				R.drawable.cell_icon_help);

		tvc = new UITableViewCell(this, text, " ", bmImg, SW_SECTION_HELP);
		tblLayout.addView(tvc);
		tblLayout.addView(new TableInfoSeparator(this));
		
		ImageView logo=new ImageView(this);
		bmImg = BitmapFactory.decodeResource(getResources(),
				R.drawable.cell_logo_seaworld);
		logo.setImageBitmap(bmImg);
		ll.addView(logo);
		
		// Shown if the package lookup fails.
		String version = "1.2";

		try {
			// Reads versionName from this app's own package; flag 0 requests no extra data.
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		TextView label = new TextView(this);
		// Localized word followed by the version, e.g. "Version 2.0".
		label.setText(String.format("%s %s", parkWorld.getStringManager()
				.getLocalizedString("info.version", "Version"), version));
		label.setTextColor(Color.BLACK);
		label.setGravity(Gravity.CENTER);
		ll.addView(label);

		label = new TextView(this);
		label
				.setText(parkWorld
						.getStringManager()
						.getLocalizedString(
								"info.footer",
								"2010 Powered by Example Software, all rights reserved."));
		label.setTextColor(Color.LTGRAY);
		label.setGravity(Gravity.CENTER);
		ll.addView(label);
		ll.setBackgroundColor(Color.WHITE);
		setContentView(scrollView);
	}

	@Override
	public boolean onKeyDown(int keyCode,
			KeyEvent event) {

		// Back goes to the home tab by the enum's ordinal and Search is consumed; any other key,
		// or a key-up, returns false.
		boolean result = false;

		if (event.getAction() == KeyEvent.ACTION_DOWN) {			
			if (keyCode == KeyEvent.KEYCODE_BACK) {
								
				SWMainTabsActivity.th
				.setCurrentTab(SWMainTabsActivity.TabsActivityEnum.HOME.ordinal());

				result = true;

			} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {

				result = true;
			}
		}

		return result;
	}

}
