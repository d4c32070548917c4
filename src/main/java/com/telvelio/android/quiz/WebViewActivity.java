/*
 * Shows one full-screen WebView built in code. A "URL" extra is loaded as a page; when it is
 * absent, the "DATA" extra is rendered as HTML text.
 */
package com.telvelio.android.quiz;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * Web page screen: loads the "URL" extra, or shows the "DATA" extra as HTML.
 */
public class WebViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WebView webView = new WebView(this);
		setContentView(webView);

		String url = getIntent().getStringExtra("URL");
		if (url != null) {
			webView.loadUrl(url);
		} else {
			// Reached only when the "URL" extra is null.
			webView.loadDataWithBaseURL(null, getIntent().getStringExtra("DATA"), "text/html", "utf-8", null);
		}
	}
}
