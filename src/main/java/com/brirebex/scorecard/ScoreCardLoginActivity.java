package com.brirebex.scorecard;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Hosts ScoreCardLoginFragment, where the players of a round are chosen. FragmentActivity hands
 * the results of the fragment's own requests (the contact picker) on to it.
 */
public class ScoreCardLoginActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only on the first create. After recreation the fragment manager restores the fragment,
		// and adding again would show two.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new ScoreCardLoginFragment()).commit();
		}
	}
}
