// Stand-in for the BugSense crash-report service's client: it only logs that a session starts.
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

public class BugSenseHandler {
	/**
	 * apiKey is ignored here, unlike BugSense, which uses it to send crash reports.
	 */
	public static void initAndStartSession(Context context, String apiKey) {
		Log.d("BugSense", "session started for " + context.getPackageName());
	}
}
