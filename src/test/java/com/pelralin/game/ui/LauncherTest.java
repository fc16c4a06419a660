/*
 * Robolectric tests of the Launcher screen against the local AdServer, which records every request
 * so that each test can check which stats and lookups were posted. They cover the first-launch
 * counter and stats, showing and acting on a recommended game, and falling back to the backup
 * server. They also cover the rating link and the install referrer. Replies come asynchronously,
 * so the checks go through Wait, which idles the main looper and polls.
 */
package com.pelralin.game.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.lorrolor.filebrows.R;

import adserver.AdServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Started fresh before each test and stopped after it, so recorded requests never carry over
	 * and port 80 is free for the next test.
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
	public void firstLaunchCountsSendsStatsAndStartsMain() throws Exception {
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		// The first launch stores launchCount 1 in LaunchedFile.
		assertEquals(1, launcher.getSharedPreferences("LaunchedFile", Context.MODE_PRIVATE).getInt("launchCount", 0));
		// Stats are posted in the background, so the test polls. The trailing & in each pattern
		// stops a value such as action=new from matching a longer action name.
		Wait.until(() -> server.find("/writeStat.php", "action=launch&") != null
				&& server.find("/writeStat.php", "action=new&") != null
				&& server.find("/writeStat.php", "action=daily&remark=1&") != null);
		// Main is started with startActivityForResult once the first launch has run.
		Intent game = shadowOf(launcher).getNextStartedActivityForResult().intent;
		assertEquals(Main.class.getName(), game.getComponent().getClassName());
	}

	@Test
	public void recommendationShowsDownloadsAndCloses() throws Exception {
		Launcher launcher = Wait.recommendationShown(Robolectric.buildActivity(Launcher.class).setup().get());
		// The recommendation lookup and its image are fetched from two different hosts, both
		// served from the sample data.
		assertEquals("ad.adnetwork.example", server.find("/getRecommend4.php", "launch_game_id=1001&").host);
		assertEquals("www.adnetwork.example", server.find("/2002_puzzle/graphics_src/recommend.png", "").host);

		// Tapping download opens the store page of the recommended package, posts
		// download_recommend for game 2002, and sends the ad record to download.php on the backup
		// host. Here 2002:1:1 means one receipt and one click.
		launcher.findViewById(R.id.icon_free_download).performClick();
		assertEquals("market://details?id=com.example.puzzle", Wait.viewIntent(launcher).getDataString());
		assertTrue(server.find("/writeStat.php", "action=download_recommend&remark=2002&") != null);
		assertEquals("www.backupads.example", server.find("/download.php", "adRecordString=2002:1:1&").host);

		// Closing the recommendation finishes the Launcher.
		launcher.findViewById(R.id.icon_close).performClick();
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void backupServerAnswersWhenThePrimaryHasNoGame() throws Exception {
		// The default server is stopped first so that the new one can bind port 80.
		server.stop();
		File primary = new File(folder.getRoot(), "ad.adnetwork.example/AndroidGameMP/ad/getRecommend4.php");
		File backup = new File(folder.getRoot(), "www.backupads.example/AndroidGameMP/ad/getRecommend4.php");
		primary.getParentFile().mkdirs();
		backup.getParentFile().mkdirs();
		// The primary host's lookup answers with an error and no game, while the backup host
		// serves the sample game. Roots are searched in order, so the temporary folder overrides
		// the sample data, which still supplies every other file.
		Files.write(primary.toPath(), "{\"error\":\"none\"}".getBytes());
		Files.copy(new File(AdServer.SAMPLE_DATA, "ad.adnetwork.example/AndroidGameMP/ad/getRecommend4.php").toPath(), backup.toPath());
		server = new AdServer(folder.getRoot(), AdServer.SAMPLE_DATA);

		Launcher launcher = Wait.recommendationShown(Robolectric.buildActivity(Launcher.class).setup().get());
		// active_ad_url switches to the backup server that answered.
		assertEquals(Launcher.BACKUP_AD_URL, launcher.active_ad_url);
	}

	@Test
	public void ratingOpensTheServersAnswer() throws Exception {
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		// The rating target comes from getRating.php, which is asked with this app's package name.
		launcher.clickRating();
		assertEquals("market://details?id=com.lorrolor.filebrows", Wait.viewIntent(launcher).getDataString());
		assertTrue(server.find("/getRating.php", "packageName=com.lorrolor.filebrows&") != null);
	}

	@Test
	public void referredFirstLaunchSendsTheReferrerRecord() throws Exception {
		// The install-referrer broadcast lets ReferralReceiver store "x,2002". The first launch
		// then reports game 2002 to writeReferrerRecord and posts the whole referrer, URL-encoded,
		// as the refer remark.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "x,2002"));
		Robolectric.buildActivity(Launcher.class).setup();
		Wait.until(() -> server.find("/writeReferrerRecord.php", "&launch_game_id=2002&") != null);
		assertTrue(server.find("/writeStat.php", "action=refer&remark=x%2C2002&") != null);
	}
}
