/*
 * Hosts a CategoryListFragment for the SearchCategory passed in the intent extra, under an action
 * bar with up navigation and a transparent logo. The fragment is added only on first creation,
 * because a recreated activity gets it back from the fragment manager. Up navigation pops the
 * fragment back stack first and leaves the activity only when there is nothing left to pop.
 */
package com.gallafen.app.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;

import com.gallafen.app.R;
import com.gallafen.app.domain.SearchCategory;
import com.gallafen.app.fragment.CategoryListFragment;

public class CategoryActivity extends BaseActivity {

    public static final String EXTRA_SEARCH_CATEGORY = "extraCategory";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.category);

        final SearchCategory category = getIntent().getParcelableExtra(EXTRA_SEARCH_CATEGORY);

        if(savedInstanceState == null) {

            getSupportFragmentManager()
                    .beginTransaction()
                        .replace(R.id.category, CategoryListFragment.createInstance(category, category.getUriPath()))
                    .commit();
        }
    }

    @Override
    protected void onConfigureActionBar(final ActionBar actionBar) {

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setLogo(android.R.color.transparent);

        super.onConfigureActionBar(actionBar);
    }

    @Override
    public boolean onSupportNavigateUp() {

        return getSupportFragmentManager().popBackStackImmediate() || super.onSupportNavigateUp();
    }
}
