package com.brirebex.mobile.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.brirebex.mobile.SWParkWorld;

/**
 * Activity showing a URL in a web view below a navigation bar.
 * 
 */
public class SWWebViewControllerActivity extends BaseActivity {

	private static final String TAG = "SWWebViewControllerActivity";

	/** Webview for showing the URL */
	private WebView webview;

	/** For indicating the loading progress */
	private ProgressDialog progressDialog;

	/** Title */
	public static String titleText = ""; 

	/** Tab Title */
	private String tabTitle;
	
	/** URL String */
	private static String urlStr;

	/** Back button delegate */
	private BackButtonDelegate backButtonDelegate;
	
	private static int backButtonActivityOrdinal = SWMainTabsActivity.TabsActivityEnum.HOME.ordinal();
	
	/** Common used ParkWorld */
	public static SWParkWorld parkWorld;
	
	/** This tab's NavigationTitle */
	SWNavigationTitle navTitle;
	
	/** Common web view activity */
	public static SWWebViewControllerActivity webViewActivity;
	
	/** Previous activity index for back button return */
	public static int previousActivityIndex;

	/**
	 * Set the share url string
	 * 
	 * @param urlStr
	 *            - The url string
	 */
	public static void setUrlStr(String urlStr) {
		SWWebViewControllerActivity.urlStr = urlStr;
	}

	/**
	 * Set the back button activity
	 * 
	 * @param activityOrdinal
	 *            - activity ordinal value
	 */
	public static void setBackButtonActivity(int activityOrdinal) {
		SWWebViewControllerActivity.backButtonActivityOrdinal = activityOrdinal;
	}
	 
	public void setTitle(String text)
	{
		SWWebViewControllerActivity.titleText = text;
		if (navTitle != null)
		    navTitle.setTopTitleText(text);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// A tab given its own title (Contact, Directions) always shows only the tab title.
		if ( titleText == null ||  titleText.isEmpty() || tabTitle != null ) {
			setTitle(tabTitle);
		} else {
			setTitle(titleText);
		}
		Log.v(TAG, "Resume " );
		// Only a URL set since the last pause is loaded, so returning to the tab keeps the current
		// page instead of reloading it.
		if  (!TextUtils.isEmpty(urlStr) && webview != null) {
			Log.v(TAG, "URL changed");
			webview.clearView();
			webview.loadUrl(urlStr);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.v(TAG, "Pause " );
		
		// Clear the URL so it is not reloaded on the next resume
		urlStr = "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)  {
		super.onCreate(savedInstanceState);

		// Setup Back Button Delegate
		backButtonDelegate = new BackButtonDelegate() {
			@Override
			public void onClick(View v) {
				SWMainTabsActivity.th.setCurrentTab(backTab());
			}
		};
		
		// Setup Title
		String bottomTitleText = "";
		navTitle = new SWNavigationTitle(this, titleText, bottomTitleText);

		// Create a navigation controller view treating it as a top title
		UINavigationController navController = new UINavigationController(this, navTitle);
		
		// Set back button
		navController.setBackButtonDelegate(backButtonDelegate);
		navController.setButtonTextHome();

		LinearLayout topLayout = new LinearLayout(this);
		topLayout.setOrientation(LinearLayout.VERTICAL);
	
		// Navigation bar on top
		topLayout.addView(navController);
		
		webview = new WebView(this);
		// Light gray background
		webview.setBackgroundColor(0xFFCCCCCC);

		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportMultipleWindows(true);

		topLayout.addView(webview);
	
		setContentView(topLayout);

		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		// The intent title also becomes the tab title, which onResume always shows in place of
		// the shared title.
		if (title != null) {
		    setTitle(title);
			tabTitle = title;
			Log.v(TAG, "Tilte " + title); 
		}
		
		String url = intent.getStringExtra("urlstr");
		if (url != null) {
		    // A URL from the intent replaces any URL set earlier through setUrlStr; it is loaded
		    // on the following onResume.
		    urlStr = url;
		}

	    MyWebViewClient webClient = new MyWebViewClient();
		this.webview.setWebViewClient(webClient);
		
		// The latest created instance is kept in a static field so other code can reach the web
		// view activity.
		webViewActivity = this;
	}

	/**
	 * A tab given its own title (Contact, Directions) goes back Home; the shared page goes to the
	 * tab its caller chose through setBackButtonActivity.
	 */
	private int backTab() {
		return tabTitle != null ? SWMainTabsActivity.TabsActivityEnum.HOME.ordinal() : backButtonActivityOrdinal;
	}

	/** Key down callback */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns to the same tab as the back button.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				SWMainTabsActivity.th.setCurrentTab(backTab());
				
				// Consuming the back key keeps the activity from being finished by it.
				return true;
			}
			default:
				break;
			}
		}

		// Other keys, such as volume, go on to Android.
		return super.onKeyDown(keyCode, event);
	}

	/** Progress bar for the web view */
	private void showProgress() {
		// The dialog is created once and reused; ProgressDialog.show already displays it the first
		// time.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(SWWebViewControllerActivity.this, "", "loading");
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	/** Progress bar for the web view */
	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * WebViewClient to show URL and dismiss the progress when the URL is
	 * finished.
	 */
	class MyWebViewClient extends WebViewClient {
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			dismissProgress();
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			showProgress();
		}

		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			dismissProgress();
		}
	}

}
