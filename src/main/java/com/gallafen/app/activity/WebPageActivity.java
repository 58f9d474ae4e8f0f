/*
 * Loads the URL from EXTRA_URL into a full-screen WebView; the default WebViewClient keeps
 * followed links inside it, and the action bar only gains the up arrow.
 */
package com.gallafen.app.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the web page named by the ExtraUrl extra; links open inside the same view.
 */
public class WebPageActivity extends BaseActivity {

    /**
     * Callers put the page address under this key.
     */
    public static final String EXTRA_URL = "ExtraUrl";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);

        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    protected void onConfigureActionBar(ActionBar actionBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);

        super.onConfigureActionBar(actionBar);
    }
}
