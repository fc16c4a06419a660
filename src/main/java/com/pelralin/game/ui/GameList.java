package com.pelralin.game.ui;

import android.app.Activity;

// the rest of this screen is not in this part of the program
public class GameList extends Activity {
	/**
	 * Nothing in this class sets it, so here it stays false.
	 */
	public static boolean isRunning = false;
}
