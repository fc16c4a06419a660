// Stand-in for the iinmobi ad SDK: it keeps its settings and logs; it shows no ads and consumes no touch.
package com.iinmobi.adsdk;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;

public class AdSdk {
	private static final AdSdk instance = new AdSdk();
	private int locationQuantity;
	private boolean timeChestAnimation = true;

	public static AdSdk getInstance() {
		return instance;
	}

	public void setLocationQuantity(int quantity) {
		locationQuantity = quantity;
	}

	public void setTimeChestAnimation(boolean animation) {
		timeChestAnimation = animation;
	}

	public void activityStart(Activity activity) {
		Log.d("AdSdk", "start " + activity.getLocalClassName() + ", locationQuantity=" + locationQuantity
				+ ", timeChestAnimation=" + timeChestAnimation);
	}

	public void activityStop(Activity activity) {
		Log.d("AdSdk", "stop " + activity.getLocalClassName());
	}

	public boolean onTouchEvent(MotionEvent event) {
		Log.d("AdSdk", "touch " + event.getAction());
		return false;
	}
}
