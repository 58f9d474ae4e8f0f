/*
 * List adapter for items that carry an ID, adding lookup by ID and an update that replaces items
 * in place. Lookups scan the items list linearly and compare IDs with equals. setItems only
 * changes items that are already present.
 */
package com.pelderix.android.widget;

import com.pelderix.android.domain.Identifiable;

import java.util.List;

public abstract class BaseIdentifiableItemAdapter<T extends Identifiable<ID>, ID> extends BaseItemAdapter<T> {

    @Override
    public long getItemId(int position) {
        ID id = items.get(position).getId();
        // A numeric ID becomes the row ID, so a Long 42 gives 42. Any other ID type falls back to
        // the position.
        return id != null && id instanceof Number ? ((Number) id).longValue() :
            position;
    }

    public boolean hasItemWithId(ID id) {
        for (T item : items) {
            if (item.getId().equals(id)) return true;
        }
        return false;
    }

    public T getItemById(ID id) {
        for (T item : items) {
            if (item.getId().equals(id)) return item;
        }
        return null;
    }

    public int getItemIndexById(ID id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId().equals(id)) return i;
        }
        return -1;
    }


    /**
     * Each new item replaces the first existing item with an equal ID, and new items with no match
     * are dropped. A null or empty input returns without notifying.
     */
    public void setItems(List<T> newItems) {
        if (newItems == null || newItems.size() == 0) {
            return;
        }
        int oldSize = items.size();
        for (T item : newItems) {
            for (int i = 0; i < oldSize; i++) { //process newItems
                if (items.get(i).getId().equals(item.getId())) {
                    items.set(i, item);
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setItems(T[] newItems) {
        if (newItems == null || newItems.length == 0) {
            return;
        }
        int oldSize = items.size();
        for (T item : newItems) {
            for (int i = 0; i < oldSize; i++) { //process newItems
                if (items.get(i).getId().equals(item.getId())) {
                    items.set(i, item);
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }


}
