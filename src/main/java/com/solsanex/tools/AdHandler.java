/*
 * Handler that, for a message whose what is 1, loads an ad request into the activity's adView, but
 * only when Ask.canIDoThis returns 1 for the external storage path; other messages do nothing
 * here.
 */
package com.solsanex.tools;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

class AdHandler extends Handler {
	final Activity activity;
	final AdHost owner;
	AdHandler(AdHost adHost, Looper looper, Activity createdActivity) {
		// Every message, whatever its what value, is handled on this looper's thread.
		super(looper);
		owner = adHost;
		activity = createdActivity;
	}
	@Override
	public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
     // Создаем экземпляр рекламы и задаем параметры
        	Ask ask = new Ask();
        	if(ask.canIDoThis(Environment.getExternalStorageDirectory().getPath()) == 1)
        	{
        		AdView ad = (AdView) activity.findViewById(R.id.adView);
        		AdRequest adRequest = new AdRequest();
        		ad.loadAd(adRequest);
        	}
          break;
        default: break;
        }
        super.handleMessage(msg);
	}
}
