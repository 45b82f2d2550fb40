/*
 * Builds its screen in code from the launching intent: a WebView is the whole content view, with
 * no layout file. Loading happens in onCreate, so a recreated activity loads the page again.
 */
package com.telsara.boot.protocol;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the agreement or privacy page: the "title" extra as the screen's title and the "url" extra
 * in a WebView.
 */
public class WebViewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
