package com.gallafen.app.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the views for the "nothing selected" item of a NothingSelectedSpinnerAdapter.
 */
public interface NothingSelectedViewProvider {
	/**
	 * @param spinnerAdapter
	 *            The spinner adapter requesting the view
	 * @param parent
	 *            The parent the view will be attached to
	 * @return The drop down view for "nothing selected", or null to use an empty view.
	 */
	public View getNothingSelectedDropdownView(NothingSelectedSpinnerAdapter spinnerAdapter, ViewGroup parent);

	/**
	 * @param spinnerAdapter
	 *            The spinner adapter requesting the view
	 * @param parent
	 *            The parent the view will be attached to
	 * @return The view shown in the Spinner while nothing is selected.
	 */
	public View getNothingSelectedView(NothingSelectedSpinnerAdapter spinnerAdapter, ViewGroup parent);
}
