package com.pelralin.game.IeeiAdController;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorrolor.filebrows.R;

// an ad banner: the ad server's page for one place; a link tapped in it opens outside the app
public class IeeiAdView2 extends WebView {
	/**
	 * Every navigation in the ad page, redirects included, goes to an outside app, because the
	 * client returns true and the view never loads it itself.
	 */
	public IeeiAdView2(final Context context, AttributeSet attrs, String place) {
		super(context, attrs);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
		});
		// place goes into the query as given, for example "main_top" gives
		// "/getAd.php?place=main_top&game_id=1001".
		loadUrl(IeeiStat.getAdUrl() + "/getAd.php?place=" + place + "&game_id=" + context.getString(R.string.game_id));
	}
}
