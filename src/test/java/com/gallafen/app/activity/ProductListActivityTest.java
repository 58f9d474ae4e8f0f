/*
 * Exercises the product list screen under Robolectric. The screen is opened by deep link, by event
 * id extra or by a search intent, then sorted, filtered and paged, and its price range bar is
 * checked. start builds an activity and waits until its grid has items, so callers can read the
 * count and rows at once. colors reads each grid item's public color field by reflection so the
 * tests can check order and product ids. row and find search the filter rows, and any view tree,
 * depth-first for the first view a predicate accepts. recentQueries reads saved search suggestions
 * back through the content resolver. ProductActivityTest also uses find and colors.
 */
package com.gallafen.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.edmodo.rangebar.RangeBar;
import com.gallafen.app.App;
import com.gallafen.app.AppTestCase;
import com.gallafen.app.R;
import com.gallafen.app.domain.Color;
import com.gallafen.app.provider.SearchSuggestProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Predicate;

/**
 * J5 search and deep links, J6 event and category lists with sort, filters and paging.
 */
public class ProductListActivityTest extends AppTestCase {

    @Test
    public void searchAndDeepLink() {
        // The deep link's path carries the event id, so the subtitle and the count come from event
        // 1.
        ProductListActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse("gallafen://events/1")));
        assertEquals("Summer Tops: Up to 60% off tees and tanks", activity.getSupportActionBar().getSubtitle().toString());
        assertEquals("41 items", text(activity, R.id.product_list_count));

        // A query typed on the list drops the event and shows the search results.
        SearchView searchView = (SearchView) find(activity.getWindow().getDecorView(), view -> view instanceof SearchView);
        searchView.setIconified(false);
        // Robolectric tracks the focused view only when told.
        shadowOf(activity).setCurrentFocus(searchView.findFocus());
        // Passing true submits the query, as pressing search on the keyboard would.
        searchView.setQuery("tee", true);
        // The search runs asynchronously, so the test waits on the count label before it checks
        // the title.
        waitFor(() -> text(activity, R.id.product_list_count).equals("77 items"));
        assertEquals("Search results", activity.getSupportActionBar().getTitle().toString());
        assertNull(activity.getSupportActionBar().getSubtitle());
        // The query is stored as a recent suggestion asynchronously, so the test waits for it
        // rather than asserting at once.
        waitFor(() -> recentQueries().contains("tee"));

        // A query sent from another screen's search view opens the results and is kept too.
        ProductListActivity results = start(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "dress"));
        assertEquals("2 items", text(results, R.id.product_list_count));
        waitFor(() -> recentQueries().contains("dress"));
    }

    @Test
    public void sortPageAndFilter() {
        ProductListActivity event = start(new Intent().putExtra(ProductListActivity.EXTRA_EVENT_ID, 1));
        ((Spinner) event.findViewById(R.id.product_list_sort)).setSelection(1);
        // Prices are in cents. Sort position 1 puts the cheapest item, 1200, first, and the loop
        // then checks every neighbouring pair for ascending order.
        waitFor(() -> colors(event).get(0).price == 1200);
        List<Color> sorted = colors(event);
        for (int i = 1; i < sorted.size(); i++) {
            assertTrue(sorted.get(i - 1).price <= sorted.get(i).price);
        }

        // Brand Marlow & Finch (102: 1800, 301: 1250, 304: 1400, 307: 1550, 310: 1700), size S, $15 to $25.
        event.findViewById(R.id.product_list_filter).performClick();
        // The filter panel's list exists only after the button is pressed, so the test waits until
        // it can be found.
        waitFor(() -> event.findViewById(R.id.product_list_filters) != null);
        ListView filters = (ListView) event.findViewById(R.id.product_list_filters);
        // The labels are clicked in order: each section header first, then the option under it,
        // and finally the Price header that holds the range bar.
        for (String label : new String[]{"Brands", "Marlow & Finch", "Sizes", "S", "Price"}) {
            row(filters, view -> view instanceof Button && ((Button) view).getText().toString().equals(label)).performClick();
        }
        RangeBar prices = (RangeBar) row(filters, view -> view instanceof RangeBar);
        // Thumb indices 1 and 3 select the second and fourth price ticks. By the note above, only
        // the brand's 1550, 1700 and 1800 items fall in $15 to $25.
        prices.setThumbIndices(1, 3);
        assertEquals("$15.00", ((TextView) ((View) prices.getParent()).findViewById(R.id.product_list_filters_prices_min)).getText().toString());
        event.findViewById(R.id.product_list_filters_apply).performClick();
        // Applying runs asynchronously; eight items remain, the brand's colours in size S within
        // the chosen prices.
        waitFor(() -> text(event, R.id.product_list_count).equals("8 items"));
        // A TreeSet drops repeated product ids and keeps them sorted, so toString gives a fixed
        // string to compare.
        TreeSet<Integer> products = new TreeSet<>();
        for (Color color : colors(event)) {
            products.add(color.productId);
        }
        assertEquals("[102, 307, 310]", products.toString());

        // A category list, here from a deep link, pages past its first 50 items.
        ProductListActivity category = start(new Intent(Intent.ACTION_VIEW, Uri.parse("gallafen://category/Women/Tops%20%26%20Tees")));
        // The URL-encoded path segments decode to Women and Tops & Tees, which the title joins.
        assertEquals("Women: Tops & Tees", category.getSupportActionBar().getTitle().toString());
        GridView list = (GridView) category.findViewById(R.id.product_list);
        // The first page holds 50 items; selecting position 45, near its end, loads the next page,
        // which brings the count to all 77.
        assertEquals(50, list.getAdapter().getCount());
        list.setSelection(45);
        waitFor(() -> list.getAdapter().getCount() == 77);

        // Its filter holds the linked category, so applying it keeps the list to that category.
        list.setSelection(0);
        category.findViewById(R.id.product_list_filter).performClick();
        waitFor(() -> category.findViewById(R.id.product_list_filters) != null);
        category.findViewById(R.id.product_list_filters_apply).performClick();
        // Applying the filter reloads from the first page, so the grid drops back to 50 items
        // while the count label still shows all 77 in the category.
        waitFor(() -> list.getAdapter().getCount() == 50);
        assertEquals("77 items", text(category, R.id.product_list_count));
    }

    @Test
    public void aCategoryListsFilterOpensWithoutTheCategoryTree() {
        // Only the controller is built here, with no setup yet, so the network info can be
        // replaced before the activity is created.
        ActivityController<ProductListActivity> controller = Robolectric.buildActivity(ProductListActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("gallafen://category/Women/Tops%20%26%20Tees")));
        ProductListActivity category = controller.get();
        // The network goes once the list has come, so the category tree, asked for then, waits for
        // it; the wait is cancelled.
        ConnectivityManager connectivity = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(new NetworkInfo(connectivity.getActiveNetworkInfo()) {
            @Override
            public boolean isConnected() {
                // This reports connected on any background thread, but on the main thread only
                // while the count label is empty. Once the list shows its count, main-thread
                // checks find no network.
                return Looper.myLooper() != Looper.getMainLooper() || text(category, R.id.product_list_count).isEmpty();
            }
        });
        controller.setup();
        waitFor(() -> ((GridView) category.findViewById(R.id.product_list)).getAdapter().getCount() > 0);
        // The blocked category tree request raises the internet dialog; after it is cancelled, the
        // filter panel must still open.
        CartActivityTest.dialog(category, "REQUEST_INTERNET").findViewById(R.id.dialog_request_internet_cancel).performClick();
        category.findViewById(R.id.product_list_filter).performClick();
        waitFor(() -> category.findViewById(R.id.product_list_filters) != null);
    }

    @Test
    public void priceTicksAboveTheLastBandStepByItsStep() throws Exception {
        // Wrap Front Top at $1,200.00 ends the event's price range.
        serveCatalog(catalog -> catalog.replace("\"price\": 2400, \"msrp\": 5600, \"prices\": {\"XL\": 2800}",
                "\"price\": 120000, \"msrp\": 150000"));
        // The catalog is changed before the activity starts, so the event's price range runs up to
        // the new 120000-cent price.
        ProductListActivity event = start(new Intent().putExtra(ProductListActivity.EXTRA_EVENT_ID, 1));
        event.findViewById(R.id.product_list_filter).performClick();
        waitFor(() -> event.findViewById(R.id.product_list_filters) != null);
        ListView filters = (ListView) event.findViewById(R.id.product_list_filters);
        row(filters, view -> view instanceof Button && ((Button) view).getText().toString().equals("Price")).performClick();
        RangeBar prices = (RangeBar) row(filters, view -> view instanceof RangeBar);
        TextView max = ((View) prices.getParent()).findViewById(R.id.product_list_filters_prices_max);
        // $12 to $1,000 takes ticks 0 to 34, then $100 a tick up to $1,200
        prices.setThumbIndices(0, 34);
        assertEquals("$1,000.00", max.getText().toString());
        // Each tick past 34 adds $100 to the max label, up to the $1,200 top of the range.
        prices.setThumbIndices(0, 35);
        assertEquals("$1,100.00", max.getText().toString());
        prices.setThumbIndices(0, 36);
        assertEquals("$1,200.00", max.getText().toString());
    }

    private static ProductListActivity start(Intent intent) {
        // setup runs create through resume, and the wait holds until the grid shows at least one
        // item.
        ProductListActivity activity = Robolectric.buildActivity(ProductListActivity.class, intent).setup().get();
        waitFor(() -> ((GridView) activity.findViewById(R.id.product_list)).getAdapter().getCount() > 0);
        return activity;
    }

    private static String text(ProductListActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> recentQueries() {
        List<String> queries = new ArrayList<>();
        // Asked as the search view asks for suggestions (searchable.xml: selection " ?").
        Cursor cursor = App.getInstance().getContentResolver().query(Uri.parse("content://" + SearchSuggestProvider.AUTHORITY + "/"
                + SearchManager.SUGGEST_URI_PATH_QUERY), null, " ?", new String[]{""}, null);
        // Each row's SUGGEST_COLUMN_QUERY value is one stored query, and the cursor is closed once
        // all rows are read.
        while (cursor.moveToNext()) {
            queries.add(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)));
        }
        cursor.close();
        return queries;
    }

    /** The colours the grid lists, in order. */
    static List<Color> colors(ProductListActivity activity) {
        Adapter adapter = ((GridView) activity.findViewById(R.id.product_list)).getAdapter();
        List<Color> colors = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            try {
                // getField finds only public fields, so an item without a public color field fails
                // here. Any reflection error becomes an assertion failure that carries the cause.
                colors.add((Color) item.getClass().getField("color").get(item));
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        return colors;
    }

    /** The first view in the filter rows that matches. */
    private static View row(ListView filters, Predicate<View> match) {
        for (int i = 0; i < filters.getAdapter().getCount(); i++) {
            // Each row is built fresh by getView with no recycled view, so rows not on screen are
            // searched too.
            View view = find(filters.getAdapter().getView(i, null, filters), match);
            if (view != null) {
                return view;
            }
        }
        // Fails the test when no row holds a matching view.
        throw new AssertionError("no such filter row");
    }

    /**
     * The view itself is tested before its children, and the first match in child order wins. A
     * view that is not a ViewGroup fails the loop's instanceof check at once, so recursion stops
     * at leaves.
     */
    static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
