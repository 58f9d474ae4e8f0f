/*
 * Base for fragments that edit a billing address. Subclasses validate their input and build a
 * BillingInfo, and the helpers here mark an invalid field. It also supplies an adapter that shows
 * ShippingInfo entries in a dropdown, where an entry with id 0 is shown with the
 * edit_billing_address_new text instead of its own details.
 */
package com.gallafen.app.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallafen.app.App;
import com.gallafen.app.R;
import com.gallafen.app.adapter.SelectableItemAdapter;
import com.gallafen.app.domain.BillingInfo;
import com.gallafen.app.domain.ShippingInfo;
import com.gallafen.app.text.ErrorResetTextWatcher;
import com.gallafen.app.util.EntityUtils;

public abstract class BaseEditBillingAddressFragment extends BaseFragment {

    public abstract boolean validateBillingInfo();

    public abstract BillingInfo createBillingInfo();

    /**
     * Setting the error and then requesting focus makes the TextView show its error popup right
     * away. ErrorResetTextWatcher is attached afterwards so it acts on the field that now carries
     * the error.
     */
    protected void showValidationError(TextView view, int resId) {
        view.setError(getString(resId));
        view.requestFocus();
        ErrorResetTextWatcher.append(view);
    }

    /**
     * Shortcut for the common empty-field case, which uses the
     * edit_billing_address_validation_empty message.
     */
    protected void showEmptyValidationError(TextView view) {
        showValidationError(view, R.string.edit_billing_address_validation_empty);
    }

    /**
     * Both views reuse a recycled row when one is given and otherwise inflate it with the
     * application context. Position lookups assume getItem returns a non-null ShippingInfo,
     * because info.id is read with no check.
     */
    protected static class ShippingInfoAdapter extends SelectableItemAdapter<ShippingInfo> {

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(App.getInstance());
                view = layoutInflater.inflate(R.layout.dropdown_item, parent, false);
            } else {
                view = convertView;
            }

            TextView text1 = (TextView) view.findViewById(android.R.id.text1);

            ShippingInfo info = getItem(position);
            // Id 0 marks the placeholder entry, so it shows the fixed label instead of the address
            // details.
            if (info.id == 0) {
                text1.setText(R.string.edit_billing_address_new);
            } else {
                text1.setText(EntityUtils.getDisplayValue(info));
            }

            // Marks the row that matches the position tracked by SelectableItemAdapter, so the
            // chosen entry looks selected in the open list. It must be set on every call, because
            // recycled rows keep their old state.
            text1.setSelected(getSelection() == position);

            return view;
        }

        /**
         * The closed view uses the flat layout and, unlike the dropdown rows, never touches the
         * selected state.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(App.getInstance());
                view = layoutInflater.inflate(R.layout.dropdown_view_flat, parent, false);
            } else {
                view = convertView;
            }

            TextView text1 = (TextView) view.findViewById(android.R.id.text1);

            ShippingInfo info = getItem(position);
            if (info.id == 0) {
                text1.setText(R.string.edit_billing_address_new);
            } else {
                text1.setText(EntityUtils.getDisplayValue(info));
            }

            return view;
        }
    }
}
