/*
 * Sets up the screen in code. onCreate makes the root layout and the back delegate, and init then
 * runs initLayouts, initHeader and initScreen in that order, since each step uses views made by
 * the one before it. initScreen adds rows to the inner column: a Facebook icon, then centered
 * buttons for Facebook, Twitter, blog, email and a second blog link, with gray separators between
 * them. Each button opens a URL with an ACTION_VIEW intent and reads that URL from
 * SWMainTabsActivity.parkWorld when it is tapped. Going back switches tabs through
 * SWMainTabsActivity.th: the header delegate goes to
 * SWGeneralInformationControllerActivity.previousActivityIndex and the BACK key goes to HOME.
 */
package com.brirebex.mobile.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.brirebex.mobile.R;
import com.brirebex.mobile.SWParkWorld;
import com.brirebex.mobile.util.SWUtils;

/**
 * Builds the park's social links screen as one scrollable column of image buttons under a
 * navigation header. Needs the static parkWorld set before the activity is created, since
 * initHeader and initScreen read it directly; navigationTitle has a default.
 */
public class SpecialOffers extends BaseActivity {

	private ImageView brirebexBlogButton;
	private ImageView fbIconImage;
	private ImageView bloggerButton;
	private ImageView twitterButton;
	public static int previousTab;
	/**
	 * Upper title line given to SWNavigationTitle in initHeader. It is static, so a value set
	 * elsewhere before onCreate replaces this default for the next screen built.
	 */
	public static String navigationTitle = "Special Offers";
	/**
	 * Read for the park name, the bitmaps and the Facebook state while the screen is built. The
	 * click handlers read SWMainTabsActivity.parkWorld instead.
	 */
	public static SWParkWorld parkWorld;
	private SWNavigationTitle title;
	private UINavigationController navigationBar;
	/**
	 * Handler for the header's back button. It switches tabs and does not finish this activity.
	 */
	private BackButtonDelegate backButtonDelegate;	
	private ImageView FBLoginButton;
	private ImageView visitFBBbutton;
	private ImageView emailButton;
	/**
	 * Minimum height, in pixels, of each gray separator view.
	 */
	private final int SEPARATOR_HEIGHT = 2;
	/**
	 * Scroll view placed under the navigation bar inside ll. It is created in initLayouts and
	 * added to ll only after init returns.
	 */
	private ScrollView sl;
	/**
	 * Root content view. It holds the navigation bar first and the scroll view second.
	 */
	private LinearLayout ll;
	/**
	 * Vertical column inside sl that receives every row built by initScreen.
	 */
	private LinearLayout scrollableLayout;
	private Bitmap visitFBUs1;
	/**
	 * Stays 1 on 160 dpi screens and is 0.75 on all others. Every image's intrinsic width and
	 * height is multiplied by it in initScreen.
	 */
	private float scalingImage = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ll must exist before init, because initLayouts configures it and initHeader adds the
		// navigation bar to it.
		ll = new LinearLayout(this);
		// Created before init because initHeader passes it to the navigation bar. Building it
		// later would give the bar a null delegate.
		backButtonDelegate = new BackButtonDelegate() {
		@Override
			public void onClick(View v) {
				SWMainTabsActivity.th.setCurrentTab(SWGeneralInformationControllerActivity.previousActivityIndex);
			}
		};

		// images are scaled down on anything other than medium density screens
		if(SWUtils.densityDpi != 160)
			scalingImage = 0.75f;

		// sl and scrollableLayout only exist after init, so they are nested here. Adding sl after
		// the header places it below the bar in ll.
		init();
		sl.addView(scrollableLayout);
		ll.addView(sl);
		setContentView(ll);
		sl.setScrollbarFadingEnabled(true);
	}
	
	private void init(){
		initLayouts();
		initHeader();
		initScreen();
	}
	
	private void initLayouts(){
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundColor(Color.WHITE);
		sl = new ScrollView(this);
		sl.setScrollbarFadingEnabled(true);
		scrollableLayout = new LinearLayout(this);
		scrollableLayout.setOrientation(LinearLayout.VERTICAL);
		scrollableLayout.setBackgroundColor(Color.WHITE);
		sl.setPadding(0, 25, 0, 0);
	}

	private void initHeader(){
		String bottomTitleText = ""+parkWorld.getParkInfo().getName();
		title = new SWNavigationTitle(this, navigationTitle, bottomTitleText);
		navigationBar = new UINavigationController(this, title);
		navigationBar.setBackButtonDelegate(backButtonDelegate);
		ll.addView(navigationBar);		
		// Sets the scroll view's top padding to the bar's height at this moment, which replaces
		// the 25 pixels set in initLayouts.
		sl.setPadding(0, navigationBar.getHeight(), 0, 0);
	}
	
	private void initScreen(){
		FBLoginButton = new ImageView(this);
		// Bitmaps are found by file name through the park's image locator. Each button's box below
		// is sized from the drawable made by setImageBitmap, so the bitmap must be set before the
		// size is read.
		Bitmap image = parkWorld.getImageLocator().locateBitmapByName("stay_btn_FBConnect.png");
		FBLoginButton.setImageBitmap(image);
		// Called once FBLoginButton has its default image, so a connected session can swap in the
		// logout image.
		updateFBSignedInLabel();

		fbIconImage = new ImageView(this);
		visitFBBbutton = new ImageView(this);
		image = parkWorld.getImageLocator().locateBitmapByName("stay_icon_FB.png");
		fbIconImage.setImageBitmap(image);
		FBLoginButton.setClickable(true);
		FBLoginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

			}
		});

		visitFBUs1 = parkWorld.getImageLocator().locateBitmapByName("stay_btn_FBVisitUs1.png");

		visitFBBbutton.setImageBitmap(visitFBUs1);
		// CENTER_CROP fills the scaled box. Width and height shrink by the same factor, so the
		// image keeps its proportions and little or nothing is cut.
		visitFBBbutton.setScaleType(ImageView.ScaleType.CENTER_CROP);
		visitFBBbutton.setClickable(true);
		visitFBBbutton.setBackgroundColor(Color.WHITE);		
		visitFBBbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					// Opens the Facebook URL with whatever app handles ACTION_VIEW for it. The URL
					// is read when the button is tapped, not when the screen is built.
					Intent i = new Intent();
					i.setAction(Intent.ACTION_VIEW);
					i.setData(Uri.parse(SWMainTabsActivity.parkWorld.getParkInfo().getParkFacebookURL()));
					startActivity(i);
			}
		});

		// Example: a 120 x 60 intrinsic size with scalingImage 0.75 gives a 90 x 45 box. The int
		// cast drops fractions, so a width of 101 becomes 75 (from 75.75).
		int imageScalingWidth = (int) (fbIconImage.getDrawable().getIntrinsicWidth() * scalingImage);
		int imageScalingHeight = (int) (fbIconImage.getDrawable().getIntrinsicHeight() * scalingImage);
		// This row sets no gravity, so the icon sits at the left edge, while the button rows below
		// are centered with CENTER_HORIZONTAL.
		LinearLayout tr = new LinearLayout(SpecialOffers.this);
		tr.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		tr.addView(fbIconImage, new LinearLayout.LayoutParams(imageScalingWidth, imageScalingHeight));
		scrollableLayout.addView(tr);
		
		
		/*
		 * ******************************************************************
		 * VISIT US BUTTON (FACEBOOK)
		 * ******************************************************************
		 */
		LinearLayout tr1 = new LinearLayout(SpecialOffers.this);
		tr1.setGravity(Gravity.CENTER_HORIZONTAL);
		tr1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		imageScalingWidth = (int) (visitFBBbutton.getDrawable().getIntrinsicWidth() * scalingImage);
		imageScalingHeight = (int) (visitFBBbutton.getDrawable().getIntrinsicHeight() * scalingImage);
		
		tr1.addView(visitFBBbutton, new LinearLayout.LayoutParams(imageScalingWidth, imageScalingHeight));
		scrollableLayout.addView(tr1);
		
		
		/*
		 * ******************************************************************
		 * SEPARATOR 1
		 * ******************************************************************
		 */
		View separator1 = new View(this);
		separator1.setBackgroundColor(Color.LTGRAY); // set color
		separator1.setMinimumHeight(SEPARATOR_HEIGHT);
		// This single LayoutParams object, with its 4-pixel margins, is given to all five
		// separators, so changing it changes every separator.
		LinearLayout.LayoutParams separatorLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,	LinearLayout.LayoutParams.WRAP_CONTENT);
		// set params
		separatorLayout.setMargins(4, 4, 4, 4);
		separator1.setLayoutParams(separatorLayout);
		scrollableLayout.addView(separator1);
		
		/*
		 * ******************************************************************
		 * TWITTER
		 * ******************************************************************
		 */
		twitterButton = new ImageView(this);
		image = parkWorld.getImageLocator().locateBitmapByName("stay_icon_twitter.png");
		image = parkWorld.getImageLocator().locateBitmapByName("stay_btn_twitter.png");
		twitterButton.setImageBitmap(image);
		twitterButton.setClickable(true);
		twitterButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					Intent i = new Intent();
					i.setAction(Intent.ACTION_VIEW);
					// Same pattern as the Facebook button, using the park's Twitter URL.
					i.setData(Uri.parse(SWMainTabsActivity.parkWorld.getParkInfo().getParkTwitterURL()));
					startActivity(i);

			}
		});
		LinearLayout tr2 = new LinearLayout(SpecialOffers.this);
		scrollableLayout.addView(tr2);

		LinearLayout tr3 = new LinearLayout(SpecialOffers.this);
		tr3.setGravity(Gravity.CENTER_HORIZONTAL);
		imageScalingWidth = (int) (twitterButton.getDrawable().getIntrinsicWidth() * scalingImage);
		imageScalingHeight = (int) (twitterButton.getDrawable().getIntrinsicHeight() * scalingImage);
		tr3.addView(twitterButton, new LinearLayout.LayoutParams(imageScalingWidth, imageScalingHeight));
		scrollableLayout.addView(tr3);

		/*
		 * ******************************************************************
		 * SEPARATOR 2
		 * ******************************************************************
		 */
		View separator2 = new View(this);
		separator2.setBackgroundColor(Color.LTGRAY); // set color
		separator2.setMinimumHeight(SEPARATOR_HEIGHT);
		separator2.setLayoutParams(separatorLayout);
		scrollableLayout.addView(separator2);

		
		
		/*
		 * ******************************************************************
		 * BLOGGER
		 * ******************************************************************
		 */
		bloggerButton = new ImageView(this);
		image = parkWorld.getImageLocator().locateBitmapByName("stay_icon_blog.png");
		image = parkWorld.getImageLocator().locateBitmapByName("stay_btn_blog.png");
		bloggerButton.setImageBitmap(image);
		bloggerButton.setClickable(true);
		bloggerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					Intent i = new Intent();
					i.setAction(Intent.ACTION_VIEW);
					// Opens the park blog URL, which brirebexBlogButton below also uses.
					i.setData(Uri.parse(SWMainTabsActivity.parkWorld.getParkInfo().getParkBlogURL()));
					startActivity(i);

			}
		});
		LinearLayout tr4 = new LinearLayout(SpecialOffers.this);
		scrollableLayout.addView(tr4);
		
		LinearLayout tr5 = new LinearLayout(SpecialOffers.this);
		tr5.setGravity(Gravity.CENTER_HORIZONTAL);

		imageScalingWidth = (int) (bloggerButton.getDrawable().getIntrinsicWidth() * scalingImage);
		imageScalingHeight = (int) (bloggerButton.getDrawable().getIntrinsicHeight() * scalingImage);
		tr5.addView(bloggerButton, new LinearLayout.LayoutParams(imageScalingWidth, imageScalingHeight));
		
		scrollableLayout.addView(tr5);

		/*
		 * ******************************************************************
		 * SEPARATOR 3
		 * ******************************************************************
		 */
		View separator3 = new View(this);
		separator3.setBackgroundColor(Color.LTGRAY); // set color
		separator3.setMinimumHeight(SEPARATOR_HEIGHT);
		separator3.setLayoutParams(separatorLayout);
		scrollableLayout.addView(separator3);
		
		
		
		/*
		 * ******************************************************************
		 * EMAIL
		 * ******************************************************************
		 */
		emailButton = new ImageView(this);
		image = parkWorld.getImageLocator().locateBitmapByName("stay_btn_email.png");
		emailButton.setImageBitmap(image);
		emailButton.setClickable(true);
		emailButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					Intent i = new Intent();
					i.setAction(Intent.ACTION_VIEW);
					// The email-updates URL is opened with ACTION_VIEW, like the other links.
					i.setData(Uri.parse(SWMainTabsActivity.parkWorld.getParkInfo().getParkEmailUpdateURL()));
					startActivity(i);

			}
		});
		LinearLayout tr6 = new LinearLayout(SpecialOffers.this);
		scrollableLayout.addView(tr6);
		
		LinearLayout tr7 = new LinearLayout(SpecialOffers.this);
		tr7.setGravity(Gravity.CENTER_HORIZONTAL);

		imageScalingWidth = (int) (emailButton.getDrawable().getIntrinsicWidth() * scalingImage);
		imageScalingHeight = (int) (emailButton.getDrawable().getIntrinsicHeight() * scalingImage);
		tr7.addView(emailButton, new LinearLayout.LayoutParams(imageScalingWidth, imageScalingHeight));

		scrollableLayout.addView(tr7);

		/*
		 * ******************************************************************
		 * SEPARATOR 4
		 * ******************************************************************
		 */
		View separator4 = new View(this);
		separator4.setBackgroundColor(Color.LTGRAY); // set color
		separator4.setMinimumHeight(SEPARATOR_HEIGHT);
		separator4.setLayoutParams(separatorLayout);
		scrollableLayout.addView(separator4);

		brirebexBlogButton= new ImageView(this);
		image = parkWorld.getImageLocator().locateBitmapByName("brirebex_blog.png");
		brirebexBlogButton.setImageBitmap(image);
		brirebexBlogButton.setClickable(true);
		brirebexBlogButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					Intent i = new Intent();
					i.setAction(Intent.ACTION_VIEW);
					// Uses the same getParkBlogURL value as bloggerButton, so both buttons open
					// one address.
					i.setData(Uri.parse(SWMainTabsActivity.parkWorld.getParkInfo().getParkBlogURL()));
					startActivity(i);

			}
		});
		
		LinearLayout tr8 = new LinearLayout(SpecialOffers.this);
		scrollableLayout.addView(tr8);
		
		LinearLayout tr9 = new LinearLayout(SpecialOffers.this);
		tr9.setGravity(Gravity.CENTER_HORIZONTAL);

		imageScalingWidth = (int) (brirebexBlogButton.getDrawable().getIntrinsicWidth() * scalingImage);
		imageScalingHeight = (int) (brirebexBlogButton.getDrawable().getIntrinsicHeight() * scalingImage);
		tr9.addView(brirebexBlogButton, new LinearLayout.LayoutParams(imageScalingWidth, imageScalingHeight));

		scrollableLayout.addView(tr9);

		/*
		 * ******************************************************************
		 * SEPARATOR 5
		 * ******************************************************************
		 */
		View separator5 = new View(this);
		separator5.setBackgroundColor(Color.LTGRAY); // set color
		separator5.setMinimumHeight(SEPARATOR_HEIGHT);
		separator5.setLayoutParams(separatorLayout);
		// The column ends with this separator under the last button.
		scrollableLayout.addView(separator5);
	}

	/***********************************************************
	 * shows the facebook logout button when connected
	 **********************************************************/
	public void updateFBSignedInLabel() {
		// When not connected nothing changes, and FBLoginButton keeps whatever image it already
		// has.
		if (parkWorld.getFacebookManager().connected()) {
			if (parkWorld.getFbUserName() != null) {
				parkWorld.getStringManager().getLocalizedString("lbl.stay.signedname", "Signed in as %@")
						.replaceFirst("%@", "%s");
			}

			// The logout image comes from the app's drawable resources, not the park image
			// locator. The cast expects that resource to load as a BitmapDrawable.
			Bitmap icon = ((BitmapDrawable) getResources().getDrawable(R.drawable.stay_btn_fb_logout)).getBitmap();
			FBLoginButton.setImageBitmap(icon);
		}
	}

	/**
	 * Runs the connection check again so FBLoginButton shows the logout image once the session is
	 * connected.
	 */
	public void dialogDidSucceed() {
		updateFBSignedInLabel();
	}
	
	/**
	 * Only BACK is consumed: it shows the tab bar again and switches to the home tab. Other keys,
	 * such as volume, go on to Android.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				SWMainTabsActivity.th.getTabWidget().setVisibility(View.VISIBLE);
				SWMainTabsActivity.th.setCurrentTab(SWMainTabsActivity.TabsActivityEnum.HOME.ordinal());
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
