/*
 * Polling helpers for the Robolectric tests. Server replies arrive from other threads, so each
 * helper runs queued main-thread work and checks again until its condition holds.
 */
package com.pelralin.game.ui;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.lorrolor.filebrows.R;

import java.util.function.BooleanSupplier;

final class Wait {
	// idles the main looper until done holds; fails after 10 s
	static void until(BooleanSupplier done) throws InterruptedException {
		// Each round idles the looper before checking, so work posted from other threads has run;
		// 200 rounds of 50 ms sleep make up the limit.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}

	// the next ACTION_VIEW that activity starts
	static Intent viewIntent(Activity activity) throws InterruptedException {
		// A one-element array lets the lambda hand the intent back; started intents with other
		// actions are skipped.
		Intent[] view = new Intent[1];
		until(() -> {
			Intent started = shadowOf(activity).getNextStartedActivity();
			if (started != null && Intent.ACTION_VIEW.equals(started.getAction())) {
				view[0] = started;
			}
			return view[0] != null;
		});
		return view[0];
	}

	// the Launcher once it shows the recommendation it received
	static Launcher recommendationShown(Launcher launcher) throws InterruptedException {
		ImageView rec = launcher.findViewById(R.id.icon_rec);
		// Compares identity with the bitmap the Launcher keeps for the recommendation; the cast
		// expects the icon to hold a BitmapDrawable.
		until(() -> ((BitmapDrawable) rec.getDrawable()).getBitmap() == Launcher.recScreenBitmap);
		return launcher;
	}
}
