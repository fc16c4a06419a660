package com.solsanex.tools;

import java.io.File;

public class Ask {
	// 1 when path is a directory that exists and can be written, else 0
	public int canIDoThis(String path) {
		File dir = new File(path);
		// A missing path or a plain file gives 0.
		return dir.isDirectory() && dir.canWrite() ? 1 : 0;
	}
}
