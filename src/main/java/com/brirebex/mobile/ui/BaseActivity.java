package com.brirebex.mobile.ui;

import android.app.Activity;

/**
 * The common base of the app's screens; it adds nothing to Activity.
 */
public class BaseActivity extends Activity {
}
