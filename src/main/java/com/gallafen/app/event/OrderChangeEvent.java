/*
 * Carries an Order and, because it is a Runnable, can be queued on a Handler or executor; it posts
 * itself to the EventBus singleton when run.
 */
package com.gallafen.app.event;

import com.pelderix.android.support.event.EventBus;
import com.gallafen.app.domain.Order;

public class OrderChangeEvent implements Runnable {

    public final Order order;

    public OrderChangeEvent(Order order) {
        this.order = order;
    }

    @Override
    public void run() {
        EventBus.getInstance().post(this);
    }
}
