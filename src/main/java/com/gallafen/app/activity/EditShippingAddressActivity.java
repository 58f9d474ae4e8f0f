/*
 * Form screen for adding or editing a shipping address of the logged-in user, with all fields held
 * directly in this activity. In edit mode the fields are prefilled from the session copy of the
 * address. The state is picked from a spinner whose DropDownAdapter is wrapped in a
 * NothingSelectedSpinnerAdapter, so positions are converted between the two adapters in both
 * directions. onSaveClick checks the fields in order, then builds a ShippingInfo and sends it
 * through loader request 900. A successful save returns RESULT_OK with the saved id and finishes;
 * errors go to processLoaderError and can be retried from a DialogRetryEvent.
 */
package com.gallafen.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelderix.android.support.event.DialogRetryEvent;
import com.pelderix.android.support.event.EventBus;
import com.pelderix.android.support.task.TaskLoaderResult;
import com.gallafen.app.App;
import com.gallafen.app.R;
import com.gallafen.app.adapter.DropDownAdapter;
import com.gallafen.app.adapter.NothingSelectedSpinnerAdapter;
import com.gallafen.app.adapter.NothingSelectedViewProvider;
import com.gallafen.app.domain.ShippingInfo;
import com.gallafen.app.event.UserLoggedChangeEvent;
import com.gallafen.app.task.ShippingInfoSaveLoader;
import com.gallafen.app.task.WebServiceTaskLoader;
import com.gallafen.app.text.ErrorResetTextWatcher;
import com.squareup.otto.Subscribe;

public class EditShippingAddressActivity extends BaseLoaderActivity implements NothingSelectedViewProvider {

    public static final String PARAM_EDIT_ADDRESS_ID = "paramEditAddressId";

    private EditText address1View;
    private EditText address2View;
    private EditText cityView;
    private EditText firstNameView;
    private EditText lastNameView;
    private EditText phoneView;
    private Spinner stateView;
    private EditText zipView;

    /**
     * Inner list of state codes, kept so that spinner selections can be mirrored into it and codes
     * can be looked up by index.
     */
    private DropDownAdapter stateAdapter;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the raw spinner position, which is what initContentView passes back to
        // setSelection, so no position conversion is needed on restore.
        outState.putInt("stateIndex", ((Spinner)findViewById(R.id.edit_shipping_address_state)).getSelectedItemPosition());
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // Without a logged-in session the activity closes before any view is set up.
        if(!App.getSession().isUserLogged()){
            finish();
        } else {
            setContentView(R.layout.edit_shipping_address);
            //init views
            firstNameView = (EditText) findViewById(R.id.edit_shipping_address_first_name);
            lastNameView = (EditText) findViewById(R.id.edit_shipping_address_last_name);
            address1View = (EditText) findViewById(R.id.edit_shipping_address_address1);
            address2View = (EditText) findViewById(R.id.edit_shipping_address_address2);
            cityView = (EditText) findViewById(R.id.edit_shipping_address_city);
            zipView = (EditText) findViewById(R.id.edit_shipping_address_zip);
            phoneView = (EditText) findViewById(R.id.edit_shipping_address_phone);
            stateView = (Spinner) findViewById(R.id.edit_shipping_address_state);
            //init spinners
            stateView.setAdapter(new NothingSelectedSpinnerAdapter(R.string.edit_shipping_address_state, EditShippingAddressActivity.this, stateAdapter = new DropDownAdapter(R.layout.dropdown_view_flat, R.layout.dropdown_item, getResources().getStringArray(R.array.states_codes))));
            stateView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                    // The spinner position is converted to a position in stateAdapter before being
                    // stored there, because the wrapping adapter numbers its items differently.
                    stateAdapter.setSelection(NothingSelectedSpinnerAdapter.getAdapterItemPosition(pos));
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // An empty bundle is treated like a fresh start. On re-creation only the state spinner
            // is restored here, with false skipping the selection animation; the text fields keep
            // what the framework restored, so the session values do not overwrite typed input.
            if(savedInstanceState != null && savedInstanceState.size() > 0) {
                stateView.setSelection(savedInstanceState.getInt("stateIndex", 0), false);
            } else if(getIntent().hasExtra(PARAM_EDIT_ADDRESS_ID)) {
                // In edit mode the fields are filled from the address cached in the session under
                // the passed id; an id the session no longer holds leaves them empty, as the title
                // then reads "add".
                ShippingInfo shippingInfo = App.getSession().getShippingAddress(getIntent().getIntExtra(PARAM_EDIT_ADDRESS_ID, 0));
                if(shippingInfo != null) {
                    updateShippingAddressInfo(shippingInfo);
                }
            }
            // The activity is registered on the bus only on the logged-in path.
            EventBus.register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        setResult(RESULT_NAVIGATE_UP);
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onConfigureActionBar(ActionBar actionBar) {
        // Repeats the session lookup that initContentView uses for the prefill, so the title and
        // the prefilled fields judge the same id the same way.
        ShippingInfo shippingInfo = getIntent().hasExtra(PARAM_EDIT_ADDRESS_ID) ? App.getSession().getShippingAddress(getIntent().getIntExtra(PARAM_EDIT_ADDRESS_ID, 0)) : null;
        actionBar.setTitle(shippingInfo != null ? R.string.edit_shipping_address_title_edit : R.string.edit_shipping_address_title_add);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setLogo(android.R.color.transparent);
        super.onConfigureActionBar(actionBar);
    }

    @Override
    public View getNothingSelectedDropdownView(NothingSelectedSpinnerAdapter adapter, ViewGroup parent) {
        // No custom view is supplied for the prompt row of the open dropdown; null is handed back
        // to the wrapping adapter.
        return null;
    }

    @Override
    public View getNothingSelectedView(NothingSelectedSpinnerAdapter adapter, ViewGroup parent) {
        // The closed spinner shows an inflated prompt whose text is the prompt resource held by
        // the wrapping adapter, here edit_shipping_address_state.
        View view = getLayoutInflater().inflate(R.layout.dropdown_nothing_view, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(adapter.getPromptResId());
        return view;
    }

    @Override
    protected void onInternetAvailable(int requestId, Bundle args) {
        // Only request 900, the save, starts a loader; restartLoader drops any earlier save loader
        // so the new arguments are used.
        if(requestId == 900) {
            showPreloader();
            getSupportLoaderManager().restartLoader(requestId, args, this);
        }
    }

    @Override
    protected void onInternetRequestCancel(int requestId, Bundle args) {

    }

    @Override
    public Loader onCreateLoader(int taskId, Bundle args) {
        if(taskId == 900) {
            return new ShippingInfoSaveLoader(this, args);
        } else {
            throw new IllegalArgumentException("Unsupported loader task: " + taskId);
        }
    }

    @Override
    public void onLoadFinished(Loader<TaskLoaderResult> loader, TaskLoaderResult result) {
        if(isActivityValid()) {
            if (loader.getId() == 900) {
                hidePreloader();
                // The loader is destroyed after either outcome so the finished save result is not
                // handed to this activity again.
                getSupportLoaderManager().destroyLoader(loader.getId());
                if (result.isSuccess()) {
                    onShippingAddressSaved((ShippingInfo)result.getData());
                } else {
                    processLoaderError((WebServiceTaskLoader) loader, result);
                }
            }
        }
    }

    @Subscribe
    public void onDialogRetry(DialogRetryEvent event) {
        // Retries only this activity's save request, with the arguments carried by the event.
        if(event.match(this, 900)) {
            showPreloader();
            getSupportLoaderManager().restartLoader(event.getId(), event.getArguments(), this);
        }
    }

    @Subscribe
    public void onUserLoggedChange(UserLoggedChangeEvent event) {
        if(event.user == null){
            finish();
        }
    }

    @SuppressWarnings("unused")
    public void onCancelClick(View button) {
        finish();
    }

    @SuppressWarnings("unused")
    public void onSaveClick(View button) {
        // Fields are checked top to bottom, and only the first failing one gets an error and
        // focus. Example: with both last name and city empty, only last name is flagged; a zip of
        // "1234" passes the empty check but fails the length check and shows the zip message.
        if(firstNameView.getText().length() == 0) {
            showValidationError(firstNameView);
        } else if(lastNameView.getText().length() == 0) {
            showValidationError(lastNameView);
        } else if(address1View.getText().length() == 0) {
            showValidationError(address1View);
        } else if(cityView.getText().length() == 0) {
            showValidationError(cityView);
        } else if(zipView.getText().length() == 0) {
            showValidationError(zipView);
        } else if(zipView.getText().length() < 5) {
            showValidationError(zipView, R.string.edit_new_billing_address_zip);
        } else if(phoneView.getText().length() == 0) {
            showValidationError(phoneView);
        } else if(stateView.getSelectedItem() == null) {
            // When the spinner reports no selected item, its dropdown is opened instead of showing
            // a field error.
            stateView.performClick();
        } else {
            // Without the extra the id is 0. The final flag is true only when the session holds no
            // shipping addresses yet.
            ShippingInfo shippingInfo = new ShippingInfo(getIntent().getIntExtra(PARAM_EDIT_ADDRESS_ID, 0),
                    firstNameView.getText().toString(),
                    lastNameView.getText().toString(),
                    address1View.getText().toString(),
                    address2View.getText().toString(),
                    cityView.getText().toString(),
                    (String)stateView.getSelectedItem(),
                    zipView.getText().toString(),
                    phoneView.getText().toString(),
                    App.getSession().getShippingAddresses().length == 0);

            requestActionWithInternet(900,
                    ShippingInfoSaveLoader.createArguments(shippingInfo));
        }
    }

    private void showValidationError(EditText view) {
        showValidationError(view, R.string.edit_shipping_address_validation_empty);
    }

    /**
     * Puts the message on the field, moves focus to it, then attaches ErrorResetTextWatcher to it.
     */
    private void showValidationError(EditText view, int resId) {
        view.setError(getString(resId));
        view.requestFocus();
        ErrorResetTextWatcher.append(view);
    }

    private void updateShippingAddressInfo(ShippingInfo shippingInfo) {
        firstNameView.setText(shippingInfo.firstName);
        lastNameView.setText(shippingInfo.lastName);
        address1View.setText(shippingInfo.addressLine1);
        address2View.setText(shippingInfo.addressLine2);
        cityView.setText(shippingInfo.city);
        zipView.setText(shippingInfo.zip);
        phoneView.setText(shippingInfo.phone);
        //set selected state
        int stateIndex = stateAdapter.getItemIndex(shippingInfo.state);
        stateView.setSelection(stateIndex != -1 ? NothingSelectedSpinnerAdapter.getSpinnerItemPosition(stateIndex) : 0);
    }

    private void onShippingAddressSaved(ShippingInfo shippingInfo) {
        Intent data = new Intent();
        data.putExtra(PARAM_EDIT_ADDRESS_ID, shippingInfo.id);
        // The result goes to the parent activity when there is one, otherwise to this activity; it
        // carries the saved id under PARAM_EDIT_ADDRESS_ID.
        if(getParent() != null) {
            getParent().setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
