package com.pelderix.android.widget;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * List adapter over a list of items; every change notifies the observers. Subclasses create the
 * views.
 *
 * @param <T> item type contained in the list
 */
public abstract class BaseItemAdapter<T> extends BaseAdapter {

    protected final ArrayList<T> items = new ArrayList<T>();

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * Items are matched with equals; -1 when absent.
     */
    public int getItemIndex(T item) {
        return items.indexOf(item);
    }

    public void add(T item) {
        items.add(item);
        notifyDataSetChanged();
    }

    /**
     * A null array adds nothing.
     */
    public void addAll(T... list) {
        if (list != null) {
            items.addAll(Arrays.asList(list));
        }
        notifyDataSetChanged();
    }

    public void addAll(Collection<T> list) {
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * A null or empty array leaves the adapter empty.
     */
    public void clearAndAddAll(T[] list) {
        items.clear();
        if (list != null) {
            items.addAll(Arrays.asList(list));
        }
        notifyDataSetChanged();
    }

    public void clearAndAddAll(Collection<T> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes the first item equal to the given one.
     */
    public void remove(T item) {
        items.remove(item);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }
}
