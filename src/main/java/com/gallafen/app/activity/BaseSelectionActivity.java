/*
 * Base for list-selection screens: it inflates a shared layout with a list, an empty-state text
 * and an apply control, and sets up an action bar with up navigation and a transparent logo.
 */
package com.gallafen.app.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gallafen.app.R;

abstract class BaseSelectionActivity extends BaseLoaderActivity {
    protected ListView listView;
    protected TextView emptyView;
    protected View applyView;

    @Override
    protected void initContentView(final Bundle savedInstanceState) {
        setContentView(R.layout.selection);

        this.listView = (ListView) findViewById(R.id.selection_list);
        this.emptyView = (TextView) findViewById(R.id.selection_empty);
        this.applyView = findViewById(R.id.selection_apply);

        // The list shows the empty text in its place whenever its adapter has no items.
        this.listView.setEmptyView(this.emptyView);
    }

    @Override
    protected void onConfigureActionBar(final ActionBar actionBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setLogo(android.R.color.transparent);
        // The base call comes last, so the title font span is applied after this setup.
        super.onConfigureActionBar(actionBar);
    }
}
