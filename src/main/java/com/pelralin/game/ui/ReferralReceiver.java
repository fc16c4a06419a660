/*
 * Writes the broadcast's referrer extra under the key referrer in ReferralParamsFile, replacing
 * any earlier value.
 */
package com.pelralin.game.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

// keeps the install referrer for Launcher's first launch
public class ReferralReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences.Editor editor = context.getSharedPreferences("ReferralParamsFile", Context.MODE_PRIVATE).edit();
		editor.putString("referrer", intent.getStringExtra("referrer"));
		// commit writes before onReceive returns, so the value is stored once the receiver is
		// done.
		editor.commit();
	}
}
