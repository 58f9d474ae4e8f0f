/*
 * Loads the URL from EXTRA_LINK into a WebView that is the whole content view; setting a plain
 * WebViewClient keeps followed links inside the view instead of handing them to another app.
 */
package com.gallafen.app.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the product's size chart page; links inside it open in the same view.
 */
public class SizeChartActivity extends BaseActivity {

    /**
     * Key of the chart URL string extra.
     */
    public static final String EXTRA_LINK = "paramLink";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_LINK));
    }

    @Override
    protected void onConfigureActionBar(ActionBar actionBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setLogo(android.R.color.transparent);

        super.onConfigureActionBar(actionBar);
    }
}
