/*
 * Adapts a list of strings for a spinner-style drop-down, inflating one layout for the closed view
 * and another for each open row. Both views write into the TextView with id android.R.id.text1, so
 * each supplied layout must contain one. A non-zero value id names a format string resource that
 * receives the item as its argument, while zero shows the item text unchanged. Selection state
 * comes from the inherited SelectableItemAdapter, and only the drop-down rows reflect it.
 */
package com.gallafen.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallafen.app.App;

public class DropDownAdapter extends SelectableItemAdapter<String> {
    private final int viewLayoutId;
    private final int viewValueId;
    private final int itemLayoutId;
    private final int itemValueId;

    /**
     * Both value ids are zero here, so both views show the raw item text.
     */
    public DropDownAdapter(int viewLayoutId, int itemLayoutId) {
        this.viewLayoutId = viewLayoutId;
        this.itemLayoutId = itemLayoutId;
        itemValueId = 0;
        viewValueId = 0;
    }

    public DropDownAdapter(int viewLayoutId, int itemLayoutId, String[] items) {
        this.viewLayoutId = viewLayoutId;
        this.itemLayoutId = itemLayoutId;
        itemValueId = 0;
        viewValueId = 0;
        addAll(items);
    }

    public DropDownAdapter(int viewLayoutId, int viewValueId, int itemLayoutId, int itemValueId) {
        this.viewLayoutId = viewLayoutId;
        this.itemLayoutId = itemLayoutId;
        this.viewValueId = viewValueId;
        this.itemValueId = itemValueId;
    }

    public DropDownAdapter(int viewLayoutId, int viewValueId, int itemLayoutId, int itemValueId, String[] items) {
        this.viewLayoutId = viewLayoutId;
        this.itemLayoutId = itemLayoutId;
        this.viewValueId = viewValueId;
        this.itemValueId = itemValueId;
        addAll(items);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(App.getInstance()).inflate(itemLayoutId, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        // For example, a format resource "Size %s" with the item "M" gives "Size M".
        textView.setText(itemValueId == 0 ? getItem(position)
                : convertView.getResources().getString(itemValueId, getItem(position)));
        // Marks only the row whose position equals the current selection; with NO_SELECTION (-1)
        // no row matches.
        textView.setSelected(getSelection() == position);

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(App.getInstance()).inflate(viewLayoutId, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        textView.setText(viewValueId == 0 ? getItem(position) : convertView.getResources().getString(viewValueId, getItem(position)));

        return convertView;
    }
}
