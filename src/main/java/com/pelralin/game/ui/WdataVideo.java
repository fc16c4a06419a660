package com.pelralin.game.ui;

import android.app.Activity;

// the rest of this screen is not in this part of the program
public class WdataVideo extends Activity {
	/**
	 * True only between onResume and onPause, while this screen is in front.
	 */
	public static boolean isRunning = false;

	@Override
	public void onPause() {
		super.onPause();
		isRunning = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		isRunning = true;
	}
}
