/*
 * Shows a checkable list of vouchers and passes the checked ones to a subclass through
 * applyVouchers. A subclass supplies the vouchers by calling onVouchersLoaded, which wraps each
 * voucher in a VoucherItem, sets the starting check state and fills the adapter. The starting
 * state comes either from voucher ids saved in onSaveInstanceState or from the vouchers already
 * applied. Ids read back in initContentView are held until onVouchersLoaded uses them. Tapping a
 * row toggles it and, while a selection is required, enables the apply button only when some row
 * is checked; a logout event on the event bus closes the screen.
 */
package com.gallafen.app.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelderix.android.support.event.EventBus;
import com.pelderix.android.widget.BaseItemAdapter;
import com.gallafen.app.App;
import com.gallafen.app.R;
import com.gallafen.app.domain.Voucher;
import com.gallafen.app.event.UserLoggedChangeEvent;
import com.gallafen.app.util.EntityUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;

abstract class BaseVouchersActivity extends BaseSelectionActivity {

    /**
     * Intent extra read by getVouchersFromExtras; its value is a Parcelable array whose elements
     * are cast to Voucher one by one.
     */
    public static final String EXTRA_VOUCHERS = "extraVouchers";

    /**
     * Caches a row's three child views so a recycled row skips findViewById; getView stores it as
     * the row view's tag.
     */
    private static class VoucherItemViewHolder {

        private final TextView valueView;

        private final TextView expirationView;

        private final ImageView stateView;

        private VoucherItemViewHolder(final TextView valueView, final TextView expirationView,
                final ImageView stateView) {

            this.valueView = valueView;
            this.expirationView = expirationView;
            this.stateView = stateView;
        }
    }

    /**
     * Pairs a voucher with its check state, which starts from the voucher's applied flag and may
     * then be changed by onVouchersLoaded.
     */
    protected static class VoucherItem {

        private final Voucher voucher;

        private boolean selected;

        public VoucherItem(final Voucher voucher) {

            this.voucher = voucher;
            this.selected = voucher.applied;
        }
    }

    protected static class VouchersAdapter extends BaseItemAdapter<VoucherItem> {

        private final LayoutInflater inflater;

        public VouchersAdapter() {

            this.inflater = LayoutInflater.from(App.getInstance());
        }

        /**
         * Flips one row and notifies the list so its checkbox icon is redrawn; the apply button is
         * updated by the click listener, not here.
         */
        public void toggleSelection(final int position) {

            final VoucherItem item = getItem(position);
            item.selected = !item.selected;
            notifyDataSetChanged();
        }

        /**
         * Scans until the first checked item; an empty list gives false.
         */
        public boolean hasSelection() {

            boolean result = false;

            for(final VoucherItem item : getItems()) {

                if(item.selected) {

                    result = true;
                    break;
                }
            }

            return result;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            final VoucherItemViewHolder viewHolder;

            if(convertView == null) {

                convertView = this.inflater.inflate(R.layout.vouchers_item, parent, false);

                viewHolder = new VoucherItemViewHolder(
                        (TextView)convertView.findViewById(R.id.vouchers_item_value),
                        (TextView)convertView.findViewById(R.id.vouchers_item_expiration),
                        (ImageView)convertView.findViewById(R.id.vouchers_item_state)
                );
                convertView.setTag(viewHolder);
            } else {

                viewHolder = (VoucherItemViewHolder)convertView.getTag();
            }

            final VoucherItem item = getItem(position);

            viewHolder.valueView.setText(EntityUtils.getDisplayPrice(item.voucher.value));
            // An expirationDate of zero or less counts as absent and clears the text; otherwise it
            // is read as epoch milliseconds by Date and formatted through the string resource.
            viewHolder.expirationView.setText(item.voucher.expirationDate > 0 ?
                    App.getResourceString(R.string.vouchers_expiration, new Date(item.voucher.expirationDate))
                    : null);

            viewHolder.stateView.setImageResource(item.selected ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox);

            return convertView;
        }
    }

    private VouchersAdapter vouchersAdapter;

    /**
     * Voucher ids read from saved state and kept until onVouchersLoaded uses them; null means
     * there is nothing to restore.
     */
    private ArrayList<Integer> selectedVouchersToRestore;

    /**
     * While true, the apply button is enabled only with at least one checked row. onVouchersLoaded
     * sets this to true exactly when no vouchers were already applied, so with applied vouchers an
     * empty selection can still be applied.
     */
    private boolean selectionRequired = true;

    @Override
    protected void onSaveInstanceState(final Bundle outState) {

        super.onSaveInstanceState(outState);

        // Ids rather than positions are saved, so the restore in onVouchersLoaded matches rows by
        // id even if the reloaded list comes back in another order.
        final ArrayList<Integer> selectedVouchers = new ArrayList<>();

        for(final VoucherItem item : this.vouchersAdapter.getItems()) {

            if(item.selected) {

                selectedVouchers.add(item.voucher.id);
            }
        }

        outState.putIntegerArrayList("selectedVouchers", selectedVouchers);
    }

    @Override
    protected void initContentView(final Bundle savedInstanceState) {

        super.initContentView(savedInstanceState);

        this.vouchersAdapter = new VouchersAdapter();

        this.listView.setAdapter(this.vouchersAdapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int position,
                    final long id) {

                BaseVouchersActivity.this.vouchersAdapter.toggleSelection(position);

                if(BaseVouchersActivity.this.selectionRequired) {

                    BaseVouchersActivity.this.applyView.setEnabled(BaseVouchersActivity.this.vouchersAdapter.hasSelection());
                }
            }
        });

        // An empty bundle is treated the same as no saved state, leaving selectedVouchersToRestore
        // null.
        if(savedInstanceState != null && !savedInstanceState.isEmpty()) {

            this.selectedVouchersToRestore = savedInstanceState.getIntegerArrayList("selectedVouchers");
        }

        // Registers the anonymous handler object, not the activity; onDestroy must unregister that
        // same object.
        EventBus.register(this.eventHandler);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        EventBus.unregister(this.eventHandler);
    }

    @Override
    protected void onInternetRequestCancel(final int taskId, final Bundle args) {}

    public void onCancelClick(final View view) {

        finish();
    }

    public void onApplyClick(final View view) {

        // The capacity is the full row count, an upper bound on the checked rows; the array passed
        // on keeps list order and may be empty.
        final ArrayList<Voucher> vouchers = new ArrayList<>(this.vouchersAdapter.getCount());

        for(final VoucherItem item : this.vouchersAdapter.getItems()) {

            if(item.selected) {

                vouchers.add(item.voucher);
            }
        }

        applyVouchers(vouchers.toArray(new Voucher[vouchers.size()]));
    }

    protected abstract void applyVouchers(Voucher[] vouchers);

    /**
     * Returns null when the extra is missing; otherwise returns an array of the same length with
     * each element cast to Voucher.
     */
    protected Voucher[] getVouchersFromExtras() {

        Voucher[] vouchers = null;

        if(getIntent().hasExtra(EXTRA_VOUCHERS)) {

            final Parcelable[] parcelables = getIntent().getParcelableArrayExtra(EXTRA_VOUCHERS);

            vouchers = new Voucher[parcelables.length];

            for(int i = 0; i < parcelables.length; i++) {

                vouchers[i] = (Voucher)parcelables[i];
            }
        }

        return vouchers;
    }

    /**
     * Rebuilds the list from a fresh load; vouchers and appliedVouchers are both iterated, so
     * neither may be null. Without restored ids, applied vouchers are matched to rows by id. For
     * example, applied ids {7} over loaded ids {3, 7, 9} check the row with id 7, on top of any
     * row whose own applied flag is set. Because appliedVouchers is not empty, selectionRequired
     * becomes false and apply stays enabled.
     */
    protected void onVouchersLoaded(final Voucher[] vouchers, final Voucher[] appliedVouchers, final int emptyMessageResId) {

        final VoucherItem[] items = new VoucherItem[vouchers.length];

        for(int i = 0; i < vouchers.length; i++) {

            items[i] = new VoucherItem(vouchers[i]);
        }

        // Restored ids win over the vouchers marked as applied, so a user's edits before rotation
        // are kept, deselections included. They are cleared after one use so later loads fall
        // back to the applied set.
        if(this.selectedVouchersToRestore != null) {

            // Drops the applied-flag defaults so that only the restored ids end up checked.
            for(final VoucherItem item : items) {

                item.selected = false;
            }

            for(final Integer voucherId : this.selectedVouchersToRestore) {

                for(final VoucherItem item : items) {

                    // The Integer is unboxed, so ids compare by value rather than by reference.
                    if(item.voucher.id == voucherId) {

                        item.selected = true;
                        break;
                    }
                }
            }

            this.selectedVouchersToRestore = null;
        } else {

            for(final Voucher voucher : appliedVouchers) {

                for(final VoucherItem item : items) {

                    if(item.voucher.id == voucher.id) {

                        item.selected = true;
                        break;
                    }
                }
            }
        }

        // Replaces all rows at once; any previous check state in the adapter is discarded.
        this.vouchersAdapter.clearAndAddAll(items);

        this.emptyView.setText(emptyMessageResId);

        this.selectionRequired = appliedVouchers.length == 0;

        if(this.selectionRequired) {

            this.applyView.setEnabled(this.vouchersAdapter.hasSelection());
        } else {

            this.applyView.setEnabled(true);
        }
    }

    private final Object eventHandler = new Object() {

        @Subscribe
        public void onUserLoggedChange(final UserLoggedChangeEvent event) {

            if(event.user == null) {

                finish();
            }
        }
    };
}
