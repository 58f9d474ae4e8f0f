/*
 * Dialog event that carries a promo code string, read back through getCode, alongside the
 * activity, action and Bundle it hands to DialogEvent.
 */
package com.gallafen.app.event;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.pelderix.android.support.event.DialogEvent;

public class DialogPromoEvent extends DialogEvent {

    private final String code;

    public DialogPromoEvent(FragmentActivity activity, int action, Bundle data, String code) {
        super(activity, action, data);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
