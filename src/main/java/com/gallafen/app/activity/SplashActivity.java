/*
 * Shows a splash layout and, after two seconds in the foreground, opens MainActivity and finishes.
 * The wait is a delayed MESSAGE_START on the inherited handler. Pausing or destroying the screen
 * removes that message. handleMessage consumes MESSAGE_START and passes other messages to the base
 * class. The action bar and window-animation overrides are left empty.
 */
package com.gallafen.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;

import com.gallafen.app.R;

public class SplashActivity extends BaseActivity {
    private static final int MESSAGE_START = 10000;
    /**
     * The delay is in milliseconds.
     */
    private static final int START_DELAY = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The message is posted on every resume and removed on pause, so leaving and returning
        // restarts the 2 s wait.
        handler.sendEmptyMessageDelayed(MESSAGE_START, START_DELAY);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the message here keeps MainActivity from opening while the splash screen is in
        // the background.
        handler.removeMessages(MESSAGE_START);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeMessages(MESSAGE_START);
    }

    @Override
    protected void onConfigureActionBar(ActionBar actionBar) {

    }

    @Override
    protected void applyWindowAnimation(boolean enter) {

    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = false;

        switch (msg.what) {
            case MESSAGE_START:
                // If the activity is no longer valid, the message is still marked handled but
                // nothing is opened.
                if (isActivityValid()) {
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                }
                result = true;
                break;
        }

        if (!result) {
            result = super.handleMessage(msg);
        }

        return result;
    }
}
