/*
 * Builds a WebView as the whole screen when created and loads WEB_URL into it once, so later
 * changes to WEB_URL don't reach it.
 */
package com.mw.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.mw.commonutils.MWActivity;

/**
 * Screen that shows the page at MWActivity.WEB_URL.
 */
public class MWWebViewer extends MWActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(WEB_URL);
	}
}
