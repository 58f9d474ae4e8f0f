/*
 * Shows a two-column grid of product colors for either one sale event or a product search, with a
 * sort spinner, a filter screen and endless paging for searches. reloadProducts picks loader 400
 * (EventLoader) when the intent carries an event id and loader 401 (SearchLoader) otherwise;
 * onCreateLoader builds them and onLoadFinished routes each result to onEventLoad or onSearchLoad,
 * which fill the OfferAdapter and cache filter choices. The filter* fields hold the user's current
 * selection, and the *ForFilters fields hold the choices offered. updateCategoriesFilters and
 * updateOtherFilters decide whether the next result refreshes those choices. Search pages of
 * SEARCH_LIMIT items are appended as the grid nears its end, and loader 402 fetches the full
 * category tree while it is still missing after a search result.
 */
package com.gallafen.app.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.pelderix.android.support.event.DialogCloseEvent;
import com.pelderix.android.support.event.DialogRetryEvent;
import com.pelderix.android.support.event.EventBus;
import com.pelderix.android.support.task.TaskLoaderResult;
import com.pelderix.android.util.Logger;
import com.pelderix.android.widget.BaseItemAdapter;
import com.gallafen.app.App;
import com.gallafen.app.Constant;
import com.gallafen.app.R;
import com.gallafen.app.adapter.SelectableItemAdapter;
import com.gallafen.app.domain.Category;
import com.gallafen.app.domain.Color;
import com.gallafen.app.domain.Event;
import com.gallafen.app.domain.Offer;
import com.gallafen.app.domain.Pager;
import com.gallafen.app.domain.SearchCategory;
import com.gallafen.app.domain.SearchColor;
import com.gallafen.app.domain.SearchFilters;
import com.gallafen.app.domain.SearchResults;
import com.gallafen.app.domain.Sku;
import com.gallafen.app.domain.sort.ColorOfferPositionComparator;
import com.gallafen.app.domain.sort.ColorPriceAscComparator;
import com.gallafen.app.domain.sort.ColorPriceDescComparator;
import com.gallafen.app.domain.sort.EventSortType;
import com.gallafen.app.domain.wrapper.OfferWrapper;
import com.gallafen.app.fragment.ProductListFiltersFragment;
import com.gallafen.app.provider.SearchSuggestProvider;
import com.gallafen.app.service.WebService;
import com.gallafen.app.task.SearchFiltersLoader;
import com.gallafen.app.task.WebServiceTaskLoader;
import com.gallafen.app.text.style.FontRegularSpan;
import com.gallafen.app.util.EntityUtils;
import com.gallafen.app.widget.DAMImageView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProductListActivity extends BaseCartActivity implements AdapterView.OnItemClickListener {

    /**
     * Intent extra with the int id of the event to list; while it is present reloadProducts loads
     * that event instead of running a search. It is also set from an events URI and removed when a
     * new query is submitted.
     */
    public static final String EXTRA_EVENT_ID = "paramEventId";

    /**
     * Intent extra with a category URI path, stored without its leading slash; onPostCreate turns
     * it into the only category filter and the bar title, and onFilterClick uses it to narrow the
     * category choices.
     */
    public static final String EXTRA_CATEGORY_URI = "paramCategoryURI";

    /**
     * Page size passed to every search request; loadNextProducts asks for the next page at an
     * offset equal to the number of items already in the grid.
     */
    private static final int SEARCH_LIMIT = 50;

    /**
     * Number of items left below the visible rows at which the next search page is requested.
     * Example: 50 loaded, first visible 28 and 6 visible leaves 16, which is under 20, so the next
     * page loads.
     */
    private static final int SEARCH_NEXT_THRESHOLD = 20;

    private GridView listView;

    private Spinner sortView;

    /**
     * When true, the next event or search result replaces the brand, size and price choices
     * offered in the filter screen; the load handlers clear it after copying.
     */
    private boolean updateOtherFilters = true;

    /**
     * When true, the next result replaces the category choices offered in the filter screen; the
     * load handlers clear it after copying.
     */
    private boolean updateCategoriesFilters = true;

    /**
     * True until the first event or search result arrives; while it is true, cancelling the
     * connection request or closing an error dialog finishes the activity, and onPostCreate
     * applies the URI category.
     */
    private boolean firstTimeLoad = true;

    /**
     * Search text; null or empty means no text query. It is saved across recreation and shown in
     * the SearchView by onPrepareOptionsMenu.
     */
    private String filterQuery = null;

    /**
     * Selected category URI paths; null or an empty list means no category filter. Search sends
     * only the first entry, while EventLoader keeps offers whose category path starts with any
     * entry.
     */
    private ArrayList<String> filterCategories;

    private ArrayList<String> filterBrands;

    private ArrayList<String> filterSizes;

    /**
     * Chosen price bounds, null when unset. Null bounds are left out of saved state and loader
     * arguments, so the loaders fall back to their own defaults.
     */
    private Integer filterPriceStart = null;

    private Integer filterPriceEnd = null;

    /**
     * Spinner position of the chosen sort, used as an ordinal of EventSortType when building
     * loader arguments.
     */
    private int filterSortIndex = 0;

    /**
     * Category choices the filter screen offers: from the latest result loaded while
     * updateCategoriesFilters was set, or the full tree from loader 402 when nothing else has
     * filled it.
     */
    private ArrayList<SearchCategory> categoriesForFilters;

    private ArrayList<String> brandsForFilters;

    private ArrayList<String> sizesForFilters;

    /**
     * Full category tree from loader 402; null until it arrives, and while null each search result
     * requests it again.
     */
    private ArrayList<SearchCategory> allCategoriesForFilters;

    /**
     * Price range offered by the filter screen. Event loads set it from the offer prices, and
     * search loads set both ends to 0.
     */
    private int startPriceForFilters;

    private int endPriceForFilters;

    /**
     * Total number of matching items reported by the last result; paging continues only while the
     * grid holds fewer items than this.
     */
    private int totalProductsCount = 0;

    /**
     * True while a next-page search load is running. It keeps onScroll from starting a second one
     * and tells onLoadFinished not to report an error for that page.
     */
    private boolean loadingNextProducts = false;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("filterQuery", filterQuery);
        // The sort is saved as the spinner position; initContentView reads it back before the
        // spinner listener is attached.
        outState.putInt("stateSortPosition", sortView.getSelectedItemPosition());
        outState.putStringArrayList("filterCategories", filterCategories);
        outState.putStringArrayList("filterBrands", filterBrands);
        outState.putStringArrayList("filterSizes", filterSizes);
        // A Bundle cannot hold a null int, so each bound is stored only when set, and
        // initContentView uses containsKey to restore null for an absent bound.
        if (filterPriceStart != null) {
            outState.putInt("filterPriceStart", filterPriceStart);
        }
        if (filterPriceEnd != null) {
            outState.putInt("filterPriceEnd", filterPriceEnd);
        }
    }

    @Override
    protected void initContentView(Bundle bundle) {
        setContentView(R.layout.product_list);
        // Paired with the unregister in onDestroy; it lets the @Subscribe dialog handlers below
        // receive retry and close events.
        EventBus.register(this);

        if (bundle != null && !bundle.isEmpty()) {
            // Restored before the spinner is built so that setSelection below shows the saved
            // sort.
            filterSortIndex = bundle.getInt("stateSortPosition");
        }

        sortView = (Spinner) findViewById(R.id.product_list_sort);
        sortView.setAdapter(new SortAdapter());
        sortView.setSelection(filterSortIndex);
        sortView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A callback for the position already stored, such as the restored selection, does
                // nothing; only a different position starts a reload.
                if (filterSortIndex != position) {
                    filterSortIndex = position;
                    reloadProducts();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });

        listView = (GridView) findViewById(R.id.product_list);
        listView.setAdapter(new OfferAdapter(getLayoutInflater()));
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // nothing
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Paging only ever runs for searches: event results report a total equal to their
                // item count, so totalItemCount never falls below totalProductsCount for an event.
                if (!loadingNextProducts && totalItemCount < totalProductsCount) {
                    // Counts items below the visible rows. Example: 100 items with 10 visible from
                    // position 75 gives 100 - 10 - 75 = 15, under the threshold of 20.
                    if ((totalItemCount - visibleItemCount - firstVisibleItem) < SEARCH_NEXT_THRESHOLD) {
                        findViewById(R.id.product_list_next_preloader).setVisibility(View.VISIBLE);
                        // A loader 401 that is still registered means a page or reload is already
                        // running, because onLoadFinished destroys it on completion; in that case
                        // no second request starts.
                        loadingNextProducts = getSupportLoaderManager().getLoader(401) != null;
                        if (!loadingNextProducts) {
                            loadNextProducts();
                        }
                    }
                }
            }

        });

        // On recreation the user's filters are restored. On a fresh start the mode comes from the
        // intent data URI or from a search query extra.
        if (bundle != null && !bundle.isEmpty()) {
            filterQuery = bundle.getString("filterQuery");
            filterCategories = bundle.getStringArrayList("filterCategories");
            filterBrands = bundle.getStringArrayList("filterBrands");
            filterSizes = bundle.getStringArrayList("filterSizes");
            filterPriceStart = bundle.containsKey("filterPriceStart") ? bundle.getInt("filterPriceStart") : null;
            filterPriceEnd = bundle.containsKey("filterPriceEnd") ? bundle.getInt("filterPriceEnd") : null;
        } else {
            updateCategoriesFilters = updateOtherFilters = true;
            Uri uri = getIntent().getData();
            // With no usable URI the screen was started with a search query, which is also saved
            // as a recent suggestion when it is non-empty.
            if (uri == null || uri.getHost() == null || uri.getPath() == null) {
                if (getIntent().hasExtra(SearchManager.QUERY)) {
                    filterQuery = getIntent().getStringExtra(SearchManager.QUERY);
                    if (filterQuery != null && filterQuery.length() > 0) {
                        SearchSuggestProvider.saveRecentQuery(this, filterQuery);
                    }
                }
            } else if (uri.getHost().equalsIgnoreCase("events")) {
                try {
                    // The path has the form '/<id>'; dropping the leading slash leaves the number,
                    // so '/123' gives 123. A non-numeric path logs the error and closes the
                    // screen.
                    int eventId = Integer.parseInt(uri.getPath().substring(1));
                    getIntent().putExtra(EXTRA_EVENT_ID, eventId);
                } catch (NumberFormatException ex) {
                    Logger.error("Event", "Failed to get event id from external source", ex);
                    finish();
                }
            } else if (uri.getHost().equalsIgnoreCase("category")) {
                // The encoded path keeps percent escapes, so each '/'-separated part can be
                // decoded on its own later. Example: '/a/b' is stored as 'a/b'.
                String uriPath = uri.getEncodedPath().substring(1);
                getIntent().putExtra(EXTRA_CATEGORY_URI, uriPath);
            }
        }

        Button filterButtonView = (Button) findViewById(R.id.product_list_filter);
        // The label switches to its applied variant when any category, brand, size or price filter
        // is set; a text query alone does not count.
        filterButtonView.setText(((filterCategories != null && filterCategories.size() > 0) || (filterBrands != null && filterBrands.size() > 0) || (filterSizes != null && filterSizes.size() > 0) || filterPriceStart != null || filterPriceEnd != null) ? R.string.product_list_filter_applied : R.string.product_list_filter);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after initContentView, so a category extra taken from a URI is already in the
        // intent.
        if (firstTimeLoad && getIntent().hasExtra(EXTRA_CATEGORY_URI)) {
            String uriPath = getIntent().getStringExtra(EXTRA_CATEGORY_URI);
            // On a fresh start the URI category becomes the only category filter; after recreation
            // the restored filterCategories are kept, because the user may have changed them.
            if (savedInstanceState == null) {
                filterCategories = new ArrayList<>(1);
                filterCategories.add(uriPath);
            }
            String[] uriParts = uriPath.split("/");
            // The title comes from the path: the decoded first part, or 'first: last' when there
            // are several parts. Example: 'a/b/c' gives 'a: c'.
            getSupportActionBar().setTitle(uriParts.length > 1 ? (Uri.decode(uriParts[0]) + ": " + Uri.decode(uriParts[uriParts.length - 1])) : Uri.decode(uriParts[0]));
        }
        // Every creation, fresh or restored, starts a load with the current filters from the first
        // page.
        reloadProducts();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        Uri uri = getIntent().getData();
        // When the screen was opened from a URI, MainActivity is started explicitly before the
        // default Up handling runs.
        if (uri != null && uri.getHost() != null && uri.getPath() != null) {
            startActivity(new Intent(this, MainActivity.class));
        }
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onConfigureActionBar(ActionBar actionBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setLogo(android.R.color.transparent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuItem item = menu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                boolean result;
                // An empty query returns false, which leaves the submit to the SearchView's
                // default handling, and nothing is reloaded.
                if (query.length() == 0) {
                    result = false;
                } else {
                    InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.hideSoftInputFromWindow(ProductListActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    // Dropping both extras moves the screen into search mode: reloadProducts then
                    // uses loader 401, and onFilterClick no longer narrows the choices to the URI
                    // category.
                    getIntent().removeExtra(EXTRA_EVENT_ID);
                    getIntent().removeExtra(EXTRA_CATEGORY_URI);
                    // A new query resets every filter and asks the next result to supply fresh
                    // filter choices.
                    updateCategoriesFilters = updateOtherFilters = true;
                    filterQuery = query;
                    filterCategories = null;
                    filterBrands = null;
                    filterSizes = null;
                    filterPriceStart = null;
                    filterPriceEnd = null;
                    reloadProducts();
                    SearchSuggestProvider.saveRecentQuery(ProductListActivity.this, query);
                    result = true;
                }
                return result;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Typing alone does nothing; a search waits for submit.
                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView) item.getActionView();
        // Keeps the SearchView in step with filterQuery. With no query it is collapsed; otherwise
        // it is expanded with the text shown and its focus cleared.
        if (TextUtils.isEmpty(filterQuery)) {
            searchView.onActionViewCollapsed();
        } else {
            searchView.onActionViewExpanded();
            searchView.setQuery(filterQuery, false);
            searchView.clearFocus();
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid items are EventColorListItem for events and plain ColorListItem holding a
        // SearchColor for searches; the branch decides how much data goes to ProductActivity.
        ColorListItem item = (ColorListItem) parent.getItemAtPosition(position);
        String categoryName;
        String brand;
        // Event items already hold the full event and offer, so those travel in the intent; search
        // items pass only the product and color ids.
        if (item instanceof EventColorListItem) {
            EventColorListItem offerItem = (EventColorListItem) item;
            categoryName = offerItem.offer.category.name;
            brand = offerItem.offer.brand;

            Intent intent = new Intent(this, ProductActivity.class);
            intent.putExtra(ProductActivity.EXTRA_EVENT_ID, offerItem.event.id);
            intent.putExtra(ProductActivity.EXTRA_EVENT_TITLE, offerItem.event.title);
            intent.putExtra(ProductActivity.EXTRA_EVENT_SUBTITLE, offerItem.event.subTitle);
            intent.putExtra(ProductActivity.EXTRA_EVENT_END_TIME, offerItem.event.endTime);
            intent.putExtra(ProductActivity.EXTRA_OFFER, new OfferWrapper(offerItem.offer));
            intent.putExtra(ProductActivity.EXTRA_OFFER_COLORS, offerItem.offer.colors);
            intent.putExtra(ProductActivity.EXTRA_COLOR_ID, offerItem.color.id);
            // REF_SOURCE is 'categories' whenever a category filter is set and 'search' otherwise,
            // on event screens as well.
            intent.putExtra(ProductActivity.EXTRA_REF_SOURCE, (filterCategories != null && filterCategories.size() > 0) ? "categories" : "search");
            startActivity(intent);

        } else {
            SearchColor color = (SearchColor) item.color;
            categoryName = color.category.name;
            brand = color.brand;

            Intent intent = new Intent(this, ProductActivity.class);
            intent.putExtra(ProductActivity.EXTRA_PRODUCT_ID, color.productId);
            intent.putExtra(ProductActivity.EXTRA_COLOR_ID, color.id);
            intent.putExtra(ProductActivity.EXTRA_REF_SOURCE, (filterCategories != null && filterCategories.size() > 0) ? "categories" : "search");
            startActivity(intent);
        }

        // Reports the click to analytics with an id of 'color:' plus the color id, using the
        // category name and brand taken by whichever branch ran.
        App.getGATracker().send(new HitBuilders.ScreenViewBuilder()
                .addProduct(new Product()
                        .setId("color:" + item.color.id)
                        .setName(item.color.title)
                        .setCategory(categoryName)
                        .setBrand(brand)
                        .setVariant(item.color.name))
                .setProductAction(new ProductAction(ProductAction.ACTION_CLICK)
                        .setProductActionList("Event"))
                .build());
    }

    @Override
    protected void onInternetAvailable(int actionId, Bundle arguments) {
        // 400 is the event load, 401 a search page and 402 the full category tree; each is
        // restarted with the arguments it was requested with, behind the preloader.
        switch (actionId) {
            case 400:
            case 401:
            case 402: {
                showPreloader();
                getSupportLoaderManager().restartLoader(actionId, arguments, this);
                break;
            }
        }
    }

    @Override
    protected void onInternetRequestCancel(int actionId, Bundle arguments) {
        switch (actionId) {
            case 400:
            case 401:
            case 402: {
                // Cancelling before anything has loaded would leave an empty screen, so the
                // activity is closed; later cancels keep the current list.
                if (firstTimeLoad) {
                    finish();
                }
                break;
            }
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        WebServiceTaskLoader loader;
        switch (id) {
            case 400: {
                loader = new EventLoader(this, args);
                break;
            }
            case 401: {
                loader = new SearchLoader(this, args);
                break;
            }
            case 402: {
                loader = new SearchFiltersLoader(this, args);
                break;
            }
            default:
                throw new IllegalArgumentException("Unsupported loader: " + id);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<TaskLoaderResult> loader, TaskLoaderResult data) {
        hidePreloader();
        // The loader is destroyed at once so its result is not delivered again, and so that
        // onScroll can treat a present loader 401 as a request still running.
        getSupportLoaderManager().destroyLoader(loader.getId());
        // When isActivityValid reports false the result is dropped, but the paging cleanup below
        // still runs.
        if (isActivityValid()) {
            if (data.isSuccess()) {
                switch (loader.getId()) {
                    case 400:
                        onEventLoad((EventFilterResults) data.getData());
                        break;
                    case 401:
                        onSearchLoad((FilterResults) data.getData());
                        break;
                    case 402:
                        onSearchFiltersLoad((SearchFilters) data.getData());
                        break;
                }
            } else {
                // errors while loading a further page are not reported
                if (!loadingNextProducts || loader.getId() != 401) {
                    // Any failure of 400 or 402, and of a first-page 401, is passed to
                    // processLoaderError together with the loader.
                    processLoaderError((WebServiceTaskLoader) loader, data);
                }
            }
        }
        // Runs whether the load succeeded or failed, so a failed page does not block later paging
        // and the bottom preloader is hidden.
        if (loader.getId() == 401) {
            loadingNextProducts = false;
            findViewById(R.id.product_list_next_preloader).setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onDialogRetry(final DialogRetryEvent event) {
        // Only events matching this activity are handled; a retry restarts the same loader id with
        // the arguments the event carries.
        if (event.match(this)) {
            switch (event.getId()) {
                case 400:
                case 401:
                case 402: {
                    showPreloader();
                    getSupportLoaderManager().restartLoader(event.getId(), event.getArguments(), this);
                    break;
                }
            }
        }
    }

    @Subscribe
    public void onDialogClose(final DialogCloseEvent event) {
        if (event.match(this)) {
            switch (event.getId()) {
                case 400:
                case 401:
                case 402: {
                    // Same rule as onInternetRequestCancel: closing the error dialog before any
                    // result arrived finishes the screen.
                    if (firstTimeLoad) {
                        finish();
                    }
                    break;
                }
            }
        }
    }

    public void onSortClick(View view) {
        // Opens the sort dropdown as if the spinner itself had been tapped.
        sortView.performClick();
    }

    public void onFilterClick(View view) {
        ArrayList<SearchCategory> allCategories = categoriesForFilters;
        boolean showAllCategories = true;
        // When the screen was opened from a category URI and that single category is still the
        // only filter, the fragment is shown just that category from the full tree. In every other
        // case, and while the full tree has not loaded, all current choices are shown.
        if (filterCategories != null && filterCategories.size() == 1 && getIntent().hasExtra(EXTRA_CATEGORY_URI)
                && allCategoriesForFilters != null) {
            // Narrowing happens only when the URI category has a match in the full tree; with no
            // match, the current choices and showAllCategories = true are kept.
            String categoryUriPath = filterCategories.get(0);
            for (SearchCategory category : allCategoriesForFilters) {
                if (category.isMatchUriPath(categoryUriPath)) {
                    allCategories = new ArrayList<>(1);
                    allCategories.add(category);
                    showAllCategories = false;
                    break;
                }
            }
        }
        // The filters fragment is added over the list content and put on the back stack, so Back
        // removes it; it receives both the offered choices and the current selection.
        getSupportFragmentManager().beginTransaction()
                .addToBackStack(null)
                .add(R.id.product_list_content, ProductListFiltersFragment.createInstance(
                        showAllCategories,
                        allCategories, brandsForFilters, sizesForFilters,
                        startPriceForFilters, endPriceForFilters,
                        filterCategories, filterBrands, filterSizes, filterPriceStart, filterPriceEnd))
                .commit();
    }

    /**
     * Applies a new selection and reloads. Categories are compared as sets of paths ignoring
     * order: [a, b] against [b, a] counts as the same, while [a] against [a, b] does not.
     */
    public void onFiltersChanged(ArrayList<String> categories, ArrayList<String> brands, ArrayList<String> sizes, Integer startPrice, Integer endPrice) {
        boolean same = true;
        int size = categories != null ? categories.size() : 0;
        // A null list and an empty list both mean no category, so a change from null to empty is
        // not counted as a change.
        if (filterCategories == null && size > 0) {
            same = false;
        } else if (filterCategories != null) {
            if (filterCategories.size() != size) {
                same = false;
            } else if (size > 0) {
                for (String category : categories) {
                    if (!filterCategories.contains(category)) {
                        same = false;
                        break;
                    }
                }
            }
        }

        // When the categories changed and no other filter is chosen, the next result also replaces
        // the brand, size and price choices. With other filters chosen, those choices are left
        // alone. Category choices are never refreshed here.
        if (!same && (brands == null || brands.isEmpty()) && (sizes == null || sizes.isEmpty()) && startPrice == null && endPrice == null) {
            updateOtherFilters = true;
        }

        filterCategories = categories;
        filterBrands = brands;
        filterSizes = sizes;
        filterPriceStart = startPrice;
        filterPriceEnd = endPrice;

        reloadProducts();
    }

    private void onEventLoad(EventFilterResults data) {
        SpannableStringBuilder timeLeftTitle = null;
        long now = System.currentTimeMillis();
        long eventStartTime = EntityUtils.getEventStartTime(data.event);
        // The bar title counts down to the start if the event has not begun and to its end while
        // it runs; once it has ended the title is cleared.
        if (eventStartTime > now) {
            timeLeftTitle = (SpannableStringBuilder) Html.fromHtml(getString(R.string.product_list_event_title_starting_tpl, getDurationDisplayValue(eventStartTime - now)));
        } else if (data.event.endTime > now) {
            timeLeftTitle = (SpannableStringBuilder) Html.fromHtml(getString(R.string.product_list_event_title_ending_tpl, getDurationDisplayValue(data.event.endTime - now)));
        }
        if (timeLeftTitle != null) {
            // The span covers the whole title so all of it uses the regular font.
            timeLeftTitle.setSpan(new FontRegularSpan(), 0, timeLeftTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        getSupportActionBar().setTitle(timeLeftTitle);

        // Title and subtitle are HTML-escaped before going into the HTML template, so markup
        // characters in them are shown as text.
        SpannableStringBuilder titleBuilder = (SpannableStringBuilder) Html.fromHtml(getString(R.string.product_list_event_title_tpl, TextUtils.htmlEncode(data.event.title), TextUtils.htmlEncode(data.event.subTitle)));
        titleBuilder.setSpan(new FontRegularSpan(), 0, titleBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        getSupportActionBar().setSubtitle(titleBuilder);

        // Event results hold every item as a single page, so this total equals the item count and
        // onScroll never pages.
        totalProductsCount = data.items.totalCount;
        ((TextView) findViewById(R.id.product_list_count)).setText(getResources().getQuantityString(R.plurals.product_list_results, totalProductsCount, totalProductsCount));
        ((OfferAdapter) listView.getAdapter()).clearAndAddAll(data.items.data);
        // The empty view is attached only once a result is in, so the empty message does not
        // appear before the first load.
        listView.setEmptyView(findViewById(R.id.product_list_empty));

        firstTimeLoad = false;
        // updateCategoriesFilters was also sent to the loader as its firstTime flag, so the filter
        // lists in this result are filled whenever the flag is set.
        if (updateCategoriesFilters) {
            updateCategoriesFilters = false;
            categoriesForFilters = data.allCategories;
        }
        if (updateOtherFilters) {
            updateOtherFilters = false;
            brandsForFilters = data.allBrands;
            sizesForFilters = data.allSizes;
            startPriceForFilters = data.startPrice;
            endPriceForFilters = data.endPrice;
        }
    }

    private void onSearchLoad(FilterResults data) {
        // The title shows the first category path, split and decoded as in onPostCreate, or the
        // generic search title when no category is selected.
        if ((filterCategories != null && filterCategories.size() > 0)) {
            String[] uriParts = filterCategories.get(0).split("/");
            getSupportActionBar().setTitle(uriParts.length > 1 ? (Uri.decode(uriParts[0]) + ": " + Uri.decode(uriParts[uriParts.length - 1])) : Uri.decode(uriParts[0]));
        } else {
            getSupportActionBar().setTitle(R.string.product_list_search_title);
        }
        getSupportActionBar().setSubtitle(null);
        totalProductsCount = data.items.totalCount;
        ((TextView) findViewById(R.id.product_list_count)).setText(getResources().getQuantityString(R.plurals.product_list_results, data.items.totalCount, data.items.totalCount));
        // Offset 0 means a fresh result set: the list is replaced and scrolled to the top. A
        // higher offset is a further page and is appended in place.
        if (data.items.offset == 0) {
            ((OfferAdapter) listView.getAdapter()).clearAndAddAll(data.items.data);
            listView.setEmptyView(findViewById(R.id.product_list_empty));
            if (data.items.data.size() > 0) {
                listView.setSelection(0);
            }
        } else {
            ((OfferAdapter) listView.getAdapter()).addAll(data.items.data);
        }

        if (updateCategoriesFilters) {
            updateCategoriesFilters = false;
            categoriesForFilters = data.allCategories;
        }
        if (updateOtherFilters) {
            updateOtherFilters = false;
            brandsForFilters = data.allBrands;
            sizesForFilters = data.allSizes;
            // Search results carry no price range, so the offered range is reset to 0..0.
            startPriceForFilters = 0;
            endPriceForFilters = 0;
        }

        firstTimeLoad = false;

        // The full category tree is fetched after a search result whenever it has not arrived yet.
        if (allCategoriesForFilters == null) {
            requestActionWithInternet(402, null);
        }
    }

    private void onSearchFiltersLoad(SearchFilters data) {
        allCategoriesForFilters = data.categories;
        // Fills the offered categories only when no result has supplied them, so choices from a
        // result take precedence over the full tree.
        if (categoriesForFilters == null) {
            categoriesForFilters = allCategoriesForFilters;
        }
    }

    /**
     * Formats a millisecond span as up to three parts (days, hours, minutes) for the countdown
     * title. If the constants hold a day, an hour and a minute in milliseconds, 90,060,000 ms
     * gives 1 day, 1 hour and 1 minute and picks the three-value template.
     */
    private String getDurationDisplayValue(long duration) {
        int days = (int) Math.floor(duration / (float) Constant.MILLISECONDS_IN_24_HOURS);
        // Hours and minutes come from successive remainders, subtracting whole days and hours as
        // literal millisecond counts; leftover seconds are dropped.
        int hours = (int) Math.floor((duration - days * 24 * 60 * 60 * 1000L) / (float) Constant.MILLISECONDS_IN_1_HOUR);
        int minutes = (int) Math.floor((duration - days * 24 * 60 * 60 * 1000L - hours * 60 * 60 * 1000L) / (float) Constant.MILLISECONDS_IN_1_MINUTE);

        // Only non-zero units are kept, in day, hour, minute order, and count picks the template
        // with that many slots. A span under a minute gives count 0 and the 'now' string; 2 days 0
        // hours 5 minutes gives the two-value template.
        int count = 0;
        String[] timeParts = new String[3];

        if (days > 0) {
            timeParts[count++] = getResources().getQuantityString(R.plurals.product_list_time_days, days, days);
        }

        if (hours > 0) {
            timeParts[count++] = getResources().getQuantityString(R.plurals.product_list_time_hours, hours, hours);
        }
        if (minutes > 0) {
            timeParts[count++] = getResources().getQuantityString(R.plurals.product_list_time_minutes, minutes, minutes);
        }

        String endResult;
        switch (count) {
            case 3:
                endResult = getResources().getString(R.string.product_list_time_3value_tpl, timeParts[0], timeParts[1], timeParts[2]);
                break;
            case 2:
                endResult = getResources().getString(R.string.product_list_time_2value_tpl, timeParts[0], timeParts[1]);
                break;
            case 1:
                endResult = getResources().getString(R.string.product_list_time_1value_tpl, timeParts[0]);
                break;
            default:
                endResult = getResources().getString(R.string.product_list_time_now);
                break;
        }

        return endResult;
    }

    private void reloadProducts() {
        // Event mode while the intent holds an event id, search mode otherwise; both start from
        // the first page. The spinner position is used as an EventSortType ordinal, so
        // SortAdapter's entries must stay in the enum's order.
        if (getIntent().hasExtra(EXTRA_EVENT_ID)) {
            // updateCategoriesFilters is passed as firstTime, so the event loader builds its
            // filter lists only when a handler will copy them.
            requestActionWithInternet(400, EventLoader.createArguments(getIntent().getIntExtra(EXTRA_EVENT_ID, 0),
                    updateCategoriesFilters, EventSortType.values()[filterSortIndex],
                    filterCategories, filterBrands, filterSizes, filterPriceStart, filterPriceEnd));
        } else {
            requestActionWithInternet(401, SearchLoader.createArguments(
                    EventSortType.values()[filterSortIndex],
                    filterQuery, filterCategories, filterBrands, filterSizes, filterPriceStart, filterPriceEnd, 0
            ));
        }
    }

    private void loadNextProducts() {
        // Unlike reloadProducts, this skips the connection request and the full-screen preloader;
        // when offline no page is requested. The offset is the grid's item count, for example 50
        // after the first page.
        if (isInternetAvailable()) {
            loadingNextProducts = true;
            getSupportLoaderManager().restartLoader(401, SearchLoader.createArguments(
                    EventSortType.values()[filterSortIndex],
                    filterQuery, filterCategories, filterBrands, filterSizes,
                    filterPriceStart, filterPriceEnd,
                    listView.getAdapter().getCount()
            ), this);
        }
    }

    /**
     * Grid item for an event: the color together with its event and offer, which onItemClick
     * forwards to the product screen.
     */
    private static class EventColorListItem extends ColorListItem {

        public final Event event;

        public final Offer offer;

        public EventColorListItem(Event event, Offer offer, Color color) {
            super(color);
            this.event = event;
            this.offer = offer;
        }
    }

    /**
     * Grid item wrapping one color; search results use it directly, with a SearchColor inside.
     */
    private static class ColorListItem {

        public final Color color;

        protected ColorListItem(Color color) {
            this.color = color;
        }
    }

    /**
     * Three string resources in spinner order: relevance, price ascending, price descending. Their
     * positions serve as EventSortType ordinals.
     */
    private class SortAdapter extends SelectableItemAdapter<Integer> {

        private SortAdapter() {
            addAll(R.string.product_list_sort_relevance, R.string.product_list_sort_price_asc, R.string.product_list_sort_price_desc);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.dropdown_item, parent, false);
            }
            TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
            textView.setText(getItem(position));
            // Marks the row of the current sort as selected so its style can differ.
            textView.setSelected(sortView.getSelectedItemPosition() == position);
            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The closed spinner shows a fixed layout and binds no item text; only the dropdown
            // rows show the sort names.
            return convertView != null ? convertView : getLayoutInflater().inflate(R.layout.dropdown_view_sort, parent, false);
        }
    }

    /**
     * Event results wrap the whole item list as one page, with offset 0 and both limit and total
     * equal to the list size.
     */
    private static class EventFilterResults extends FilterResults {

        public final Event event;

        public EventFilterResults(Event event, ArrayList<SearchCategory> allCategories, ArrayList<String> allBrands, ArrayList<String> allSizes, int startPrice, int endPrice, List<ColorListItem> items) {
            super(allCategories, allBrands, allSizes, startPrice, endPrice, new Pager<>(0, items.size(), items.size(), items));
            this.event = event;
        }
    }

    /**
     * Loader output: filter choices plus a page of grid items. The list fields are null when the
     * event loader was not asked for filter lists.
     */
    private static class FilterResults {

        public final ArrayList<SearchCategory> allCategories;

        public final ArrayList<String> allBrands;

        public final ArrayList<String> allSizes;

        public final int startPrice;

        public final int endPrice;

        public final Pager<ColorListItem> items;

        public FilterResults(ArrayList<SearchCategory> allCategories, ArrayList<String> allBrands, ArrayList<String> allSizes, int startPrice, int endPrice, Pager<ColorListItem> items) {
            this.allCategories = allCategories;
            this.allBrands = allBrands;
            this.allSizes = allSizes;
            this.startPrice = startPrice;
            this.endPrice = endPrice;
            this.items = items;
        }
    }

    /**
     * Loads one event with a single web call and applies every filter, the sort and the sold-out
     * ordering in memory inside onRequest.
     */
    private static class EventLoader extends WebServiceTaskLoader<EventFilterResults> {

        public static Bundle createArguments(int eventId, boolean firstTime, EventSortType sort, ArrayList<String> categories, ArrayList<String> brands, ArrayList<String> sizes, Integer priceStart, Integer priceEnd) {
            // Price bounds are added only when set, so onRequest falls back to its getInt defaults
            // for the missing ones.
            Bundle args = new Bundle(8);
            args.putInt("eventId", eventId);
            args.putBoolean("firstTime", firstTime);
            args.putSerializable("sort", sort);
            args.putStringArrayList("categories", categories);
            args.putStringArrayList("brands", brands);
            args.putStringArrayList("sizes", sizes);
            if (priceStart != null) {
                args.putInt("priceStart", priceStart);
            }
            if (priceEnd != null) {
                args.putInt("priceEnd", priceEnd);
            }
            return args;
        }

        public EventLoader(Context context, Bundle arguments) {
            super(context, arguments);
        }

        @Override
        protected EventFilterResults onRequest(Bundle arguments) throws Exception {
            Event event = WebService.getInstance().getEvent(arguments.getInt("eventId"));
            List<Offer> offers = Arrays.asList(event.offers);

            // Brand filter: an offer is kept when its brand equals any chosen brand, ignoring
            // case.
            ArrayList<String> filterBrands = arguments.getStringArrayList("brands");
            if (filterBrands != null && filterBrands.size() > 0) {
                ArrayList<Offer> filteredOffers = new ArrayList<>(offers.size());
                for (Offer offer : offers) {
                    for (String brand : filterBrands) {
                        if (offer.brand.equalsIgnoreCase(brand)) {
                            filteredOffers.add(offer);
                            break;
                        }
                    }
                }
                offers = filteredOffers;
            }

            ArrayList<String> filterCategories = arguments.getStringArrayList("categories");
            // Category filter is a prefix match on the offer's category URI path, so a chosen
            // parent path keeps offers in its subcategories. Example: 'a/b' starts with 'a', so
            // choosing 'a' keeps it.
            if (filterCategories != null && filterCategories.size() > 0) {
                ArrayList<Offer> filteredOffers = new ArrayList<>(offers.size());
                for (Offer offer : offers) {
                    for (String category : filterCategories) {
                        if (offer.category.getUriPath().startsWith(category)) {
                            filteredOffers.add(offer);
                            break;
                        }
                    }
                }
                offers = filteredOffers;
            }

            // Missing bounds become the widest int range, so without a price filter every color
            // passes.
            int priceStart = arguments.getInt("priceStart", Integer.MIN_VALUE);
            int priceEnd = arguments.getInt("priceEnd", Integer.MAX_VALUE);

            // Each offer expands into one item per color that passes the price test.
            ArrayList<ColorListItem> resultItems = new ArrayList<>(offers.size() * 5);
            for (Offer offer : offers) {
                for (Color color : offer.colors) {
                    // A color with a price range is kept when its minPrice or its maxPrice falls
                    // inside the bounds. A color without a range is tested on its single price.
                    if (color.maxPrice > 0) {
                        // Example: bounds 20..50 with minPrice 10 and maxPrice 30: minPrice is out
                        // of range but maxPrice is inside, so the color is kept.
                        if (color.minPrice >= priceStart && color.minPrice <= priceEnd) {
                            resultItems.add(new EventColorListItem(event, offer, color));
                        } else if (color.maxPrice >= priceStart && color.maxPrice <= priceEnd) {
                            resultItems.add(new EventColorListItem(event, offer, color));
                        }
                    } else {
                        if (color.price >= priceStart && color.price <= priceEnd) {
                            resultItems.add(new EventColorListItem(event, offer, color));
                        }
                    }
                }
            }

            // Size filter runs on colors: a color stays when any of its skus has one of the chosen
            // sizes, ignoring case, and the outer break adds it only once.
            ArrayList<String> filterSizes = arguments.getStringArrayList("sizes");
            if (filterSizes != null && filterSizes.size() > 0) {
                ArrayList<ColorListItem> newItems = new ArrayList<>(resultItems.size());
                for (ColorListItem item : resultItems) {
                    for (Sku sku : item.color.skus) {
                        boolean exist = false;
                        for (String size : filterSizes) {
                            if (sku.size.equalsIgnoreCase(size)) {
                                exist = true;
                                break;
                            }
                        }
                        if (exist) {
                            newItems.add(item);
                            break;
                        }
                    }
                }
                resultItems = newItems;
            }

            // Sorting by offer position first and then by price relies on Collections.sort being
            // stable, so colors with equal prices keep their offer order. Any other sort value
            // keeps the offer-position order.
            Collections.sort(resultItems, new ColorListViewItemCompareWrapper(new ColorOfferPositionComparator()));
            EventSortType sort = (EventSortType) arguments.getSerializable("sort");
            switch (sort) {
                case PRICE_ASC:
                    Collections.sort(resultItems, new ColorListViewItemCompareWrapper(new ColorPriceAscComparator()));
                    break;
                case PRICE_DESC:
                    Collections.sort(resultItems, new ColorListViewItemCompareWrapper(new ColorPriceDescComparator()));
                    break;
            }

            // sold out colors go after the available ones, colors without skus are dropped
            ArrayList<ColorListItem> availableColors = new ArrayList<>(resultItems.size());
            ArrayList<ColorListItem> soldOutColors = new ArrayList<>(resultItems.size());
            for (ColorListItem item : resultItems) {
                if (item.color.skus.length > 0) {
                    if (item.color.available) {
                        availableColors.add(item);
                    } else {
                        soldOutColors.add(item);
                    }
                }
            }

            // Appending keeps both groups in their sorted order, with sold-out colors after the
            // available ones.
            availableColors.addAll(soldOutColors);

            EventFilterResults result;
            // Without firstTime the filter lists stay null and both price bounds are 0; only the
            // items are used.
            if (!arguments.getBoolean("firstTime")) {
                result = new EventFilterResults(event, null, null, null, 0, 0, availableColors);
            } else {
                ArrayList<Category> categories = new ArrayList<>();
                ArrayList<String> brands = new ArrayList<>();
                ArrayList<String> sizes = new ArrayList<>();
                // The range starts inverted so that the first positive price sets both ends. If no
                // color has a positive minPrice or maxPrice, the range stays
                // Integer.MAX_VALUE..Integer.MIN_VALUE.
                int startPrice = Integer.MAX_VALUE;
                int endPrice = Integer.MIN_VALUE;

                // Sizes come from the event's own list, deduplicated in first-seen order.
                for (String size : event.sizes) {
                    if (!sizes.contains(size)) {
                        sizes.add(size);
                    }
                }

                // Categories, brands and the price range cover every offer of the event, not only
                // the filtered ones, so the filter screen can offer all of them.
                for (Offer offer : event.offers) {
                    if (!categories.contains(offer.category)) {
                        categories.add(offer.category);
                    }
                    if (!brands.contains(offer.brand)) {
                        brands.add(offer.brand);
                    }
                    for (Color color : offer.colors) {
                        // Only positive minPrice and maxPrice values widen the range. Example: one
                        // color with minPrice 1500 and maxPrice 3000 gives 1500..3000.
                        if (color.minPrice > 0) {
                            if (color.minPrice < startPrice) {
                                startPrice = color.minPrice;
                            }
                            if (color.minPrice > endPrice) {
                                endPrice = color.minPrice;
                            }
                        }
                        if (color.maxPrice > 0) {
                            if (color.maxPrice < startPrice) {
                                startPrice = color.maxPrice;
                            }
                            if (color.maxPrice > endPrice) {
                                endPrice = color.maxPrice;
                            }
                        }
                    }
                }

                // group category names under their parent category name
                LinkedHashMap<String, HashSet<String>> categoryNames = new LinkedHashMap<>();
                // A category without a parent forms its own group; a child goes under its parent's
                // name. LinkedHashMap keeps groups in first-seen order, while HashSet drops
                // duplicate child names and has no defined order.
                for (Category cat : categories) {
                    String categoryName = cat.parent != null ? cat.parent.name : cat.name;
                    HashSet<String> subCategories = categoryNames.get(categoryName);
                    if (subCategories == null) {
                        subCategories = new HashSet<>();
                        categoryNames.put(categoryName, subCategories);
                    }
                    subCategories.add(cat.name);
                }

                ArrayList<SearchCategory> allCategories = new ArrayList<>(categoryNames.size());
                for (Map.Entry<String, HashSet<String>> group : categoryNames.entrySet()) {
                    // Each group becomes a top-level SearchCategory with a null parent, and its
                    // subCategories point back to it as their parent.
                    SearchCategory groupCategory = new SearchCategory(group.getKey(), null);

                    ArrayList<SearchCategory> subCategories = new ArrayList<>(group.getValue().size());
                    for (String subCategoryName : group.getValue()) {
                        subCategories.add(new SearchCategory(subCategoryName, groupCategory));
                    }
                    groupCategory.subCategories = subCategories.toArray(new SearchCategory[subCategories.size()]);
                    allCategories.add(groupCategory);
                }

                result = new EventFilterResults(event, allCategories, brands, sizes, startPrice, endPrice, availableColors);
            }

            return result;
        }
    }

    /**
     * Runs a server-side search for one page and wraps each returned color as a grid item.
     */
    private static class SearchLoader extends WebServiceTaskLoader<FilterResults> {

        public static Bundle createArguments(EventSortType sort, String query, ArrayList<String> categories, ArrayList<String> brands, ArrayList<String> sizes, Integer priceStart, Integer priceEnd, int currentSize) {
            Bundle args = new Bundle(8);
            args.putSerializable("sort", sort);
            args.putString("query", query);
            args.putStringArrayList("categories", categories);
            args.putStringArrayList("brands", brands);
            args.putStringArrayList("sizes", sizes);
            if (priceStart != null) {
                args.putInt("priceStart", priceStart);
            }
            if (priceEnd != null) {
                args.putInt("priceEnd", priceEnd);
            }
            // currentSize is the number of items already shown and becomes the request offset;
            // reloadProducts passes 0.
            args.putInt("offset", currentSize);
            return args;
        }

        public SearchLoader(Context context, Bundle arguments) {
            super(context, arguments);
        }

        @Override
        protected FilterResults onRequest(Bundle arguments) throws Exception {
            ArrayList<String> categories = arguments.getStringArrayList("categories");
            // Only the first selected category goes to the server, missing price bounds are sent
            // as 0, and every request asks for SEARCH_LIMIT items.
            SearchResults searchResults = WebService.getInstance().doProductsSearch(
                    arguments.getString("query"),
                    categories != null && categories.size() > 0 ? categories.get(0) : null,
                    arguments.getStringArrayList("brands"), arguments.getStringArrayList("sizes"),
                    (EventSortType) arguments.getSerializable("sort"),
                    arguments.getInt("priceStart", 0), arguments.getInt("priceEnd", 0), arguments.getInt("offset"), SEARCH_LIMIT
            );

            ArrayList<ColorListItem> colorItems = new ArrayList<>(searchResults.items.data.size());
            for (Color color : searchResults.items.data) {
                colorItems.add(new ColorListItem(color));
            }

            // Search output has no price range, so both bounds are 0. The Pager copies offset,
            // limit and total from the server, so onSearchLoad can tell a first page from a later
            // one.
            return new FilterResults(searchResults.categories, searchResults.brands, searchResults.sizes, 0, 0,
                    new Pager<>(searchResults.items.offset, searchResults.items.limit, searchResults.items.totalCount, colorItems));
        }
    }

    /**
     * Binds each color to a grid cell showing its image, brand, title, description and either a
     * single price or a price range.
     */
    private static class OfferAdapter extends BaseItemAdapter<ColorListItem> {

        private final LayoutInflater inflater;

        private final int imageHeight;

        public OfferAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            Resources resources = inflater.getContext().getResources();
            // Width of one of two columns: screen width minus the column spacing, halved; the
            // image height follows from the product image ratio. Example: a width of 1080 px with
            // 24 px spacing gives 528 px.
            float imageWidth = (resources.getDisplayMetrics().widthPixels - resources.getDimensionPixelSize(R.dimen.event_column_spacing)) / 2f;
            imageHeight = Math.round(imageWidth * Constant.IMAGE_PRODUCT_RATE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.product_list_item, parent, false);
                holder = new ItemViewHolder(
                        (DAMImageView) convertView.findViewById(R.id.product_list_item_picture),
                        convertView.findViewById(R.id.product_list_item_unavailable),
                        (TextView) convertView.findViewById(R.id.product_list_item_brand),
                        (TextView) convertView.findViewById(R.id.product_list_item_title),
                        (TextView) convertView.findViewById(R.id.product_list_item_desc),
                        convertView.findViewById(R.id.product_list_item_price_content),
                        (TextView) convertView.findViewById(R.id.product_list_item_price_new),
                        (TextView) convertView.findViewById(R.id.product_list_item_price_old),
                        convertView.findViewById(R.id.product_list_item_price_range_content),
                        (TextView) convertView.findViewById(R.id.product_list_item_price_range_new),
                        (TextView) convertView.findViewById(R.id.product_list_item_price_range_old)
                );
                // The holder is stored on the view so recycled cells skip the lookups. The fixed
                // image height and the strike-through flags are set only once, on first inflation.
                convertView.setTag(holder);
                holder.imageView.getLayoutParams().height = imageHeight;
                holder.priceOldView.setPaintFlags(holder.priceOldView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.priceRangeOldView.setPaintFlags(holder.priceRangeOldView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            Color color = getItem(position).color;
            holder.unavailableView.setVisibility(color.available ? View.GONE : View.VISIBLE);
            // Brand is hidden first because the cell may be recycled; only search colors with a
            // non-empty brand show it again.
            holder.brandView.setVisibility(View.GONE);
            if (color instanceof SearchColor) {
                SearchColor searchColor = (SearchColor) color;
                if (!TextUtils.isEmpty(searchColor.brand)) {
                    holder.brandView.setVisibility(View.VISIBLE);
                    holder.brandView.setText(searchColor.brand);
                }
            }
            holder.titleView.setText(color.title);
            // The placeholder color names 'No color' and 'N/A', in any case, are left out of the
            // description.
            if (color.name != null && color.name.length() > 0 && !color.name.equalsIgnoreCase("No color") && !color.name.equalsIgnoreCase("N/A")) {
                holder.descriptionView.setText(color.name + " " + color.subTitle);
            } else {
                holder.descriptionView.setText(color.subTitle);
            }
            // A single price is shown when min and max are equal or no range is set. The unused
            // block is INVISIBLE rather than GONE, so it still takes its space.
            if (color.minPrice == color.maxPrice || color.maxPrice <= 0) {
                holder.priceContentView.setVisibility(View.VISIBLE);
                holder.priceRangeContentView.setVisibility(View.INVISIBLE);
                // Prices are in cents, so 1999 is formatted as 19.99. The struck-through old price
                // shows only when msrp is positive and differs from price.
                holder.priceNewView.setText(color.price > 0 ? Html.fromHtml(inflater.getContext().getString(R.string.product_list_price_new, color.price / 100f)) : null);
                holder.priceOldView.setText(color.msrp > 0 && color.msrp != color.price ? EntityUtils.getDisplayPrice(color.msrp) : null);
            } else {
                holder.priceContentView.setVisibility(View.INVISIBLE);
                holder.priceRangeContentView.setVisibility(View.VISIBLE);
                holder.priceRangeNewView.setText(Html.fromHtml(inflater.getContext().getString(R.string.product_list_price_range_new, color.minPrice / 100f, color.maxPrice / 100f)));
                // A real msrp range is shown as a range; otherwise the single-msrp rule applies.
                if (color.minMsrp != color.maxMsrp && color.maxMsrp > 0) {
                    holder.priceRangeOldView.setText(EntityUtils.getDisplayPrice(color.minMsrp, color.maxMsrp));
                } else {
                    holder.priceRangeOldView.setText(color.msrp > 0 && color.msrp != color.price ? EntityUtils.getDisplayPrice(color.msrp) : null);
                }
            }
            // Clearing matters for recycled cells, which would otherwise keep the previous image.
            if (color.images.length > 0) {
                holder.imageView.loadImage(color.images[0], Constant.IMAGE_EVENT_WIDTH, Constant.IMAGE_EVENT_HEIGHT);
            } else {
                holder.imageView.clearImage();
            }

            return convertView;
        }
    }

    /**
     * Views of one grid cell, looked up once for each inflated view.
     */
    private static class ItemViewHolder {

        private final DAMImageView imageView;

        private final View unavailableView;

        private final TextView brandView;

        private final TextView titleView;

        private final TextView descriptionView;

        private final View priceContentView;

        private final TextView priceNewView;

        private final TextView priceOldView;

        private final View priceRangeContentView;

        private final TextView priceRangeNewView;

        private final TextView priceRangeOldView;

        private ItemViewHolder(DAMImageView imageView, View unavailableView, TextView brandView, TextView titleView, TextView descriptionView, View priceContentView, TextView priceNewView, TextView priceOldView, View priceRangeContentView, TextView priceRangeNewView, TextView priceRangeOldView) {
            this.imageView = imageView;
            this.unavailableView = unavailableView;
            this.brandView = brandView;
            this.titleView = titleView;
            this.descriptionView = descriptionView;
            this.priceContentView = priceContentView;
            this.priceNewView = priceNewView;
            this.priceOldView = priceOldView;
            this.priceRangeContentView = priceRangeContentView;
            this.priceRangeNewView = priceRangeNewView;
            this.priceRangeOldView = priceRangeOldView;
        }
    }

    /**
     * Adapts a Color comparator to grid items by comparing their colors, so the shared color
     * comparators can sort event items.
     */
    private static class ColorListViewItemCompareWrapper implements Comparator<ColorListItem> {

        private final Comparator<Color> colorComparator;

        public ColorListViewItemCompareWrapper(Comparator<Color> colorComparator) {
            this.colorComparator = colorComparator;
        }

        @Override
        public int compare(ColorListItem first, ColorListItem second) {
            return colorComparator.compare(first.color, second.color);
        }
    }
}
