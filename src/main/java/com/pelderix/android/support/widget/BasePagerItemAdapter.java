package com.pelderix.android.support.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * BasePagerItemAdapter handles adding, removing and replacing fixed items. With this adapter on cannot
 * modify the content of a pager item.  That is, you can only add, remove or replace complete items.
 * The list of items can also be reordered by removing all items and re-adding them in a different order
 *
 * @param <ITEM> item type contained in the pager
 */
public abstract class BasePagerItemAdapter<ITEM> extends PagerAdapter {
	/**
	 * Items are matched by identity throughout this adapter. Each PagerItem is also the key object
	 * the ViewPager holds for a page.
	 */
	final ArrayList<PagerItem<ITEM>> items = new ArrayList<>();

	/**
	 * Adds one item at the end of the list of items
	 * @param item item to add
	 */
	public void addItem(ITEM item) {
		items.add(new PagerItem<>(item));
		notifyDataSetChanged();
	}

	/**
	 * Adds one item at the specified position
	 * @param position position where to add the item
	 * @param item item to add
	 */
	public void addItem(int position, ITEM item) {
		items.add(position, new PagerItem<>(item));
		notifyDataSetChanged();
	}

	/**
	 * Adds all items to the end of the list of items
	 * @param list  contains items to add
	 */
	public void addAll(List<ITEM> list) {
		// An empty list changes nothing and sends no notification. A null list throws
		// NullPointerException, unlike the array overload.
		if (list.size() != 0) {
			for (ITEM item : list) {
				items.add(new PagerItem<>(item));
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Adds all items to the end of the list of items
	 * @param list array of items to add
	 */
	public void addAll(ITEM[] list) {
		if (list != null && list.length != 0) {
			for (ITEM item : list) {
				items.add(new PagerItem<>(item));
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Removes all items from the adapter
	 */
	public void clear() {
		if (items.size() > 0) {
			items.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * Removes all items and adds new items to the end of the list of items
	 * @param list array of items to add
	 */
	public void clearAndAddAll(ITEM[] list) {
		// A null array returns early and leaves the current items in place; an empty one clears them.
		if (list != null) {
			clearAndAddAll(Arrays.asList(list));
		}
	}

	/**
	 * Removes all items and adds new items to the end of the list of items
	 * @param list contains items to add
	 */
	public void clearAndAddAll(List<ITEM> list) {
		boolean isChanged = false;
		if (items.size() != 0) {
			// to allow re-ordering existing items, the views have to be removed
			ArrayList<View> itemsViews = new ArrayList<>(items.size());

			// remove all items
			for (PagerItem item : items) {
				if (item.view != null) {
					itemsViews.add(item.view);
				}
			}
			items.clear();

			isChanged = true;

			// remove the views from the view hierarchy
			for (View view : itemsViews) {
				final ViewParent viewParent = view.getParent();
				if (viewParent != null && (viewParent instanceof ViewManager)) {
					((ViewManager)viewParent).removeView(view);
				}
			}
		}

		// add the items to the new list
		if (list.size() != 0) {
			for (ITEM item : list) {
				items.add(new PagerItem<>(item));
			}
			isChanged = true;
		}

		// if the adapter's data has changed, then notify other elements
		if (isChanged) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Removes the item at the specified position
	 * @param position position in the list where the item should be removed
	 */
	public void remove(int position) {
		// remove(PagerItem) is private and sends no notification itself, so each public caller
		// notifies on its own.
		final PagerItem<ITEM> item = items.get(position);
		remove(item);
		notifyDataSetChanged();
	}

	/**
	 * Removes the specific instance of the item
	 * Note: uses == comparison, not .equals(..)
	 * @param object item to remove
	 */
	public void remove(ITEM object) {
		final int count = items.size();
		for (int i = 0; i < count; ++i) {
			final PagerItem<ITEM> pitem = items.get(i);
			if (object == pitem.item) {
				remove(pitem);
				notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Finds the specific instance of all items and removes them
	 * Note: uses == comparison, not .equals(..)
	 * @param list array containing items to remove
	 */
	public void removeAll(ITEM[] list) {
		if (list != null && list.length > 0) {
			removeAll(Arrays.asList(list));
		}
	}

	/**
	 * Finds the specific instance of all items and removes them
	 * Note: uses == comparison, not .equals(..)
	 * @param list contains items to remove
	 */
	public void removeAll(List<ITEM> list) {
		if (list != null) {
			final int count = items.size();
			boolean isChanged = false;
			// iterate backwards so removals do not shift the items still to be checked
			for (int i = count - 1; i >= 0; --i) {
				final PagerItem<ITEM> pitem = items.get(i);
				for (ITEM item : list) {
					if (item == pitem.item) {
						remove(pitem);
						isChanged = true;
						break;
					}
				}
			}
			if (isChanged) {
				notifyDataSetChanged();
			}
		}
	}


	private void remove(PagerItem<ITEM> item) {
		if (item.view != null) {
			final ViewParent viewParent = item.view.getParent();
			if (viewParent != null && (viewParent instanceof ViewManager)) {
				((ViewManager)viewParent).removeView(item.view);
			}
		}
		// Removes by reference, since PagerItem does not override equals.
		items.remove(item);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Returns the item at the specified position
	 * @param position position in the list of items
	 * @return item instance
	 */
	public ITEM getItem(int position) {
		return items.get(position).item;
	}

	/**
	 * Returns the view created for the item at the specified position
	 * @param position position in the list of items
	 * @return view
	 */
	protected View getItemView(int position) {
		return items.get(position).view;
	}

	/**
	 * Returns the all the items of the adapter
	 * @return list of items
	 */
	public List<ITEM> getItems() {
		final ArrayList<ITEM> result = new ArrayList<>(items.size());
		for(PagerItem<ITEM> item : this.items) {
			result.add(item.item);
		}
		return result;
	}

	/**
	 * Returns the position of the pager item
	 * @param object pager item
	 * @return position
	 */
	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE for a PagerItem no longer in the list tells the ViewPager to
		// destroy its page after notifyDataSetChanged. Replaced items get new PagerItem objects,
		// so their old pages go too.
		int result = POSITION_NONE;
		final int count = items.size();
		for(int i = 0; i < count; ++i) {
			final PagerItem item = items.get(i);
			if (object == item) {
				result = i;
				break;
			}
		}
		return result;
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		// Compares the view with the view the PagerItem currently holds; that view is null once
		// destroyItem has run.
		return object != null && view.equals(((PagerItem)object).view);
	}

	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		final PagerItem item = (PagerItem)object;
		container.removeView(item.view);
		// Clearing the view stops clearAndAddAll and remove from detaching a view the pager has
		// already dropped.
		item.view = null;
	}

	@Override
	public final PagerItem instantiateItem(ViewGroup container, int position) {
		// Each page's view is created fresh every time the page is instantiated, and the PagerItem
		// becomes the page key.
		final PagerItem item = items.get(position);
		item.view = createItemView(container, position);
		container.addView(item.view);
		return item;
	}

	/**
	 * Creates the view to display to the pager
	 * @param container view that will contain the newly created view
	 * @param position position of the item
	 * @return view
	 */
	protected abstract View createItemView(ViewGroup container, int position);

	/**
	 * BasePagerItemAdapter uses this class for each item. It contains the item instance as well as
	 * the view currently associated with the item.
	 *
	 * @param <ITEM> item type contained in the pager
	 */
	class PagerItem<ITEM> {
		public final ITEM item;
		public View view;

		protected PagerItem(ITEM item) {
			this.item = item;
		}
	}
}
