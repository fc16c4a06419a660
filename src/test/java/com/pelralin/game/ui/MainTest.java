/*
 * Robolectric tests of the game screen, Main, run against the local AdServer. They check the
 * layout it builds: the bundled game page, two ad banners and the AdView. They also check the
 * options menu, the back key's rating and recommendation dialogs, fullscreen page content and the
 * stats sent at start. Tests that depend on launch state build a Launcher first: the launch count,
 * the received recommendation and the time since first launch.
 */
package com.pelralin.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lorrolor.filebrows.R;
import com.pelralin.game.IeeiAdController.IeeiAdView2;
import com.pelralin.game.IeeiAdController.IeeiStat;

import adserver.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	/**
	 * Fresh for each test and stopped after it, so requests never carry over between tests.
	 */
	AdServer server;

	@Before
	public void startServer() throws Exception {
		server = new AdServer(AdServer.SAMPLE_DATA);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void gameLoadsWithBothBannersAndTheAdView() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		WebView game = main.findViewById(R.id.webview);
		// The game is a page bundled in the app's assets.
		assertEquals("file:///android_asset/game.html", shadowOf(game).getLastLoadedUrl());
		RelativeLayout footer = main.findViewById(air.app.R.id.Footer);
		// Footer children 2 and 3 are the top and bottom banners; each asks getAd.php for its own
		// place with game id 1001.
		assertTrue(shadowOf((WebView) footer.getChildAt(2)).getLastLoadedUrl().endsWith("/getAd.php?place=main_top&game_id=1001"));
		assertTrue(shadowOf((WebView) footer.getChildAt(3)).getLastLoadedUrl().endsWith("/getAd.php?place=main_bottom&game_id=1001"));
		assertTrue(footer.getChildAt(3) instanceof IeeiAdView2);
		// The AdView logs once for each loadAd, so exactly one ad request was made.
		assertEquals(1, ShadowLog.getLogsForTag("AdView").size());
	}

	@Test
	public void menuShowsHelpAndExits() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// Menu.FIRST + 1 shows the help text in a dialog; Menu.FIRST exits.
		shadowOf(main).clickMenuItem(Menu.FIRST + 1);
		assertEquals(main.getString(R.string.help_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		shadowOf(main).clickMenuItem(Menu.FIRST);
		assertTrue(main.isFinishing());
	}

	@Test
	public void backKeyOnEveryThirdLaunchAsksForARating() throws Exception {
		// A stored count of 2 makes this launch the third, the case in which back asks for a
		// rating.
		RuntimeEnvironment.getApplication().getSharedPreferences("LaunchedFile", Context.MODE_PRIVATE).edit().putInt("launchCount", 2).commit();
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// Both key-down and key-up are sent; the screen must stay open and show the dialog instead
		// of closing.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(main.isFinishing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.rate_us_title), shadowOf(dialog).getTitle().toString());

		// Agreeing makes the Launcher open the store page, posts rateus and stores rated in
		// LaunchedFile; declining then lets Main finish.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("market://details?id=com.lorrolor.filebrows", Wait.viewIntent(launcher).getDataString());
		assertTrue(server.find("/writeStat.php", "action=rateus&") != null);
		assertTrue(main.getSharedPreferences("LaunchedFile", Context.MODE_PRIVATE).getBoolean("rated", false));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Wait.until(main::isFinishing);
	}

	@Test
	public void backKeyRecommendsTheReceivedGame() throws Exception {
		// Once a recommendation has arrived, back offers that game instead, with the title and
		// description from the server's data.
		Launcher launcher = Wait.recommendationShown(Robolectric.buildActivity(Launcher.class).setup().get());
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(main.isFinishing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Recommend: Puzzle", shadowOf(dialog).getTitle().toString());
		assertEquals("Slide the tiles into place.", shadowOf(dialog).getMessage().toString());

		// Agreeing opens the game's store page, posts download_exit for 2002, and counts one
		// receipt and one click for it.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("market://details?id=com.example.puzzle", Wait.viewIntent(launcher).getDataString());
		assertTrue(server.find("/writeStat.php", "action=download_exit&remark=2002&") != null);
		assertEquals("2002:1:1", IeeiStat.getInstance().getAdRecordString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Wait.until(main::isFinishing);
	}

	@Test
	public void fullscreenPageContentLeavesWhenThePageExitsFullscreen() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// Fullscreen content from the page is added to the footer and removed again when the page
		// leaves fullscreen.
		WebChromeClient client = shadowOf((WebView) main.findViewById(R.id.webview)).getWebChromeClient();
		FrameLayout fullscreen = new FrameLayout(main);
		client.onShowCustomView(fullscreen, 0, () -> {});
		assertEquals(main.findViewById(air.app.R.id.Footer), fullscreen.getParent());
		client.onHideCustomView();
		assertNull(fullscreen.getParent());
	}

	@Test
	public void gameScreenKeepsTheTimeSinceFirstLaunchAndSendsTheFlashStat() throws Exception {
		// After the Launcher and then Main have started, the time since first launch is under
		// 60000, and fail_flash with remark 1 gets posted.
		Robolectric.buildActivity(Launcher.class).setup();
		Robolectric.buildActivity(Main.class).setup();
		assertTrue(IeeiStat.getInstance().getMTimeSinceFirstLaunch() < 60000);
		Wait.until(() -> server.find("/writeStat.php", "action=fail_flash&remark=1&") != null);
	}
}
