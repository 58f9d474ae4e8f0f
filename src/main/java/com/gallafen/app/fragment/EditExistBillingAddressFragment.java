/*
 * Shows a saved card for editing its billing address: a brand icon, the last four digits, the
 * expiry, and a spinner that picks either the card's own address or one of the session's shipping
 * addresses, with a form for the first choice. onCreateView loads the card by the id in the
 * arguments, preselects a shipping address that matches it and wires both spinners. Each address
 * selection refills the form through onShippingAddressSelected. validateBillingInfo and
 * createBillingInfo read the spinner and form to check the input and build the replacement
 * BillingInfo. If the id is unknown, the view is null and onActivityCreated finishes the activity.
 */
package com.gallafen.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gallafen.app.App;
import com.gallafen.app.R;
import com.gallafen.app.adapter.DropDownAdapter;
import com.gallafen.app.adapter.NothingSelectedSpinnerAdapter;
import com.gallafen.app.adapter.NothingSelectedViewProvider;
import com.gallafen.app.domain.BillingInfo;
import com.gallafen.app.domain.CardType;
import com.gallafen.app.domain.ShippingInfo;
import com.gallafen.app.util.EntityUtils;

import java.util.Date;
import java.util.Locale;

/**
 * Edit existing card.
 *
 */
public class EditExistBillingAddressFragment extends BaseEditBillingAddressFragment implements
		NothingSelectedViewProvider {

	/**
	 * Stores the id in the arguments under the key that onCreateView reads back. If the key is
	 * missing, the lookup falls back to 0.
	 */
	public static EditExistBillingAddressFragment createInstance(int billingAddressId) {
		Bundle args = new Bundle(1);
		args.putInt("billingAddressId", billingAddressId);
		EditExistBillingAddressFragment fragment = new EditExistBillingAddressFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The card loaded from the session in onCreateView. Null means no card had that id, and
	 * onActivityCreated acts on that.
	 */
	private BillingInfo address;
	
	/**
	 * Saves both spinner positions under the keys that onCreateView restores. The view must still
	 * exist when this runs.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		View view = getView();
		outState.putInt("stateIndex",
				((Spinner) view.findViewById(R.id.edit_exist_billing_address_state))
				.getSelectedItemPosition());
		outState.putInt("addressIndex",
				((Spinner) view.findViewById(R.id.edit_exist_billing_address_list))
				.getSelectedItemPosition());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.edit_exist_billing_address, container, false);
		
		// The session lookup happens before any view is filled, because every step below reads
		// this object.
		address = App.getSession().getBillingAddress(getArguments().getInt("billingAddressId", 0));
		
		if (address == null) {
			// Returning a null view leaves nothing on screen, and onActivityCreated then closes
			// the activity.
			view = null;
		} else {
			int index = 0;
			
			ImageView cardTypeView = (ImageView) view.findViewById(R.id.edit_exist_billing_address_card_type);
			
			// A billing type with no CardType hides the icon. A CardType other than the three
			// listed throws instead of showing a wrong icon.
			CardType cardType = CardType.getByBillingType(address.cardType);
			if (cardType != null) {
				switch (cardType) {
				case AMERICAN_EXPRESS:
					cardTypeView.setImageResource(R.drawable.ic_card_type_amex);
					break;
				case MASTER_CARD:
					cardTypeView.setImageResource(R.drawable.ic_card_type_mastercard);
					break;
				case VISA:
					cardTypeView.setImageResource(R.drawable.ic_card_type_visa);
					break;
				default:
					throw new IllegalArgumentException("Unsupported display card type: " + cardType);
				}
			} else {
				cardTypeView.setVisibility(View.GONE);
			}
			
			((TextView) view.findViewById(R.id.edit_exist_billing_address_card_number))
				.setText(getString(R.string.edit_exist_billing_address_card_number_tpl,
						address.cardNumber.substring(address.cardNumber.length() - 4)));
			
			// If the stored value parses to a date, it is shown as the full month name and
			// four-digit year in the locale named by a string resource. Otherwise the raw stored
			// string is shown.
			Date expiration = EntityUtils.getExpirationDate(address);
			((TextView) view.findViewById(R.id.edit_exist_billing_address_card_expiration))
				.setText(expiration != null ?
					String.format(new Locale(getString(R.string.locale_language)), "%1$tB, %1$tY", expiration) :
				address.expirationDate);
			
			ShippingInfo[] shippingInfoList = App.getSession().getShippingAddresses();
			if (shippingInfoList != null && shippingInfoList.length > 0) {
				// The counter is incremented before the comparison, so a match stores a 1-based
				// index. That equals its spinner position, because one extra entry is placed in
				// front of the list. For example, a match with the second shipping address gives
				// index 2.
				int shippingInfoIndex = 0;
				for (ShippingInfo shippingInfo : shippingInfoList) {
					++shippingInfoIndex;
					// An address counts as the same one when state, city and first address line
					// are equal. The card's fields are the receivers of equals, so they must not
					// be null.
					if (address.state.equals(shippingInfo.state) &&
							address.city.equals(shippingInfo.city) &&
							address.addressLine1.equals(shippingInfo.addressLine1)) {
						index = shippingInfoIndex;
						break;
					}
				}
			}
			
			Spinner addressesView = (Spinner) view.findViewById(R.id.edit_exist_billing_address_list);
			ShippingInfoAdapter addressesAdapter = new ShippingInfoAdapter();
			// Position 0 always has id 0 and stands for manual entry. When a shipping address
			// already matches, it is blank so the form starts empty. Otherwise it carries the
			// card's own address so the form starts with it.
			addressesAdapter.add(index != 0 ?
					new ShippingInfo(0, null, null, null, null, null, null, null, null, false) :
					new ShippingInfo(0, address.firstName, address.lastName, address.addressLine1,
							address.addressLine2, address.city, address.state, address.zip, null, false));
			addressesAdapter.addAll(shippingInfoList);
			addressesView.setAdapter(addressesAdapter);
			// Each selection is recorded in the adapter and then copied into the form.
			addressesView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					ShippingInfoAdapter addressesAdapter = (ShippingInfoAdapter) parent.getAdapter();
					addressesAdapter.setSelection(position);
					onShippingAddressSelected(addressesAdapter.getItem(position));
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {}

			});
			// The spinner is shown only when at least one shipping address follows the leading
			// entry.
			addressesView.setVisibility(addressesAdapter.getCount() > 1 ? View.VISIBLE : View.GONE);
			
			Spinner stateView = (Spinner) view.findViewById(R.id.edit_exist_billing_address_state);
			
			// The state list is wrapped so that a prompt row can stand for no selection. Positions
			// in this spinner therefore differ from indexes in the wrapped state codes.
			stateView.setAdapter(new NothingSelectedSpinnerAdapter(R.string.edit_exist_billing_address_state,
					this, new DropDownAdapter(R.layout.dropdown_view_flat, R.layout.dropdown_item,
							getResources().getStringArray(R.array.states_codes))));
			stateView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Converts the spinner position to the wrapped adapter's index before marking
					// it as selected, so the prompt row is not counted.
					DropDownAdapter wrapAdapter = (DropDownAdapter) ((NothingSelectedSpinnerAdapter)parent.getAdapter()).getWrapAdapter();
					NothingSelectedSpinnerAdapter adapter = (NothingSelectedSpinnerAdapter) parent.getAdapter();
					wrapAdapter.setSelection(adapter.getAdapterItemPosition(position));
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) {}
				
			});
			
			// Restored positions take precedence over the computed match. The state position is
			// applied with animation disabled.
			if (savedInstanceState != null && savedInstanceState.size() > 0) {
				stateView.setSelection(savedInstanceState.getInt("stateIndex", 0), false);
				index = savedInstanceState.getInt("addressIndex", 0);
			}
			// Setting the address selection later triggers the listener above, which fills the
			// form and the state spinner.
			addressesView.setSelection(index);
		}
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Runs after onCreateView, so a failed lookup there leads here.
		if (address == null) {
			getActivity().finish();
		}
	}

	@Override
	public View getNothingSelectedDropdownView(NothingSelectedSpinnerAdapter adapter,
			ViewGroup parent) {
		// No special dropdown row is supplied for the no-selection state.
		return null;
	}

	@Override
	public View getNothingSelectedView(NothingSelectedSpinnerAdapter adapter, ViewGroup parent) {
		// The collapsed spinner shows the adapter's prompt text when nothing is chosen.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dropdown_nothing_view, parent, false);
		((TextView) view.findViewById(android.R.id.text1)).setText(adapter.getPromptResId());
		return view;
	}

	/**
	 * Only the manual entry (id 0) is checked. An entry with a nonzero id passes unchanged.
	 */
	@Override
	public boolean validateBillingInfo() {
		boolean valid = true;
		
		View view = getView();
		
		Spinner addressesView = (Spinner) view.findViewById(R.id.edit_exist_billing_address_list);
		ShippingInfo shippingInfo = (ShippingInfo) addressesView.getSelectedItem();
		
		// Checks stop at the first failure, in form order, so one error is shown at a time. A zip
		// shorter than five characters gets its own message. A missing state opens the state
		// dropdown instead of showing an error.
		if (shippingInfo.id == 0) {
			EditText firstNameView = (EditText) view.findViewById(R.id.edit_exist_billing_address_first_name);
			EditText lastNameView = (EditText) view.findViewById(R.id.edit_exist_billing_address_last_name);
			EditText address1View = (EditText) view.findViewById(R.id.edit_exist_billing_address_address1);
			EditText cityView = (EditText) view.findViewById(R.id.edit_exist_billing_address_city);
			EditText zipView = (EditText) view.findViewById(R.id.edit_exist_billing_address_zip);
			Spinner stateView = (Spinner) view.findViewById(R.id.edit_exist_billing_address_state);
			
			if (firstNameView.getText().length() == 0) {
				showEmptyValidationError(firstNameView);
				valid = false;
			} else if (lastNameView.getText().length() == 0) {
				showEmptyValidationError(lastNameView);
				valid = false;
			} else if (address1View.getText().length() == 0) {
				showEmptyValidationError(address1View);
				valid = false;
			} else if (cityView.getText().length() == 0) {
				showEmptyValidationError(cityView);
				valid = false;
			} else if (zipView.getText().length() == 0) {
				showEmptyValidationError(zipView);
				valid = false;
			} else if (zipView.getText().length() < 5) {
				showValidationError(zipView, R.string.edit_billing_address_zip_invalid);
				valid = false;
			} else if (stateView.getSelectedItem() == null) {
				stateView.performClick();
				valid = false;
			}
		}
		
		return valid;
	}
	
	@Override
	public BillingInfo createBillingInfo() {
		View view = getView();
		
		Spinner addressesView = (Spinner) view.findViewById(R.id.edit_exist_billing_address_list);
		ShippingInfo shippingInfo = (ShippingInfo) addressesView.getSelectedItem();
		BillingInfo info;
		
		// Manual entry takes the address from the form and leaves the phone null. A shipping
		// address is copied field by field, including its phone.
		if (shippingInfo.id == 0) {
			EditText firstNameView = (EditText) view.findViewById(R.id.edit_exist_billing_address_first_name);
			EditText lastNameView = (EditText) view.findViewById(R.id.edit_exist_billing_address_last_name);
			EditText address1View = (EditText) view.findViewById(R.id.edit_exist_billing_address_address1);
			EditText address2View = (EditText) view.findViewById(R.id.edit_exist_billing_address_address2);
			EditText cityView = (EditText) view.findViewById(R.id.edit_exist_billing_address_city);
			EditText zipView = (EditText) view.findViewById(R.id.edit_exist_billing_address_zip);
			Spinner stateView = (Spinner) view.findViewById(R.id.edit_exist_billing_address_state);
			
			info = new BillingInfo(address.id, address.name, address.title, firstNameView.getText().toString(),
					lastNameView.getText().toString(), null, null, null, address1View.getText().toString(),
					address2View.getText().toString(), cityView.getText().toString(),
					(String) stateView.getSelectedItem(), zipView.getText().toString(), null, null,
					address.primary);
		} else {
			info = new BillingInfo(address.id, address.name, address.title, shippingInfo.firstName,
					shippingInfo.lastName,
					null, null, null, shippingInfo.addressLine1, shippingInfo.addressLine2,
					shippingInfo.city, shippingInfo.state, shippingInfo.zip, shippingInfo.phone, null,
					address.primary);
		}
		
		return info;
	}
	
	/**
	 * The parameter hides the field of the same name; everything here uses the selected entry. The
	 * form panel is visible only for the id-0 entry, but its fields are filled for every entry, so
	 * the card's own address is there when the user switches back to manual entry.
	 */
	private void onShippingAddressSelected(ShippingInfo address) {
		View view = getView();
		
		view.findViewById(R.id.edit_exist_billing_address_info).setVisibility(address.id == 0 ?
				View.VISIBLE : View.GONE);
		((EditText) view.findViewById(R.id.edit_exist_billing_address_first_name)).setText(address.firstName);
		((EditText) view.findViewById(R.id.edit_exist_billing_address_last_name)).setText(address.lastName);
		((EditText) view.findViewById(R.id.edit_exist_billing_address_address1)).setText(address.addressLine1);
		((EditText) view.findViewById(R.id.edit_exist_billing_address_address2)).setText(address.addressLine2);
		((EditText) view.findViewById(R.id.edit_exist_billing_address_city)).setText(address.city);
		Spinner stateView = (Spinner) view.findViewById(R.id.edit_exist_billing_address_state);
		NothingSelectedSpinnerAdapter stateAdapter = (NothingSelectedSpinnerAdapter) stateView.getAdapter();
		// getItemIndex signals a missing state with -1. In that case the spinner goes to position
		// 0; otherwise the index is mapped to its spinner position past the prompt row.
		int stateIndex = ((DropDownAdapter)stateAdapter.getWrapAdapter()).getItemIndex(address.state);
		stateView.setSelection(stateIndex != -1 ?
				stateAdapter.getSpinnerItemPosition(stateIndex) : 0);
		((EditText) view.findViewById(R.id.edit_exist_billing_address_zip)).setText(address.zip);
	}

}
