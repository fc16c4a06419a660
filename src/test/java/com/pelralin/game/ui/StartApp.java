/*
 * Walks the app through Splash, Launcher and Main the way a user would, feeding each recorded
 * intent to the next screen. Along the way it prints every screen's view tree, and at the end
 * every request the local server saw. The show methods recurse through child views, printing
 * class, resource name, size, loaded URL and images. describe labels each drawable and marks the
 * bitmap that is the received recommendation.
 */
package com.pelralin.game.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.lorrolor.filebrows.R;

import adserver.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

// Plays the host's part: starts the app on the ad server stand-in and prints what each screen shows.
// mvn -q test -Dtest=StartApp
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		// Sends Robolectric's log to standard output, so app log lines appear between the dumps.
		ShadowLog.stream = System.out;
		AdServer server = new AdServer(AdServer.SAMPLE_DATA);
		try {
			Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
			show(splash);
			splash.findViewById(R.id.start).performClick();

			// Building the Launcher from Splash's recorded intent means it sees exactly what
			// Splash sent.
			Launcher launcher = Robolectric.buildActivity(Launcher.class, shadowOf(splash).getNextStartedActivity()).setup().get();
			Wait.recommendationShown(launcher);
			show(launcher);
			System.out.println("  recommendation: " + Launcher.recTitle + " - " + Launcher.recDesc);

			Intent game = shadowOf(launcher).getNextStartedActivityForResult().intent;
			Main main = Robolectric.buildActivity(Main.class, game).setup().get();
			// Main is printed only after fail_flash is posted, so its start-up work has run.
			Wait.until(() -> server.find("/writeStat.php", "action=fail_flash") != null);
			show(main);
		} finally {
			// Stopping in finally frees port 80 even when a step fails; the recorded requests can
			// still be read afterwards.
			server.stop();
		}
		System.out.println("== requests the ad server stand-in received");
		for (AdServer.Request request : server.requests) {
			System.out.println("  " + request);
		}
	}

	private static void show(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + " shows");
		// Starts from the content view, so the window decor is left out.
		show(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
	}

	private static void show(View view, String indent) {
		String line = indent + view.getClass().getSimpleName();
		// Views without an id print only their class.
		if (view.getId() != View.NO_ID) {
			line += " " + view.getResources().getResourceEntryName(view.getId());
		}
		line += " " + view.getWidth() + "x" + view.getHeight();
		if (view instanceof WebView) {
			line += " loads " + shadowOf((WebView) view).getLastLoadedUrl();
		}
		if (view instanceof ImageView) {
			line += describe(" image ", ((ImageView) view).getDrawable());
		}
		System.out.println(line + describe(" background ", view.getBackground()));
		// Each level of children is indented two spaces deeper.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				show(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}

	private static String describe(String what, Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmap = (BitmapDrawable) drawable;
			return what + bitmap.getBitmap().getWidth() + "x" + bitmap.getBitmap().getHeight()
					+ (bitmap.getBitmap() == Launcher.recScreenBitmap ? " (the recommendation)" : "");
		}
		// Drawables that are not bitmaps print their class; a missing one prints nothing.
		return drawable == null ? "" : what + drawable.getClass().getSimpleName();
	}
}
