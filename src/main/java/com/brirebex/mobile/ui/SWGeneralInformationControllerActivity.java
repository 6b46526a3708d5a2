/*
 * Builds a scrollable screen of localized park information under a navigation bar. Back navigation
 * switches the main tab host to a stored tab index. onCreate first creates the root layout and the
 * back handler. init then builds layouts, header and body in that order, and only afterwards are
 * the scroll view nested and the content set. parkWorld and previousActivityIndex are static and
 * must be set before the activity is created.
 */
package com.brirebex.mobile.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.brirebex.mobile.SWParkWorld;
import com.brirebex.mobile.util.SWMarkUpLabel;

public class SWGeneralInformationControllerActivity extends BaseActivity {

	public enum SWGeneralInformationControllerEnum {
		SW_EN_SECTION_INFO, SW_EN_SECTION_CONTACT;
	}

	public static SWParkWorld parkWorld;

	/**
	 * Tab index that both the back button and the Back key return to.
	 */
	public static int previousActivityIndex;

	private LinearLayout ll;

	private UINavigationController navigationBar;

	private SWNavigationTitle title;

	private BackButtonDelegate backButtonDelegate;

	private ScrollView sl;

	private LinearLayout scrollableLayout;
	
	/**
	 * Number of lines shown in the collapsed view of the long general text.
	 */
	private final int SW_POI_ABOUT_SHORT_LINE_COUNT = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		ll = new LinearLayout(this);

		// Created before init so that initHeader can hand it to the navigation bar.
		backButtonDelegate = new BackButtonDelegate() {
			@Override
			public void onClick(View v) {
				SWMainTabsActivity.th
						.setCurrentTab(previousActivityIndex);
			}
		};
		
		// init must run first, since it creates sl and scrollableLayout, which the next lines
		// nest.
		init();
		sl.addView(scrollableLayout);
		ll.addView(sl);
		setContentView(ll);
		sl.setScrollbarFadingEnabled(true);
	}

	private void init() {

		// Layouts come first because initHeader adds to ll and pads sl, and initScreen fills
		// scrollableLayout.
		initLayouts();
		initHeader();
		initScreen();

	}

	private void initLayouts() {

		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundColor(Color.WHITE);

		sl = new ScrollView(this);
		sl.setScrollbarFadingEnabled(true);
		scrollableLayout = new LinearLayout(this);
		scrollableLayout.setOrientation(LinearLayout.VERTICAL);
		scrollableLayout.setBackgroundColor(Color.WHITE);
		sl.setPadding(0, 25, 0, 0);

	}

	private void initHeader() {

		String bottomTitleText = " " + parkWorld.getParkInfo().getName();
		title = new SWNavigationTitle(this, parkWorld.getStringManager()
				.getLocalizedString("info.gen.title", "General Information"),
				bottomTitleText);
		navigationBar = new UINavigationController(this, title);
		navigationBar.setBackButtonDelegate(backButtonDelegate);
		ll.addView(navigationBar);
		// Replaces the padding from initLayouts with the bar's height, which is 0 if the bar has
		// not been laid out yet.
		sl.setPadding(0,navigationBar.getHeight(),0,0);
	}

	private void initScreen() {

		String text;

		text = parkWorld.getStringManager().getLocalizedString(
				"info.gen.sect.info", "General Information");

		scrollableLayout.addView(new GraySeparator(this, text));

		text = parkWorld
				.getStringManager()
				.getLocalizedString(
						"info.gen.general",
						"Harborland Park, the world's largest marine life adventure park and family entertainment showplace, presents a splashy lineup of more than 26 sensational shows, thrilling rides, animal attractions and educational experiences for all ages. It's actually four parks in one on 250 acres: a show park, a rides and slides park, a water park and an amazing animals park.");

		final SWMarkUpLabel label = new SWMarkUpLabel(this);
		
		label.setText(text);
		label.setPadding(30, 20, 30, 0);
		label
				.setShortViewLinesCount(SW_POI_ABOUT_SHORT_LINE_COUNT);
		scrollableLayout.addView(label);

		// A failure while building the contact header is swallowed, and the rest of the screen
		// still builds.
		try {

			text = parkWorld.getStringManager().getLocalizedString(
					"info.gen.sect.contact", "Contact Us");

			scrollableLayout.addView(new GraySeparator(this, text));
		} catch (Exception e) {

		}
		
		text = parkWorld
				.getStringManager()
				.getLocalizedString(
						"info.gen.contact",
						"#NHarborland Park welcomes your comments, suggestions and questions. Call us or send a letter.\n\n#BMailing Address:\n#NHarborland Park\n100 Harbor Drive\nSpringfield, TX 00000\n\n#BPhone: #Atel:+18005550100#L+1 800 555 0100#N\n\n#BWebsite: #Ahttp://www.harborland.example/mobi/park#Lharborland.example/mobi/park#N\n");

		// turn escaped "\n" sequences into real line breaks
		String tmp = "";

		// A backslash followed by n becomes one newline and the index skips the n; any other
		// backslash is kept as it is.
		for (int i = 0; i < text.length(); i++) {

			char c = text.charAt(i);

			if (c == '\\') {

				if (text.charAt(i + 1) == 'n') {

					c = '\n';
					i++;
				}
			}

			tmp += c;
		}

		text = tmp;

		SWMarkUpLabel label1 = new SWMarkUpLabel(this);
		label1.setText(text);
		label1.setPadding(30, 20, 30, 0);
		scrollableLayout.addView(label1);

		text = "test for a crazy issue, Aye!";

		GraySeparator gs1 = new GraySeparator(this, text);
		scrollableLayout.addView(gs1);
		// INVISIBLE keeps the separator's space at the bottom of the list without showing its
		// text.
		gs1.setVisibility(View.INVISIBLE);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back returns to the stored tab and Search is consumed; other keys and key-up events
		// return false.
		boolean result = false;

		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {

				SWMainTabsActivity.th
						.setCurrentTab(previousActivityIndex);

				result = true;

			}
			else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
				
				result = true;
			}
		}

		return result;
	}

}
