/*
 * Shows a stretched splash image with a bold white loading label, then does the start-up work on a
 * background thread. That thread runs SWUtils.checkData, unpacks the bundled assets when
 * SWUtils.cmpDataFile returns false, and builds the static parkWorld. Only after that does it
 * start SWMainTabsActivity and finish itself, so parkWorld is assigned before the next activity
 * starts.
 */
package com.brirebex.mobile.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirebex.mobile.R;
import com.brirebex.mobile.SWParkWorld;
import com.brirebex.mobile.util.ResourceUnpacker;
import com.brirebex.mobile.util.SWUtils;

public class SplashScreenActivity extends Activity {
	public static SWParkWorld parkWorld;
	public TextView percentLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		// Screen metrics are passed to SWUtils before any view is built.
		SWUtils.checkDimensions(dm);
		ImageView iv = new ImageView(this);

		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		// FIT_XY stretches the splash drawable over the whole frame and ignores its aspect ratio.
		iv.setImageResource(R.drawable.splash_screen);

		FrameLayout fl = new FrameLayout(this);
		fl.addView(iv);

		percentLabel = new TextView(this);
		percentLabel.setTextColor(Color.WHITE);
		percentLabel.setText("LOADING ....");
		percentLabel.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		// Top padding of a fifth of the screen height pushes the centered text downward. On an
		// 800-pixel-high screen that is 160 pixels.
		percentLabel.setPadding(0, (dm.heightPixels / 5), 0, 0);

		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		fl.addView(percentLabel, flp);

		this.setContentView(fl);

		// Unpacking and park loading run off the UI thread, so the splash screen stays drawn while
		// they work.
		Thread t = new Thread() {
			private void launchUnpacker(final AssetManager am) {

				// Unpacks only when cmpDataFile returns false; the bundled park is opened on every
				// start.
				if (!SWUtils.cmpDataFile(am)) {
					ResourceUnpacker res = new ResourceUnpacker(am, SplashScreenActivity.this);
					res.unpack();
				}
				parkWorld = new SWParkWorld("parks/san_antonio", "en", SplashScreenActivity.this);
			}

			public void run() {
				SWUtils.checkData();
				launchUnpacker(getAssets());
				

				Intent i = new Intent(SplashScreenActivity.this, SWMainTabsActivity.class);
				startActivity(i);
				finish();
			}
		};

		t.start();

	}
}
