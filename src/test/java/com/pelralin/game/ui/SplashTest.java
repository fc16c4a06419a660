/*
 * Checks that tapping the start view on Splash starts the Launcher screen.
 */
package com.pelralin.game.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.lorrolor.filebrows.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	@Test
	public void startImageStartsLauncher() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		splash.findViewById(R.id.start).performClick();
		// getNextStartedActivity reads the intent Robolectric recorded; no real activity is
		// started.
		assertEquals(Launcher.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
