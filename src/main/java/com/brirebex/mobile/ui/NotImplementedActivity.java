package com.brirebex.mobile.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The content of a tab whose feature the app does not offer: a plain screen that says so.
 */
public class NotImplementedActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		// The text is set in code rather than from resources.
		tv.setText("This feature is not available.");
		// The TextView fills the screen, and the centre gravity puts the text in its middle.
		setContentView(tv);
	}
}
