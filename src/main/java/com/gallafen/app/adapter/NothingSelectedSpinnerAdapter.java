package com.gallafen.app.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

/**
 * This SpinnerAdapter wraps another one and adds an extra first item which indicates "nothing is selected".
 * The extra item's view is provided by an implementation of the NothingSelectedViewProvider interface.
 */
public class NothingSelectedSpinnerAdapter implements SpinnerAdapter, ListAdapter {
    /**
     * Number of leading rows added before the wrapped items; every position mapping shifts by
     * this.
     */
    protected static final int EXTRA = 1;

    protected final NothingSelectedViewProvider viewProvider;
    protected final SpinnerAdapter adapter;
    /**
     * String resource of the prompt that the nothing-selected row shows.
     */
    protected final int promptResId;

    public NothingSelectedSpinnerAdapter(int promptResId, NothingSelectedViewProvider viewProvider, SpinnerAdapter adapter) {
        this.promptResId = promptResId;
        this.viewProvider = viewProvider;
        this.adapter = adapter;
    }

    public SpinnerAdapter getWrapAdapter() {
        return adapter;
    }

    public int getPromptResId() {
        return promptResId;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // This provides the View for the Selected Item in the Spinner, not
        // the dropdown (unless dropdownView is not set).
        return position == 0 ? viewProvider.getNothingSelectedView(this, parent) : adapter.getView(position - EXTRA, null,
                parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Views are never recycled here: the wrapped adapter always gets a null convertView.
        if (position == 0) {
            View nothingSelectedDropdownView = viewProvider.getNothingSelectedDropdownView(this, parent);
            if (nothingSelectedDropdownView != null) {
                return nothingSelectedDropdownView;
            } else {
                // Empty placeholder when the provider supplies no view
                return new View(parent.getContext());
            }
        }
        return adapter.getDropDownView(position - EXTRA, null, parent);
    }

    @Override
    public int getCount() {
        int count = adapter.getCount();
        // An empty wrapped adapter stays empty, so the placeholder row never appears alone.
        return count == 0 ? 0 : count + EXTRA;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 maps to no item, so callers must handle null here.
        return position == 0 ? null : adapter.getItem(position - EXTRA);
    }

    @Override
    public long getItemId(int position) {
        // The placeholder row gets id -1; wrapped rows keep their own ids.
        return position >= EXTRA ? adapter.getItemId(position - EXTRA) : position - EXTRA;
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    /**
     * A single view type is declared, which is why convertView is never passed on to the wrapped
     * adapter.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return adapter.isEmpty();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }

    /**
     * Returning false makes the list consult isEnabled, which disables the placeholder row.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return position != 0;
    }

    /**
     * @return spinner item position from adapter position.
     */
    public static int getSpinnerItemPosition(int adapterPosition) {
        // Adapter position 2 becomes spinner position 3.
        return adapterPosition + EXTRA;
    }

    /**
     * @return wrapped adapter position from spinner item position, -1 for the "nothing selected" item.
     */
    public static int getAdapterItemPosition(int spinnerPosition) {
        // Spinner position 0 gives -1, matching NO_SELECTION.
        return spinnerPosition - EXTRA;
    }

}
