package com.pelralin.game.IeeiAdController;

public class IeeiStringEncoder {
	/**
	 * A single instance; it holds no state.
	 */
	private static IeeiStringEncoder _instance = new IeeiStringEncoder();

	public static IeeiStringEncoder getInstance() {
		return _instance;
	}

	// hands the string back as it is given; it stays encoded
	public String pop(String s) {
		return s;
	}
}
