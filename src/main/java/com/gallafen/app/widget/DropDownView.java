/*
 * Spinner-like widget: a tap opens a PopupWindow holding a ListView fed by the client's adapter,
 * and picking a row shows that row's drop-down view as this layout's only child. Selection is kept
 * in selectedListItem, which both list clicks and setSelection update before they notify the
 * item-selected listener. A DataSetObserver on the adapter clears a selection past the end of the
 * data and flags the popup height for remeasuring, done on the next open or at once while the
 * popup is showing. Taps do nothing until setAdapter has been given an adapter.
 */
package com.gallafen.app.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

public class DropDownView extends FrameLayout {
	private ListView listView;
	private BaseAdapter adapter;
	private PopupWindow popup;
	/**
	 * Adapter position shown in the widget, or -1 when nothing is selected.
	 */
	private int selectedListItem;
	private AdapterView.OnItemSelectedListener itemSelectedListener;
	private OnClickListener clickListener;
	/**
	 * Background padding of the popup, read once in init and used for the show offsets and the
	 * height; it stays zero when there is no background.
	 */
	private Rect popupPadding = new Rect();
	/**
	 * Set on every data change and cleared by measurePopup, so the height is recomputed at most
	 * once per change.
	 */
	private boolean shouldMeasurePopupHeight;
	
	public DropDownView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
        init(context, attrs);
	}

	public DropDownView(Context context, AttributeSet attrs) {
		super(context, attrs);

        init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		selectedListItem = -1;
		shouldMeasurePopupHeight = true;
		
        listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismissing also clears the popup content through the dismiss listener.
				popup.dismiss();
				
                // The current child is passed to the adapter for reuse; it is replaced only when
                // the adapter returns a different view, and kept when it returns null.
                View currentView = (getChildCount() == 0) ? null : getChildAt(0);
                
                View contentView = adapter.getDropDownView(position, currentView, DropDownView.this); 
                
                if ((contentView != null) && (contentView.equals(currentView) == false)) {
                	removeAllViews();
                	addView(contentView);
                }
                
                // Unlike setSelection, this path notifies the listener even when the same row is
                // picked again.
                listView.setSelection(selectedListItem = position);
                
                if (itemSelectedListener != null) {
                	itemSelectedListener.onItemSelected(parent, view, position, id);
                }
			}
		});
        
        popup = new PopupWindow(context);
        popup.setOutsideTouchable(false);
        popup.setFocusable(true);
        popup.setTouchable(true);
        popup.setClippingEnabled(true);
        popup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Taking the list out of the popup on dismiss lets it be set as content again on the next
        // open.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				popup.setContentView(null);
			}
		});
        
        // Example: 1080 pixels wide at density 3 gives min(648, 2 × 200) = 400 pixels; density is
        // capped at 2, so the limit never exceeds 400 pixels.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        
        // limit width by 60% of screen or 200dp (for large screens)
        popup.setWidth((int) Math.min(displayMetrics.widthPixels * 0.6F, 
        		Math.min(displayMetrics.density, 2.0F) * 200));

        // Without a background the padding stays zero and the popup opens right at the anchor.
        if (popup.getBackground() != null) {
        	popup.getBackground().getPadding(popupPadding);
        }

        // set on super, because setOnClickListener is overridden to keep the client listener
        super.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// With no adapter a tap does nothing, and the client listener is not called
				// either.
				if (adapter != null) {
					// Height is measured before the list is set as content, at the current popup
					// width, which onMeasure may have widened.
					measurePopup();
					
					popup.setContentView(listView);
					// Negative half-padding offsets shift the popup left and up; a left padding of
					// 8 gives an x offset of -4.
					popup.showAsDropDown(DropDownView.this, popupPadding.left / -2, popupPadding.top / -2);
					
                	if (clickListener != null) {
                    	clickListener.onClick(v);
                    }
				}
			}
		});
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// After measuring, the popup width becomes the larger of this view's width and the width
		// set so far, so it never shrinks across layouts.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
		// because popup is anchored to this view in window, make it same width or a bit wider
		popup.setWidth(Math.max(getMeasuredWidth(), popup.getWidth()));
		popup.update();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		// An open popup is dismissed so it does not stay on screen once its anchor has left the
		// window.
		if ((popup != null) && popup.isShowing()) {
			popup.dismiss();
		}
	}

	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener itemSelectedListener) {
		this.itemSelectedListener = itemSelectedListener;
	}
	
	/**
	 * Stores the client listener instead of installing it; the internal listener set in init calls
	 * it after the popup opens.
	 */
	@Override
	public void setOnClickListener(OnClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	public ListView getListView() {
		return listView;
	}

	public BaseAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Registered only on the current adapter; setAdapter moves it from the old adapter to the new
	 * one.
	 */
	private DataSetObserver dataChangeObserver = new DataSetObserver() {
		@Override
		public void onInvalidated() {
			onChanged();
		}

		@Override
		public void onChanged() {
			shouldMeasurePopupHeight = true;
			
			// A selection past the end of the shrunk data is cleared.
			if (selectedListItem >= adapter.getCount()) {
				// Example: with row 5 selected and the data shrunk to 3 rows, 5 >= 3 clears the
				// selection and the listener gets onNothingSelected.
				setSelection(-1);
			}
			
			// update popup after adapter data change
			if (popup.isShowing()) {
				measurePopup();
				
				// After remeasuring, the open popup is updated with this view as its anchor.
				popup.update(DropDownView.this, -1, -1);
			}
		}
	};

	public void setAdapter(BaseAdapter adapter) {
		// Dismissing first means an open popup never shows rows of the old adapter.
		popup.dismiss();
		
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataChangeObserver);
		}
		
		this.adapter = adapter;
		// Selection resets on adapter change, and the old item's view goes; listeners are then
		// told that nothing is selected.
		this.selectedListItem = -1;
		removeAllViews();
		
		if (adapter != null) {
			adapter.registerDataSetObserver(dataChangeObserver);
			
			listView.setAdapter(adapter);
			
            // onNothingSelected fires only for a non-null adapter; setting null clears the
            // selection without telling the listener.
            if (itemSelectedListener != null) {
            	itemSelectedListener.onNothingSelected(listView);
            }
		}
	}

	public void setSelection(int position) {
		// Repeating the current position does nothing, listener included; any negative value
		// clears the child and is stored as given.
		if (selectedListItem != position) {
			listView.setSelection(selectedListItem = position);
			
			if (selectedListItem >= 0) {
	            if (adapter != null) {
	                View currentView = (getChildCount() == 0) ? null : getChildAt(0);
	                
	                // Same view reuse as the list click: the child is swapped only when the
	                // adapter returns a different, non-null view.
	                View contentView = adapter.getDropDownView(position, currentView, this); 
	                
	                if ((contentView != null) && (contentView.equals(currentView) == false)) {
	                	removeAllViews();
	                	addView(contentView);
	                }
	            }

				if (itemSelectedListener != null) {
					itemSelectedListener.onItemSelected(listView, 
							listView.getSelectedView(),
							position, 
							listView.getSelectedItemId());
				}
			} else {
				removeAllViews();

				if (itemSelectedListener != null) {
					itemSelectedListener.onNothingSelected(listView);
				}
			}
		}
	}

	/**
	 * Reads through the list's adapter, which setAdapter sets together with this widget's own
	 * adapter.
	 */
	public Object getSelectedItem() {
		return (selectedListItem >= 0) ? listView.getAdapter().getItem(selectedListItem) : null;
	}
	
	public int getSelectedItemPosition() {
		return selectedListItem;
	}
	
	/**
	 * Calculate drop-down popup panel height for content to fit on screen below/above widget itself. 
	 * Height is recalculated only the first time and after adapter data changes.
	 */
	private void measurePopup() {
		// Position on screen is read only here, so if the widget moves, the old height stays until
		// the data changes.
		if (shouldMeasurePopupHeight) {
			shouldMeasurePopupHeight = false;
			
			Rect containingRect = new Rect();
			
			getWindowVisibleDisplayFrame(containingRect);
			
			int[] viewCoordinates = new int[2];
			
			getLocationOnScreen(viewCoordinates);
			
			// Example: display frame top 50 and bottom 1900, view at y 300 and 100 tall: below =
			// 1900 - 400 - 10 = 1490, above = 300 - 50 - 10 = 240, so the height is min(1490,
			// content height).
			int spaceBelow = containingRect.bottom - (viewCoordinates[1] + getHeight()) - 10;
			int spaceAbove = viewCoordinates[1] - containingRect.top - 10;
			
			int popupListViewHeight = getPopupListViewItemsHeight() + popupPadding.top + popupPadding.bottom; 
			
			// content height, limited by the larger space below or above the widget
			popup.setHeight(Math.min(Math.max(spaceBelow, spaceAbove), popupListViewHeight));
		}
	}

	private int getPopupListViewItemsHeight() {
		int result = 0;
		
	    ListAdapter adapter = listView.getAdapter();
	    
	    int totalItems = listView.getCount();
	    
	    // An empty list gives 0, so the popup height is just the background padding.
	    if (totalItems > 0) {
	    	View item = adapter.getView(0, null, listView);
	    	
	        // Assumes every row is as tall as the first one, measured at the popup width.
	        item.measure(MeasureSpec.makeMeasureSpec(popup.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	        
	        // Example: 5 rows 48 pixels tall with 1-pixel dividers give 48 × 5 + 1 × 4 + 1 = 245;
	        // the extra pixel is added to every non-empty result.
	        result = item.getMeasuredHeight() * totalItems + listView.getDividerHeight() * (totalItems - 1) + 1;
	    }

	    return result;
	}
	
}
