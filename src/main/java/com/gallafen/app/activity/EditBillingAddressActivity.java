/*
 * Lets a logged-in user add a billing address or edit an existing one, depending on whether the
 * start intent carries PARAM_EDIT_ADDRESS_ID. The form lives in a fragment added under
 * EDIT_FRAGMENT_TAG. The Save button asks that fragment to validate its input and build a
 * BillingInfo, which is sent through loader request 1100. A successful save returns RESULT_OK with
 * the saved address id and closes the screen. A failure goes to processLoaderError and can be
 * retried through a DialogRetryEvent on the event bus, and a logout seen on the bus also closes
 * the screen.
 */
package com.gallafen.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.pelderix.android.support.event.DialogRetryEvent;
import com.pelderix.android.support.event.EventBus;
import com.pelderix.android.support.task.TaskLoaderResult;
import com.gallafen.app.App;
import com.gallafen.app.R;
import com.gallafen.app.domain.BillingInfo;
import com.gallafen.app.event.UserLoggedChangeEvent;
import com.gallafen.app.fragment.BaseEditBillingAddressFragment;
import com.gallafen.app.fragment.EditExistBillingAddressFragment;
import com.gallafen.app.fragment.EditNewBillingAddressFragment;
import com.gallafen.app.task.BillingInfoSaveLoader;
import com.gallafen.app.task.WebServiceTaskLoader;
import com.squareup.otto.Subscribe;

public class EditBillingAddressActivity extends BaseLoaderActivity {

    public static final String PARAM_EDIT_ADDRESS_ID = "paramEditAddressId";

    /**
     * Tag under which the form fragment is added, so onSaveClick can find it again, including
     * after the fragment manager restores it on re-creation.
     */
    private static final String EDIT_FRAGMENT_TAG = "billingAddress";

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // Without a logged-in session the activity finishes before any layout is set or any bus
        // registration is made.
        if(!App.getSession().isUserLogged()){
            finish();
        } else {
            setContentView(R.layout.edit_billing_address);
            EventBus.register(this);
            // A fragment is created only on a fresh start; after re-creation the fragment manager
            // restores the earlier one under the same tag, and replacing it here would drop its
            // restored input.
            if(savedInstanceState == null) {
                Fragment fragment = null;
                // The presence of the extra picks edit mode and its id goes to the edit fragment;
                // without it a blank new-address fragment is used.
                if(getIntent().hasExtra(PARAM_EDIT_ADDRESS_ID)){
                    fragment = EditExistBillingAddressFragment.createInstance(getIntent().getIntExtra(PARAM_EDIT_ADDRESS_ID, 0));
                } else {
                    fragment = EditNewBillingAddressFragment.createInstance();
                }
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.edit_billing_address_content, fragment, EDIT_FRAGMENT_TAG)
                        .commit();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // RESULT_NAVIGATE_UP lets the caller tell an up-navigation apart from a save (RESULT_OK) or a
        // plain cancel.
        setResult(RESULT_NAVIGATE_UP);
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onConfigureActionBar(ActionBar actionBar) {
        // The title uses the same extra check as initContentView, so the edit title shows exactly
        // when the edit fragment was chosen.
        actionBar.setTitle(getIntent().hasExtra(PARAM_EDIT_ADDRESS_ID) ? R.string.edit_billing_address_title_edit : R.string.edit_billing_address_title_add);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setLogo(android.R.color.transparent);
        super.onConfigureActionBar(actionBar);
    }

    @Override
    protected void onInternetAvailable(int requestId, Bundle args) {
        // Only request 1100, the save, starts a loader here; restartLoader discards any earlier
        // save loader so the new arguments are used.
        if(requestId == 1100) {
            showPreloader();
            getSupportLoaderManager().restartLoader(requestId, args, this);
        }
    }

    @Override
    protected void onInternetRequestCancel(int requestId, Bundle args) {

    }

    @Override
    public Loader onCreateLoader(int taskId, Bundle args) {
        if(taskId == 1100) {
            return new BillingInfoSaveLoader(this, args);
        } else {
            throw new IllegalArgumentException("Unsupported loader task: " + taskId);
        }
    }

    @Override
    public void onLoadFinished(Loader<TaskLoaderResult> loader, TaskLoaderResult result) {
        // Results that arrive while isActivityValid() is false are dropped.
        if(isActivityValid()) {
            if (loader.getId() == 1100) {
                hidePreloader();
                // The loader is destroyed after either outcome so a finished save is not delivered
                // to the activity again.
                getSupportLoaderManager().destroyLoader(loader.getId());
                if (result.isSuccess()) {
                    onBillingAddressSaved((BillingInfo) result.getData());
                } else {
                    processLoaderError((WebServiceTaskLoader) loader, result);
                }
            }
        }
    }

    @Subscribe
    public void onDialogRetry(DialogRetryEvent event) {
        // Retries only this activity's save request, reusing the arguments carried by the event.
        if(event.match(this, 1100)) {
            showPreloader();
            getSupportLoaderManager().restartLoader(event.getId(), event.getArguments(), this);
        }
    }

    @Subscribe
    public void onUserLoggedChange(UserLoggedChangeEvent event) {
        // A null user means the session was logged out, and editing needs a session, so the screen
        // closes.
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
        // The cast relies on the tagged fragment being one of the two editing fragments added in
        // initContentView.
        BaseEditBillingAddressFragment fragment = (BaseEditBillingAddressFragment) getSupportFragmentManager().findFragmentByTag(EDIT_FRAGMENT_TAG);
        if(fragment.validateBillingInfo()) {
            BillingInfo billingInfo = fragment.createBillingInfo();
            // Nothing is sent when the fragment's validation fails.
            requestActionWithInternet(1100, BillingInfoSaveLoader.createArguments(billingInfo));
        }
    }

    private void onBillingAddressSaved(BillingInfo billingInfo) {
        Intent data = new Intent();
        data.putExtra(PARAM_EDIT_ADDRESS_ID, billingInfo.id);
        // When hosted inside a parent activity the result is set on the parent, otherwise on this
        // activity; either way it carries the saved address id under PARAM_EDIT_ADDRESS_ID.
        if(getParent() != null) {
            getParent().setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
