/*
 * Shows one level of a category tree as a list. The first row opens a product listing for the
 * whole current category, and each later row is a subcategory. Tapping a subcategory with more
 * than one child pushes another instance of this fragment onto the back stack; otherwise
 * ProductListActivity opens for it. Each instance keeps the root category from its arguments and
 * finds its own node by URI path, so navigation passes the root plus a path, not the node itself.
 */
package com.gallafen.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.pelderix.android.widget.BaseItemAdapter;
import com.gallafen.app.App;
import com.gallafen.app.R;
import com.gallafen.app.activity.ProductListActivity;
import com.gallafen.app.domain.SearchCategory;

public class CategoryListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private SearchCategory rootCategory, category;

    /**
     * The arguments must carry both the root category and the URI path of the node to show,
     * because onCreate reads them back under these same keys.
     */
    public static CategoryListFragment createInstance(SearchCategory category, String uri) {
        Bundle args = new Bundle(2);
        args.putParcelable("category", category);
        args.putString("uri", uri);

        CategoryListFragment fragment = new CategoryListFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootCategory = getArguments().getParcelable("category");
        // The path must resolve to a node, because category.name is read right after this with no
        // null check.
        category = rootCategory.findByUriPath(getArguments().getString("uri"));

        // The screen view is sent only on first creation and not when the fragment is restored
        // from saved state, so a rotation is not counted twice.
        if (savedInstanceState == null) {
            App.getGATracker().setScreenName("Category: " + category.name);
            App.getGATracker().send(new HitBuilders.AppViewBuilder().build());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.category_list, container, false);

        ListView categoryList = (ListView) view.findViewById(R.id.category_list);
        // The adapter puts the current category at position 0, followed by its subcategories, and
        // onItemClick relies on this layout.
        categoryList.setAdapter(new CategoryAdapter(inflater, category));
        categoryList.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // Assumes the host is an AppCompatActivity that has a support action bar. The title is set
        // on every resume, so it is restored after returning from a deeper level.
        activity.getSupportActionBar().setTitle(category.name);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the current category itself, so it opens the product list for all of that
        // category.
        if (position == 0) {
            Intent searchIntent = new Intent(getActivity(), ProductListActivity.class);
            searchIntent.putExtra("paramCategoryURI", category.getUriPath());
            startActivity(searchIntent);
        } else {
            SearchCategory subCategory = (SearchCategory) parent.getItemAtPosition(position);
            // A subcategory with three children opens another level of this list. One with a
            // single child or none opens ProductListActivity directly.
            if (subCategory.subCategories != null
                    && subCategory.subCategories.length > 1) {
                // Passes rootCategory together with the subcategory's path, so the new fragment
                // finds its node the same way. addToBackStack lets Back return to this level.
                getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null)
                        .replace(R.id.category, CategoryListFragment.createInstance(rootCategory, subCategory.getUriPath()))
                        .commit();
            } else {
                Intent searchIntent = new Intent(getActivity(), ProductListActivity.class);
                searchIntent.putExtra("paramCategoryURI", subCategory.getUriPath());
                startActivity(searchIntent);
            }
        }
    }

    private static class CategoryAdapter extends BaseItemAdapter<SearchCategory> {

        private final LayoutInflater inflater;

        private final int subCategoriesPadding;

        public CategoryAdapter(LayoutInflater inflater, SearchCategory category) {
            this.inflater = inflater;

            // Subcategory rows are indented by the content_offset dimension, converted to pixels
            // once here.
            this.subCategoriesPadding = inflater.getContext().getResources().getDimensionPixelSize(R.dimen.content_offset);

            // The category itself goes first, so position 0 always exists, even when subCategories
            // is null.
            add(category);

            if (category.subCategories != null) {
                addAll(category.subCategories);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = inflater.inflate(R.layout.category_list_item, parent, false);
            } else {
                view = convertView;
            }

            TextView categoryText = (TextView) view.findViewById(R.id.category_list_item);

            // Padding is set in both branches because a recycled view may come from either kind of
            // row. Row 0 shows the category name through the category_item_all format string.
            if (position == 0) {
                categoryText.setPadding(0, 0, 0, 0);
                categoryText
                        .setText(inflater.getContext().getString(R.string.category_item_all, getItem(position).name));
            } else {
                categoryText.setPadding(subCategoriesPadding, 0, 0, 0);
                categoryText.setText(getItem(position).name);
            }

            return view;
        }
    }
}
