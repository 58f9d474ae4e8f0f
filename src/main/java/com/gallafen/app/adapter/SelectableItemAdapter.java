/*
 * Adds a single selected position to BaseItemAdapter and keeps it on the same item when the
 * contents are replaced, cleared or shrunk. Each overriding method first reads the selected item
 * and resets the position to NO_SELECTION. It then lets the base class change the list and locates
 * the item again, so the position follows the item rather than its old index. Item matching goes
 * through isSameItem, which subclasses can override.
 */
package com.gallafen.app.adapter;

import com.pelderix.android.widget.BaseItemAdapter;

import java.util.Collection;
import java.util.Iterator;

public abstract class SelectableItemAdapter<T> extends BaseItemAdapter<T> {

    public static final int NO_SELECTION = -1;

    private int selectedItemPosition = NO_SELECTION;

    public int getSelection() {
        return selectedItemPosition;
    }

    public void setSelection(int position) {
        // Accepts -1 to clear the selection, or any index below getCount(); an empty adapter
        // therefore accepts only -1.
        if (position < NO_SELECTION || position >= getCount()) {
            throw new IllegalArgumentException("Selection item not available: " + position);
        }

        if (position != selectedItemPosition) {
            selectedItemPosition = position;
            // Redraws only when the value actually changes.
            notifyDataSetChanged();
        }
    }

    @Override
    public void clearAndAddAll(T[] items) {
        if (selectedItemPosition != NO_SELECTION) {
            // The old item must be read before super.clearAndAddAll replaces the contents. For
            // example, if "B" was selected at 1 and the new items are {"A","C","B"}, the selection
            // moves to 2; if "B" is absent it stays NO_SELECTION.
            T selectedItem = getItem(selectedItemPosition);
            selectedItemPosition = NO_SELECTION;

            if (selectedItem != null && items != null) {
                for (int i = 0; i < items.length; i++) {
                    if (isSameItem(selectedItem, items[i])) {
                        selectedItemPosition = i;
                        break;
                    }
                }
            }
        }
        super.clearAndAddAll(items);
    }

    @Override
    public void clearAndAddAll(Collection<T> items) {
        if (selectedItemPosition != NO_SELECTION) {
            T selectedItem = getItem(selectedItemPosition);
            selectedItemPosition = NO_SELECTION;

            if (selectedItem != null && items != null) {
                Iterator<T> itemsIterator = items.iterator();
                for (int i = 0; itemsIterator.hasNext(); i++) {
                    if (isSameItem(selectedItem, itemsIterator.next())) {
                        selectedItemPosition = i;
                        break;
                    }
                }
            }
        }
        super.clearAndAddAll(items);

    }

    @Override
    public void clear() {
        selectedItemPosition = NO_SELECTION;
        super.clear();
    }

    @Override
    public void remove(T item) {
        if (selectedItemPosition != NO_SELECTION) {
            T selectedItem = getItem(selectedItemPosition);
            selectedItemPosition = NO_SELECTION;
            super.remove(item);

            if (selectedItem != null) {
                // Example: with "C" selected at 2, removing the item at 0 sets the selection to
                // whatever getItemIndex now reports for "C".
                selectedItemPosition = getItemIndex(selectedItem);
            }
        } else {
            super.remove(item);
        }
    }

    @Override
    public void remove(int index) {
        if (selectedItemPosition != NO_SELECTION) {
            T selectedItem = getItem(selectedItemPosition);
            selectedItemPosition = NO_SELECTION;
            super.remove(index);

            if (selectedItem != null) {
                selectedItemPosition = getItemIndex(selectedItem);
            }
        } else {
            super.remove(index);
        }
    }

    protected boolean isSameItem(T item1, T item2) {
        // Callers here pass the selected item first, and only when it is non-null.
        return item1.equals(item2);
    }
}
