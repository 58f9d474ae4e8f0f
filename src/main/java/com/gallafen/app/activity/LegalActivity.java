/*
 * Two layout-bound handlers open the terms and the privacy policy by giving their site URLs from
 * string resources to WebPageActivity under EXTRA_URL.
 */
package com.gallafen.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.gallafen.app.R;

/**
 * Legal items: the terms and the privacy policy pages of the site.
 */
public class LegalActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.legal);
    }

    @Override
    protected void onConfigureActionBar(ActionBar actionBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);

        super.onConfigureActionBar(actionBar);
    }

    public void onTocClick(View view) {
        // The same pattern as the help screen, so a new legal page only needs a string resource
        // and a handler.
        startActivity(new Intent(this, WebPageActivity.class).putExtra(WebPageActivity.EXTRA_URL, getString(R.string.site_toc_url)));
    }

    public void onPpClick(View view) {
        startActivity(new Intent(this, WebPageActivity.class).putExtra(WebPageActivity.EXTRA_URL, getString(R.string.site_pp_url)));
    }
}
