package com.pelderix.android.support.widget;

/**
 * ReplaceablePagerItemAdapter extends the {@link com.pelderix.android.support.widget.BasePagerItemAdapter}
 * capabilities and allows replacement of any item
 *
 * @param <ITEM> item type contained in the pager
 */
public abstract class ReplaceablePagerItemAdapter<ITEM> extends BasePagerItemAdapter<ITEM> {

	/**
	 * Replace one item by another.
	 *
	 * Note: Uses == comparison, not .equals(..)
	 * @param current the item to be replaced
	 * @param replacement the new item
	 * @throws IndexOutOfBoundsException if the current item cannot be found
	 */
	public void replaceItem(ITEM current, ITEM replacement) {
		final int count = items.size();
		for(int i = 0; i < count; ++i) {
			// Only the first identical instance is replaced.
			if (current == items.get(i).item) {
				replaceItem(i, replacement);
				return;
			}
		}
		throw new IndexOutOfBoundsException("Item not found: " + current);
	}

	/**
	 * Replace the item at the specified index
	 * @param index the index of the item to be replaced
	 * @param replacement the new item
	 * @throws IndexOutOfBoundsException if the index is out of range
	 */
	public void replaceItem(int index, ITEM replacement) {
		// A new PagerItem makes getItemPosition return POSITION_NONE for the old one, so the pager
		// rebuilds that page. The old view is left for the pager to destroy.
		PagerItem item = new PagerItem<>(replacement);
		items.set(index, item);
		notifyDataSetChanged();
	}
}
