package com.solsanex.tools;

import android.app.Activity;

public class AdHost {
	// the ad view loads once the message is handled, after the activity has set its layout
	public void init(Activity activity) {
		// The message runs on the main looper after init has returned.
		new AdHandler(this, activity.getMainLooper(), activity).sendEmptyMessage(1);
	}
}
