/*
 * Callback for IeeiHttpClient, given the full reply text on the main thread.
 */
package com.pelralin.game.IeeiAdController;

public interface IeeiResponseHandler {
	void handle(String received);
}
