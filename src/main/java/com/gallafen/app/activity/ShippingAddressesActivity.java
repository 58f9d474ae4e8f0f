/*
 * Lists the user's saved shipping addresses with a single selection, and on apply sends a cart
 * update that sets the selected address on the session's order. The addresses come from
 * App.getSession(). The first selection comes from saved state, or else from the order's current
 * shipping address. When the session has no order, task 810 runs UserLoader, and on success the
 * order's address is selected. An OrderChangeEvent on the bus also rebuilds the list and picks the
 * primary address, or the first one. Row buttons remove an address (task 800) or open the editor,
 * and an OK result from the editor reloads the list from the session. Tasks 800, 805 and 810 share
 * the loader, cancel and retry callbacks.
 */
package com.gallafen.app.activity;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelderix.android.support.event.DialogRetryEvent;
import com.pelderix.android.support.event.EventBus;
import com.pelderix.android.support.task.TaskLoaderResult;
import com.gallafen.app.App;
import com.gallafen.app.R;
import com.gallafen.app.adapter.SelectableItemAdapter;
import com.gallafen.app.domain.Order;
import com.gallafen.app.domain.ShippingInfo;
import com.gallafen.app.event.OrderChangeEvent;
import com.gallafen.app.event.UserLoggedChangeEvent;
import com.gallafen.app.task.CartUpdateLoader;
import com.gallafen.app.task.ShippingInfoRemoveLoader;
import com.gallafen.app.task.UserLoader;
import com.gallafen.app.task.WebServiceTaskLoader;
import com.gallafen.app.util.EntityUtils;
import com.squareup.otto.Subscribe;

public class ShippingAddressesActivity extends BaseSelectionActivity {
    private static final String STATE_SELECTED_ADDRESS_ID = "stateSelectedAddressId";
    /**
     * One request code serves both adding and editing, since both results are handled the same
     * way.
     */
    private static final int REQUEST_EDIT_ADDRESS = 10000;
    private AddressesAdapter addressesAdapter;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the address id is saved, not the row position, so the selection can be found again
        // by id after the list is rebuilt.
        int selection = addressesAdapter.getSelection();
        if (selection != SelectableItemAdapter.NO_SELECTION) {
            int selectedAddressId = addressesAdapter.getItem(selection).id;
            outState.putInt(STATE_SELECTED_ADDRESS_ID, selectedAddressId);
        }
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        if (!App.getSession().isUserLogged()) {
            finish();
        } else {
            super.initContentView(savedInstanceState);

            // A missing order means the current shipping address is not yet known; task 810 is
            // started for it further down.
            boolean needLoadOrder = App.getSession().getOrder() == null;
            int selectedItemId = 0;
            // Saved state takes priority over the order's address. An id of 0 means there is
            // nothing to select.
            if (savedInstanceState != null && savedInstanceState.containsKey(STATE_SELECTED_ADDRESS_ID)) {
                selectedItemId = savedInstanceState.getInt(STATE_SELECTED_ADDRESS_ID, 0);
            } else if (!needLoadOrder && App.getSession().getOrder().shippingInfo != null) {
                selectedItemId = App.getSession().getOrder().shippingInfo.id;
            }

            emptyView.setText(R.string.shipping_addresses_empty);
            addressesAdapter = new AddressesAdapter();
            // The apply button is enabled only while a row is selected, and it is checked again on
            // every change or invalidation of the adapter.
            addressesAdapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    applyView.setEnabled(addressesAdapter.getSelection() != SelectableItemAdapter.NO_SELECTION);
                }

                @Override
                public void onInvalidated() {
                    onChanged();
                }
            });
            ShippingInfo[] shippingAddresses = App.getSession().getShippingAddresses();
            addressesAdapter.addAll(shippingAddresses);
            listView.setAdapter(addressesAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ((SelectableItemAdapter) parent.getAdapter()).setSelection(position);
                }
            });
            // Finds the saved id by a linear scan. For example, saved id 42 at index 2 gives
            // setSelection(2) and a scroll to row 2. With no match nothing is selected and apply
            // stays disabled.
            if (selectedItemId != 0) {
                for (int i = 0; i < shippingAddresses.length; i++) {
                    if (shippingAddresses[i].id == selectedItemId) {
                        addressesAdapter.setSelection(i);
                        listView.smoothScrollToPosition(i);
                        break;
                    }
                }
            }

            EventBus.register(this);

            if (needLoadOrder) {
                // This is started only after EventBus.register, so bus events it leads to are
                // already received.
                requestActionWithInternet(810, null);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_EDIT_ADDRESS) {
            if (resultCode == RESULT_OK) {
                // After an add or edit, the list is rebuilt from the session. If rows exist but
                // none is selected, the first row is selected.
                addressesAdapter.clearAndAddAll(App.getSession().getShippingAddresses());
                if (addressesAdapter.getCount() > 0 && addressesAdapter.getSelection() == SelectableItemAdapter.NO_SELECTION) {
                    addressesAdapter.setSelection(0);
                }
            } else if (resultCode == RESULT_NAVIGATE_UP) {
                // RESULT_NAVIGATE_UP from the editor closes this screen too, so up-navigation
                // passes through it.
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        createMenuItem(menu, R.id.menu_shipping_addresses_add, R.string.shipping_addresses_menu_add);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case R.id.menu_shipping_addresses_add:
                // No address id is passed, so the editor opens for a new address.
                Intent menuAddIntent = new Intent(this, EditShippingAddressActivity.class);
                startActivityForResult(menuAddIntent, REQUEST_EDIT_ADDRESS);
                result = true;
                break;
        }

        // Items this screen does not handle, such as home/up, fall through to the base class.
        if (!result) {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onInternetAvailable(int taskID, Bundle arguments) {
        switch (taskID) {
            case 800:
            case 805:
            case 810:
                showPreloader();
                getSupportLoaderManager().restartLoader(taskID, arguments, this);
                break;
        }
    }

    @Override
    protected void onInternetRequestCancel(int taskID, Bundle arguments) {
        switch (taskID) {
            // Only a cancelled order load closes the screen; a cancelled remove or apply leaves
            // the list usable.
            case 810:
                finish();
                break;
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        WebServiceTaskLoader result;
        switch (id) {
            case 800:
                result = new ShippingInfoRemoveLoader(this, args);
                break;
            case 805:
                result = new CartUpdateLoader(this, args);
                break;
            case 810:
                result = new UserLoader(this, args);
                break;
            default:
                throw new IllegalArgumentException("Unsupported loader task: " + id);
        }
        return result;
    }

    @Override
    public void onLoadFinished(Loader<TaskLoaderResult> loader, TaskLoaderResult data) {
        hidePreloader();
        if (isActivityValid()) {
            // Destroying the finished loader keeps its result from being delivered again later,
            // for example after a configuration change.
            getSupportLoaderManager().destroyLoader(loader.getId());
            if (data.isSuccess()) {
                switch (loader.getId()) {
                    case 800:
                        // The remove loader's result is the removed address id as an Integer, and
                        // it takes the matching row out of the list.
                        addressesAdapter.removeById((Integer) data.getData());
                        break;
                    case 805:
                        finish();
                        break;
                    case 810:
                        // apply check if we know what shipping address chosen by current order
                        Order order = App.getSession().getOrder();
                        if (order != null && order.shippingInfo != null) {
                            int addressId = order.shippingInfo.id;

                            // Matches the order's shipping address by id; with no match the
                            // current selection is left as it is.
                            for (int i = 0; i < addressesAdapter.getCount(); i++) {
                                if (addressesAdapter.getItem(i).id == addressId) {
                                    addressesAdapter.setSelection(i);
                                    listView.smoothScrollToPosition(i);
                                    break;
                                }
                            }
                        }
                        break;
                }
            } else {
                processLoaderError((WebServiceTaskLoader) loader, data);
            }
        }
    }

    @Subscribe
    public void onDialogRetry(DialogRetryEvent event) {
        // match is called without a task ID here, so the switch is what limits retries to this
        // screen's three tasks.
        if (event.match(this)) {
            switch (event.getId()) {
                case 800:
                case 805:
                case 810:
                    showPreloader();
                    getSupportLoaderManager().restartLoader(event.getId(), event.getArguments(), this);
                    break;
            }
        }
    }

    @Subscribe
    public void onOrderChange(OrderChangeEvent event) {
        // A non-null order rebuilds the list. If nothing is selected, the first primary address is
        // chosen, or else row 0. For example, with addresses A, B (primary) and C and no
        // selection, row 1 is selected. A null order closes the screen.
        if (event.order != null) {
            ShippingInfo[] shippingInfos = App.getSession().getShippingAddresses();
            addressesAdapter.clearAndAddAll(shippingInfos);
            if (shippingInfos.length > 0 && addressesAdapter.getSelection() == SelectableItemAdapter.NO_SELECTION) {
                for (int i = 0; i < shippingInfos.length; i++) {
                    if (shippingInfos[i].primary) {
                        addressesAdapter.setSelection(i);
                        break;
                    }
                }
                if (addressesAdapter.getSelection() == SelectableItemAdapter.NO_SELECTION) {
                    addressesAdapter.setSelection(0);
                }
            }
        } else {
            finish();
        }
    }

    @Subscribe
    public void onUserLoggedChange(UserLoggedChangeEvent event) {
        if (event.user == null) {
            finish();
        }
    }

    /**
     * Does the same as the options-menu add item, for a clicked view with that ID.
     */
    public void onMenuItemClick(View v) {
        switch (v.getId()) {
            case R.id.menu_shipping_addresses_add:
                Intent menuAddIntent = new Intent(this, EditShippingAddressActivity.class);
                startActivityForResult(menuAddIntent, REQUEST_EDIT_ADDRESS);
                break;
        }
    }

    public void onCancelClick(View v) {
        finish();
    }

    public void onApplyClick(View v) {
        // This reads getSelection without a check, which relies on apply being enabled only while
        // a row is selected, as set up by the data observer.
        requestActionWithInternet(805, CartUpdateLoader.createArguments(
                EntityUtils.cloneForUpdate(App.getSession().getOrder(), null, addressesAdapter.getItem(addressesAdapter.getSelection()))
        ));
    }

    private class AddressesAdapter extends SelectableItemAdapter<ShippingInfo> implements View.OnClickListener {
        /**
         * The loop stops at the first matching id right after remove, so the shifted indexes are
         * never read.
         */
        public void removeById(int id) {
            int count = getCount();
            for (int i = 0; i < count; i++) {
                ShippingInfo item = getItem(i);
                if (item.id == id) {
                    remove(i);
                    break;
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.shipping_addresses_item, parent, false);
                // Click listeners are attached once, when a row is created, and the adapter tells
                // the clicks apart by view ID; the tags below are reset on every bind because rows
                // are recycled.
                convertView.setOnClickListener(this);
                convertView.findViewById(R.id.shipping_addresses_item_remove).setOnClickListener(this);
                convertView.findViewById(R.id.shipping_addresses_item_edit).setOnClickListener(this);
            }

            ShippingInfo item = getItem(position);
            // The row's tag holds its position and the two buttons hold the address id; onClick
            // reads them with those meanings.
            convertView.setTag(position);
            convertView.findViewById(R.id.shipping_addresses_item_remove).setTag(item.id);
            convertView.findViewById(R.id.shipping_addresses_item_edit).setTag(item.id);

            ((ImageView) convertView.findViewById(R.id.shipping_addresses_item_state))
                    .setImageResource(getSelection() == position ? R.drawable.ic_radio_checked : R.drawable.ic_radio);
            ((TextView) convertView.findViewById(R.id.shipping_addresses_item_name)).setText(item.firstName + " " + item.lastName);
            ((TextView) convertView.findViewById(R.id.shipping_addresses_item_address1)).setText(item.addressLine1);
            ((TextView) convertView.findViewById(R.id.shipping_addresses_item_address2)).setText(item.addressLine2);
            ((TextView) convertView.findViewById(R.id.shipping_addresses_item_city)).setText(item.city);
            ((TextView) convertView.findViewById(R.id.shipping_addresses_item_zip)).setText(item.state + ", " + item.zip);
            ((TextView) convertView.findViewById(R.id.shipping_addresses_item_phone)).setText(item.phone);

            return convertView;
        }

        @Override
        protected boolean isSameItem(ShippingInfo item1, ShippingInfo item2) {
            // Two rows count as the same address when their ids are equal, whatever their other
            // fields.
            return item1.id == item2.id;
        }

        @Override
        public void onClick(View v) {
            assert v.getTag() != null;

            switch (v.getId()) {
                case R.id.shipping_addresses_item:
                    setSelection((Integer) v.getTag());
                    break;
                case R.id.shipping_addresses_item_remove:
                    // Removal is a server request; the row leaves the list only after task 800
                    // succeeds.
                    requestActionWithInternet(800, ShippingInfoRemoveLoader.createArguments((Integer) v.getTag()));
                    break;
                case R.id.shipping_addresses_item_edit:
                    Intent editIntent = new Intent(ShippingAddressesActivity.this, EditShippingAddressActivity.class);
                    // The editor gets the address id to edit, and its result comes back through
                    // REQUEST_EDIT_ADDRESS.
                    editIntent.putExtra(EditShippingAddressActivity.PARAM_EDIT_ADDRESS_ID, (Integer) v.getTag());
                    startActivityForResult(editIntent, REQUEST_EDIT_ADDRESS);
                    break;
            }
        }
    }
}
