/*
 * Common base for the app's activities. It tracks whether fragment transactions are currently
 * allowed and whether the activity is in the foreground. Dialog requests go through a Handler so
 * they are shown only when that state allows it: the schedule methods queue a Bundle, and
 * handleMessage later turns it into a dialog fragment or drops it. A cart-expiry reminder is
 * scheduled on the same handler from onResume and from order-change events, and is cancelled in
 * onPause and onDestroy. Each created screen also reports a screen view to the analytics tracker.
 */
package com.gallafen.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.pelderix.android.support.event.EventBus;
import com.gallafen.app.App;
import com.gallafen.app.Constant;
import com.gallafen.app.R;
import com.gallafen.app.event.OrderChangeEvent;
import com.gallafen.app.fragment.ExpireDialogFragment;
import com.gallafen.app.fragment.MessageDialogFragment;
import com.gallafen.app.fragment.RetryDialogFragment;
import com.gallafen.app.text.style.FontRegularSpan;
import com.squareup.otto.Subscribe;

public abstract class BaseActivity extends AppCompatActivity implements Handler.Callback {
    /**
     * Custom result code placed past RESULT_FIRST_USER so it cannot collide with RESULT_OK or
     * RESULT_CANCELED.
     */
    public static final int RESULT_NAVIGATE_UP = RESULT_FIRST_USER + 1;

    /**
     * Message codes handled in handleMessage; subclasses that add their own codes pick other
     * values and delegate here for these three.
     */
    private static final int MESSAGE_RETRY_DIALOG = 99;
    private static final int MESSAGE_ALERT_DIALOG = 98;
    private static final int MESSAGE_CART_EXPIRE_DIALOG = 95;

    /**
     * Built with this activity as its callback on the creating thread's looper, so every posted
     * message is delivered to handleMessage there.
     */
    protected final Handler handler = new Handler(this);
    /**
     * False after onSaveInstanceState, onStop or onDestroy until the next onCreate, onStart,
     * onPostResume or onNewIntent; while false, isActivityValid refuses dialogs, because fragment
     * transactions may not be committed after state is saved.
     */
    private boolean fragmentManagerAvailable = true;
    /**
     * True from onCreate or onResume until onPause; order-change events only reschedule the expiry
     * reminder while it is true.
     */
    private boolean active = false;

    /**
     * Registered on the event bus from onCreate to onDestroy.
     */
    private final Object eventListener = new Object() {
        @Subscribe
        public void onOrderChangeEvent(OrderChangeEvent event) {
            // Drops any pending reminder first, so a changed order never leaves two reminders
            // queued.
            handler.removeMessages(MESSAGE_CART_EXPIRE_DIALOG);
            if (active && App.getSession().shouldShowExpireDialog()) {
                // Delay is the time until the reminder window begins, clamped at zero: if the
                // order expires in 10 minutes and the notify time were 2 minutes, the dialog fires
                // in 8 minutes; if it is already inside the window, it fires on the next loop
                // pass.
                handler.sendEmptyMessageDelayed(MESSAGE_CART_EXPIRE_DIALOG, Math.max(0, event.order.expirationDate - System.currentTimeMillis() - Constant.CART_EXPIRE_NOTIFY_TIME));
            }
        }
    };

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Cleared before the superclass saves fragment state, so no dialog is committed from this
        // point on.
        this.fragmentManagerAvailable = false;
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.fragmentManagerAvailable = true;
        // overridePendingTransition called during creation replaces the default entering
        // transition with the app's own pair.
        applyWindowAnimation(true);
        this.active = true;
        EventBus.register(this.eventListener);

        // GA
        App.getGATracker().setScreenName(getClass().getSimpleName());
        // The screen name is set first, so the app-view hit sent here is attributed to the
        // concrete subclass's simple class name.
        App.getGATracker().send(new HitBuilders.AppViewBuilder().build());
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs after onCreate has finished in every subclass, so overrides see the fully built
        // layout and action bar.
        onConfigureActionBar(getSupportActionBar());
    }

    @Override
    protected void onStart() {
        super.onStart();

        this.fragmentManagerAvailable = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        this.active = true;
        if (App.getSession().shouldShowExpireDialog()) {
            // Reschedules the reminder each time the screen comes to the front, using the
            // session's current order; onPause removed any earlier one.
            this.handler.sendEmptyMessageDelayed(MESSAGE_CART_EXPIRE_DIALOG, Math.max(0, App.getSession().getOrder().expirationDate - System.currentTimeMillis() - Constant.CART_EXPIRE_NOTIFY_TIME));
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        this.fragmentManagerAvailable = true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        this.active = false;
        // The reminder is only wanted in the foreground, so the pending message is cancelled as
        // the activity leaves it.
        this.handler.removeMessages(MESSAGE_CART_EXPIRE_DIALOG);
    }

    @Override
    protected void onStop() {
        super.onStop();

        this.fragmentManagerAvailable = false;
    }

    @Override
    protected void onDestroy() {
        // Cleared before the superclass tears down, so any dialog message processed later is
        // dropped by isActivityValid.
        this.fragmentManagerAvailable = false;
        super.onDestroy();

        this.active = false;
        this.handler.removeMessages(MESSAGE_CART_EXPIRE_DIALOG);
        // Unregistering releases the bus's reference to the listener, which holds a reference to
        // this activity.
        EventBus.unregister(this.eventListener);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        this.fragmentManagerAvailable = true;
    }

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition only takes effect right after finish or startActivity, so the
        // closing transition is applied after super.finish.
        applyWindowAnimation(false);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        applyWindowAnimation(false);
        return true;
    }

    @Override
    public boolean handleMessage(final Message msg) {
        boolean result;

        switch (msg.what) {
            case MESSAGE_CART_EXPIRE_DIALOG:
                // The message is consumed even when the activity is invalid, so a reminder that
                // arrives then is discarded, not retried.
                if (isActivityValid()) {
                    if (App.getSession().canShowExpireDialog()) {
                        App.getSession().setShowedExpireDialog();
                        new ExpireDialogFragment().show(getSupportFragmentManager(), "expire");
                    }
                }

                result = true;
                break;
            case MESSAGE_ALERT_DIALOG:
                if (isActivityValid()) {
                    final Bundle opts = (Bundle) msg.obj;
                    // eventId comes back as null when the key was never put, which is how
                    // scheduleMessageDialogTask marks a dialog with no owning request; a missing
                    // title, message or args read back as null.
                    MessageDialogFragment.createDialog(opts.containsKey("eventId") ? opts.getInt("eventId") : null, opts.getBundle("args"), opts.getString("title"), opts.getString("message"), opts.getBoolean("html")).show(getSupportFragmentManager(), "message");
                }

                result = true;
                break;
            case MESSAGE_RETRY_DIALOG:
                if (isActivityValid()) {
                    final Bundle opts = (Bundle) msg.obj;
                    // Retry dialogs always carry an eventId, because scheduleRetryDialogTask puts
                    // it unconditionally.
                    RetryDialogFragment.createDialog(opts.getInt("eventId"), opts.getBundle("args"), opts.getString("title"), opts.getString("message")).show(getSupportFragmentManager(), "retry");
                }

                result = true;
                break;
            default:
                // Unknown codes report false to the Handler; subclasses check their own codes
                // before delegating here.
                result = false;
                break;
        }

        return result;
    }

    protected void onConfigureActionBar(final ActionBar actionBar) {
        // Rebuilds the current title as a span over its full length so the whole title uses
        // FontRegularSpan; overrides call super after their own setup, as BaseSelectionActivity
        // does.
        final SpannableString newTitle = new SpannableString(actionBar.getTitle());
        newTitle.setSpan(new FontRegularSpan(), 0, newTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(newTitle);
    }

    /**
     * Appends a divider item (id 0) and then the item itself at the end of the menu, both always
     * shown in the bar, with an inflated view as the visible content. A menuId already in the menu
     * adds nothing, so repeated calls on the same menu do not duplicate the pair.
     */
    protected void createMenuItem(final Menu menu, final int menuId, final int titleResId) {
        if (menu.findItem(menuId) == null) {
            final MenuItem divider = menu.add(Menu.NONE, 0, menu.size(), null);
            divider.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            divider.setActionView(R.layout.menu_divider);

            final MenuItem menuItem = menu.add(Menu.NONE, menuId, menu.size(), null);
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            final View actionView = getLayoutInflater().inflate(R.layout.menu_item, null);
            // The view carries the menu id so it can be found with findViewById(menuId).
            actionView.setId(menuId);
            ((TextView) actionView.findViewById(android.R.id.text1)).setText(titleResId);

            menuItem.setActionView(actionView);
        }
    }

    /**
     * true pairs the incoming new screen with the outgoing old one; false gives the pair used when
     * closing.
     */
    protected void applyWindowAnimation(final boolean open) {
        if (open) {
            this.overridePendingTransition(R.anim.activity_new_in, R.anim.activity_old_out);
        }
        else {
            this.overridePendingTransition(R.anim.activity_old_in, R.anim.activity_cur_out);
        }
    }

    protected void scheduleRetryDialogTask(final int eventId, final Bundle args, final String title, final String message) {
        // Posting instead of showing at once creates the dialog on a later loop pass, after
        // isActivityValid is checked again; null args, title or message are simply left out of the
        // Bundle.
        final Bundle opts = new Bundle(4);
        opts.putInt("eventId", eventId);
        if (args != null) {
            opts.putBundle("args", args);
        }
        if (title != null) {
            opts.putString("title", title);
        }
        if (message != null) {
            opts.putString("message", message);
        }

        this.handler.sendMessage(this.handler.obtainMessage(MESSAGE_RETRY_DIALOG, opts));
    }

    /**
     * Convenience overloads with no owning request; all of them end in the five-argument version,
     * with html false unless it is given.
     */
    public void scheduleMessageDialogTask(final String message) {
        scheduleMessageDialogTask(null, null, null, message, false);
    }

    public void scheduleMessageDialogTask(final String title, final String message) {
        scheduleMessageDialogTask(null, null, title, message, false);
    }

    public void scheduleMessageDialogTask(final String title, final String message, final boolean html) {
        scheduleMessageDialogTask(null, null, title, message, html);
    }

    protected void scheduleMessageDialogTask(final Integer eventId, final Bundle args, final String title, final String message) {
        scheduleMessageDialogTask(eventId, args, title, message, false);
    }

    protected void scheduleMessageDialogTask(final Integer eventId, final Bundle args, final String title, final String message, final boolean html) {
        // eventId is stored only when non-null, and handleMessage uses the key's presence to pass
        // null back; html is always stored.
        final Bundle opts = new Bundle(5);
        if (eventId != null) {
            opts.putInt("eventId", eventId);
        }
        if (args != null) {
            opts.putBundle("args", args);
        }
        if (title != null) {
            opts.putString("title", title);
        }
        if (message != null) {
            opts.putString("message", message);
        }
        opts.putBoolean("html", html);

        this.handler.sendMessage(this.handler.obtainMessage(MESSAGE_ALERT_DIALOG, opts));
    }

    public boolean isActivityValid() {
        // True only while fragment transactions are allowed and the activity is neither finishing
        // nor being recreated for a configuration change.
        return this.fragmentManagerAvailable && !isFinishing() && !isChangingConfigurations();
    }

    protected void showToast(final int messageResource, final int duration) {
        // Uses the app's toast layout, centred on screen; duration goes straight to
        // Toast.setDuration, so it takes Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
        final TextView view = (TextView) getLayoutInflater().inflate(R.layout.toast, null);
        view.setText(messageResource);
        final Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        toast.setView(view);
        toast.show();
    }

    protected void showToast(final String message, final int duration) {
        // Same as the resource overload, but with literal text.
        final TextView view = (TextView) getLayoutInflater().inflate(R.layout.toast, null);
        view.setText(message);
        final Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        toast.setView(view);
        toast.show();
    }

}
