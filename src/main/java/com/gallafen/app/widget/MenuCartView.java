/*
 * Shows the cart's item count and a minutes-and-seconds countdown to the order's expiration,
 * refreshed by Handler messages that this view sends to itself. updateCart recomputes the count
 * and the deadline and starts or stops ticking. handleMessage redraws the countdown; at expiry it
 * hides the countdown, clears the count and logs one analytics event. onWindowVisibilityChanged
 * pauses ticks while the window is hidden. A deadline of zero means there is no cart to time.
 */
package com.gallafen.app.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.gallafen.app.App;
import com.gallafen.app.R;
import com.gallafen.app.domain.LineItem;
import com.gallafen.app.domain.Order;

public class MenuCartView extends FrameLayout implements Handler.Callback {
    private static final int MESSAGE_ID_UPDATE_TIME_LEFT = 30557;
    private TextView itemsCountView;
    private TextView timeLeftView;
    private long cartExpirationDate;
    private Handler handler = new Handler(this);

    public MenuCartView(Context context) {
        super(context);
        init(context);
    }

    public MenuCartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MenuCartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.menu_cart, this);

        itemsCountView = (TextView)view.findViewById(R.id.menu_cart_items_count);
        timeLeftView = (TextView)view.findViewById(R.id.menu_cart_time_left);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        if (visibility == View.VISIBLE && cartExpirationDate > 0) {
            if (!handler.hasMessages(MESSAGE_ID_UPDATE_TIME_LEFT) )
                handler.sendEmptyMessage(MESSAGE_ID_UPDATE_TIME_LEFT);
        } else {
            handler.removeMessages(MESSAGE_ID_UPDATE_TIME_LEFT);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != MESSAGE_ID_UPDATE_TIME_LEFT) {
            return false;
        }
        long diff = cartExpirationDate - System.currentTimeMillis();
        // Example: a diff of 61999 ms gives 61 s, shown as "1:01", with the next tick due in 999
        // ms.
        if (diff > 1000) {
            int secondDiff = (int) Math.floor(diff / 1000f);
            int min = (int) Math.floor(secondDiff / 60f);
            int secondsRemainder = secondDiff - min * 60;
            timeLeftView.setText(String.format("%1$d:%2$02d", min, secondsRemainder));
            handler.removeMessages(MESSAGE_ID_UPDATE_TIME_LEFT);
            // Removing pending ticks first leaves a single scheduled tick, even if updateCart also
            // queued one.
            handler.sendEmptyMessageDelayed(MESSAGE_ID_UPDATE_TIME_LEFT, (diff) - secondDiff * 1000);
        } else {
            // The label is still visible only on the first tick past expiry, so the Cart Expired
            // event is sent once. Later ticks, such as one sent when the window reappears, find
            // the label already gone.
            if (timeLeftView.getVisibility() == View.VISIBLE) {
                App.getGATracker().send(new HitBuilders.EventBuilder()
                        .setCategory("Cart")
                        .setAction("Cart Expired")
                        .setLabel("Android")
                        .build());
            }
            timeLeftView.setVisibility(GONE);
            itemsCountView.setText(null);
        }
        return true;
    }

    public void updateCart (Order order) {
        int itemsCount = 0;
        // The deadline is reset first, so a null order leaves no deadline and ticking stops below.
        cartExpirationDate = 0;
        if (order != null) {
            // Only the quantities of unexpired items are summed: for quantities 2, 1 (expired) and
            // 3, the count is 5.
            for (LineItem item : order.lineItems) {
                if (!item.expired)
                    itemsCount += item.qty;
            }
            cartExpirationDate = order.expirationDate;
        }

        // A count of zero shows empty text rather than "0".
        itemsCountView.setText(itemsCount > 0 ? Integer.toString(itemsCount) : null);
        timeLeftView.setVisibility(itemsCount > 0 ? VISIBLE : GONE);

        // Ticking needs both items and a future deadline; otherwise the label is hidden, even
        // though the line above may have just shown it.
        if (itemsCount > 0 && (cartExpirationDate - System.currentTimeMillis()) > 0) {
            handler.sendEmptyMessage(MESSAGE_ID_UPDATE_TIME_LEFT);
        } else {
            handler.removeMessages(MESSAGE_ID_UPDATE_TIME_LEFT);
            timeLeftView.setVisibility(GONE);
        }
    }
}
