// Stand-in for the Google AdMob SDK's banner view: it is inflated from a layout and logs each request; it shows no ad.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Unlike AdMob, which fetches and shows an ad, this stub only logs.
	 */
	public void loadAd(AdRequest request) {
		Log.d("AdView", "loadAd");
	}
}
