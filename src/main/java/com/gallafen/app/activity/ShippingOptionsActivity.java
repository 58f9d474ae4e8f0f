package com.gallafen.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallafen.app.R;
import com.gallafen.app.adapter.SelectableItemAdapter;
import com.gallafen.app.domain.ShippingOption;
import com.gallafen.app.util.EntityUtils;

import java.util.Date;
import java.util.Locale;

/**
 * Lets the user pick one shipping option of a cart line. Started by CartActivity for a result:
 * apply returns RESULT_OK with the line's id and the key of the chosen option; nothing is sent to
 * the server from here.
 */
public class ShippingOptionsActivity extends BaseActivity {
    public static final String PARAM_ITEM_ID = "paramItemId";
    public static final String PARAM_SELECTED_SHIPPING = "paramSelectedShipping";
    public static final String PARAM_SHIPPING_OPTIONS = "paramShippingOptions";

    private OptionsAdapter optionsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shipping_options);

        // Copied element by element because a Parcelable[] cannot be cast to ShippingOption[].
        Parcelable[] parcelables = getIntent().getParcelableArrayExtra(PARAM_SHIPPING_OPTIONS);
        ShippingOption[] options = new ShippingOption[parcelables.length];
        for (int i = 0; i < parcelables.length; i++) {
            options[i] = (ShippingOption) parcelables[i];
        }

        optionsAdapter = new OptionsAdapter();
        optionsAdapter.addAll(options);

        ListView listView = (ListView) findViewById(R.id.shipping_options_list);
        listView.setAdapter(optionsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                optionsAdapter.setSelection(position);
            }
        });

        // The current option is chosen as the cart shows it: the one with the passed key, else the
        // default one, else the first.
        ShippingOption selected = EntityUtils.getShippingOption(options, getIntent().getStringExtra(PARAM_SELECTED_SHIPPING));
        if (selected == null) {
            for (ShippingOption option : options) {
                if (option.isDefault) {
                    selected = option;
                    break;
                }
            }
        }
        if (selected == null) {
            selected = options[0];
        }
        optionsAdapter.setSelection(optionsAdapter.getItemIndex(selected));
    }

    @Override
    protected void onConfigureActionBar(ActionBar actionBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setLogo(android.R.color.transparent);
        super.onConfigureActionBar(actionBar);
    }

    public void onCancelClick(View view) {
        finish();
    }

    public void onApplyClick(View view) {
        Intent data = new Intent();
        data.putExtra(PARAM_ITEM_ID, getIntent().getIntExtra(PARAM_ITEM_ID, 0));
        data.putExtra(PARAM_SELECTED_SHIPPING, optionsAdapter.getItem(optionsAdapter.getSelection()).key);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * One radio row per option: name, delivery dates, description and price (or free).
     */
    private class OptionsAdapter extends SelectableItemAdapter<ShippingOption> {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.shipping_options_list_item, parent, false);
            }

            ShippingOption item = getItem(position);
            ((ImageView) convertView.findViewById(R.id.shipping_options_list_item_state))
                    .setImageResource(getSelection() == position ? R.drawable.ic_radio_checked : R.drawable.ic_radio);
            ((TextView) convertView.findViewById(R.id.shipping_options_list_item_name)).setText(item.displayName);
            ((TextView) convertView.findViewById(R.id.shipping_options_list_item_description)).setText(item.description);
            ((TextView) convertView.findViewById(R.id.shipping_options_list_item_price)).setText(item.isFree
                    ? getString(R.string.price_free)
                    : EntityUtils.getDisplayPrice(item.basePrice + item.additionalCharge));

            // Dates as the cart header shows them: one day, or a first - last range.
            Locale locale = new Locale(getString(R.string.locale_language));
            ((TextView) convertView.findViewById(R.id.shipping_options_list_item_delivery)).setText(getString(R.string.shipping_options_delivery,
                    item.estimatedDelivery[0] == item.estimatedDelivery[1]
                            ? String.format(locale, "%1$tb %1$td", new Date(item.estimatedDelivery[0]))
                            : String.format(locale, "%1$tb %1$td - %2$tb %2$td",
                            new Date(item.estimatedDelivery[0]),
                            new Date(item.estimatedDelivery[1]))));

            return convertView;
        }
    }
}
