package com.brirebex.mobile.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.simple.SessionStore;
import com.brirebex.mobile.R;
import com.brirebex.mobile.SWParkWorld;
import com.brirebex.mobile.util.AnalyticsUtils;
import com.brirebex.mobile.util.SWUtils;

/**
 * The "Stay Connected" tab. Shows Facebook sign in and links to the park's
 * Facebook, Twitter, blog and e-mail update pages.
 */

public class SWStayConnectedControllerActivity extends BaseActivity {
	
	
	private LinearLayout ll;
	private ScrollView sl;
	private UINavigationController navigationBar;
	private SWNavigationTitle title;
	private ImageView visitFBBbutton,twitterButton,bloggerButton,emailButton,fbIconImage,twitterIconImage,bloggerIconImage,emailIconImage, FBLoginButton;
	private Bitmap visitFBUs1, visitFBUs2;
	static public String navigationTitle = "Stay Connected";
	public static SWParkWorld parkWorld;
	private TextView FBLabel,signInLabel,twitterLabel,blogLabel,emailLabel;
	final private int SEPARATOR_HEIGHT = 2;
	public static int previousTab;
	private float scalingImage = 1;
	private BackButtonDelegate backButtonDelegate;

	private LinearLayout scrollableLayout;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ll = new LinearLayout(this);

		backButtonDelegate = new BackButtonDelegate() {
			
			@Override
			public void onClick(View v) {
				// The header back button returns to the tab recorded by the general information
				// screen, not to previousTab.
				SWMainTabsActivity.th.setCurrentTab(SWGeneralInformationControllerActivity
						.previousActivityIndex);			
			}
		};

		// Any density other than 160 dpi, higher or lower, shrinks the images to three quarters.
		// For example, a 200 x 80 bitmap is laid out at 150 x 60.
		if ( SWUtils.densityDpi != 160){
			scalingImage = 0.75f;
		}


		// initialize the components of the screen
		init();
		// init() must run first because it creates sl, scrollableLayout and the header that this
		// attaches to ll.
		sl.addView(scrollableLayout);
		ll.addView(sl);
		setContentView(ll);
		sl.setScrollbarFadingEnabled(true);
		
		AnalyticsUtils.getInstance(this).trackPageView("/stay.connected");
	}

	/**
	 * initialize screen images, text, and buttons
	 */

	private void init() {
		initLayouts();
		initHeader();
		initScreen();
	}

	private void initLayouts() {

		ll.setOrientation(LinearLayout.VERTICAL);
		// set background color white
		ll.setBackgroundColor(Color.WHITE);

		sl = new ScrollView(this);
		sl.setScrollbarFadingEnabled(true);
		scrollableLayout = new LinearLayout(this);
		scrollableLayout.setOrientation(LinearLayout.VERTICAL);
		scrollableLayout.setBackgroundColor(Color.WHITE);
		sl.setPadding(0, 25, 0, 0);

	}

	private void initHeader() {

		// get the name of the park you are currently in
		String bottomTitleText = " " + parkWorld.getParkInfo().getName();
		// create navigation bar header
		title = new SWNavigationTitle(this, navigationTitle, bottomTitleText);
		navigationBar = new UINavigationController(this, title);
		navigationBar.setBackButtonDelegate(backButtonDelegate);
		ll.addView(navigationBar);
		// The navigation bar has not been measured yet, so getHeight() most likely returns 0 here
		// and replaces the 25 px top padding set in initLayouts.
		sl.setPadding(0, navigationBar.getHeight(), 0, 0);
	}

	private void initScreen() {
		// create Facebook label that changes depending on if user is signed in
		signInLabel = new TextView(this);
		// create facebook signin button
		FBLoginButton = new ImageView(this);
		// load the facebook connect button image
		Bitmap bm = parkWorld.getImageLocator().locateBitmapByName(
				"stay_btn_FBConnect.png");

		// This is the "connect" image. updateFBSignedInLabel() swaps it for the logout image when
		// a session is already connected, so it must run after this line.
		FBLoginButton.setImageBitmap(bm);

		// set facebook signed in/ not signed in label text
		updateFBSignedInLabel();
		

		// create facebook label
		FBLabel = new TextView(this);
		// create facebook icon
		fbIconImage = new ImageView(this);
		// create facebook visit us button
		visitFBBbutton = new ImageView(this);
		
		FBLabel.setText(parkWorld.getStringManager().getLocalizedString("lbl.stay.FB", "text for FB label"));
		FBLabel.setTextColor(Color.BLACK);
		
		bm = parkWorld.getImageLocator().locateBitmapByName("stay_icon_FB.png");
		fbIconImage.setImageBitmap(bm);
	
		// on click of the facebook signin button
		FBLoginButton.setClickable(true);
		FBLoginButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			
				// If already connected, a tap logs out and restores the connect image. Otherwise
				// login is asynchronous, and the result comes back through dialogDidSucceed.
				if (parkWorld.getFacebookManager().connected()) {		
					AnalyticsUtils.getInstance(SWStayConnectedControllerActivity.this).trackPageView("/stay.connected/fbout");
					parkWorld.getFacebookManager().logout();
					Bitmap bm = parkWorld.getImageLocator().locateBitmapByName(
							"stay_btn_FBConnect.png");
					FBLoginButton.setImageBitmap(bm);					
					updateFBSignedInLabel();
				} else {
					parkWorld.getFacebookManager().loginWithDelegate(SWStayConnectedControllerActivity.this);
				}
			}
		});

		// set visit us button images

		visitFBUs1 = parkWorld.getImageLocator().locateBitmapByName(
				"stay_btn_FBVisitUs1.png");
		visitFBUs2 = parkWorld.getImageLocator().locateBitmapByName(
				"stay_btn_FBVisitUs2.png");
		visitFBBbutton.setImageBitmap(visitFBUs1);
		visitFBBbutton.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
		visitFBBbutton.setClickable(true);
		visitFBBbutton.setBackgroundColor(Color.WHITE);
		// change visit us image onclick
		visitFBBbutton.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// when you press the button show the pressed image
					visitFBBbutton.setImageBitmap(visitFBUs2);

					break;

				case MotionEvent.ACTION_UP:
					// when you release the button show the normal image again
					visitFBBbutton.setImageBitmap(visitFBUs1);
					// The page opens once per tap, on release: a scroll that starts on the button
					// ends in ACTION_CANCEL and opens nothing. The 300 ms pause is kept before the
					// browser opens.
					Thread thread = new Thread() {
						public void run() {

							try {
								sleep(300);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							// This runs on a worker thread, so postInvalidate is used rather than
							// invalidate. startActivity is called from that same thread.
							visitFBBbutton.postInvalidate();
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(SWMainTabsActivity.parkWorld
									.getParkInfo().getParkFacebookURL()));
							startActivity(intent);
						}
					};

					thread.start();
					break;
				}
				// Returning true consumes every touch event, so no click listener would ever fire
				// on this view; the page is opened only by the ACTION_UP branch.
				return true;
			}
		});

		visitFBBbutton.setLongClickable(true);

		

		// assign facebook components to rows
		int imageScalingWidth = (int) (fbIconImage.getDrawable().getIntrinsicWidth() * scalingImage);
		int imageScalingHeight = (int) (fbIconImage.getDrawable().getIntrinsicHeight() * scalingImage);

		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);

		LinearLayout tr = new LinearLayout(this);
		tr.setLayoutParams(linearLayoutParams);
		// fb label and icon row
		LinearLayout.LayoutParams linearLayoutParams1 = new LinearLayout.LayoutParams(imageScalingWidth, imageScalingHeight);
		tr.addView(fbIconImage, linearLayoutParams1);
		LinearLayout.LayoutParams linearLayoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		tr.addView(FBLabel, linearLayoutParams2);
		scrollableLayout.addView(tr);
		scrollableLayout.addView(signInLabel);
		// sign in button and visit us row
		LinearLayout tr1 = new LinearLayout(this);
		tr1.setGravity(Gravity.CENTER_HORIZONTAL);
		tr1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		imageScalingWidth = (int) (FBLoginButton.getDrawable().getIntrinsicWidth() * scalingImage);
		imageScalingHeight = (int) (FBLoginButton.getDrawable().getIntrinsicHeight() * scalingImage);
		LinearLayout.LayoutParams linearLayoutParams3 = new LinearLayout.LayoutParams(imageScalingWidth, imageScalingHeight);
		tr1.addView(FBLoginButton,linearLayoutParams3);
		imageScalingWidth = (int) (visitFBBbutton.getDrawable().getIntrinsicWidth() * scalingImage);
		imageScalingHeight = (int) (visitFBBbutton.getDrawable().getIntrinsicHeight() * scalingImage);
		LinearLayout.LayoutParams linearLayoutParams4 = new LinearLayout.LayoutParams(imageScalingWidth, imageScalingHeight);
		tr1.addView(visitFBBbutton,linearLayoutParams4);
		scrollableLayout.addView(tr1);

		// create line separator
		View separator = new View(this);
		separator.setBackgroundColor(Color.LTGRAY);
		separator.setMinimumHeight(SEPARATOR_HEIGHT);// pixels height
		// The same params object is shared by all three separators below, so changing its margins
		// changes every separator.
		LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		separatorParams.setMargins(4, 4, 4, 4);
		separator.setLayoutParams(separatorParams);
		scrollableLayout.addView(separator);
		
		/*			*TWITTER COMPONENTS 	   	*/

		// create twitter label
		twitterLabel = new TextView(this);
		// create twitter icon
		twitterIconImage = new ImageView(this);
		// create twitter visit us button
		twitterButton = new ImageView(this);
		
		twitterLabel.setText(parkWorld.getStringManager().getLocalizedString("lbl.stay.twitter", "text for twitter label"));
		twitterLabel.setTextColor(Color.BLACK);
		
		bm = parkWorld.getImageLocator().locateBitmapByName("stay_icon_twitter.png");
		twitterIconImage.setImageBitmap(bm);
		

		bm = parkWorld.getImageLocator().locateBitmapByName("stay_btn_twitter.png");
		twitterButton.setImageBitmap(bm);
		twitterButton.setClickable(true);
		twitterButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(SWMainTabsActivity.parkWorld.getParkInfo()
						.getParkTwitterURL()));
				startActivity(intent);

			}

		});

		// assign twitter components to rows
		
		// label row
		LinearLayout tr2 = new LinearLayout(this);
		imageScalingWidth = (int) (twitterIconImage.getDrawable().getIntrinsicWidth() * scalingImage);
		imageScalingHeight = (int) (twitterIconImage.getDrawable().getIntrinsicHeight() * scalingImage);
		LinearLayout.LayoutParams linearLayoutParams5 = new LinearLayout.LayoutParams(imageScalingWidth, imageScalingHeight);
		tr2.addView(twitterIconImage,linearLayoutParams5);
		tr2.addView(twitterLabel);
		scrollableLayout.addView(tr2);

		// visit us button row
		LinearLayout tr3 = new LinearLayout(this);
		tr3.setGravity(Gravity.CENTER_HORIZONTAL);
		
		imageScalingWidth = (int) (twitterButton.getDrawable().getIntrinsicWidth() * scalingImage);
		imageScalingHeight = (int) (twitterButton.getDrawable().getIntrinsicHeight() * scalingImage);
		linearLayoutParams5 = new LinearLayout.LayoutParams(imageScalingWidth, imageScalingHeight);
		tr3.addView(twitterButton,linearLayoutParams5);
		scrollableLayout.addView(tr3);

		View separator1 = new View(this);
		separator1.setBackgroundColor(Color.LTGRAY);
		separator1.setMinimumHeight(SEPARATOR_HEIGHT);// pixels height
		separator1.setLayoutParams(separatorParams);
		scrollableLayout.addView(separator1);
		
		
		/*				*BLOG COMPONENTS 		*/

		// create blog label
		blogLabel = new TextView(this);
		// create blog icon
		bloggerIconImage = new ImageView(this);
		// create blog visit us button
		bloggerButton = new ImageView(this);
		
		blogLabel.setText(parkWorld.getStringManager().getLocalizedString("lbl.stay.blog", "text for blog label"));
		blogLabel.setTextColor(Color.BLACK);
		
		bm = parkWorld.getImageLocator().locateBitmapByName("stay_icon_blog.png");
		bloggerIconImage.setImageBitmap(bm);
		

		bm = parkWorld.getImageLocator().locateBitmapByName("stay_btn_blog.png");
		bloggerButton.setImageBitmap(bm);
		bloggerButton.setClickable(true);
		bloggerButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(SWMainTabsActivity.parkWorld.getParkInfo()
						.getParkBlogURL()));
				startActivity(intent);

			}

		});

		// assign blog components to rows
		
		// label and icon row
		LinearLayout tr4 = new LinearLayout(this);
		imageScalingWidth = (int) (bloggerIconImage.getDrawable().getIntrinsicWidth() * scalingImage);
		imageScalingHeight = (int) (bloggerIconImage.getDrawable().getIntrinsicHeight() * scalingImage);
		linearLayoutParams5 = new LinearLayout.LayoutParams(imageScalingWidth, imageScalingHeight);
		tr4.addView(bloggerIconImage,linearLayoutParams5);
		tr4.addView(blogLabel);
		scrollableLayout.addView(tr4);

		// visit us button row
		LinearLayout tr5 = new LinearLayout(this);
		tr5.setGravity(Gravity.CENTER_HORIZONTAL);
		
		imageScalingWidth = (int) (bloggerButton.getDrawable().getIntrinsicWidth() * scalingImage);
		imageScalingHeight = (int) (bloggerButton.getDrawable().getIntrinsicHeight() * scalingImage);
		linearLayoutParams5 = new LinearLayout.LayoutParams(imageScalingWidth, imageScalingHeight);
		tr5.addView(bloggerButton,linearLayoutParams5);
		scrollableLayout.addView(tr5);
		
		View separator2 = new View(this);
		separator2.setBackgroundColor(Color.LTGRAY);
		separator2.setMinimumHeight(SEPARATOR_HEIGHT);// pixels height
		separator2.setLayoutParams(separatorParams);
		scrollableLayout.addView(separator2);
		
		/*					*E-MAIL COMPONENTS 		*/

		// create email label
		emailLabel = new TextView(this);
		// create email icon
		emailIconImage = new ImageView(this);
		// create email visit us button
		emailButton = new ImageView(this);
		
		emailLabel.setText(parkWorld.getStringManager().getLocalizedString("lbl.stay.email", "text for email label"));
		emailLabel.setTextColor(Color.BLACK);
		
		bm = parkWorld.getImageLocator().locateBitmapByName("stay_icon_email.png");
		emailIconImage.setImageBitmap(bm);
		
		bm = parkWorld.getImageLocator().locateBitmapByName("stay_btn_email.png");
		emailButton.setImageBitmap(bm);
		emailButton.setClickable(true);
		emailButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(SWMainTabsActivity.parkWorld.getParkInfo()
						.getParkEmailUpdateURL()));
				startActivity(intent);

			}

		});

		// assign email components to rows
		
		// label and icon row
		LinearLayout tr6 = new LinearLayout(this);
		imageScalingWidth = (int) (emailIconImage.getDrawable().getIntrinsicWidth() * scalingImage);
		imageScalingHeight = (int) (emailIconImage.getDrawable().getIntrinsicHeight() * scalingImage);
		linearLayoutParams5 = new LinearLayout.LayoutParams(imageScalingWidth, imageScalingHeight);
		tr6.addView(emailIconImage,linearLayoutParams5);
		tr6.addView(emailLabel);
		scrollableLayout.addView(tr6);

		// visit us button row
		LinearLayout tr7 = new LinearLayout(this);
		tr7.setGravity(Gravity.CENTER_HORIZONTAL);
		
		imageScalingWidth = (int) (emailButton.getDrawable().getIntrinsicWidth() * scalingImage);
		imageScalingHeight = (int) (emailButton.getDrawable().getIntrinsicHeight() * scalingImage);
		linearLayoutParams5 = new LinearLayout.LayoutParams(imageScalingWidth, imageScalingHeight);
		tr7.addView(emailButton,linearLayoutParams5);
		scrollableLayout.addView(tr7);
	}

	// update the facebook signed in label
	public void updateFBSignedInLabel() {
		// check if user is signed in to facebook

		// if user is signed in
		if (parkWorld.getFacebookManager().connected()) {
			// get user's name

			if (parkWorld.getFbUserName() != null) {
				
				// get the signed string
				String signedFmt = parkWorld.getStringManager().getLocalizedString("lbl.stay.signedname",
						"Signed in as %@").replaceFirst("%@", "%s");

				// print string "signed in as" plus user name
				signInLabel.setText(String.format(signedFmt, parkWorld.getFbUserName()));
			} else {
				// don't print name
				signInLabel.setText(parkWorld.getStringManager().getLocalizedString("lbl.stay.signed", "Signed in"));
			}

			// get the bitmap from resources and set it to login button
			Bitmap bm = ((BitmapDrawable) getResources().getDrawable(R.drawable.stay_btn_fb_logout)).getBitmap();
            FBLoginButton.setImageBitmap(bm);          
         
			// The session is saved every time the label refreshes while connected, not only just
			// after login.
			SessionStore.save(parkWorld.getFacebookManager().getFacebookSession(), this);// the session is stored here
		} else {
			// set the label text
			signInLabel.setText(parkWorld.getStringManager().getLocalizedString("lbl.stay.notsigned", "Not Signed in"));
		}
		signInLabel.invalidate();
		signInLabel.refreshDrawableState();
	}
		
	/**
	 * This is the callback once a Facebook login succeeds. It saves the session and updates the
	 * label and button before asking for the user's name, which is then filled in by a later label
	 * update.
	 */
	public void dialogDidSucceed(){
		// this method is used to store the session, upon success.
		SessionStore.save(parkWorld.getFacebookManager().getFacebookSession(), this);
		updateFBSignedInLabel();
		parkWorld.getFacebookManager().getMyNameWithDelegate(this);
		AnalyticsUtils.getInstance(this).trackPageView("/stay.connected/");
		
	}
	
	/**
	 * Only BACK is consumed: it switches the tab host to the home tab and shows the tab bar again.
	 * Other keys, such as volume, go on to Android.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& keyCode == KeyEvent.KEYCODE_BACK) {
			SWMainTabsActivity.th.getTabWidget().setVisibility(View.VISIBLE);
			SWMainTabsActivity.th.setCurrentTab(SWMainTabsActivity.TabsActivityEnum.HOME
					.ordinal());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
