/*
 * Checks that per-ad counts build up across calls and come back sorted by id, and that the last
 * received id is the one shown.
 */
package com.pelralin.game.IeeiAdController;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IeeiStatTest {
	@Test
	public void adRecordsCountReceiptsAndClicksPerAd() {
		IeeiStat stat = IeeiStat.getInstance();
		stat.init(RuntimeEnvironment.getApplication());
		assertEquals("", stat.getAdRecordString());
		stat.adRecordReceived("7");
		stat.adRecordReceived("7");
		stat.adRecordClicked("7");
		stat.adRecordReceived("8");
		// Two receipts and one click for 7, one receipt for 8.
		assertEquals("7:2:1,8:1:0", stat.getAdRecordString());
		assertEquals("8", stat.getMShowAd());
	}
}
