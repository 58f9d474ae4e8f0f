/*
 * Shows a minutes-and-seconds countdown to an order's expiration, driven by a Handler that posts
 * one message id back to this view. updateCart sets or clears the deadline and starts ticking.
 * handleMessage redraws the label and schedules the next tick. onWindowVisibilityChanged pauses
 * ticks while the window is hidden and resumes them on return. A deadline of zero means there is
 * no countdown.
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

import com.gallafen.app.R;
import com.gallafen.app.domain.Order;

public class MenuCartExpirationView extends FrameLayout implements Handler.Callback {
    private static final int MESSAGE_ID_UPDATE_TIME_LEFT = 30557;
    private TextView timeLeftView;
    private long cartExpirationDate;
    /**
     * The Handler is bound to this view as its Callback, so each message posted through it is
     * offered first to handleMessage.
     */
    private Handler handler = new Handler(this);

    public MenuCartExpirationView(Context context) {
        super(context);
        init(context);
    }

    public MenuCartExpirationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MenuCartExpirationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.menu_cart_expiration, this);

        timeLeftView = (TextView)view.findViewById(R.id.menu_cart_expiration);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        if (visibility == View.VISIBLE && cartExpirationDate > 0) {
            // This check stops a second tick from being queued when one is already pending.
            if (!handler.hasMessages(MESSAGE_ID_UPDATE_TIME_LEFT) )
                handler.sendEmptyMessage(MESSAGE_ID_UPDATE_TIME_LEFT);
        } else {
            handler.removeMessages(MESSAGE_ID_UPDATE_TIME_LEFT);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != MESSAGE_ID_UPDATE_TIME_LEFT) {
            // Returning false lets the Handler fall back to its own handling for any other message
            // id.
            return false;
        }
        long diff = cartExpirationDate - System.currentTimeMillis();
        if (diff > 1000) {
            // Example: a diff of 125400 ms gives 125 s, which is 2 min and 5 s, shown as "2:05".
            // The next tick is then due in 400 ms, on the next whole-second boundary.
            int secondDiff = (int) Math.floor(diff / 1000f);
            int min = (int) Math.floor(secondDiff / 60f);
            int secondsRemainder = secondDiff - min * 60;
            timeLeftView.setText(String.format("%1$d:%2$02d", min, secondsRemainder));
            // Clearing pending ticks first merges any extra immediate tick that updateCart queued
            // into this single delayed one.
            handler.removeMessages(MESSAGE_ID_UPDATE_TIME_LEFT);
            handler.sendEmptyMessageDelayed(MESSAGE_ID_UPDATE_TIME_LEFT, (diff) - secondDiff * 1000);
        } else {
            // With one second or less left, the label is hidden and no tick is scheduled, so
            // counting stops.
            timeLeftView.setVisibility(GONE);
        }
        return true;
    }

    public void updateCart (Order order) {
        boolean hasItems = false;
        if (order != null && order.lineItems.length > 0) {
            hasItems = true;
            long diff = order.expirationDate - System.currentTimeMillis();
            if (diff <= 0)
                hasItems = false;
        }

        if (hasItems) {
            cartExpirationDate = order.expirationDate;
            timeLeftView.setVisibility(VISIBLE);
            handler.sendEmptyMessage(MESSAGE_ID_UPDATE_TIME_LEFT);
        } else {
            cartExpirationDate = 0;
            handler.removeMessages(MESSAGE_ID_UPDATE_TIME_LEFT);
            timeLeftView.setVisibility(GONE);

        }
    }
}
