/*
 * An activity that only runs BaseActivity's onCreate and sets no content of its own.
 */
package com.brirebex.mobile.ui;

import android.os.Bundle;

public class TextExampleActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
