/*
 * Collects a new payment card and its billing address, which is either copied from one of the
 * session's saved shipping addresses or typed in when the placeholder row 0 (id 0) is chosen.
 * Typing in the card number field detects the card type, dims the other logos and, when the
 * leading digit calls for the other grouping, posts a delayed message that handleMessage uses to
 * swap the mask and the CVV length limit. The month, year and state spinners wrap a
 * DropDownAdapter in a NothingSelectedSpinnerAdapter, so spinner positions and inner adapter
 * positions are converted through that class's static helpers. onSaveInstanceState stores spinner
 * positions, the mask style and the bare digits, and onCreateView puts them back. Callers run
 * validateBillingInfo first and call createBillingInfo only after it returns true, because
 * createBillingInfo parses the selected month and year and would fail on an empty choice.
 */
package com.gallafen.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.gallafen.app.App;
import com.gallafen.app.R;
import com.gallafen.app.activity.BaseActivity;
import com.gallafen.app.adapter.DropDownAdapter;
import com.gallafen.app.adapter.NothingSelectedSpinnerAdapter;
import com.gallafen.app.adapter.NothingSelectedViewProvider;
import com.gallafen.app.domain.BillingInfo;
import com.gallafen.app.domain.CardType;
import com.gallafen.app.domain.ShippingInfo;
import com.gallafen.app.text.EmptyActionModeListener;
import com.gallafen.app.widget.MaskedFontRegularEditText;
import com.gallafen.app.widget.TextChangeListener;

import java.util.Calendar;

public class EditNewBillingAddressFragment extends BaseEditBillingAddressFragment implements Handler.Callback, NothingSelectedViewProvider {

	/**
	 * Message id for the deferred mask switch; removing it before each send leaves at most one
	 * switch pending.
	 */
	private static final int MESSAGE_ID_UPDATE_CARD_MASK = 15000;

	/**
	 * Handler with this fragment as its callback, bound to the looper of the thread that
	 * constructs the fragment, so handleMessage runs there.
	 */
	private final Handler handler = new Handler(this);

	/**
	 * Sixteen placeholders grouped 4-4-4-4, used while isVisaStyle is true.
	 */
	private final String cardVisaMask = "#### #### #### ####";
	/**
	 * Fifteen placeholders grouped 4-6-5, used once the number starts with '3'.
	 */
	private final String cardAmexMask = "#### ###### #####";

	/**
	 * CVV length caps that match the exact lengths validateBillingInfo demands: 3 for the 16-digit
	 * style, 4 for the 15-digit style.
	 */
	private final InputFilter[] cvvVisaFilters = new InputFilter[] {new InputFilter.LengthFilter(3)};
	private final InputFilter[] cvvAmexFilters = new InputFilter[] {new InputFilter.LengthFilter(4)};

	/**
	 * Card type last detected by the text listener; comparing against it lets the logo opacity be
	 * touched only when the detected type changes.
	 */
	private CardType cardType;
	/**
	 * Selects the active mask and CVV filter; starts true, flips in handleMessage on the leading
	 * digit, and is saved and restored with the instance state.
	 */
	private boolean isVisaStyle = true;

	/**
	 * Use this factory method to create a new instance of
	 * this fragment.
	 *
	 * @return A new instance of fragment EditNewBillingAddressFragment.
	 */
	public static EditNewBillingAddressFragment createInstance() {
		// No arguments are needed; an empty bundle of capacity 0 is attached.
		final Bundle args = new Bundle(0);

		final EditNewBillingAddressFragment fragment = new EditNewBillingAddressFragment();

		fragment.setArguments(args);

		return fragment;
	}

	public EditNewBillingAddressFragment() {
		// Required empty public constructor
	}

	/**
	 * Requires the view to exist. The keys written here make the bundle non-empty, which
	 * onCreateView tests before restoring anything.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		final View v = this.getView();

		outState.putInt("expireYearIndex", ((Spinner)v.findViewById(R.id.edit_new_billing_address_card_expiration_year)).getSelectedItemPosition());
		outState.putInt("expireMonthIndex", ((Spinner)v.findViewById(R.id.edit_new_billing_address_card_expiration_month)).getSelectedItemPosition());
		outState.putInt("stateIndex", ((Spinner)v.findViewById(R.id.edit_new_billing_address_state)).getSelectedItemPosition());

		outState.putInt("addressIndex", ((Spinner)v.findViewById(R.id.edit_new_billing_address_list)).getSelectedItemPosition());

		outState.putBoolean("visaStyle", this.isVisaStyle);

		// Digits are saved without mask separators so they can be set into whichever mask is
		// active on restore.
		outState.putString("cardNumber", ((MaskedFontRegularEditText)v.findViewById(R.id.edit_new_billing_address_card_number)).getDigitsText());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.edit_new_billing_address, container, false);

		final MaskedFontRegularEditText cardNumberView = (MaskedFontRegularEditText)v.findViewById(R.id.edit_new_billing_address_card_number);

		// Together with the two calls below, keeps the card number from being selected or offered
		// copy and paste actions.
		cardNumberView.setCustomSelectionActionModeCallback(new EmptyActionModeListener());

		cardNumberView.setLongClickable(false);
		cardNumberView.setTextIsSelectable(false);

		cardNumberView.setTextChangeListener(new TextChangeListener() {
			@Override
			public void onTextChanged(EditText view) {
				// May be null while the prefix matches no known type.
				final CardType cardType = CardType.getByCardNumber(view.getText());

				// True on a mismatch: 16-digit style while an American Express number is detected,
				// or 15-digit style while another type is detected. The switch rewrites the
				// field's text, which fires this listener again, so it is deferred 50 ms to
				// handleMessage instead of being done inside the change callback.
				if (cardType != null && EditNewBillingAddressFragment.this.isVisaStyle == cardType.equals(CardType.AMERICAN_EXPRESS)) {
					EditNewBillingAddressFragment.this.handler.removeMessages(MESSAGE_ID_UPDATE_CARD_MASK);

					EditNewBillingAddressFragment.this.handler.sendEmptyMessageDelayed(MESSAGE_ID_UPDATE_CARD_MASK, 50L);
				}

				// Logos are updated only when the type changes, including back to unknown. For
				// VISA the VISA logo stays at 1.0 and the other two drop to 0.4; for null all
				// three return to 1.0.
				if (cardType == null && EditNewBillingAddressFragment.this.cardType != null ||
					cardType != null && !cardType.equals(EditNewBillingAddressFragment.this.cardType)) {

					// v is the view this method returns, so the logos are found even while the
					// restored number is set, before the fragment's view is attached.
					v.findViewById(R.id.edit_new_billing_address_card_visa).setAlpha(cardType == null || CardType.VISA.equals(cardType) ? 1.f : 0.4f);
					v.findViewById(R.id.edit_new_billing_address_card_american_express).setAlpha(cardType == null || CardType.AMERICAN_EXPRESS.equals(cardType) ? 1.f : 0.4f);
					v.findViewById(R.id.edit_new_billing_address_card_master_card).setAlpha(cardType == null || CardType.MASTER_CARD.equals(cardType) ? 1.f : 0.4f);
				}

				EditNewBillingAddressFragment.this.cardType = cardType;
			}
		});

		final Spinner addressesView = (Spinner)v.findViewById(R.id.edit_new_billing_address_list);

		final ShippingInfoAdapter addressesAdapter = new ShippingInfoAdapter();

		// Row 0 is a placeholder with id 0 that stands for a typed address; validateBillingInfo
		// and createBillingInfo test that id. Its last argument is true only when the session
		// holds no shipping addresses.
		addressesAdapter.add(new ShippingInfo(0, null, null, null, null, null, null, null, null, App.getSession().getShippingAddresses().length == 0));
		addressesAdapter.addAll(App.getSession().getShippingAddresses());

		addressesView.setAdapter(addressesAdapter);
		addressesView.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				final ShippingInfoAdapter addressesAdapter = (ShippingInfoAdapter)parent.getAdapter();

				// A row already chosen is not applied again, so a restored custom address keeps
				// its typed fields.
				if (addressesAdapter.getSelection() != position) {
					addressesAdapter.setSelection(position);

					EditNewBillingAddressFragment.this.onShippingAddressSelected(addressesAdapter.getItem(position));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// With only the placeholder row there is nothing to choose, so the spinner is hidden and
		// row 0 applies.
		addressesView.setVisibility(addressesAdapter.getCount() > 1 ? View.VISIBLE : View.GONE);

		final Spinner cardExpireMonthView = (Spinner)v.findViewById(R.id.edit_new_billing_address_card_expiration_month);
		// Spinner positions include the prompt row; getAdapterItemPosition maps them to
		// DropDownAdapter positions before the selection is recorded there.
		cardExpireMonthView.setAdapter(new NothingSelectedSpinnerAdapter(R.string.edit_new_billing_address_card_expiration_month, this,
			new DropDownAdapter(R.layout.dropdown_view_flat, R.layout.dropdown_item, this.getExpireMonths())));
		cardExpireMonthView.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				((DropDownAdapter)((NothingSelectedSpinnerAdapter)parent.getAdapter()).getWrapAdapter()).setSelection(NothingSelectedSpinnerAdapter.getAdapterItemPosition(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		final Spinner cardExpireYearView = (Spinner)v.findViewById(R.id.edit_new_billing_address_card_expiration_year);
		cardExpireYearView.setAdapter(new NothingSelectedSpinnerAdapter(R.string.edit_new_billing_address_card_expiration_year, this,
			new DropDownAdapter(R.layout.dropdown_view_flat, R.layout.dropdown_item, this.getExpireYears())));
		cardExpireYearView.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				((DropDownAdapter)((NothingSelectedSpinnerAdapter)parent.getAdapter()).getWrapAdapter()).setSelection(NothingSelectedSpinnerAdapter.getAdapterItemPosition(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		final Spinner stateView = (Spinner)v.findViewById(R.id.edit_new_billing_address_state);
		stateView.setAdapter(new NothingSelectedSpinnerAdapter(R.string.edit_new_billing_address_state, this,
			new DropDownAdapter(R.layout.dropdown_view_flat, R.layout.dropdown_item, this.getResources().getStringArray(R.array.states_codes))));
		stateView.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				((DropDownAdapter)((NothingSelectedSpinnerAdapter)parent.getAdapter()).getWrapAdapter()).setSelection(NothingSelectedSpinnerAdapter.getAdapterItemPosition(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// 0 selects the placeholder row, so a typed address is the fallback when no saved address
		// qualifies.
		int addressIndex = 0;
		String cardNumber = null;

		if (savedInstanceState != null && savedInstanceState.size() > 0) {
			// restore the state saved in onSaveInstanceState()
			cardExpireMonthView.setSelection(savedInstanceState.getInt("expireMonthIndex", 0), false);
			cardExpireYearView.setSelection(savedInstanceState.getInt("expireYearIndex", 0), false);
			stateView.setSelection(savedInstanceState.getInt("stateIndex", 0), false);

			// Restored before the mask is applied below, so the saved digits go into the mask they
			// were typed in.
			this.isVisaStyle = savedInstanceState.getBoolean("visaStyle");

			cardNumber = savedInstanceState.getString("cardNumber");

			addressIndex = savedInstanceState.getInt("addressIndex", 0);
			// The spinner reports its selection again after recreation, once the fields hold their
			// restored text; a custom address (row 0) counts as already chosen, so it is not
			// cleared. A saved address row is applied again, which shows the same values.
			if (addressIndex == 0) {
				addressesAdapter.setSelection(0);
			}

		} else { // default to the first shipping address not already used as a billing address
			final ShippingInfo[] shippingAddresses = App.getSession().getShippingAddresses();

			if (shippingAddresses != null && shippingAddresses.length > 0) {
				final BillingInfo[] billingAddresses = App.getSession().getBillingAddresses();

				int i = 0;

				for (final ShippingInfo shippingAddress : shippingAddresses) {
					i++;

					boolean found = true;

					if (billingAddresses != null && billingAddresses.length > 0) {
						for (final BillingInfo billingAddress : billingAddresses) {
							// equals is called on the billing fields, so they must be non-null for
							// this comparison.
							if (billingAddress.state.equals(shippingAddress.state) &&
								billingAddress.city.equals(shippingAddress.city) &&
								billingAddress.addressLine1.equals(shippingAddress.addressLine1)) {

								found = false;

								break;
							}
						}
					}

					if (found) {
						addressIndex = i;

						break;
					}
				}
			}
		}

		// The selection listener then calls onShippingAddressSelected, which fills or clears the
		// address fields.
		addressesView.setSelection(addressIndex);

		final EditText cardCVVView = (EditText)v.findViewById(R.id.edit_new_billing_address_card_cvv);

		// The mask must be in place before the restored digits are set on the next lines.
		cardNumberView.setMask(this.isVisaStyle ? this.cardVisaMask : this.cardAmexMask);

		cardCVVView.setFilters(this.isVisaStyle ? this.cvvVisaFilters : this.cvvAmexFilters);

		if (cardNumber != null) {
			cardNumberView.setText(cardNumber);
		}

		// The cast requires the host activity to be a BaseActivity.
		v.findViewById(R.id.edit_new_billing_address_card_cvv_help).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseActivity)EditNewBillingAddressFragment.this.getActivity()).scheduleMessageDialogTask(
					EditNewBillingAddressFragment.this.getString(R.string.edit_new_billing_address_card_cvv_help));
			}
		});

		return v;
	}

	/**
	 * Returns false for any other message, and also when isFragmentValid() is false, so nothing
	 * touches a view that is gone.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		boolean handled = true;

		if (msg.what == MESSAGE_ID_UPDATE_CARD_MASK && this.isFragmentValid()) {
			final MaskedFontRegularEditText cardNumberView = (MaskedFontRegularEditText)this.getView().findViewById(R.id.edit_new_billing_address_card_number);

			if (cardNumberView.getText().length() > 0) {
				// A leading '3' selects the 15-digit style; any other first character selects the
				// 16-digit style.
				final boolean isVisaStyle = cardNumberView.getText().charAt(0) != '3';

				if (this.isVisaStyle != isVisaStyle) {
					this.isVisaStyle = isVisaStyle;

					// The digits are read out, the field is cleared and the new mask applied
					// before they are set back, so they are laid out in the new grouping.
					final String cardNumber = cardNumberView.getDigitsText();

					cardNumberView.getText().clear();

					cardNumberView.setMask(this.isVisaStyle ? this.cardVisaMask : this.cardAmexMask);

					cardNumberView.setText(cardNumber);

					final EditText cardCVVView = (EditText)this.getView().findViewById(R.id.edit_new_billing_address_card_cvv);

					cardCVVView.setFilters(this.isVisaStyle ? this.cvvVisaFilters : this.cvvAmexFilters);

					// Filters only limit new input, so a 4-digit CVV left over from the 15-digit
					// style is cut to 3; the old cap of 4 means deleting one character is enough.
					if (isVisaStyle && cardCVVView.getText().length() > 3) {
						cardCVVView.getText().delete(3, 4);
					}
				}
			}
		} else {
			handled = false;
		}

		return handled;
	}

	@Override
	public View getNothingSelectedDropdownView(NothingSelectedSpinnerAdapter adapter, ViewGroup parent) {
		return null;
	}

	@Override
	public View getNothingSelectedView(NothingSelectedSpinnerAdapter adapter, ViewGroup parent) {
		// Prompt row shown in the closed spinner, using the text resource the adapter was created
		// with.
		final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dropdown_nothing_view, parent, false);

		((TextView)v.findViewById(android.R.id.text1)).setText(adapter.getPromptResId());

		return v;
	}

	/**
	 * Checks fields in screen order and stops at the first failure, showing an error on the text
	 * field or opening the spinner so the user can pick. A null selected item is taken as no
	 * choice made. Returns true only when every check passes.
	 */
	@Override
	public boolean validateBillingInfo() {

		boolean valid = false;

		final View v = this.getView();

		final MaskedFontRegularEditText cardNumberView = (MaskedFontRegularEditText)v.findViewById(R.id.edit_new_billing_address_card_number);
		final Spinner cardExpireMonthView = (Spinner)v.findViewById(R.id.edit_new_billing_address_card_expiration_month);
		final Spinner cardExpireYearView = (Spinner)v.findViewById(R.id.edit_new_billing_address_card_expiration_year);
		final EditText cardCVVView = (EditText)v.findViewById(R.id.edit_new_billing_address_card_cvv);

		if (cardNumberView.getText().length() == 0) {
			this.showEmptyValidationError(cardNumberView);

		} else if (cardExpireMonthView.getSelectedItem() == null) {
			cardExpireMonthView.performClick();

		} else if (cardExpireYearView.getSelectedItem() == null) {
			cardExpireYearView.performClick();

		} else if (cardCVVView.getText().length() == 0) {
			this.showEmptyValidationError(cardCVVView);

		} else if (cardCVVView.getText().length() != (this.isVisaStyle ? 3 : 4)) {
			this.showValidationError(cardCVVView, R.string.edit_billing_address_cvv_invalid);

		} else {
			final Spinner addressesView = (Spinner)v.findViewById(R.id.edit_new_billing_address_list);

			final ShippingInfo shippingInfo = (ShippingInfo)addressesView.getSelectedItem();

			// A saved address needs no field checks; only the typed address (id 0) is checked
			// below.
			if (shippingInfo.id != 0) {
				valid = true;

			} else {
				final EditText firstNameView = (EditText)v.findViewById(R.id.edit_new_billing_address_first_name);
				final EditText lastNameView = (EditText)v.findViewById(R.id.edit_new_billing_address_last_name);
				final EditText address1View = (EditText)v.findViewById(R.id.edit_new_billing_address_address1);
				final EditText cityView = (EditText)v.findViewById(R.id.edit_new_billing_address_city);
				final EditText zipView = (EditText)v.findViewById(R.id.edit_new_billing_address_zip);
				final Spinner stateView = (Spinner)v.findViewById(R.id.edit_new_billing_address_state);

				if (firstNameView.getText().length() == 0) {
					this.showEmptyValidationError(firstNameView);

				} else if (lastNameView.getText().length() == 0) {
					this.showEmptyValidationError(lastNameView);

				} else if (address1View.getText().length() == 0) {
					this.showEmptyValidationError(address1View);

				} else if (cityView.getText().length() == 0) {
					this.showEmptyValidationError(cityView);

				} else if (zipView.getText().length() == 0) {
					this.showEmptyValidationError(zipView);

				} else if (zipView.getText().length() < 5) {
					this.showValidationError(zipView, R.string.edit_billing_address_zip_invalid);

				} else if (stateView.getSelectedItem() == null) {
					stateView.performClick();

				} else {
					valid = true;
				}
			}
		}

		return valid;
	}

	@Override
	public BillingInfo createBillingInfo() {
		final View v = this.getView();

		final MaskedFontRegularEditText cardNumberView = (MaskedFontRegularEditText)v.findViewById(R.id.edit_new_billing_address_card_number);
		final Spinner cardExpireMonthView = (Spinner)v.findViewById(R.id.edit_new_billing_address_card_expiration_month);
		final Spinner cardExpireYearView = (Spinner)v.findViewById(R.id.edit_new_billing_address_card_expiration_year);
		final EditText cardCVVView = (EditText)v.findViewById(R.id.edit_new_billing_address_card_cvv);

		final Spinner addressesView = (Spinner)v.findViewById(R.id.edit_new_billing_address_list);

		final ShippingInfo shippingInfo = (ShippingInfo)addressesView.getSelectedItem();

		// Starts from the current date; only month and year matter, since the result is formatted
		// as month/year.
		final Calendar expirationDate = Calendar.getInstance();
		// Day 1 first, so that on the 29th-31st a shorter month does not roll over.
		expirationDate.set(Calendar.DAY_OF_MONTH, 1);

		// Calendar months are zero-based, so "03" becomes 2. With a year of four digits, the
		// format below yields "03/" followed by that year.
		expirationDate.set(Calendar.MONTH, Integer.parseInt((String)cardExpireMonthView.getSelectedItem()) - 1);
		expirationDate.set(Calendar.YEAR, Integer.parseInt((String)cardExpireYearView.getSelectedItem()));

		// An unknown type gives a null billing type.
		final CardType cardType = CardType.getByCardNumber(cardNumberView.getText());

		BillingInfo billingInfo;

		// The typed address has no phone, so null is passed for it. The last argument is true only
		// when the session has no billing addresses yet.
		if (shippingInfo.id == 0) { // custom address
			final EditText firstNameView = (EditText)v.findViewById(R.id.edit_new_billing_address_first_name);
			final EditText lastNameView = (EditText)v.findViewById(R.id.edit_new_billing_address_last_name);
			final EditText address1View = (EditText)v.findViewById(R.id.edit_new_billing_address_address1);
			final EditText address2View = (EditText)v.findViewById(R.id.edit_new_billing_address_address2);
			final EditText cityView = (EditText)v.findViewById(R.id.edit_new_billing_address_city);
			final EditText zipView = (EditText)v.findViewById(R.id.edit_new_billing_address_zip);
			final Spinner stateView = (Spinner)v.findViewById(R.id.edit_new_billing_address_state);

			billingInfo = new BillingInfo(0, null, null, firstNameView.getText().toString(),
				lastNameView.getText().toString(), cardNumberView.getDigitsText(), cardType != null ? cardType.getBillingType() : null,
				String.format("%1$tm/%1$tY", expirationDate),
				address1View.getText().toString(), address2View.getText().toString(), cityView.getText().toString(),
				(String)stateView.getSelectedItem(), zipView.getText().toString(), null, cardCVVView.getText().toString(),
				App.getSession().getBillingAddresses().length == 0);

		} else { // explicit address
			billingInfo = new BillingInfo(0, null, null, shippingInfo.firstName,
				shippingInfo.lastName, cardNumberView.getDigitsText(), cardType != null ? cardType.getBillingType() : null,
				String.format("%1$tm/%1$tY", expirationDate),
				shippingInfo.addressLine1, shippingInfo.addressLine2, shippingInfo.city, shippingInfo.state, shippingInfo.zip, shippingInfo.phone,
				cardCVVView.getText().toString(), App.getSession().getBillingAddresses().length == 0);
		}

		return billingInfo;
	}

	/**
	 * Returns "01" through "12", zero-padded to two characters.
	 */
	private String[] getExpireMonths() {
		final String[] result = new String[12];

		for (int i = 1; i <= result.length; i++) {
			result[i - 1] = i < 10 ? ("0" + i) : Integer.toString(i);
		}

		return result;
	}

	/**
	 * Returns 12 years, the current year and the eleven that follow.
	 */
	private String[] getExpireYears() {
		final int year = Calendar.getInstance().get(Calendar.YEAR);

		final String[] result = new String[12];

		for (int i = 0; i < result.length; i++) {
			result[i] = Integer.toString(year + i);
		}

		return result;
	}

	/**
	 * Requires the view to exist. The address block is visible only for the placeholder row; the
	 * placeholder's null fields clear the text fields.
	 */
	private void onShippingAddressSelected(ShippingInfo shippingInfo) {
		final View v = this.getView();

		v.findViewById(R.id.edit_new_billing_address_info).setVisibility(shippingInfo.id == 0 ? View.VISIBLE : View.GONE);

		((EditText)v.findViewById(R.id.edit_new_billing_address_first_name)).setText(shippingInfo.firstName);
		((EditText)v.findViewById(R.id.edit_new_billing_address_last_name)).setText(shippingInfo.lastName);
		((EditText)v.findViewById(R.id.edit_new_billing_address_address1)).setText(shippingInfo.addressLine1);
		((EditText)v.findViewById(R.id.edit_new_billing_address_address2)).setText(shippingInfo.addressLine2);
		((EditText)v.findViewById(R.id.edit_new_billing_address_city)).setText(shippingInfo.city);

		final Spinner stateView = (Spinner)v.findViewById(R.id.edit_new_billing_address_state);

		final NothingSelectedSpinnerAdapter nothingSelectedSpinnerAdapter = (NothingSelectedSpinnerAdapter)stateView.getAdapter();

		final DropDownAdapter stateDropDownAdapter = (DropDownAdapter)nothingSelectedSpinnerAdapter.getWrapAdapter();

		int stateIndex = stateDropDownAdapter.getItemIndex(shippingInfo.state);

		// getItemIndex returns -1 when the state code is not in the list; position 0 is then
		// selected. Otherwise the inner index is mapped back to a spinner position.
		stateView.setSelection(stateIndex != -1 ? NothingSelectedSpinnerAdapter.getSpinnerItemPosition(stateIndex) : 0);

		((EditText)v.findViewById(R.id.edit_new_billing_address_zip)).setText(shippingInfo.zip);
	}
}
