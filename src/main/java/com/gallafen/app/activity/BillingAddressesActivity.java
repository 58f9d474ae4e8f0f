/*
 * Lists the signed-in user's billing addresses from the session with single selection and lets the
 * user add, edit, remove or apply one to the current order. Network work goes through
 * requestActionWithInternet with a task id. onInternetAvailable and dialog retries start the
 * matching loader, and onLoadFinished handles the result: 1000 removes an address, 1005 updates
 * the cart's billing info and closes the screen, and 1010 runs UserLoader when the session has no
 * order and then selects the order's address. An observer on the adapter keeps apply enabled only
 * while a row is selected. Order and login changes arriving on the event bus reload the list or
 * close the screen.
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
import com.gallafen.app.domain.BillingInfo;
import com.gallafen.app.domain.CardType;
import com.gallafen.app.domain.Order;
import com.gallafen.app.event.OrderChangeEvent;
import com.gallafen.app.event.UserLoggedChangeEvent;
import com.gallafen.app.task.BillingInfoRemoveLoader;
import com.gallafen.app.task.CartUpdateBillingInfoLoader;
import com.gallafen.app.task.UserLoader;
import com.gallafen.app.task.WebServiceTaskLoader;
import com.gallafen.app.util.EntityUtils;
import com.squareup.otto.Subscribe;

public class BillingAddressesActivity extends BaseSelectionActivity {

    /**
     * Boolean intent extra; when true, the only effect is the selection title.
     */
    public static final String EXTRA_SELECTION = "paramSelection";

    /**
     * Saved-state key holding the selected address id, not its position.
     */
    private static final String STATE_SELECTED_ADDRESS_ID = "paramSelectedAddressId";

    /**
     * Request code shared by the add and edit screens, so both results reload the list in
     * onActivityResult.
     */
    private static final int REQUEST_EDIT_ADDRESS = 10000;

    /**
     * SelectableItemAdapter keeps the selected index. This adapter is also the click listener for
     * every row and for its remove and edit buttons, and tells them apart by view id.
     */
    private class AddressesAdapter extends SelectableItemAdapter<BillingInfo> implements View.OnClickListener {

        /**
         * Removes the first item whose id matches; an unknown id leaves the list unchanged.
         */
        public void removeById(final int addressId) {

            final int count = getCount();
            BillingInfo address;

            for(int i = 0; i < count; i++) {

                address = getItem(i);

                if(address.id == addressId) {

                    remove(i);
                    break;
                }
            }
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            if(convertView == null) {

                convertView = getLayoutInflater().inflate(R.layout.billing_addresses_item, parent, false);

                convertView.setOnClickListener(this);

                convertView.findViewById(R.id.billing_addresses_item_remove).setOnClickListener(this);
                convertView.findViewById(R.id.billing_addresses_item_edit).setOnClickListener(this);
            }

            final BillingInfo item = getItem(position);

            // Tags are rewritten on every bind because a recycled row shows a new item. The row
            // carries its position for selection, and the buttons carry the address id for remove
            // and edit.
            convertView.setTag(position);
            convertView.findViewById(R.id.billing_addresses_item_remove).setTag(item.id);
            convertView.findViewById(R.id.billing_addresses_item_edit).setTag(item.id);

            ((ImageView)convertView.findViewById(R.id.billing_addresses_item_state)).setImageResource(getSelection() == position ?
                R.drawable.ic_radio_checked : R.drawable.ic_radio);

            // A billing type that getByBillingType cannot map hides the icon; a mapped type other
            // than the three handled ones throws.
            final CardType cardType = CardType.getByBillingType(item.cardType);

            if(cardType != null) {

                final ImageView cardTypeImageView = (ImageView)convertView.findViewById(R.id.billing_addresses_item_card_type);

                cardTypeImageView.setVisibility(View.VISIBLE);

                switch(cardType) {

                    case VISA:
                        cardTypeImageView.setImageResource(R.drawable.ic_card_type_visa);
                        break;
                    case MASTER_CARD:
                        cardTypeImageView.setImageResource(R.drawable.ic_card_type_mastercard);
                        break;
                    case AMERICAN_EXPRESS:
                        cardTypeImageView.setImageResource(R.drawable.ic_card_type_amex);
                        break;
                    default:
                        throw new IllegalArgumentException("Unsupported display card type: " + cardType);
                }
            } else {

                convertView.findViewById(R.id.billing_addresses_item_card_type).setVisibility(View.GONE);
            }

            ((TextView)convertView.findViewById(R.id.billing_addresses_item_card)).setText(
                    getString(R.string.billing_addresses_card_number,
                    item.cardNumber.substring(item.cardNumber.length() - 4)));
            ((TextView)convertView.findViewById(R.id.billing_addresses_item_name)).setText(
                    item.firstName + " " + item.lastName);
            ((TextView)convertView.findViewById(R.id.billing_addresses_item_address1)).setText(item.addressLine1);
            ((TextView)convertView.findViewById(R.id.billing_addresses_item_address2)).setText(item.addressLine2);
            ((TextView)convertView.findViewById(R.id.billing_addresses_item_city)).setText(item.city);
            ((TextView)convertView.findViewById(R.id.billing_addresses_item_zip)).setText(
                    item.state + ", " + item.zip);
            ((TextView)convertView.findViewById(R.id.billing_addresses_item_phone)).setText(item.phone);

            return convertView;
        }

        /**
         * SelectableItemAdapter treats two entries as the same address when their ids match,
         * whatever their other fields hold.
         */
        @Override
        protected boolean isSameItem(final BillingInfo item1, final BillingInfo item2) {

            return item1.id == item2.id;
        }

        @Override
        public void onClick(final View view) {

            // Every clickable view had its tag set in getView before it could be clicked.
            assert view.getTag() != null;

            switch(view.getId()) {

                // The row's tag is its position, so this selects that row.
                case R.id.billing_addresses_item:
                    //noinspection SuspiciousMethodCalls
                    setSelection((Integer)view.getTag());
                    break;
                // Removal runs as network task 1000 with the address id; the row leaves the list
                // only after the loader succeeds, in onLoadFinished.
                case R.id.billing_addresses_item_remove:
                    requestActionWithInternet(1000,
                            BillingInfoRemoveLoader.createArguments((Integer)view.getTag()));
                    break;
                // Passes the address id to the edit screen; a RESULT_OK from it reloads the list
                // from the session in onActivityResult.
                case R.id.billing_addresses_item_edit:
                    final Intent intent = new Intent(BillingAddressesActivity.this, EditBillingAddressActivity.class);

                    intent.putExtra(EditBillingAddressActivity.PARAM_EDIT_ADDRESS_ID, (Integer)view.getTag());

                    startActivityForResult(intent, REQUEST_EDIT_ADDRESS);

                    break;
            }
        }
    }

    private AddressesAdapter addressesAdapter;

    @Override
    protected void onSaveInstanceState(final Bundle outState) {

        super.onSaveInstanceState(outState);

        // Nothing is saved when no row is selected, and initContentView then falls back to the
        // order's billing info.
        final int selectedAddressIndex = this.addressesAdapter.getSelection();

        if(selectedAddressIndex != SelectableItemAdapter.NO_SELECTION) {

            outState.putInt(STATE_SELECTED_ADDRESS_ID, this.addressesAdapter.getItem(selectedAddressIndex).id);
        }
    }

    @Override
    protected void initContentView(final Bundle savedInstanceState) {

        // Closes the screen and returns before any setup when no user is logged in.
        if(!App.getSession().isUserLogged()) {

            finish();
            return;
        }

        if(getIntent().getBooleanExtra(EXTRA_SELECTION, false)) {

            setTitle(R.string.billing_addresses_title_select);
        }

        super.initContentView(savedInstanceState);

        // With no order in the session, task 1010 is requested at the end, and its result selects
        // the order's address in onLoadFinished.
        final boolean requestOrder = App.getSession().getOrder() == null;
        int selectedAddressId = 0;

        // A saved selection wins over the order's billing info; an id of 0 means no preselection.
        if(savedInstanceState != null && savedInstanceState.containsKey(STATE_SELECTED_ADDRESS_ID)) {

            selectedAddressId = savedInstanceState.getInt(STATE_SELECTED_ADDRESS_ID, 0);
        } else if(!requestOrder && App.getSession().getOrder().billingInfo != null) {

            selectedAddressId = App.getSession().getOrder().billingInfo.id;
        }

        this.addressesAdapter = new AddressesAdapter();

        // Runs on each change the adapter reports, so the apply button follows the selection;
        // onInvalidated reuses the same check.
        this.addressesAdapter.registerDataSetObserver(new DataSetObserver() {

            @Override
            public void onChanged() {

                BillingAddressesActivity.this.applyView.setEnabled(BillingAddressesActivity.this.addressesAdapter.getSelection() != SelectableItemAdapter.NO_SELECTION);
            }

            @Override
            public void onInvalidated() {

                onChanged();
            }
        });

        final BillingInfo[] addresses = App.getSession().getBillingAddresses();

        this.addressesAdapter.addAll(addresses);

        this.listView.setAdapter(this.addressesAdapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int position,
                    final long id) {

                ((SelectableItemAdapter)adapterView.getAdapter()).setSelection(position);
            }
        });
        this.emptyView.setText(R.string.billing_addresses_empty);

        // Matches against the array, whose order is the adapter's order right after addAll. For
        // example, saved id 42 found at index 2 selects row 2 and scrolls to it, while an id that
        // is not present leaves nothing selected.
        if(selectedAddressId != 0) {

            for(int i = 0; i < addresses.length; i++) {

                if(addresses[i].id == selectedAddressId) {

                    this.addressesAdapter.setSelection(i);
                    this.listView.smoothScrollToPosition(i);
                    break;
                }
            }
        }

        // Registers the activity itself for onDialogRetry, onOrderChange and onUserLoggedChange;
        // onDestroy unregisters it.
        EventBus.register(this);

        if(requestOrder) {

            requestActionWithInternet(1010, null);
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        EventBus.unregister(this);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        switch(requestCode) {

            // After an add or edit, the list is reloaded from the session, and the first row is
            // selected if none is. RESULT_NAVIGATE_UP closes this screen as well.
            case REQUEST_EDIT_ADDRESS:
                if(resultCode == RESULT_OK) {

                    this.addressesAdapter.clearAndAddAll(App.getSession().getBillingAddresses());

                    if(this.addressesAdapter.getCount() > 0 && this.addressesAdapter.getSelection() == SelectableItemAdapter.NO_SELECTION) {

                        this.addressesAdapter.setSelection(0);
                    }
                } else if(resultCode == RESULT_NAVIGATE_UP) {

                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {

        // The add entry opens the edit screen with no address id, the same path as
        // onMenuItemClick.
        createMenuItem(menu, R.id.menu_billing_addresses_add, R.string.billing_addresses_menu_add);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {

        final boolean result;

        if(menuItem.getItemId() == R.id.menu_billing_addresses_add) {

            startActivityForResult(new Intent(this, EditBillingAddressActivity.class), REQUEST_EDIT_ADDRESS);

            result = true;
        } else {

            result = super.onOptionsItemSelected(menuItem);
        }

        return result;
    }

    /**
     * Only the three known task ids start a loader. The preloader shown here is hidden in
     * onLoadFinished, and restartLoader replaces any loader already running under the same id so
     * the new arguments are used.
     */
    @Override
    protected void onInternetAvailable(final int taskId, final Bundle args) {

        switch(taskId) {

            case 1000:
            case 1005:
            case 1010:

                showPreloader();
                getSupportLoaderManager().restartLoader(taskId, args, this);
                break;
        }
    }

    /**
     * Cancelling task 1010, which is requested only when the session has no order, closes the
     * screen; cancelling a remove or apply leaves it open.
     */
    @Override
    protected void onInternetRequestCancel(final int taskId, final Bundle args) {

        switch(taskId) {

            case 1010:

                finish();
                break;
        }
    }

    /**
     * Task ids map to loaders: 1000 removes an address, 1005 updates the cart's billing info and
     * 1010 runs UserLoader; any other id throws.
     */
    @Override
    public Loader onCreateLoader(final int taskId, final Bundle params) {

        final WebServiceTaskLoader loader;

        switch(taskId) {

            case 1000:
                loader = new BillingInfoRemoveLoader(this, params);
                break;
            case 1005:
                loader = new CartUpdateBillingInfoLoader(this, params);
                break;
            case 1010:
                loader = new UserLoader(this, params);
                break;
            default:
                throw new IllegalArgumentException("Unsupported loader task: " + taskId);
        }

        return loader;
    }

    @Override
    public void onLoadFinished(final Loader<TaskLoaderResult> loader, final TaskLoaderResult result) {

        hidePreloader();

        if(!isActivityValid()) {

            return;
        }

        // The finished loader is destroyed so that the loader manager does not deliver the same
        // result again later.
        getSupportLoaderManager().destroyLoader(loader.getId());

        if(result.isSuccess()) {

            switch(loader.getId()) {

                case 1000:
                    // For a removal, the loader's result data is the removed address id.
                    this.addressesAdapter.removeById((Integer)result.getData());
                    break;
                case 1005:
                    finish();
                    break;
                // The order loaded for task 1010 chooses the selection, matched against the
                // current adapter rows by id.
                case 1010:

                    final Order order = App.getSession().getOrder();

                    if(order != null && order.billingInfo != null) {

                        final int selectedAddressId = order.billingInfo.id;

                        for(int i = 0; i < this.addressesAdapter.getCount(); i++) {

                            if(this.addressesAdapter.getItem(i).id == selectedAddressId) {

                                this.addressesAdapter.setSelection(i);
                                this.listView.smoothScrollToPosition(i);
                                break;
                            }
                        }
                    }
                    break;
            }
        } else {

            // Failures are handed to processLoaderError, which gets the loader so it can offer a
            // retry; that retry comes back through onDialogRetry.
            processLoaderError((WebServiceTaskLoader)loader, result);
        }
    }

    /**
     * A retry restarts the same task id with its original arguments, but only when the event
     * matches this activity.
     */
    @Subscribe
    public void onDialogRetry(final DialogRetryEvent event) {

        if(event.match(this)) {

            switch(event.getId()) {

                case 1000:
                case 1005:
                case 1010:

                    showPreloader();
                    getSupportLoaderManager().restartLoader(event.getId(), event.getArguments(), this);
                    break;
            }
        }
    }

    /**
     * A non-null order reloads the list from the session. When nothing is selected, the first
     * primary address is chosen, or the first row if none is primary. For example, [A, B primary,
     * C] selects index 1. A null order closes the screen.
     */
    @Subscribe
    public void onOrderChange(final OrderChangeEvent event) {

        if(event.order != null) {

            final BillingInfo[] addresses = App.getSession().getBillingAddresses();

            this.addressesAdapter.clearAndAddAll(addresses);

            if(addresses.length > 0 && this.addressesAdapter.getSelection() == SelectableItemAdapter.NO_SELECTION) {

                for(int i = 0; i < addresses.length; i++) {

                    if(addresses[i].primary) {

                        this.addressesAdapter.setSelection(i);
                        break;
                    }
                }

                if(this.addressesAdapter.getSelection() == SelectableItemAdapter.NO_SELECTION) {

                    this.addressesAdapter.setSelection(0);
                }
            }
        } else {

            finish();
        }
    }

    @Subscribe
    public void onUserLoggedChange(final UserLoggedChangeEvent event) {

        if(event.user == null) {

            finish();
        }
    }

    public void onMenuItemClick(final View view) {

        if(view.getId() == R.id.menu_billing_addresses_add) {

            startActivityForResult(new Intent(this, EditBillingAddressActivity.class), REQUEST_EDIT_ADDRESS);
        }
    }

    public void onCancelClick(final View view) {

        finish();
    }

    /**
     * Builds an updated copy of the session order holding the selected address and sends it as
     * task 1005; on success onLoadFinished closes the screen.
     */
    public void onApplyClick(final View view) {

        final Order order = EntityUtils.cloneForUpdate(App.getSession().getOrder(),
                this.addressesAdapter.getItem(this.addressesAdapter.getSelection()), null);

        requestActionWithInternet(1005, CartUpdateBillingInfoLoader.createArguments(order));
    }
}
