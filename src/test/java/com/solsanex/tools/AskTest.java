/*
 * Checks that canIDoThis gives 1 for an existing writable temporary folder and 0 for a missing
 * path inside it.
 */
package com.solsanex.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AskTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void writableDirectoryIsOneAndMissingOneIsZero() {
		assertEquals(1, new Ask().canIDoThis(folder.getRoot().getPath()));
		assertEquals(0, new Ask().canIDoThis(folder.getRoot().getPath() + "/missing"));
	}
}
