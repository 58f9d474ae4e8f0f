/*
 * Shows a filter popup over the product list and hands the chosen categories, brands, sizes and
 * price range back to ProductListActivity. createInstance packs the offered options and the
 * current selection into arguments; onCreateView builds a FiltersAdapter from them and either
 * seeds its selection from the arguments or restores it from saved state. The adapter keeps each
 * filter as a FilterItem object and flattens the visible ones into one ListView, rebuilding that
 * list through updateItems when a section opens, the brand search filters or the filters are
 * cleared. Apply reads the item state, turns price tick indices into amounts, reports them to the
 * activity and pops the back stack; clear resets the items in place.
 */
package com.gallafen.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.ViewCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.edmodo.rangebar.RangeBar;
import com.gallafen.app.R;
import com.gallafen.app.activity.ProductListActivity;
import com.gallafen.app.domain.SearchCategory;
import com.gallafen.app.util.EntityUtils;
import com.gallafen.app.widget.BlockEventsTouchListener;
import com.gallafen.app.widget.FontRegularEditText;
import com.gallafen.app.widget.TextChangeListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The clear and apply buttons are the only views using this click listener; row clicks go to
 * FiltersAdapter. Clear, apply and state saving all reach the adapter through the list view, so
 * they need the fragment's view to exist.
 */
public class ProductListFiltersFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Selected prices are written only when non-null, so onCreateView can tell an absent bound
     * from zero with containsKey. A null option list becomes a null argument, and the matching
     * section is then left out of the popup.
     */
    public static ProductListFiltersFragment createInstance(boolean showAllCategoriesSelection, ArrayList<SearchCategory> categories, ArrayList<String> brands, ArrayList<String> sizes, int priceStart, int priceEnd, ArrayList<String> selectedCategories, ArrayList<String> selectedBrands, ArrayList<String> selectedSizes, Integer selectedPriceStart, Integer selectedPriceEnd) {
        final Bundle args = new Bundle(11);
        args.putBoolean("showAllCategoriesSelection", showAllCategoriesSelection);
        args.putParcelableArrayList("categories", categories);
        args.putStringArrayList("brands", brands);
        args.putStringArrayList("sizes", sizes);
        args.putInt("priceStart", priceStart);
        args.putInt("priceEnd", priceEnd);
        args.putStringArrayList("selectedCategories", selectedCategories);
        args.putStringArrayList("selectedBrands", selectedBrands);
        args.putStringArrayList("selectedSizes", selectedSizes);
        if (selectedPriceStart != null) {
            args.putInt("selectedPriceStart", selectedPriceStart);
        }
        if (selectedPriceEnd != null) {
            args.putInt("selectedPriceEnd", selectedPriceEnd);
        }
        final ProductListFiltersFragment fragment = new ProductListFiltersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only selection and expansion state is saved, inside the adapter's own nested bundle; the
     * option lists are rebuilt from the arguments in onCreateView, which must yield the same items
     * for the saved keys to match.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        final ListView lv = (ListView) getView().findViewById(R.id.product_list_filters);
        final FiltersAdapter adapter = (FiltersAdapter) lv.getAdapter();
        adapter.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.product_list_filters, container, false);
        // A touch on the dimmed area outside the popup closes the filters, once, when it ends. The
        // popup consumes its own touches so they do not reach this listener.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Dismiss current fragment.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    getFragmentManager().popBackStack();
                }
                return true;
            }
        });

        view.findViewById(R.id.product_list_filters_popup).setOnTouchListener(new BlockEventsTouchListener());

        // Content padding is 4 dp at the start and 2 dp at the top, converted to pixels with the
        // screen density; relative padding puts the 4 dp on the right in right-to-left layouts.
        final float density = getResources().getDisplayMetrics().density;
        ViewCompat.setPaddingRelative(view.findViewById(R.id.product_list_filters_popup_content), Math.round(4f * density), Math.round(2f * density), 0, 0);

        final Bundle args = getArguments();


        // Categories arrive as generic Parcelables and are cast back one by one; a missing list
        // stays null, which keeps the categories section out of the adapter.
        ArrayList<Parcelable> parcelableArrayList = args.getParcelableArrayList("categories");
        ArrayList<SearchCategory> categories = null;
        if(parcelableArrayList != null) {
            categories = new ArrayList<>(parcelableArrayList.size());
            for (Parcelable parcelable : parcelableArrayList) {
                SearchCategory category = (SearchCategory)parcelable;
                categories.add(category);
            }
        }

        final DisplayMetrics dm = getResources().getDisplayMetrics();
        // Sizes grid width: as many 30 dp columns as fit in a third of the screen width, at least
        // 4, then rounded down to an even count. For example 1440 px at density 2 gives floor(480
        // / 60) = 8 columns, while 1260 px at density 2 gives 7, reduced to 6.
        int sizesColumns = Math.max(4, (int) Math.floor(dm.widthPixels / 3f / (30f * dm.density)));
        if (sizesColumns % 2 != 0) {
            sizesColumns--;
        }
        // A missing showAllCategoriesSelection defaults to showing the All entry; clearFilters
        // reads the flag with the same default.
        final FiltersAdapter adapter = new FiltersAdapter(inflater, args.getBoolean("showAllCategoriesSelection", true), categories, args.getStringArrayList("brands"), args.getStringArrayList("sizes"), sizesColumns, args.getInt("priceStart"), args.getInt("priceEnd"));
        // Saved state wins over the argument selection, so recreation keeps edits the user made
        // but has not applied; on first creation the selection comes from the arguments, with an
        // absent price bound passed as null.
        if (savedInstanceState != null) {
            adapter.onRestoreInstanceState(savedInstanceState);
        } else {
            adapter.initInstance(args.getStringArrayList("selectedCategories"), args.getStringArrayList("selectedBrands"), args.getStringArrayList("selectedSizes"), args.containsKey("selectedPriceStart") ? args.getInt("selectedPriceStart") : null, args.containsKey("selectedPriceEnd") ? args.getInt("selectedPriceEnd") : null);
        }
        final ListView lv = (ListView) view.findViewById(R.id.product_list_filters);
        lv.setAdapter(adapter);
        // When scrolling leaves the idle state and the activity's focused view is an EditText, its
        // soft keyboard is closed; other focused views are left alone.
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState != SCROLL_STATE_IDLE) {
                    // Hide keyboard.
                    final View v = getActivity().getCurrentFocus();
                    if (v != null && v instanceof EditText) {
                        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        view.findViewById(R.id.product_list_filters_clear).setOnClickListener(this);
        view.findViewById(R.id.product_list_filters_apply).setOnClickListener(this);
        return view;
    }

    /**
     * Ids other than clear and apply fall through with no effect.
     */
    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.product_list_filters_clear:
                clearFilters();
                break;
            case R.id.product_list_filters_apply:
                applyFilters();
                break;
        }
    }

    /**
     * Resets every selection in place and rebuilds the rows, leaving sections expanded as they
     * were and keeping the fragment open. The pending brand filter message is cancelled first so a
     * search typed before clearing cannot hide brands again after all were made visible, and
     * focusedSearch is dropped so the rebuild does not pull focus into the search field.
     */
    private void clearFilters() {
        final ListView lv = (ListView) getView().findViewById(R.id.product_list_filters);
        final FiltersAdapter adapter = (FiltersAdapter) lv.getAdapter();
        adapter.handler.removeMessages(FiltersAdapter.MESSAGE_FILTER_BRANDS);
        adapter.focusedSearch = null;
        if (adapter.categoriesSection != null) {
            for (CategoryFilterItem item : adapter.categories) {
                item.selected = false;
            }
            // With the All entry present it becomes the only selection; without it the categories
            // first passed in are selected again. Matching starts at index 1 and, when nothing
            // matches, the entry at index 0 is selected, the same rule initInstance uses.
            if (getArguments().getBoolean("showAllCategoriesSelection", true)) {
                adapter.categories.get(0).selected = true;
            }
            else {
                ArrayList<String> selectedCategories = getArguments().getStringArrayList("selectedCategories");
                boolean selected = false;
                if (selectedCategories != null && selectedCategories.size() > 0) {
                    for (String selectedCategory : selectedCategories) {
                        for (int j = 1; j < adapter.categories.size(); j++) {
                            CategoryFilterItem item = adapter.categories.get(j);
                            if (item.category.getUriPath().equals(selectedCategory)) {
                                selected = true;
                                item.selected = true;
                            }
                        }
                    }
                }
                if (!selected) {
                    adapter.categories.get(0).selected = true;
                }
            }

        }
        if (adapter.brandsSection != null) {
            // The search text is emptied and every brand shown again, the same result an empty
            // filter gives in handleMessage.
            if (adapter.brandsSearch != null) {
                adapter.brandsSearch.text = "";
            }
            for (BrandFilterItem item : adapter.brands) {
                item.selected = false;
                item.visible = true;
            }
        }
        if (adapter.sizesSection != null) {
            for (SizesFilterItem item : adapter.sizes) {
                Arrays.fill(item.selected, false);
            }
        }
        // Price goes back to the full range, from the first tick to the last.
        if (adapter.priceSection != null) {
            adapter.price.startIndex = 0;
            adapter.price.endIndex = adapter.price.ticksCount - 1;
        }
        adapter.updateItems();
    }

    /**
     * Collects the selection into lists and price amounts, sending null for an empty list, then
     * reports to the activity and closes. The cast to ProductListActivity means this fragment
     * works only inside that activity.
     */
    private void applyFilters() {
        final ArrayList<String> categories = new ArrayList<String>();
        final ArrayList<String> brands = new ArrayList<String>();
        final ArrayList<String> sizes = new ArrayList<String>();
        Integer startPrice = null;
        Integer endPrice = null;

        final ListView lv = (ListView) getView().findViewById(R.id.product_list_filters);
        final FiltersAdapter adapter = (FiltersAdapter) lv.getAdapter();
        if (adapter.categoriesSection != null) {
            for (CategoryFilterItem item : adapter.categories) {
                // The All entry stands for no category filter, so it never adds a path; selecting
                // it alone produces an empty list and so null.
                if (item.selected && !(item instanceof AllCategoryFilterItem)) {
                    categories.add(item.category.getUriPath());
                }
            }
        }
        if (adapter.brandsSection != null) {
            // A pending brand filter is cancelled because the fragment closes right after.
            // Selected brands are collected whether or not a filter shows them; brands a filter
            // hid were deselected at that moment in handleMessage.
            adapter.handler.removeMessages(FiltersAdapter.MESSAGE_FILTER_BRANDS);
            for (BrandFilterItem item : adapter.brands) {
                if (item.selected) {
                    brands.add(item.brand);
                }
            }
        }
        if (adapter.sizesSection != null) {
            for (SizesFilterItem item : adapter.sizes) {
                for (int i = 0; i < item.sizes.length; i++) {
                    // Slots holding no size are skipped.
                    if (item.selected[i] && item.sizes[i] != null) {
                        sizes.add(item.sizes[i]);
                    }
                }
            }
        }
        if (adapter.priceSection != null) {
            // Tick indices become amounts through the band table. For a 250 to 1200 range, index 0
            // gives 250 and index 9 gives 1200, so an untouched bar still sends both bounds rather
            // than null.
            startPrice = calculateTickAmount(adapter.price.startPrice, adapter.price.endPrice, adapter.price.startIndex);
            endPrice = calculateTickAmount(adapter.price.startPrice, adapter.price.endPrice, adapter.price.endIndex);
        }
        ((ProductListActivity) getActivity()).onFiltersChanged(categories.size() > 0 ? categories : null, brands.size() > 0 ? brands : null, sizes.size() > 0 ? sizes : null, startPrice, endPrice);
        getFragmentManager().popBackStack();
    }

    /**
     * Price bands for the range bar: up to 1000 in steps of 100, then to 5000 in 500, to 14000 in
     * 1000, to 30000 in 2000, to 50000 in 5000 and to 100000 in 10000; above the last limit the
     * last step continues. The two arrays are read together by index and must stay the same
     * length.
     */
    private static final int[] PRICE_RANGE_LIMITS = new int[]{1000, 5000, 14000, 30000, 50000, 100000};
    private static final int[] PRICE_RANGE_STEPS = new int[]{100, 500, 1000, 2000, 5000, 10000};

    /**
     * Counts tick positions from startPrice to endPrice. It starts with one tick for startPrice,
     * adds each band's whole steps up to min(endPrice, limit), removes the steps under startPrice
     * in its own band, and adds one tick for a partial step at the end. For 250 to 1200 the first
     * band gives 1 + 10 - 2 = 9, the second adds 200 / 500 = 0 and, as 200 is not a whole step,
     * one more: 10 ticks (250, 300 to 1000, 1200).
     */
    private static int calculateTicksCount(int startPrice, int endPrice) {
        int ticks = 1;

        int prevLimit = 0;
        for (int i = 0; i < PRICE_RANGE_LIMITS.length; i++) {

            if (PRICE_RANGE_LIMITS[i] > startPrice) {

                final int delta = Math.min(endPrice, PRICE_RANGE_LIMITS[i]) - prevLimit;
                // endPrice lies below this band, so every tick was already counted by earlier
                // bands.
                if (delta < 0) {
                    return ticks;
                }

                ticks += (int) Math.floor((float) delta / PRICE_RANGE_STEPS[i]);
                if (startPrice > prevLimit) {
                    ticks -= (int) Math.floor((float) (startPrice - prevLimit) / PRICE_RANGE_STEPS[i]);
                }

                // A partial last step still gets a tick for endPrice itself, and counting stops
                // because the rest of the range fits inside this band.
                if (delta % PRICE_RANGE_STEPS[i] != 0) {
                    return ticks + 1;
                } else if (endPrice == PRICE_RANGE_STEPS[i]) {
                    return ticks;
                }

            }

            prevLimit = PRICE_RANGE_LIMITS[i];
        }

        // Whole steps of the last band above its limit, plus one for a partial step. For 0 to
        // 120000 the bands give 45 ticks up to 100000 and this adds 2, for 47.
        final int lastIndex = PRICE_RANGE_LIMITS.length - 1;
        final int delta = endPrice - PRICE_RANGE_LIMITS[lastIndex];
        ticks += (int) Math.floor((float) delta / PRICE_RANGE_STEPS[lastIndex]);
        if (delta % PRICE_RANGE_STEPS[lastIndex] != 0) {
            ticks++;
        }

        return ticks;
    }

    /**
     * Maps a tick index back to a price over the same bands as calculateTicksCount. ticksOffset
     * holds how many steps of the first reached band lie below startPrice, so index 1 is the first
     * step above startPrice; the band containing the index returns its step boundary, capped at
     * endPrice. For 250 to 1200, index 1 gives offset 2 and step 3 of the first band, 300; index 9
     * passes the first band's 10 steps and lands on step 1 of the second, 1500, capped to 1200.
     */
    private static int calculateTickAmount(int startPrice, int endPrice, final int tickIndex) {

        if (tickIndex == 0) {
            return startPrice;
        }

        int ticks = 0;
        int ticksOffset = 0;

        int prevLimit = 0;
        for (int i = 0; i < PRICE_RANGE_LIMITS.length; i++) {

            if (PRICE_RANGE_LIMITS[i] > startPrice) {

                if (startPrice > prevLimit) {
                    ticksOffset = (int) Math.floor((float) (startPrice - prevLimit) / PRICE_RANGE_STEPS[i]);
                }

                final int rangeTickCount = (PRICE_RANGE_LIMITS[i] - prevLimit) / PRICE_RANGE_STEPS[i];
                // ticks counts whole steps of the bands walked so far from zero; subtracting
                // ticksOffset turns that into an index counted from startPrice.
                if (ticks + rangeTickCount - ticksOffset >= tickIndex) {
                    final int startTick = Math.min(ticks + rangeTickCount, tickIndex + ticksOffset) - ticks;
                    return Math.min(endPrice, prevLimit + startTick * PRICE_RANGE_STEPS[i]);
                }

                ticks += rangeTickCount;
            }

            prevLimit = PRICE_RANGE_LIMITS[i];
        }

        // Index past every band: steps of the last band above its limit, as calculateTicksCount
        // counts them, capped at endPrice.
        return Math.min(endPrice, prevLimit + (tickIndex + ticksOffset - ticks) * PRICE_RANGE_STEPS[PRICE_RANGE_STEPS.length - 1]);
    }

    /**
     * Inverse of calculateTickAmount: an amount's index is the tick count from startPrice up to
     * it, minus one, with amounts above endPrice clamped to it. For 250 to 1200, 300 gives 2 ticks
     * and so index 1; an amount between ticks maps to the next tick up, as 350 gives index 2,
     * which is 400.
     */
    private static int calculateTickAmountIndex(int startPrice, int endPrice, int tickAmount) {
        return startPrice == tickAmount ? 0 : calculateTicksCount(startPrice, Math.min(endPrice, tickAmount)) - 1;
    }

    /**
     * Base of every row in the filter list. The view type picks the row layout and recycling pool,
     * and each item writes and reads its own keys in one shared bundle, so keys must stay unique
     * across items.
     */
    private static abstract class FilterItem {

        /**
         * -1 equals the adapter framework's ignore type, so divider rows are not kept for reuse by
         * the list.
         */
        public static final int VIEW_TYPE_DIVIDER = -1;
        public static final int VIEW_TYPE_SECTION_EXPAND = 0;
        public static final int VIEW_TYPE_SECTION_COLLAPSE = 1;
        public static final int VIEW_TYPE_CATEGORY = 2;
        public static final int VIEW_TYPE_SUBCATEGORY = 3;
        public static final int VIEW_TYPE_BRAND = 4;
        public static final int VIEW_TYPE_SEARCH = 5;
        public static final int VIEW_TYPE_SIZES = 6;
        public static final int VIEW_TYPE_PRICE_RANGE = 7;

        /**
         * Reported by getViewTypeCount; every non-negative view type must be lower than it.
         */
        public static final int VIEW_TYPES_COUNT = 9;

        public abstract int getViewType();

        public abstract void onSaveState(Bundle state);

        public abstract void onRestoreState(Bundle state);

    }

    private static class DividerFilterItem extends FilterItem {

        private DividerFilterItem() {
            super();
        }

        @Override
        public int getViewType() {
            return VIEW_TYPE_DIVIDER;
        }

        @Override
        public void onSaveState(Bundle state) {
        }

        @Override
        public void onRestoreState(Bundle state) {
        }

    }

    /**
     * Header row that opens and closes one section; its view type follows expanded so a recycled
     * header always has the matching expand or collapse layout. Keys use the title resource id,
     * and only an expanded section is stored, so a missing key restores as collapsed.
     */
    private static class SectionFilterItem extends FilterItem {

        public final int titleResId;
        public boolean expanded;

        public SectionFilterItem(int titleResId) {
            super();
            this.titleResId = titleResId;
        }

        @Override
        public int getViewType() {
            return expanded ? VIEW_TYPE_SECTION_COLLAPSE : VIEW_TYPE_SECTION_EXPAND;
        }

        @Override
        public void onSaveState(Bundle state) {
            if (expanded) {
                state.putBoolean("section:" + titleResId, true);
            }
        }

        @Override
        public void onRestoreState(Bundle state) {
            expanded = state.getBoolean("section:" + titleResId, false);
        }

    }

    /**
     * One category at any depth: a category with subcategories uses the top-level layout and a
     * leaf uses the subcategory layout. Selection is keyed by the category's URI path.
     */
    private static class CategoryFilterItem extends FilterItem {

        public final SearchCategory category;
        public boolean selected;

        public CategoryFilterItem(SearchCategory category) {
            super();
            this.category = category;
        }

        @Override
        public int getViewType() {
            return category.subCategories != null && category.subCategories.length > 0 ? VIEW_TYPE_CATEGORY : VIEW_TYPE_SUBCATEGORY;
        }

        @Override
        public void onSaveState(Bundle state) {
            if (selected) {
                state.putBoolean("category:" + category.getUriPath(), true);
            }
        }

        @Override
        public void onRestoreState(Bundle state) {
            selected = state.getBoolean("category:" + category.getUriPath(), false);
        }

    }

    /**
     * Entry meaning no category filter, placed at index 0 by the adapter when shown. It wraps a
     * SearchCategory built from the localized title and saves under a fixed key instead of a URI
     * path.
     */
    private static class AllCategoryFilterItem extends CategoryFilterItem {

        public AllCategoryFilterItem(Context context) {
            super(new SearchCategory(context.getString(R.string.product_list_filters_all), null));
        }

        @Override
        public int getViewType() {
            // Drawn with the top-level layout, so recycled only with rows of that layout.
            return VIEW_TYPE_CATEGORY;
        }

        @Override
        public void onSaveState(Bundle state) {
            if (selected) {
                state.putBoolean("allcategory", true);
            }
        }

        @Override
        public void onRestoreState(Bundle state) {
            selected = state.getBoolean("allcategory", false);
        }

    }

    /**
     * visible is set by the brand search and decides whether updateItems adds a row; it is not
     * saved, so every brand shows again after restore. Brands with the same name share a state
     * key.
     */
    private static class BrandFilterItem extends FilterItem {

        public final String brand;
        public boolean selected;
        public boolean visible = true;

        public BrandFilterItem(String brand) {
            super();
            this.brand = brand;
        }

        @Override
        public int getViewType() {
            return VIEW_TYPE_BRAND;
        }

        @Override
        public void onSaveState(Bundle state) {
            if (selected) {
                state.putBoolean("brand:" + brand, true);
            }
        }

        @Override
        public void onRestoreState(Bundle state) {
            selected = state.getBoolean("brand:" + brand, false);
        }

    }

    /**
     * Holds the search text so it survives row recycling and rebuilds; the text is saved even when
     * empty, keyed by the hint resource id.
     */
    private static class SearchFilterItem extends FilterItem {

        public String text = "";
        public final int hintId;

        public SearchFilterItem(int hintId) {
            super();
            this.hintId = hintId;
        }

        @Override
        public int getViewType() {
            return VIEW_TYPE_SEARCH;
        }

        @Override
        public void onSaveState(Bundle state) {
            state.putString("search:t:" + hintId, text);
        }

        @Override
        public void onRestoreState(Bundle state) {
            text = state.getString("search:t:" + hintId);
        }

    }

    /**
     * One row of the sizes grid. sizes has one slot per column; a size takes one or two columns as
     * given by lens, and a double-width size leaves the next slot null. selected runs parallel to
     * the slots, and state is keyed by size text, so equal sizes in two slots restore together.
     */
    private static class SizesFilterItem extends FilterItem {

        public final String[] sizes;
        public final int[] lens;
        public boolean[] selected;

        public SizesFilterItem(String[] sizes, int[] lens) {
            super();
            this.sizes = sizes;
            this.lens = lens;
            this.selected = new boolean[sizes.length];
        }

        @Override
        public int getViewType() {
            return VIEW_TYPE_SIZES;
        }

        @Override
        public void onSaveState(Bundle state) {
            for (int i = 0; i < sizes.length; i++) {
                if (selected[i]) {
                    state.putBoolean("size:" + sizes[i], true);
                }
            }
        }

        @Override
        public void onRestoreState(Bundle state) {
            for (int i = 0; i < sizes.length; i++) {
                if (sizes[i] != null) {
                    selected[i] = state.getBoolean("size:" + sizes[i], false);
                }
            }
        }

    }

    /**
     * Range bar state as tick indices from 0 to ticksCount - 1 rather than prices;
     * calculateTickAmount turns them into amounts for the labels and when filters are applied.
     * init starts false for each new item and is not saved; it makes the first bar callback after
     * creation be ignored.
     */
    private static class PriceRangeFilterItem extends FilterItem {

        private final int startPrice;
        private final int endPrice;
        private final int ticksCount;

        private int startIndex;
        private int endIndex;

        private boolean init;

        public PriceRangeFilterItem(int startPrice, int endPrice, int ticksCount) {
            super();
            this.startPrice = startPrice;
            this.endPrice = endPrice;
            this.ticksCount = ticksCount;
            this.startIndex = 0;
            this.endIndex = ticksCount - 1;
        }

        @Override
        public int getViewType() {
            return VIEW_TYPE_PRICE_RANGE;
        }

        @Override
        public void onSaveState(Bundle state) {
            state.putInt("price:start", startIndex);
            state.putInt("price:end", endIndex);
        }

        @Override
        public void onRestoreState(Bundle state) {
            startIndex = state.getInt("price:start");
            endIndex = state.getInt("price:end");
        }

    }

    /**
     * Owns every filter item and the flat list of rows shown. A section exists only when its
     * options were non-empty (for prices, when there are at least two ticks), and the adapter and
     * the fragment test the section field before touching its items. Row clicks, range bar moves,
     * search edits and the delayed brand filter message all come back to this object.
     */
    private static class FiltersAdapter extends BaseAdapter implements RangeBar.OnRangeBarChangeListener, View.OnClickListener, TextChangeListener, Handler.Callback {

        private static final int MESSAGE_FILTER_BRANDS = 101;

        private final Handler handler;
        private final LayoutInflater inflater;
        private final int categoryIndent;
        private final int sizesColumns;

        private DividerFilterItem divider = new DividerFilterItem();
        private SectionFilterItem categoriesSection;
        private ArrayList<CategoryFilterItem> categories;
        private SectionFilterItem brandsSection;
        private SearchFilterItem brandsSearch;
        private ArrayList<BrandFilterItem> brands;
        private SectionFilterItem sizesSection;
        private ArrayList<SizesFilterItem> sizes;
        private SectionFilterItem priceSection;
        private PriceRangeFilterItem price;

        private SearchFilterItem focusedSearch;

        private ArrayList<FilterItem> items;

        public FiltersAdapter(LayoutInflater inflater, boolean showAllCategoriesSelection, List<SearchCategory> categories, List<String> brands, List<String> sizes, int sizesColumns, int startPrice, int endPrice) {
            super();
            // Bound to the main looper so the delayed brand filter runs on the UI thread and may
            // rebuild rows.
            this.handler = new Handler(inflater.getContext().getMainLooper(), this);
            this.inflater = inflater;
            this.categoryIndent = inflater.getContext().getResources().getDimensionPixelSize(R.dimen.filter_item_offset);
            this.sizesColumns = sizesColumns;
            if (categories != null && categories.size() > 0) {
                categoriesSection = new SectionFilterItem(R.string.product_list_filters_categories);
                // Categories are flattened depth first: each parent is followed by all of its
                // subcategories, and indentation is drawn later from the category itself.
                this.categories = new ArrayList<CategoryFilterItem>(categories.size() + 1);
                if (showAllCategoriesSelection) {
                    this.categories.add(new AllCategoryFilterItem(inflater.getContext()));
                }
                for (SearchCategory category : categories) {
                    addCategoryItem(category);
                }
            }
            if (brands != null && brands.size() > 0) {
                brandsSection = new SectionFilterItem(R.string.product_list_filters_brands);
                brandsSearch = new SearchFilterItem(R.string.product_list_filters_search_brands_hint);
                this.brands = new ArrayList<BrandFilterItem>(brands.size());
                for (String brand : brands) {
                    this.brands.add(new BrandFilterItem(brand));
                }
            }
            if (sizes != null && sizes.size() > 0) {
                sizesSection = new SectionFilterItem(R.string.product_list_filters_sizes);
                this.sizes = new ArrayList<SizesFilterItem>(sizes.size());
                // Sizes are packed greedily into rows of sizesColumns slots; a size longer than 5
                // characters takes two slots. With 4 columns and S, M, ONE SIZE, L: S and M take
                // slots 0 and 1, ONE SIZE takes 2 and 3, and L no longer fits and starts a new
                // row.
                String[] agrSizes = new String[sizesColumns];
                int[] agrLens = new int[sizesColumns];
                int agrIndex = 0;
                for (String size : sizes) {
                    final int len = size.length() > 5 ? 2 : 1;
                    if (agrIndex + len > sizesColumns) {
                        this.sizes.add(new SizesFilterItem(agrSizes, agrLens));
                        agrSizes = new String[sizesColumns];
                        agrLens = new int[sizesColumns];
                        agrIndex = 0;
                    }
                    agrSizes[agrIndex] = size;
                    agrLens[agrIndex] = len;
                    agrIndex += len;
                }
                // Adds the last, partly filled row; the sizes list is non-empty here, so at least
                // one row results.
                if (agrIndex > 0) {
                    this.sizes.add(new SizesFilterItem(agrSizes, agrLens));
                }
            }

            final int ticksCount = calculateTicksCount(startPrice, endPrice);
            // The price section needs at least two ticks; a range such as 500 to 500 counts 1 and
            // gets no section.
            if (ticksCount > 1) {
                priceSection = new SectionFilterItem(R.string.product_list_filters_prices);
                price = new PriceRangeFilterItem(startPrice, endPrice, ticksCount);
            }
        }

        private void addCategoryItem(SearchCategory category) {
            CategoryFilterItem item = new CategoryFilterItem(category);
            categories.add(item);
            if (category.subCategories != null) {
                for (SearchCategory subCategory : category.subCategories) {
                    addCategoryItem(subCategory);
                }
            }
        }

        /**
         * Writes item state into a fresh bundle kept under one key in outState; section order and
         * keys must match onRestoreInstanceState.
         */
        public void onSaveInstanceState(Bundle outState) {
            final Bundle state = new Bundle();
            if (categoriesSection != null) {
                categoriesSection.onSaveState(state);
                for (FilterItem item : categories) {
                    item.onSaveState(state);
                }
            }
            if (brandsSection != null) {
                brandsSection.onSaveState(state);
                if (brandsSearch != null) {
                    brandsSearch.onSaveState(state);
                }
                for (FilterItem item : brands) {
                    item.onSaveState(state);
                }
            }
            if (sizesSection != null) {
                sizesSection.onSaveState(state);
                for (FilterItem item : sizes) {
                    item.onSaveState(state);
                }
            }
            if (priceSection != null) {
                priceSection.onSaveState(state);
                price.onSaveState(state);
            }
            outState.putBundle("FiltersAdapter", state);
        }

        /**
         * The adapter must be built from the same arguments as the saved one, since items look up
         * their own keys; an item with no saved key falls back to unselected or collapsed. Rows
         * are rebuilt at the end.
         */
        private void onRestoreInstanceState(Bundle savedInstanceState) {
            final Bundle state = savedInstanceState.getBundle("FiltersAdapter");
            if (categoriesSection != null) {
                categoriesSection.onRestoreState(state);
                for (FilterItem item : categories) {
                    item.onRestoreState(state);
                }
            }
            if (brandsSection != null) {
                brandsSection.onRestoreState(state);
                if (brandsSearch != null) {
                    brandsSearch.onRestoreState(state);
                }
                for (FilterItem item : brands) {
                    item.onRestoreState(state);
                }
            }
            if (sizesSection != null) {
                sizesSection.onRestoreState(state);
                for (FilterItem item : sizes) {
                    item.onRestoreState(state);
                }
            }
            if (priceSection != null) {
                priceSection.onRestoreState(state);
                price.onRestoreState(state);
            }

            updateItems();
        }

        /**
         * Marks the incoming selection on the items by exact URI path, brand name or size text;
         * values not offered are ignored. Category matching skips index 0 and, if nothing matched,
         * selects index 0, which is the All entry when present. Both price bounds must be given to
         * narrow the bar; otherwise it keeps the full range.
         */
        private void initInstance(ArrayList<String> categories, ArrayList<String> brands, ArrayList<String> sizes, Integer startPrice, Integer endPrice) {
            if (categoriesSection != null) {
                boolean selected = false;
                if (categories != null && categories.size() > 0) {
                    for (String selectedCategory : categories) {
                        for (int j = 1; j < this.categories.size(); j++) {
                            CategoryFilterItem item = this.categories.get(j);
                            if (item.category.getUriPath().equals(selectedCategory)) {
                                selected = true;
                                item.selected = true;
                            }
                        }
                    }
                }
                if (!selected) {
                    this.categories.get(0).selected = true;
                }
            }
            if (brandsSection != null) {
                if (brands != null && brands.size() > 0) {
                    for (String selectedBrand : brands) {
                        for (BrandFilterItem brand : this.brands) {
                            if (brand.brand.equals(selectedBrand)) {
                                brand.selected = true;
                            }
                        }
                    }
                }
            }
            if (sizesSection != null) {
                if (sizes != null && sizes.size() > 0) {
                    for (String selectedSize : sizes) {
                        for (SizesFilterItem size : this.sizes) {
                            for (int j = 0; j < size.sizes.length; j++) {
                                if (selectedSize.equals(size.sizes[j])) {
                                    size.selected[j] = true;
                                }
                            }
                        }
                    }
                }
            }
            if (priceSection != null) {
                if (startPrice != null && endPrice != null) {
                    price.startIndex = calculateTickAmountIndex(price.startPrice, price.endPrice, startPrice);
                    price.endIndex = calculateTickAmountIndex(price.startPrice, price.endPrice, endPrice);
                }
            }
            updateItems();
        }

        /**
         * Rebuilds the row list from scratch: each section header, its children when expanded (the
         * search row, then only visible brands), then a divider. The single divider object is
         * reused for every section. Changes to expansion or brand visibility show only after this
         * call.
         */
        private void updateItems() {
            final ArrayList<FilterItem> items = new ArrayList<FilterItem>();
            if (categoriesSection != null) {
                items.add(categoriesSection);
                if (categoriesSection.expanded) {
                    items.addAll(categories);
                }
                items.add(divider);
            }
            if (brandsSection != null) {
                items.add(brandsSection);
                if (brandsSection.expanded) {

                    if (brandsSearch != null) {
                        items.add(brandsSearch);
                    }

                    for (BrandFilterItem item : brands) {
                        if (item.visible) {
                            items.add(item);
                        }
                    }
                }
                items.add(divider);
            }
            if (sizesSection != null) {
                items.add(sizesSection);
                if (sizesSection.expanded) {
                    items.addAll(sizes);
                }
                items.add(divider);
            }
            if (priceSection != null) {
                items.add(priceSection);
                if (priceSection.expanded) {
                    items.add(price);
                }
                items.add(divider);
            }
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public FilterItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).getViewType();
        }

        @Override
        public int getViewTypeCount() {
            return FilterItem.VIEW_TYPES_COUNT;
        }

        /**
         * Dispatches on the same view type the list used to pick convertView, so each helper
         * receives either null or a view it inflated itself.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;

            final FilterItem item = items.get(position);
            switch (item.getViewType()) {
                case FilterItem.VIEW_TYPE_DIVIDER:
                    view = getDividerView((DividerFilterItem) item, convertView, parent);
                    break;
                case FilterItem.VIEW_TYPE_SECTION_COLLAPSE:
                case FilterItem.VIEW_TYPE_SECTION_EXPAND:
                    view = getSectionView((SectionFilterItem) item, convertView, parent);
                    break;
                case FilterItem.VIEW_TYPE_CATEGORY:
                case FilterItem.VIEW_TYPE_SUBCATEGORY:
                    view = getCategoryView((CategoryFilterItem) item, convertView, parent);
                    break;
                case FilterItem.VIEW_TYPE_BRAND:
                    view = getBrandView((BrandFilterItem) item, convertView, parent);
                    break;
                case FilterItem.VIEW_TYPE_SEARCH:
                    view = getSearchView((SearchFilterItem) item, convertView, parent);
                    break;
                case FilterItem.VIEW_TYPE_SIZES:
                    view = getSizesView((SizesFilterItem) item, convertView, parent);
                    break;
                case FilterItem.VIEW_TYPE_PRICE_RANGE:
                    view = getPriceRangeView((PriceRangeFilterItem) item, convertView, parent);
                    break;
                default:
                    throw new IllegalArgumentException("Not implemented view type: " + item);
            }
            return view;
        }

        private View getDividerView(DividerFilterItem item, View view, ViewGroup parent) {

            if (view == null) {
                view = inflater.inflate(R.layout.product_list_filters_divider, parent, false);
            }

            return view;
        }

        /**
         * The layout is chosen only when inflating; rebinding just moves the tag and title, which
         * works because the header's view type changes with expanded.
         */
        private View getSectionView(SectionFilterItem item, View view, ViewGroup parent) {
            if (view == null) {
                view = inflater.inflate(item.expanded ? R.layout.product_list_filters_section_collapse_item : R.layout.product_list_filters_section_expand_item, parent, false);
                view.findViewById(R.id.product_list_filters_section_item).setOnClickListener(this);
            }

            final View itemButton = view.findViewById(R.id.product_list_filters_section_item);
            itemButton.setTag(item);
            ((Button) itemButton).setText(item.titleResId);

            return view;
        }

        /**
         * Padding is applied on every bind because a recycled row may have held a category at
         * another depth: start padding is categoryIndent times the category's indent, the other
         * sides one categoryIndent.
         */
        private View getCategoryView(CategoryFilterItem item, View view, ViewGroup parent) {
            if (view == null) {
                // The All entry's category has no subcategories but still gets the top-level
                // layout.
                final boolean subItem = item.getViewType() != FilterItem.VIEW_TYPE_CATEGORY && !(item instanceof AllCategoryFilterItem);
                view = inflater.inflate(subItem ? R.layout.product_list_filters_subcategory_subitem : R.layout.product_list_filters_category_item, parent, false);
                view.findViewById(R.id.product_list_filters_category_item).setOnClickListener(this);
            }

            final View itemButton = view.findViewById(R.id.product_list_filters_category_item);
            ViewCompat.setPaddingRelative(itemButton, categoryIndent * item.category.getIndent(), categoryIndent, categoryIndent, categoryIndent);
            itemButton.setTag(item);
            itemButton.setSelected(item.selected);
            ((Button) itemButton).setText(item.category.name);

            return view;
        }

        private View getBrandView(BrandFilterItem item, View view, ViewGroup parent) {
            if (view == null) {
                view = inflater.inflate(R.layout.product_list_filters_brand_item, parent, false);
                view.findViewById(R.id.product_list_filters_brand_item).setOnClickListener(this);
            }

            final View itemButton = view.findViewById(R.id.product_list_filters_brand_item);
            itemButton.setTag(item);
            itemButton.setSelected(item.selected);
            ((Button) itemButton).setText(item.brand);

            return view;
        }

        /**
         * focusedSearch is set by handleMessage before it rebuilds rows, so the search field takes
         * focus back once on its next bind and the flag is then cleared. The tag is set before
         * setText so any change callback from it reads this row's item, and the cursor goes to the
         * end of the text.
         */
        private View getSearchView(SearchFilterItem item, View view, ViewGroup parent) {
            if (view == null) {
                view = inflater.inflate(R.layout.product_list_filters_search_item, parent, false);
                ((FontRegularEditText) view.findViewById(R.id.product_list_filters_search_item)).setTextChangeListener(this);
            }

            final EditText editText = ((EditText) view.findViewById(R.id.product_list_filters_search_item));
            if (item == focusedSearch) {
                focusedSearch = null;
                editText.requestFocus();
            }
            editText.setTag(item);
            editText.setHint(item.hintId);
            editText.setText(item.text);
            editText.setSelection(item.text.length());

            return view;
        }

        /**
         * Builds a horizontal row of sizesColumns buttons on first use and reuses it; each bind
         * sets weight and visibility per slot so double-width sizes span two columns.
         */
        private View getSizesView(SizesFilterItem item, View view, ViewGroup parent) {

            LinearLayout itemGroup = (LinearLayout) view;
            if (itemGroup == null) {
                itemGroup = new LinearLayout(inflater.getContext());
                itemGroup.setOrientation(LinearLayout.HORIZONTAL);
                for (int i = 0; i < sizesColumns; i++) {
                    final View child = inflater.inflate(R.layout.product_list_filters_size_item, itemGroup, false);
                    child.findViewById(R.id.product_list_filters_size_item).setOnClickListener(this);
                    itemGroup.addView(child);
                }
            }

            itemGroup.setTag(item);
            // offset is the number of columns used by slots before i. A null slot with offset > i
            // is covered by the double-width size before it and is removed; a null slot at the end
            // of the row stays invisible with weight 1 so columns line up with full rows. For S,
            // M, ONE SIZE and an empty fourth slot, slot 3 has offset 4 and is gone.
            for (int i = 0, offset = 0; i < sizesColumns; offset += item.lens[i], i++) {
                final View child = itemGroup.getChildAt(i);
                if (item.sizes[i] != null) {
                    child.setVisibility(View.VISIBLE);
                    ((LinearLayout.LayoutParams) child.getLayoutParams()).weight = item.lens[i];
                    final Button button = (Button) child.findViewById(R.id.product_list_filters_size_item);
                    button.setSelected(item.selected[i]);
                    button.setText(item.sizes[i]);
                    // The slot index is the tag; onClick reads the row item from the row group.
                    button.setTag(i);
                } else {
                    child.setVisibility(offset > i ? View.GONE : View.INVISIBLE);
                    ((LinearLayout.LayoutParams) child.getLayoutParams()).weight = 1;
                }
            }

            return itemGroup;
        }

        /**
         * Tick count is set again on every bind because a recycled bar may come from another item;
         * the thumbs then move to the stored indices.
         */
        private View getPriceRangeView(PriceRangeFilterItem item, View view, ViewGroup parent) {

            if (view == null) {
                view = inflater.inflate(R.layout.product_list_filters_price_range_item, parent, false);
                final RangeBar bar = (RangeBar) view.findViewById(R.id.product_list_filters_prices_bar);
                bar.setTickCount(item.ticksCount);
                bar.setOnRangeBarChangeListener(this);
            }

            final RangeBar bar = (RangeBar) view.findViewById(R.id.product_list_filters_prices_bar);
            bar.setTag(item);
            bar.setTickCount(item.ticksCount);
            bar.setThumbIndices(item.startIndex, item.endIndex);

            return view;
        }

        /**
         * Skips the first callback for each item and only marks it; later callbacks store the
         * thumb indices and redraw the min and max labels from calculateTickAmount. The labels are
         * written only here, not during binding.
         */
        @Override
        public void onIndexChangeListener(RangeBar rangeBar, int leftThumbIndex, int rightThumbIndex) {
            final PriceRangeFilterItem item = (PriceRangeFilterItem) rangeBar.getTag();
            if (!item.init) {
                item.init = true;
            } else {
                item.startIndex = leftThumbIndex;
                item.endIndex = rightThumbIndex;

                final View view = (ViewGroup) rangeBar.getParent();
                ((TextView) view.findViewById(R.id.product_list_filters_prices_min)).setText(EntityUtils.getDisplayPrice(calculateTickAmount(item.startPrice, item.endPrice, leftThumbIndex)));
                ((TextView) view.findViewById(R.id.product_list_filters_prices_max)).setText(EntityUtils.getDisplayPrice(calculateTickAmount(item.startPrice, item.endPrice, rightThumbIndex)));
            }
        }

        @Override
        public void onClick(View view) {
            final int id = view.getId();
            switch (id) {
                case R.id.product_list_filters_brand_item:
                    final BrandFilterItem brand = (BrandFilterItem) view.getTag();
                    brand.selected = !brand.selected;
                    view.setSelected(brand.selected);
                    break;
                case R.id.product_list_filters_category_item:
                    // Categories are single choice: tapping a selected entry does nothing, tapping
                    // another clears every entry, selects it and redraws so the previous selection
                    // loses its highlight.
                    final CategoryFilterItem category = (CategoryFilterItem) view.getTag();
                    if (!category.selected) {
                        for (CategoryFilterItem item : categories) {
                            item.selected = false;
                        }
                        category.selected = true;
                        view.setSelected(true);
                        notifyDataSetChanged();
                    }
                    break;
                case R.id.product_list_filters_size_item:
                    // The button's tag is its slot, and the row item is read from the view two
                    // levels above the button, which must be the row group built in getSizesView.
                    final int s = (Integer) view.getTag();
                    final SizesFilterItem size = (SizesFilterItem) ((View) view.getParent().getParent()).getTag();
                    size.selected[s] = !size.selected[s];
                    view.setSelected(size.selected[s]);
                    break;
                case R.id.product_list_filters_section_item:
                    // Toggling changes the header's view type and the rows below it, so the whole
                    // list is rebuilt.
                    final SectionFilterItem section = (SectionFilterItem) view.getTag();
                    section.expanded = !section.expanded;
                    updateItems();
                    break;
            }
        }

        /**
         * Debounces the brand search: each real change cancels the pending filter and schedules a
         * new one 1.5 s later with the text as the message object. Text equal to the stored value
         * schedules nothing.
         */
        @Override
        public void onTextChanged(EditText editText) {
            final String text = editText.getText().toString();
            final SearchFilterItem item = (SearchFilterItem) editText.getTag();
            if (!item.text.equals(text)) {
                handler.removeMessages(MESSAGE_FILTER_BRANDS);
                item.text = editText.getText().toString();
                handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_FILTER_BRANDS, item.text), 1500L);
            }
        }

        /**
         * Applies the brand search as a case-insensitive substring match, so an empty text shows
         * every brand. Hidden brands are also deselected, so they cannot be applied unseen. Rows
         * are rebuilt only while the section is open, with focusedSearch keeping the search field
         * focused; a closed section shows the new visibility when it next opens, since opening
         * calls updateItems.
         */
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_FILTER_BRANDS:
                    final String filter = ((String) msg.obj).toUpperCase();
                    for (BrandFilterItem item : brands) {
                        item.visible = item.brand.toUpperCase().contains(filter);
                        if (!item.visible) {
                            item.selected = false;
                        }
                    }
                    if (brandsSection.expanded) {
                        focusedSearch = brandsSearch;
                        updateItems();
                    }
                    return true;
            }
            return false;
        }

    }

}
