/*
 * Each click handler is bound by name from the layout and starts one intent: FAQ and about hand a
 * URL from string resources to WebPageActivity under EXTRA_URL.
 */
package com.gallafen.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.gallafen.app.R;

/**
 * Help items: the FAQ and about pages of the site, and a mail to the contact address.
 */
public class HelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.help);
    }

    @Override
    protected void onConfigureActionBar(ActionBar actionBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);

        super.onConfigureActionBar(actionBar);
    }

    public void onFaqClick(View view) {
        startActivity(new Intent(this, WebPageActivity.class).putExtra(WebPageActivity.EXTRA_URL, getString(R.string.site_faq_url)));
    }

    public void onAboutClick(View view) {
        startActivity(new Intent(this, WebPageActivity.class).putExtra(WebPageActivity.EXTRA_URL, getString(R.string.site_about_url)));
    }

    public void onEmailClick(View view) {
        // ACTION_SENDTO with a mailto URI offers only mail apps; subject and body are prefilled
        // from string resources.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.site_contact_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.help_email_subject));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.help_email_message));
        startActivity(intent);
    }
}
