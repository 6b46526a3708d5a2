/*
 * Builds a scrolling screen of thirty tappable offer images below a navigation bar, and keeps the
 * image on a social-network login button in step with the session state. onCreate creates the
 * back-button handler and picks an image scale from the screen density. It then calls init, which
 * runs initLayouts, initHeader and initScreen in that order, and finally joins the scroll view to
 * the root layout and shows it. Images come from this class's static parkWorld, while each tap
 * reads its address at that moment from SWMainTabsActivity.parkWorld's park info. Back, from the
 * bar or the hardware key, switches tabs on the shared SWMainTabsActivity.th tab host instead of
 * finishing the activity.
 */
package com.brirebex.mobile.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.facebook.simple.SessionStore;
import com.brirebex.mobile.R;
import com.brirebex.mobile.SWParkWorld;
import com.brirebex.mobile.util.SWUtils;

/**
 * Every view is built in code and held in fields or locals; nothing is inflated from XML, so all
 * sizes, colors and ordering are set here.
 */
public class SWSpecialOffersControllerActivity extends BaseActivity {

	// Widgets
	private LinearLayout ll;
	/**
	 * Scroll container between the navigation bar and the offers; it wraps scrollableLayout as its
	 * only child, since a ScrollView takes a single direct child.
	 */
	private ScrollView sl;
	/**
	 * Login button image, set up in initScreen; updateFBSignedInLabel swaps in the logout image
	 * once the session is connected, so this must be assigned before that method runs.
	 */
	private ImageView FBLoginButton;
	/**
	 * Top bar holding the title; initHeader adds it to ll before onCreate adds the scroll view,
	 * which keeps it above the content.
	 */
	private UINavigationController navigationBar;
	private SWNavigationTitle title;
	/**
	 * Handler for the bar's back button, built in onCreate before init so initHeader hands the bar
	 * a non-null delegate.
	 */
	private BackButtonDelegate backButtonDelegate;

	/**
	 * Vertical column inside sl holding every row and separator that initScreen adds, in the order
	 * they are added.
	 */
	private LinearLayout scrollableLayout;

	/**
	 * fbIconImage heads the column at its scaled size; visitFBBbutton shows the first offer and
	 * opens the first offer's address.
	 */
	private ImageView fbIconImage, visitFBBbutton;
	/**
	 * Bitmap of the first offer kept as a field; later offers keep only their ImageView.
	 */
	private Bitmap oneButton;
	/**
	 * One ImageView for each offer from two to thirty, each built by the same pattern in
	 * initScreen.
	 */
	private ImageView twoButton, threeButton, fourButton, fiveButton, sixButton, sevenButton, eightButton, nineButton, tenButton, elevenButton;
	private ImageView twelveButton, thirteenButton, fourteenButton, fifteenButton, sixteenButton, seventeenButton, eighteenButton, nineteenButton, twentyButton;
	private ImageView twentyoneButton, twentytwoButton, twentythreeButton, twentyfourButton, twentyfiveButton;
	private ImageView twentysixButton, twentysevenButton, twentyeightButton, twentynineButton, thirtyButton;

	/**
	 * Multiplier applied to every image's intrinsic width and height: 1 at the default density and
	 * .75 otherwise, so a 320 by 100 image is laid out at 240 by 75.
	 */
	private float scalingImage = 1f;

	/**
	 * Minimum height, in pixels, of each gray separator.
	 */
	private final int SEPARATOR_HEIGHT = 2;

	public static int previousTab;

	/**
	 * Shared model used for image lookup, the social session and localized text; it must be
	 * assigned before this activity is created, because initScreen reads it at once.
	 */
	public static SWParkWorld parkWorld;

	/**
	 * Read once in initHeader, so a change affects only screens created afterwards.
	 */
	public static String navigationTitle = "Special Offers";

	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires the superclass call here; leaving it out raises
        // SuperNotCalledException.
        super.onCreate(savedInstanceState);
        // Root layout is created first because initLayouts styles it and initHeader adds the
        // navigation bar to it.
        ll = new LinearLayout(this);

		// Must exist before init runs, since initHeader passes it to the navigation bar.
		backButtonDelegate = new BackButtonDelegate() {

		public void onClick(View v) {

					// The destination is whatever tab index
					// SWGeneralInformationControllerActivity.previousActivityIndex holds when the
					// button is tapped, not when this screen was built.
					SWMainTabsActivity.th.setCurrentTab(SWGeneralInformationControllerActivity.previousActivityIndex);

		   }
		};

		// Every density other than the default, lower or higher, gets the same .75 factor; only
		// the exact default density keeps full size.
		if (SWUtils.densityDpi != DisplayMetrics.DENSITY_DEFAULT)
			scalingImage = .75f;

		// Builds all views; sl and scrollableLayout are both created inside it, so the next lines
		// must come after it.
		init();
		sl.addView(scrollableLayout);

		// Added after the navigation bar that initHeader put in ll, so the bar stays above the
		// scrolling offers.
		ll.addView(sl);
		// Makes ll, holding the bar and the scroll view, the whole content of the window.
		setContentView(ll);
		sl.setScrollbarFadingEnabled(true);
    }

    /************************************************************************//**
	*	@Description:	Initialize layouts, header and screen
	*	@parameters: --
	*	@return: --
	*****************************************************************************/
	private void init() {

		// Order matters: initLayouts creates sl and scrollableLayout, initHeader then sets sl's
		// padding, and initScreen fills scrollableLayout.
		initLayouts();
		initHeader();
		initScreen();

    }

	/************************************************************************//**
	*	@Description:	Initialize layouts
	*	@parameters: --
	*	@return: --
	*****************************************************************************/
	private void initLayouts() {

		// Vertical, so the navigation bar and the scroll view stack from top to bottom.
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setBackgroundColor(Color.WHITE);

		// Created here rather than in onCreate so initHeader can set its padding next.
		sl = new ScrollView(this);
		sl.setScrollbarFadingEnabled(true);

		// ScrollView accepts one direct child, so every row goes into this layout instead of into
		// sl.
		scrollableLayout = new LinearLayout(this);
		scrollableLayout.setOrientation(LinearLayout.VERTICAL);
		scrollableLayout.setBackgroundColor(Color.WHITE);

		// Provisional top padding of 25 pixels; initHeader replaces it.
		sl.setPadding(0, 25, 0, 0);

	}

	/************************************************************************//**
	*	@Description: Initialize header
	*	@parameters: --
	*	@return: --
	*****************************************************************************/
	private void initHeader() {

		// Empty second line for the title view.
		String bottomTitleText = "";

		// Title text comes from the static navigationTitle as it stands when the activity is
		// created.
		title = new SWNavigationTitle(this, navigationTitle, bottomTitleText);

		// The bar is built around the title and then receives the back delegate created in
		// onCreate.
		navigationBar = new UINavigationController(this, title);
		navigationBar.setBackButtonDelegate(backButtonDelegate);

		// Becomes the first child of ll; sl is added second, in onCreate.
		ll.addView(navigationBar);

		// Replaces the 25-pixel padding from initLayouts with the height the bar reports at this
		// point, before the activity's first layout pass.
		sl.setPadding(0, navigationBar.getHeight(), 0, 0);
	}

	/**
	 * Fills scrollableLayout from top to bottom: an icon row, the first offer row and a separator,
	 * then, for each offer from two to thirty, an empty row, a centered offer row and a separator,
	 * for ninety children in all. Each offer image is sized from its bitmap's intrinsic size times
	 * scalingImage, and each tap builds a view intent from the matching park-info getter.
	 */
	private void initScreen()
	{

		// The login button starts with the connect image; updateFBSignedInLabel may replace it
		// straight away.
		FBLoginButton = new ImageView(this);
		Bitmap connectBitmap =
			    parkWorld.getImageLocator().locateBitmapByName("stay_btn_FBConnect.png");
		FBLoginButton.setImageBitmap(connectBitmap);
		// Needs FBLoginButton assigned above; if the session is already connected, this shows the
		// logout image and saves the session.
		updateFBSignedInLabel();

		fbIconImage = new ImageView(this);
		visitFBBbutton = new ImageView(this);

		// connectBitmap is reused as a scratch variable for every image loaded below.
		connectBitmap =
			    parkWorld.getImageLocator().locateBitmapByName("stay_icon_FB.png");
		fbIconImage.setImageBitmap(connectBitmap);

		FBLoginButton.setClickable(true);
		// The listener only calls connected() on the social manager; the button image changes only
		// when updateFBSignedInLabel or dialogDidSucceed runs.
		FBLoginButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				parkWorld.getFacebookManager().connected();
			}
		});

		// one
		oneButton = parkWorld.getImageLocator().locateBitmapByName("offers_one.png");
		// The first offer is set up differently from the rest, with center-crop scaling, a white
		// background and long clicks enabled.
		visitFBBbutton.setImageBitmap(oneButton);
		// CENTER_CROP fills the box while keeping the aspect ratio; here the box equals the scaled
		// intrinsic size, so at most the pixel lost to truncation is trimmed.
		visitFBBbutton.setScaleType(ImageView.ScaleType.CENTER_CROP);
		visitFBBbutton.setClickable(true);
		visitFBBbutton.setBackgroundColor(Color.WHITE);
		visitFBBbutton.setLongClickable(true);
		visitFBBbutton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				// The address is read from SWMainTabsActivity.parkWorld at tap time, not from this
				// class's parkWorld, so both statics must be set; Uri.parse does not validate the
				// string.
				i.setData(Uri.parse(SWMainTabsActivity.parkWorld.getParkInfo().getOneURL()));
				// The system chooses a handler for the address; if no installed app can view it,
				// Android throws ActivityNotFoundException from this call.
				startActivity(i);

			}
		});

		// The drawable exists because setImageBitmap ran above; the cast to int truncates, so a
		// 57-pixel width at .75 gives 42.75 and thus 42.
		int imageScalingWidth = (int) (scalingImage * fbIconImage.getDrawable().getIntrinsicWidth());
		int imageScalingHeight = (int) (scalingImage * fbIconImage.getDrawable().getIntrinsicHeight());

		// Row holding only the icon, left-aligned because no gravity is set.
		LinearLayout tr = new LinearLayout(this);

        LinearLayout.LayoutParams iconRowParams = new
        		    LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

        tr.setLayoutParams(iconRowParams);

        // Gives the icon an exact pixel size rather than WRAP_CONTENT, so scalingImage actually
        // shrinks it.
        tr.addView(fbIconImage, new LinearLayout.LayoutParams(imageScalingWidth, imageScalingHeight));

        scrollableLayout.addView(tr);


        LinearLayout tr1 = new LinearLayout(this);
        // Centering works because the row spans the full width, set by FILL_PARENT below.
        tr1.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout.LayoutParams offerRowParams = new
    		    LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

        tr1.setLayoutParams(offerRowParams);

        // Reuses the two size variables for the first offer's image.
        imageScalingWidth = (int) (scalingImage * visitFBBbutton.getDrawable().getIntrinsicWidth());
		imageScalingHeight = (int) (scalingImage * visitFBBbutton.getDrawable().getIntrinsicHeight());

        // The first offer's row is child 1 of scrollableLayout, after the icon row at 0.
        tr1.addView(visitFBBbutton, new LinearLayout.LayoutParams(imageScalingWidth, imageScalingHeight));

        scrollableLayout.addView(tr1);

		// Gray divider between offers: a plain View that draws only its background.
		View separator = new View(this);

		separator.setBackgroundColor(Color.LTGRAY);

		// With no content to measure and the scroll view leaving height unbounded, this minimum
		// makes the divider 2 pixels tall.
		separator.setMinimumHeight(SEPARATOR_HEIGHT);

		// This single params object, with 4-pixel margins on every side, is given to all thirty
		// separators, so editing it changes every one. A plain View measured with WRAP_CONTENT
		// takes the width its parent offers, so each divider spans the column minus the margins.
		LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		separatorParams.setMargins(4, 4, 4, 4);

		separator.setLayoutParams(separatorParams);

		// This separator is child 2; offer two's block starts at index 3.
		scrollableLayout.addView(separator);

		// two
		twoButton = new ImageView(this);
		// From offer two on, each block follows one pattern: load offers_<name>.png, make it
		// clickable, bind its own URL getter, then add an empty row, a centered row with the
		// scaled image, and a separator. The image name and the getter must stay paired whenever
		// offers are added or reordered.
		connectBitmap = parkWorld.getImageLocator().locateBitmapByName("offers_two.png");
		twoButton.setImageBitmap(connectBitmap);
		twoButton.setClickable(true);
		// Each listener is a separate anonymous class holding this activity, on which
		// startActivity runs.
		twoButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				// Offer two's address comes from getTwoURL and is read when the image is tapped.
				i.setData(Uri.parse(SWMainTabsActivity.parkWorld.getParkInfo().getTwoURL()));
				startActivity(i);

			}
		});

		LinearLayout tr2 = new LinearLayout(this);
        scrollableLayout.addView(tr2);


		// The offer row gets no explicit params, so scrollableLayout supplies its defaults; for a
		// vertical LinearLayout these are full width and wrapped height, which lets the center
		// gravity take effect.
		LinearLayout tr3 = new LinearLayout(this);

        tr3.setGravity(Gravity.CENTER_HORIZONTAL);
        // Sized the same way as the first offer; for example, an intrinsic 300 by 150 bitmap
        // becomes 225 by 112 at .75, since 112.5 truncates.
        imageScalingWidth = (int) (scalingImage * twoButton.getDrawable().getIntrinsicWidth());
		imageScalingHeight = (int) (scalingImage * twoButton.getDrawable().getIntrinsicHeight());
        // Offer two's row is child 4 of scrollableLayout: icon row 0, offer one 1, separator 2,
        // empty row 3.
        tr3.addView(twoButton, new LinearLayout.LayoutParams(imageScalingWidth, imageScalingHeight));
        scrollableLayout.addView(tr3);

        View separator1 = new View(this);

		separator1.setBackgroundColor(Color.LTGRAY);

		separator1.setMinimumHeight(SEPARATOR_HEIGHT);

		// Shares separatorParams with the first separator, so it gets the same 4-pixel margins.
		separator1.setLayoutParams(separatorParams);

		scrollableLayout.addView(separator1);

		// three
		threeButton = new ImageView(this);
		// Offer three pairs offers_three.png with getThreeURL; its row is child 7, following 3n
		// minus 2 for offer n from two on.
		connectBitmap = parkWorld.getImageLocator().locateBitmapByName("offers_three.png");
		threeButton.setImageBitmap(connectBitmap);
		threeButton.setClickable(true);
		threeButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.setData(Uri.parse(SWMainTabsActivity.parkWorld.getParkInfo().getThreeURL()));
				startActivity(i);

			}
		});

		LinearLayout tr4 = new LinearLayout(this);
        scrollableLayout.addView(tr4);


        LinearLayout tr5 = new LinearLayout(this);

        tr5.setGravity(Gravity.CENTER_HORIZONTAL);
        imageScalingWidth = (int) (scalingImage * threeButton.getDrawable().getIntrinsicWidth());
		imageScalingHeight = (int) (scalingImage * threeButton.getDrawable().getIntrinsicHeight());
        // As with every offer, exact pixel sizes keep the image from stretching to the row's
        // width.
        tr5.addView(threeButton, new LinearLayout.LayoutParams(imageScalingWidth, imageScalingHeight));
        scrollableLayout.addView(tr5);

		View separator2 = new View(this);

		separator2.setBackgroundColor(Color.LTGRAY);

		separator2.setMinimumHeight(SEPARATOR_HEIGHT);

		separator2.setLayoutParams(separatorParams);

		scrollableLayout.addView(separator2);

		// four
		fourButton = new ImageView(this);
		// Offer four pairs offers_four.png with getFourURL; its row is child 10 and its separator
		// child 11.
		connectBitmap = parkWorld.getImageLocator().locateBitmapByName("offers_four.png");
		fourButton.setImageBitmap(connectBitmap);
		fourButton.setClickable(true);
		fourButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.setData(Uri.parse(SWMainTabsActivity.parkWorld.getParkInfo().getFourURL()));
				startActivity(i);

			}
		});

		LinearLayout tr6 = new LinearLayout(this);
        scrollableLayout.addView(tr6);


        LinearLayout tr7 = new LinearLayout(this);

        tr7.setGravity(Gravity.CENTER_HORIZONTAL);
        imageScalingWidth = (int) (scalingImage * fourButton.getDrawable().getIntrinsicWidth());
		imageScalingHeight = (int) (scalingImage * fourButton.getDrawable().getIntrinsicHeight());
        tr7.addView(fourButton, new LinearLayout.LayoutParams(imageScalingWidth, imageScalingHeight));
        scrollableLayout.addView(tr7);

		View separator3 = new View(this);

		separator3.setBackgroundColor(Color.LTGRAY);

		separator3.setMinimumHeight(SEPARATOR_HEIGHT);

		separator3.setLayoutParams(separatorParams);

		scrollableLayout.addView(separator3);

		// five
		fiveButton = new ImageView(this);
		// Offer five's image and getter are both named five; its row is child 13.
		connectBitmap = parkWorld.getImageLocator().locateBitmapByName("offers_five.png");
		fiveButton.setImageBitmap(connectBitmap);
		fiveButton.setClickable(true);
		fiveButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.setData(Uri.parse(SWMainTabsActivity.parkWorld.getParkInfo().getFiveURL()));
				startActivity(i);

			}
		});

		LinearLayout tr8 = new LinearLayout(this);
        scrollableLayout.addView(tr8);


        LinearLayout tr9 = new LinearLayout(this);

        tr9.setGravity(Gravity.CENTER_HORIZONTAL);
        imageScalingWidth = (int) (scalingImage * fiveButton.getDrawable().getIntrinsicWidth());
		imageScalingHeight = (int) (scalingImage * fiveButton.getDrawable().getIntrinsicHeight());
        tr9.addView(fiveButton, new LinearLayout.LayoutParams(imageScalingWidth, imageScalingHeight));
        scrollableLayout.addView(tr9);

		View separator4 = new View(this);

		separator4.setBackgroundColor(Color.LTGRAY);

		separator4.setMinimumHeight(SEPARATOR_HEIGHT);

		separator4.setLayoutParams(separatorParams);

		scrollableLayout.addView(separator4);

		// six
		sixButton = new ImageView(this);
		// Offer six's row is child 16. Like every offer after the first, it keeps ImageView's
		// default fit-center scaling and no background color.
		connectBitmap = parkWorld.getImageLocator().locateBitmapByName("offers_six.png");
		sixButton.setImageBitmap(connectBitmap);
		sixButton.setClickable(true);
		sixButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.setData(Uri.parse(SWMainTabsActivity.parkWorld.getParkInfo().getSixURL()));
				startActivity(i);

			}
		});

		LinearLayout tr10 = new LinearLayout(this);
        scrollableLayout.addView(tr10);

        LinearLayout tr11 = new LinearLayout(this);

        tr11.setGravity(Gravity.CENTER_HORIZONTAL);
        imageScalingWidth = (int) (scalingImage * sixButton.getDrawable().getIntrinsicWidth());
		imageScalingHeight = (int) (scalingImage * sixButton.getDrawable().getIntrinsicHeight());
        tr11.addView(sixButton, new LinearLayout.LayoutParams(imageScalingWidth, imageScalingHeight));
        scrollableLayout.addView(tr11);

		View separator5 = new View(this);

		separator5.setBackgroundColor(Color.LTGRAY);

		separator5.setMinimumHeight(SEPARATOR_HEIGHT);

		separator5.setLayoutParams(separatorParams);

		scrollableLayout.addView(separator5);

		// seven
		sevenButton = new ImageView(this);
		// Offer seven's row is child 19. The bitmap is fixed when the screen is built, while the
		// address is read on each tap, so the address can change without rebuilding the screen.
		connectBitmap = parkWorld.getImageLocator().locateBitmapByName("offers_seven.png");
		sevenButton.setImageBitmap(connectBitmap);
		sevenButton.setClickable(true);
		sevenButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.setData(Uri.parse(SWMainTabsActivity.parkWorld.getParkInfo().getSevenURL()));
				startActivity(i);

			}
		});

		LinearLayout tr12 = new LinearLayout(this);
        scrollableLayout.addView(tr12);

        LinearLayout tr13 = new LinearLayout(this);

        tr13.setGravity(Gravity.CENTER_HORIZONTAL);
        imageScalingWidth = (int) (scalingImage * sevenButton.getDrawable().getIntrinsicWidth());
		imageScalingHeight = (int) (scalingImage * sevenButton.getDrawable().getIntrinsicHeight());
        tr13.addView(sevenButton, new LinearLayout.LayoutParams(imageScalingWidth, imageScalingHeight));
        scrollableLayout.addView(tr13);

		View separator6 = new View(this);

		separator6.setBackgroundColor(Color.LTGRAY);

		separator6.setMinimumHeight(SEPARATOR_HEIGHT);

		separator6.setLayoutParams(separatorParams);

		scrollableLayout.addView(separator6);

		// eight
		eightButton = new ImageView(this);
		// Offer eight, paired with getEightURL; its row is child 22.
		connectBitmap = parkWorld.getImageLocator().locateBitmapByName("offers_eight.png");
		eightButton.setImageBitmap(connectBitmap);
		eightButton.setClickable(true);
		eightButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.setData(Uri.parse(SWMainTabsActivity.parkWorld.getParkInfo().getEightURL()));
				startActivity(i);

			}
		});

		LinearLayout tr14 = new LinearLayout(this);
        scrollableLayout.addView(tr14);

        LinearLayout tr15 = new LinearLayout(this);

        tr15.setGravity(Gravity.CENTER_HORIZONTAL);
        imageScalingWidth = (int) (scalingImage * eightButton.getDrawable().getIntrinsicWidth());
		imageScalingHeight = (int) (scalingImage * eightButton.getDrawable().getIntrinsicHeight());
        tr15.addView(eightButton, new LinearLayout.LayoutParams(imageScalingWidth, imageScalingHeight));
        scrollableLayout.addView(tr15);

		View separator7 = new View(this);

		separator7.setBackgroundColor(Color.LTGRAY);

		separator7.setMinimumHeight(SEPARATOR_HEIGHT);

		separator7.setLayoutParams(separatorParams);

		scrollableLayout.addView(separator7);

		// nine
		nineButton = new ImageView(this);
		// Offer nine, paired with getNineURL; its row is child 25.
		connectBitmap = parkWorld.getImageLocator().locateBitmapByName("offers_nine.png");
		nineButton.setImageBitmap(connectBitmap);
		nineButton.setClickable(true);
		nineButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.setData(Uri.parse(SWMainTabsActivity.parkWorld.getParkInfo().getNineURL()));
				startActivity(i);

			}
		});

		LinearLayout tr16 = new LinearLayout(this);
        scrollableLayout.addView(tr16);

        LinearLayout tr17 = new LinearLayout(this);

        tr17.setGravity(Gravity.CENTER_HORIZONTAL);
        imageScalingWidth = (int) (scalingImage * nineButton.getDrawable().getIntrinsicWidth());
		imageScalingHeight = (int) (scalingImage * nineButton.getDrawable().getIntrinsicHeight());
        tr17.addView(nineButton, new LinearLayout.LayoutParams(imageScalingWidth, imageScalingHeight));
        scrollableLayout.addView(tr17);

		View separator8 = new View(this);

		separator8.setBackgroundColor(Color.LTGRAY);

		separator8.setMinimumHeight(SEPARATOR_HEIGHT);

		separator8.setLayoutParams(separatorParams);

		scrollableLayout.addView(separator8);

		// ten
		tenButton = new ImageView(this);
		// Offer ten, paired with getTenURL; its row is child 28.
		connectBitmap = parkWorld.getImageLocator().locateBitmapByName("offers_ten.png");
		tenButton.setImageBitmap(connectBitmap);
		tenButton.setClickable(true);
		tenButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.setData(Uri.parse(SWMainTabsActivity.parkWorld.getParkInfo().getTenURL()));
				startActivity(i);

			}
		});

		LinearLayout tr18 = new LinearLayout(this);
        scrollableLayout.addView(tr18);

        LinearLayout tr19 = new LinearLayout(this);

        tr19.setGravity(Gravity.CENTER_HORIZONTAL);
        imageScalingWidth = (int) (scalingImage * tenButton.getDrawable().getIntrinsicWidth());
		imageScalingHeight = (int) (scalingImage * tenButton.getDrawable().getIntrinsicHeight());
        tr19.addView(tenButton, new LinearLayout.LayoutParams(imageScalingWidth, imageScalingHeight));
        scrollableLayout.addView(tr19);

		View separator9 = new View(this);

		separator9.setBackgroundColor(Color.LTGRAY);

		separator9.setMinimumHeight(SEPARATOR_HEIGHT);

		separator9.setLayoutParams(separatorParams);

		scrollableLayout.addView(separator9);

		// eleven
		elevenButton = new ImageView(this);
		// Offer eleven, paired with getElevenURL; its row is child 31.
		connectBitmap = parkWorld.getImageLocator().locateBitmapByName("offers_eleven.png");
		elevenButton.setImageBitmap(connectBitmap);
		elevenButton.setClickable(true);
		elevenButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.setData(Uri.parse(SWMainTabsActivity.parkWorld.getParkInfo().getElevenURL()));
				startActivity(i);

			}
		});

		LinearLayout tr20 = new LinearLayout(this);
        scrollableLayout.addView(tr20);

        LinearLayout tr21 = new LinearLayout(this);

        tr21.setGravity(Gravity.CENTER_HORIZONTAL);
        imageScalingWidth = (int) (scalingImage * elevenButton.getDrawable().getIntrinsicWidth());
		imageScalingHeight = (int) (scalingImage * elevenButton.getDrawable().getIntrinsicHeight());
        tr21.addView(elevenButton, new LinearLayout.LayoutParams(imageScalingWidth, imageScalingHeight));
        scrollableLayout.addView(tr21);

		View separator10 = new View(this);

		separator10.setBackgroundColor(Color.LTGRAY);

		separator10.setMinimumHeight(SEPARATOR_HEIGHT);

		separator10.setLayoutParams(separatorParams);

		scrollableLayout.addView(separator10);

		// twelve
		twelveButton = new ImageView(this);
		// Offer twelve, paired with getTwelveURL; its row is child 34.
		connectBitmap = parkWorld.getImageLocator().locateBitmapByName("offers_twelve.png");
		twelveButton.setImageBitmap(connectBitmap);
		twelveButton.setClickable(true);
		twelveButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.setData(Uri.parse(SWMainTabsActivity.parkWorld.getParkInfo().getTwelveURL()));
				startActivity(i);

			}
		});

		LinearLayout tr22 = new LinearLayout(this);
        scrollableLayout.addView(tr22);

        LinearLayout tr23 = new LinearLayout(this);

        tr23.setGravity(Gravity.CENTER_HORIZONTAL);
        imageScalingWidth = (int) (scalingImage * twelveButton.getDrawable().getIntrinsicWidth());
		imageScalingHeight = (int) (scalingImage * twelveButton.getDrawable().getIntrinsicHeight());
        tr23.addView(twelveButton, new LinearLayout.LayoutParams(imageScalingWidth, imageScalingHeight));
        scrollableLayout.addView(tr23);

		View separator11 = new View(this);

		separator11.setBackgroundColor(Color.LTGRAY);

		separator11.setMinimumHeight(SEPARATOR_HEIGHT);

		separator11.setLayoutParams(separatorParams);

		scrollableLayout.addView(separator11);

		// thirteen
		thirteenButton = new ImageView(this);
		// Offer thirteen, paired with getThirteenURL; its row is child 37.
		connectBitmap = parkWorld.getImageLocator().locateBitmapByName("offers_thirteen.png");
		thirteenButton.setImageBitmap(connectBitmap);
		thirteenButton.setClickable(true);
		thirteenButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.setData(Uri.parse(SWMainTabsActivity.parkWorld.getParkInfo().getThirteenURL()));
				startActivity(i);

			}
		});

		LinearLayout tr24 = new LinearLayout(this);
        scrollableLayout.addView(tr24);

        LinearLayout tr25 = new LinearLayout(this);

        tr25.setGravity(Gravity.CENTER_HORIZONTAL);
        imageScalingWidth = (int) (scalingImage * thirteenButton.getDrawable().getIntrinsicWidth());
		imageScalingHeight = (int) (scalingImage * thirteenButton.getDrawable().getIntrinsicHeight());
        tr25.addView(thirteenButton, new LinearLayout.LayoutParams(imageScalingWidth, imageScalingHeight));
        scrollableLayout.addView(tr25);

		View separator12 = new View(this);

		separator12.setBackgroundColor(Color.LTGRAY);

		separator12.setMinimumHeight(SEPARATOR_HEIGHT);

		separator12.setLayoutParams(separatorParams);

		scrollableLayout.addView(separator12);

		// fourteen
		fourteenButton = new ImageView(this);
		// Offer fourteen, paired with getFourteenURL; its row is child 40.
		connectBitmap = parkWorld.getImageLocator().locateBitmapByName("offers_fourteen.png");
		fourteenButton.setImageBitmap(connectBitmap);
		fourteenButton.setClickable(true);
		fourteenButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.setData(Uri.parse(SWMainTabsActivity.parkWorld.getParkInfo().getFourteenURL()));
				startActivity(i);

			}
		});

		LinearLayout tr26 = new LinearLayout(this);
        scrollableLayout.addView(tr26);

        LinearLayout tr27 = new LinearLayout(this);

        tr27.setGravity(Gravity.CENTER_HORIZONTAL);
        imageScalingWidth = (int) (scalingImage * fourteenButton.getDrawable().getIntrinsicWidth());
		imageScalingHeight = (int) (scalingImage * fourteenButton.getDrawable().getIntrinsicHeight());
        tr27.addView(fourteenButton, new LinearLayout.LayoutParams(imageScalingWidth, imageScalingHeight));
        scrollableLayout.addView(tr27);

		View separator13 = new View(this);

		separator13.setBackgroundColor(Color.LTGRAY);

		separator13.setMinimumHeight(SEPARATOR_HEIGHT);

		separator13.setLayoutParams(separatorParams);

		scrollableLayout.addView(separator13);

		// fifteen
		fifteenButton = new ImageView(this);
		// Offer fifteen, paired with getFifteenURL; its row is child 43.
		connectBitmap = parkWorld.getImageLocator().locateBitmapByName("offers_fifteen.png");
		fifteenButton.setImageBitmap(connectBitmap);
		fifteenButton.setClickable(true);
		fifteenButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.setData(Uri.parse(SWMainTabsActivity.parkWorld.getParkInfo().getFifteenURL()));
				startActivity(i);

			}
		});

		LinearLayout tr28 = new LinearLayout(this);
        scrollableLayout.addView(tr28);

        LinearLayout tr29 = new LinearLayout(this);

        tr29.setGravity(Gravity.CENTER_HORIZONTAL);
        imageScalingWidth = (int) (scalingImage * fifteenButton.getDrawable().getIntrinsicWidth());
		imageScalingHeight = (int) (scalingImage * fifteenButton.getDrawable().getIntrinsicHeight());
        tr29.addView(fifteenButton, new LinearLayout.LayoutParams(imageScalingWidth, imageScalingHeight));
        scrollableLayout.addView(tr29);

		View separator14 = new View(this);

		separator14.setBackgroundColor(Color.LTGRAY);

		separator14.setMinimumHeight(SEPARATOR_HEIGHT);

		separator14.setLayoutParams(separatorParams);

		scrollableLayout.addView(separator14);

		// sixteen
		sixteenButton = new ImageView(this);
		// Offer sixteen, paired with getSixteenURL; its row is child 46.
		connectBitmap = parkWorld.getImageLocator().locateBitmapByName("offers_sixteen.png");
		sixteenButton.setImageBitmap(connectBitmap);
		sixteenButton.setClickable(true);
		sixteenButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.setData(Uri.parse(SWMainTabsActivity.parkWorld.getParkInfo().getSixteenURL()));
				startActivity(i);

			}
		});

		LinearLayout tr30 = new LinearLayout(this);
        scrollableLayout.addView(tr30);

        LinearLayout tr31 = new LinearLayout(this);

        tr31.setGravity(Gravity.CENTER_HORIZONTAL);
        imageScalingWidth = (int) (scalingImage * sixteenButton.getDrawable().getIntrinsicWidth());
		imageScalingHeight = (int) (scalingImage * sixteenButton.getDrawable().getIntrinsicHeight());
        tr31.addView(sixteenButton, new LinearLayout.LayoutParams(imageScalingWidth, imageScalingHeight));
        scrollableLayout.addView(tr31);

		View separator15 = new View(this);

		separator15.setBackgroundColor(Color.LTGRAY);

		separator15.setMinimumHeight(SEPARATOR_HEIGHT);

		separator15.setLayoutParams(separatorParams);

		scrollableLayout.addView(separator15);

		// seventeen
		seventeenButton = new ImageView(this);
		// Offer seventeen, paired with getSeventeenURL; its row is child 49.
		connectBitmap = parkWorld.getImageLocator().locateBitmapByName("offers_seventeen.png");
		seventeenButton.setImageBitmap(connectBitmap);
		seventeenButton.setClickable(true);
		seventeenButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.setData(Uri.parse(SWMainTabsActivity.parkWorld.getParkInfo().getSeventeenURL()));
				startActivity(i);

			}
		});

		LinearLayout tr32 = new LinearLayout(this);
        scrollableLayout.addView(tr32);

        LinearLayout tr33 = new LinearLayout(this);

        tr33.setGravity(Gravity.CENTER_HORIZONTAL);
        imageScalingWidth = (int) (scalingImage * seventeenButton.getDrawable().getIntrinsicWidth());
		imageScalingHeight = (int) (scalingImage * seventeenButton.getDrawable().getIntrinsicHeight());
        tr33.addView(seventeenButton, new LinearLayout.LayoutParams(imageScalingWidth, imageScalingHeight));
        scrollableLayout.addView(tr33);

		View separator16 = new View(this);

		separator16.setBackgroundColor(Color.LTGRAY);

		separator16.setMinimumHeight(SEPARATOR_HEIGHT);

		separator16.setLayoutParams(separatorParams);

		scrollableLayout.addView(separator16);

		// eighteen
		eighteenButton = new ImageView(this);
		// Offer eighteen, paired with getEighteenURL; its row is child 52.
		connectBitmap = parkWorld.getImageLocator().locateBitmapByName("offers_eighteen.png");
		eighteenButton.setImageBitmap(connectBitmap);
		eighteenButton.setClickable(true);
		eighteenButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.setData(Uri.parse(SWMainTabsActivity.parkWorld.getParkInfo().getEighteenURL()));
				startActivity(i);

			}
		});

		LinearLayout tr34 = new LinearLayout(this);
        scrollableLayout.addView(tr34);

        LinearLayout tr35 = new LinearLayout(this);

        tr35.setGravity(Gravity.CENTER_HORIZONTAL);
        imageScalingWidth = (int) (scalingImage * eighteenButton.getDrawable().getIntrinsicWidth());
		imageScalingHeight = (int) (scalingImage * eighteenButton.getDrawable().getIntrinsicHeight());
        tr35.addView(eighteenButton, new LinearLayout.LayoutParams(imageScalingWidth, imageScalingHeight));
        scrollableLayout.addView(tr35);

		View separator17 = new View(this);

		separator17.setBackgroundColor(Color.LTGRAY);

		separator17.setMinimumHeight(SEPARATOR_HEIGHT);

		separator17.setLayoutParams(separatorParams);

		scrollableLayout.addView(separator17);

		// nineteen
		nineteenButton = new ImageView(this);
		// Offer nineteen, paired with getNineteenURL; its row is child 55.
		connectBitmap = parkWorld.getImageLocator().locateBitmapByName("offers_nineteen.png");
		nineteenButton.setImageBitmap(connectBitmap);
		nineteenButton.setClickable(true);
		nineteenButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.setData(Uri.parse(SWMainTabsActivity.parkWorld.getParkInfo().getNineteenURL()));
				startActivity(i);

			}
		});

		LinearLayout tr36 = new LinearLayout(this);
        scrollableLayout.addView(tr36);

        LinearLayout tr37 = new LinearLayout(this);

        tr37.setGravity(Gravity.CENTER_HORIZONTAL);
        imageScalingWidth = (int) (scalingImage * nineteenButton.getDrawable().getIntrinsicWidth());
		imageScalingHeight = (int) (scalingImage * nineteenButton.getDrawable().getIntrinsicHeight());
        tr37.addView(nineteenButton, new LinearLayout.LayoutParams(imageScalingWidth, imageScalingHeight));
        scrollableLayout.addView(tr37);

		View separator18 = new View(this);

		separator18.setBackgroundColor(Color.LTGRAY);

		separator18.setMinimumHeight(SEPARATOR_HEIGHT);

		separator18.setLayoutParams(separatorParams);

		scrollableLayout.addView(separator18);

		// twenty
		twentyButton = new ImageView(this);
		// Offer twenty, paired with getTwentyURL; its row is child 58.
		connectBitmap = parkWorld.getImageLocator().locateBitmapByName("offers_twenty.png");
		twentyButton.setImageBitmap(connectBitmap);
		twentyButton.setClickable(true);
		twentyButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.setData(Uri.parse(SWMainTabsActivity.parkWorld.getParkInfo().getTwentyURL()));
				startActivity(i);

			}
		});

		LinearLayout tr38 = new LinearLayout(this);
        scrollableLayout.addView(tr38);

        LinearLayout tr39 = new LinearLayout(this);

        tr39.setGravity(Gravity.CENTER_HORIZONTAL);
        imageScalingWidth = (int) (scalingImage * twentyButton.getDrawable().getIntrinsicWidth());
		imageScalingHeight = (int) (scalingImage * twentyButton.getDrawable().getIntrinsicHeight());
        tr39.addView(twentyButton, new LinearLayout.LayoutParams(imageScalingWidth, imageScalingHeight));
        scrollableLayout.addView(tr39);

		View separator19 = new View(this);

		separator19.setBackgroundColor(Color.LTGRAY);

		separator19.setMinimumHeight(SEPARATOR_HEIGHT);

		separator19.setLayoutParams(separatorParams);

		scrollableLayout.addView(separator19);

		// twentyone
		twentyoneButton = new ImageView(this);
		// Offer twenty-one, paired with getTwentyoneURL; its row is child 61.
		connectBitmap = parkWorld.getImageLocator().locateBitmapByName("offers_twentyone.png");
		twentyoneButton.setImageBitmap(connectBitmap);
		twentyoneButton.setClickable(true);
		twentyoneButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.setData(Uri.parse(SWMainTabsActivity.parkWorld.getParkInfo().getTwentyoneURL()));
				startActivity(i);

			}
		});

		LinearLayout tr40 = new LinearLayout(this);
        scrollableLayout.addView(tr40);

        LinearLayout tr41 = new LinearLayout(this);

        tr41.setGravity(Gravity.CENTER_HORIZONTAL);
        imageScalingWidth = (int) (scalingImage * twentyoneButton.getDrawable().getIntrinsicWidth());
		imageScalingHeight = (int) (scalingImage * twentyoneButton.getDrawable().getIntrinsicHeight());
        tr41.addView(twentyoneButton, new LinearLayout.LayoutParams(imageScalingWidth, imageScalingHeight));
        scrollableLayout.addView(tr41);

		View separator20 = new View(this);

		separator20.setBackgroundColor(Color.LTGRAY);

		separator20.setMinimumHeight(SEPARATOR_HEIGHT);

		separator20.setLayoutParams(separatorParams);

		scrollableLayout.addView(separator20);

		// twentytwo
		twentytwoButton = new ImageView(this);
		// Offer twenty-two, paired with getTwentytwoURL; its row is child 64.
		connectBitmap = parkWorld.getImageLocator().locateBitmapByName("offers_twentytwo.png");
		twentytwoButton.setImageBitmap(connectBitmap);
		twentytwoButton.setClickable(true);
		twentytwoButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.setData(Uri.parse(SWMainTabsActivity.parkWorld.getParkInfo().getTwentytwoURL()));
				startActivity(i);

			}
		});

		LinearLayout tr42 = new LinearLayout(this);
        scrollableLayout.addView(tr42);

        LinearLayout tr43 = new LinearLayout(this);

        tr43.setGravity(Gravity.CENTER_HORIZONTAL);
        imageScalingWidth = (int) (scalingImage * twentytwoButton.getDrawable().getIntrinsicWidth());
		imageScalingHeight = (int) (scalingImage * twentytwoButton.getDrawable().getIntrinsicHeight());
        tr43.addView(twentytwoButton, new LinearLayout.LayoutParams(imageScalingWidth, imageScalingHeight));
        scrollableLayout.addView(tr43);

		View separator21 = new View(this);

		separator21.setBackgroundColor(Color.LTGRAY);

		separator21.setMinimumHeight(SEPARATOR_HEIGHT);

		separator21.setLayoutParams(separatorParams);

		scrollableLayout.addView(separator21);

		// twentythree
		twentythreeButton = new ImageView(this);
		// Offer twenty-three, paired with getTwentythreeURL; its row is child 67.
		connectBitmap = parkWorld.getImageLocator().locateBitmapByName("offers_twentythree.png");
		twentythreeButton.setImageBitmap(connectBitmap);
		twentythreeButton.setClickable(true);
		twentythreeButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.setData(Uri.parse(SWMainTabsActivity.parkWorld.getParkInfo().getTwentythreeURL()));
				startActivity(i);

			}
		});

		LinearLayout tr44 = new LinearLayout(this);
        scrollableLayout.addView(tr44);

        LinearLayout tr45 = new LinearLayout(this);

        tr45.setGravity(Gravity.CENTER_HORIZONTAL);
        imageScalingWidth = (int) (scalingImage * twentythreeButton.getDrawable().getIntrinsicWidth());
		imageScalingHeight = (int) (scalingImage * twentythreeButton.getDrawable().getIntrinsicHeight());
        tr45.addView(twentythreeButton, new LinearLayout.LayoutParams(imageScalingWidth, imageScalingHeight));
        scrollableLayout.addView(tr45);

		View separator22 = new View(this);

		separator22.setBackgroundColor(Color.LTGRAY);

		separator22.setMinimumHeight(SEPARATOR_HEIGHT);

		separator22.setLayoutParams(separatorParams);

		scrollableLayout.addView(separator22);

		// twentyfour
		twentyfourButton = new ImageView(this);
		// Offer twenty-four, paired with getTwentyfourURL; its row is child 70.
		connectBitmap = parkWorld.getImageLocator().locateBitmapByName("offers_twentyfour.png");
		twentyfourButton.setImageBitmap(connectBitmap);
		twentyfourButton.setClickable(true);
		twentyfourButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.setData(Uri.parse(SWMainTabsActivity.parkWorld.getParkInfo().getTwentyfourURL()));
				startActivity(i);

			}
		});

		LinearLayout tr46 = new LinearLayout(this);
        scrollableLayout.addView(tr46);

        LinearLayout tr47 = new LinearLayout(this);

        tr47.setGravity(Gravity.CENTER_HORIZONTAL);
        imageScalingWidth = (int) (scalingImage * twentyfourButton.getDrawable().getIntrinsicWidth());
		imageScalingHeight = (int) (scalingImage * twentyfourButton.getDrawable().getIntrinsicHeight());
        tr47.addView(twentyfourButton, new LinearLayout.LayoutParams(imageScalingWidth, imageScalingHeight));
        scrollableLayout.addView(tr47);

		View separator23 = new View(this);

		separator23.setBackgroundColor(Color.LTGRAY);

		separator23.setMinimumHeight(SEPARATOR_HEIGHT);

		separator23.setLayoutParams(separatorParams);

		scrollableLayout.addView(separator23);

		// twentyfive
		twentyfiveButton = new ImageView(this);
		// Offer twenty-five, paired with getTwentyfiveURL; its row is child 73.
		connectBitmap = parkWorld.getImageLocator().locateBitmapByName("offers_twentyfive.png");
		twentyfiveButton.setImageBitmap(connectBitmap);
		twentyfiveButton.setClickable(true);
		twentyfiveButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.setData(Uri.parse(SWMainTabsActivity.parkWorld.getParkInfo().getTwentyfiveURL()));
				startActivity(i);

			}
		});

		LinearLayout tr48 = new LinearLayout(this);
        scrollableLayout.addView(tr48);

        LinearLayout tr49 = new LinearLayout(this);

        tr49.setGravity(Gravity.CENTER_HORIZONTAL);
        imageScalingWidth = (int) (scalingImage * twentyfiveButton.getDrawable().getIntrinsicWidth());
		imageScalingHeight = (int) (scalingImage * twentyfiveButton.getDrawable().getIntrinsicHeight());
        tr49.addView(twentyfiveButton, new LinearLayout.LayoutParams(imageScalingWidth, imageScalingHeight));
        scrollableLayout.addView(tr49);

		View separator24 = new View(this);

		separator24.setBackgroundColor(Color.LTGRAY);

		separator24.setMinimumHeight(SEPARATOR_HEIGHT);

		separator24.setLayoutParams(separatorParams);

		scrollableLayout.addView(separator24);

		// twentysix
		twentysixButton = new ImageView(this);
		// Offer twenty-six, paired with getTwentysixURL; its row is child 76.
		connectBitmap = parkWorld.getImageLocator().locateBitmapByName("offers_twentysix.png");
		twentysixButton.setImageBitmap(connectBitmap);
		twentysixButton.setClickable(true);
		twentysixButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.setData(Uri.parse(SWMainTabsActivity.parkWorld.getParkInfo().getTwentysixURL()));
				startActivity(i);

			}
		});

		LinearLayout tr50 = new LinearLayout(this);
        scrollableLayout.addView(tr50);

        LinearLayout tr51 = new LinearLayout(this);

        tr51.setGravity(Gravity.CENTER_HORIZONTAL);
        imageScalingWidth = (int) (scalingImage * twentysixButton.getDrawable().getIntrinsicWidth());
		imageScalingHeight = (int) (scalingImage * twentysixButton.getDrawable().getIntrinsicHeight());
        tr51.addView(twentysixButton, new LinearLayout.LayoutParams(imageScalingWidth, imageScalingHeight));
        scrollableLayout.addView(tr51);

		View separator25 = new View(this);

		separator25.setBackgroundColor(Color.LTGRAY);

		separator25.setMinimumHeight(SEPARATOR_HEIGHT);

		separator25.setLayoutParams(separatorParams);

		scrollableLayout.addView(separator25);

		// twentyseven
		twentysevenButton = new ImageView(this);
		// Offer twenty-seven, paired with getTwentysevenURL; its row is child 79.
		connectBitmap = parkWorld.getImageLocator().locateBitmapByName("offers_twentyseven.png");
		twentysevenButton.setImageBitmap(connectBitmap);
		twentysevenButton.setClickable(true);
		twentysevenButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.setData(Uri.parse(SWMainTabsActivity.parkWorld.getParkInfo().getTwentysevenURL()));
				startActivity(i);

			}
		});

		LinearLayout tr52 = new LinearLayout(this);
        scrollableLayout.addView(tr52);

        LinearLayout tr53 = new LinearLayout(this);

        tr53.setGravity(Gravity.CENTER_HORIZONTAL);
        imageScalingWidth = (int) (scalingImage * twentysevenButton.getDrawable().getIntrinsicWidth());
		imageScalingHeight = (int) (scalingImage * twentysevenButton.getDrawable().getIntrinsicHeight());
        tr53.addView(twentysevenButton, new LinearLayout.LayoutParams(imageScalingWidth, imageScalingHeight));
        scrollableLayout.addView(tr53);

		View separator26 = new View(this);

		separator26.setBackgroundColor(Color.LTGRAY);

		separator26.setMinimumHeight(SEPARATOR_HEIGHT);

		separator26.setLayoutParams(separatorParams);

		scrollableLayout.addView(separator26);

		// twentyeight
		twentyeightButton = new ImageView(this);
		// Offer twenty-eight, paired with getTwentyeightURL; its row is child 82.
		connectBitmap = parkWorld.getImageLocator().locateBitmapByName("offers_twentyeight.png");
		twentyeightButton.setImageBitmap(connectBitmap);
		twentyeightButton.setClickable(true);
		twentyeightButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.setData(Uri.parse(SWMainTabsActivity.parkWorld.getParkInfo().getTwentyeightURL()));
				startActivity(i);

			}
		});

		LinearLayout tr54 = new LinearLayout(this);
        scrollableLayout.addView(tr54);

        LinearLayout tr55 = new LinearLayout(this);

        tr55.setGravity(Gravity.CENTER_HORIZONTAL);
        imageScalingWidth = (int) (scalingImage * twentyeightButton.getDrawable().getIntrinsicWidth());
		imageScalingHeight = (int) (scalingImage * twentyeightButton.getDrawable().getIntrinsicHeight());
        tr55.addView(twentyeightButton, new LinearLayout.LayoutParams(imageScalingWidth, imageScalingHeight));
        scrollableLayout.addView(tr55);

		View separator27 = new View(this);

		separator27.setBackgroundColor(Color.LTGRAY);

		separator27.setMinimumHeight(SEPARATOR_HEIGHT);

		separator27.setLayoutParams(separatorParams);

		scrollableLayout.addView(separator27);

		// twentynine
		twentynineButton = new ImageView(this);
		// Offer twenty-nine, paired with getTwentynineURL; its row is child 85.
		connectBitmap = parkWorld.getImageLocator().locateBitmapByName("offers_twentynine.png");
		twentynineButton.setImageBitmap(connectBitmap);
		twentynineButton.setClickable(true);
		twentynineButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.setData(Uri.parse(SWMainTabsActivity.parkWorld.getParkInfo().getTwentynineURL()));
				startActivity(i);

			}
		});

		LinearLayout tr56 = new LinearLayout(this);
        scrollableLayout.addView(tr56);

        LinearLayout tr57 = new LinearLayout(this);

        tr57.setGravity(Gravity.CENTER_HORIZONTAL);
        imageScalingWidth = (int) (scalingImage * twentynineButton.getDrawable().getIntrinsicWidth());
		imageScalingHeight = (int) (scalingImage * twentynineButton.getDrawable().getIntrinsicHeight());
        tr57.addView(twentynineButton, new LinearLayout.LayoutParams(imageScalingWidth, imageScalingHeight));
        scrollableLayout.addView(tr57);

		View separator28 = new View(this);

		separator28.setBackgroundColor(Color.LTGRAY);

		separator28.setMinimumHeight(SEPARATOR_HEIGHT);

		separator28.setLayoutParams(separatorParams);

		scrollableLayout.addView(separator28);

		// thirty
		thirtyButton = new ImageView(this);
		// Offer thirty, paired with getThirtyURL; its row is child 88.
		connectBitmap = parkWorld.getImageLocator().locateBitmapByName("offers_thirty.png");
		thirtyButton.setImageBitmap(connectBitmap);
		thirtyButton.setClickable(true);
		thirtyButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.setData(Uri.parse(SWMainTabsActivity.parkWorld.getParkInfo().getThirtyURL()));
				startActivity(i);

			}
		});

		LinearLayout tr58 = new LinearLayout(this);
        scrollableLayout.addView(tr58);

        LinearLayout tr59 = new LinearLayout(this);

        tr59.setGravity(Gravity.CENTER_HORIZONTAL);
        imageScalingWidth = (int) (scalingImage * thirtyButton.getDrawable().getIntrinsicWidth());
		imageScalingHeight = (int) (scalingImage * thirtyButton.getDrawable().getIntrinsicHeight());
        tr59.addView(thirtyButton, new LinearLayout.LayoutParams(imageScalingWidth, imageScalingHeight));
        scrollableLayout.addView(tr59);

		View separator29 = new View(this);

		separator29.setBackgroundColor(Color.LTGRAY);

		separator29.setMinimumHeight(SEPARATOR_HEIGHT);

		separator29.setLayoutParams(separatorParams);

		// Child 89 and the last child, so the column ends with a separator rather than an offer.
		scrollableLayout.addView(separator29);


	}

 	/**
 	 * If the session is connected, this swaps the login button to the logout image from app
 	 * resources and saves the session through SessionStore, with this activity as context. If the
 	 * session is not connected it changes nothing, and the button keeps its current image.
 	 */
 	public void updateFBSignedInLabel() {

        if (parkWorld.getFacebookManager().connected()) {

        	// The signed-in text is prepared only when a user name is known.
        	if (parkWorld.getFbUserName() != null) {

        		String format = parkWorld.getStringManager().getLocalizedString("lbl.stay.signedname","Signed in as %@");
        		// Turns the first %@ placeholder into Java's %s, so "Signed in as %@" becomes
        		// "Signed in as %s"; later occurrences are left alone.
        		String text = format.replaceFirst("%@", "%s");
        	}

        	// Unlike the other images, which come from the image locator, this one comes from
        	// packaged resources; the cast requires a bitmap drawable and otherwise throws
        	// ClassCastException.
        	Bitmap logoutBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.stay_btn_fb_logout)).getBitmap();
        	FBLoginButton.setImageBitmap(logoutBitmap);

            // Runs every time this method finds a connected session, including each call from
            // dialogDidSucceed.
            SessionStore.save(parkWorld.getFacebookManager().getFacebookSession(), this);
        }
    }


	/**
	 * Simply reruns updateFBSignedInLabel, so a finished dialog refreshes the button image and
	 * stores the session.
	 */
	public void dialogDidSucceed() {
        this.updateFBSignedInLabel();
    }

	/**
	 * Back is reported as handled, so the default back handling never finishes this activity.
	 * Back instead makes the tab bar visible again and switches to the home tab. Other keys, such
	 * as volume, go on to Android.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only key presses are handled; any other action falls through to the superclass.
		if(event.getAction() == KeyEvent.ACTION_DOWN){
			switch (keyCode){
				case KeyEvent.KEYCODE_BACK:
						// The tab bar is made visible before the switch, so the home tab appears
						// with its tabs even if they were hidden.
						SWMainTabsActivity.th.getTabWidget().setVisibility(View.VISIBLE);
						// HOME's ordinal is used as the tab index, so the tabs must be added in
						// the same order as the enum constants are declared.
						SWMainTabsActivity.th.setCurrentTab(SWMainTabsActivity.TabsActivityEnum.HOME.ordinal());
					return true;
			}
		}

		// Every key other than back reaches the default handling here.
		return super.onKeyDown(keyCode, event);
	}
}
