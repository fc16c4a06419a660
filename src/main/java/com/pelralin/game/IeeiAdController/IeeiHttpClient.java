/*
 * Posts a form body to a URL on a new thread and, when a response handler is set, passes the whole
 * reply text to it on the main thread. Any I/O failure is only logged, and then no handler is
 * called.
 */
package com.pelralin.game.IeeiAdController;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

public class IeeiHttpClient {
	/**
	 * Read only after the reply has fully arrived; while it is null the reply is dropped.
	 */
	private IeeiResponseHandler mResponseHandler;

	public void setResponseHandler(IeeiResponseHandler responseHandler) {
		mResponseHandler = responseHandler;
	}

	// posts data to url on a new thread and hands the answer to the response handler on the main thread
	public void sendHttpRequest(final String urlStr, final String data) {
		new Thread() {
			@Override
			public void run() {
				final String received;
				try {
					URLConnection conn = new URL(urlStr).openConnection();
					// Only connecting is bounded, to 3000 ms; setDoOutput makes the connection
					// send the body, which for HTTP turns the request into a POST.
					conn.setConnectTimeout(3000);
					conn.setDoOutput(true);
					OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
					BufferedReader in = null;
					try {
						out.write(data);
						out.flush();
						in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
						String line;
						String all = "";
						// readLine strips line breaks, so a two-line reply "a\nb" reaches the
						// handler as "ab".
						while ((line = in.readLine()) != null) {
							all += line;
						}
						received = all;
					} finally {
						if (in != null) in.close();
						out.close();
					}
				} catch (IOException e) {
					Log.d("Ieei", "sendHttpRequest exception:" + e.getMessage());
					return;
				}
				if (mResponseHandler != null) {
					// Posting to the main looper lets the handler touch views.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							mResponseHandler.handle(received);
						}
					});
				}
			}
		}.start();
	}
}
