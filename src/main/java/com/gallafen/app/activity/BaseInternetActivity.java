/*
 * Holds back actions that need a network connection until one is available.
 * requestActionWithInternet runs an action through onInternetAvailable at once when online.
 * Otherwise it queues the request, shows a dialog and listens for connectivity broadcasts, which
 * post a message to the base handler; that message replays the queue in order. Cancelling the
 * dialog reports each queued request through onInternetRequestCancel and empties the queue. The
 * queue survives recreation in the saved-state Bundle, and onResume either replays it or starts
 * listening again.
 */
package com.gallafen.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.pelderix.android.support.event.EventBus;
import com.pelderix.android.util.DeviceUtils;
import com.gallafen.app.event.InternetRequestDialogCancelEvent;
import com.gallafen.app.fragment.InternetRequestDialogFragment;
import com.gallafen.app.task.WebServiceTaskLoader;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public abstract class BaseInternetActivity extends BasePreloaderActivity {
    private static final String STATE_REQUESTS_IDS = "INTERNET_REQUESTS_IDS";
    /**
     * Handler codes distinct from the base class's message codes, since both sets pass through the
     * same handleMessage.
     */
    private static final int REQUEST_INTERNET_READY = 999;
    private static final int REQUEST_INTERNET_ACTION = 998;
    /**
     * Pending requests in arrival order, at most one per request id.
     */
    private final ArrayList<InternetRequest> requests = new ArrayList<InternetRequest>(3);
    /**
     * True from a show call until the dialog is found shown or is closed; it stops repeated show
     * calls while the first show transaction is still pending and cannot yet be found by tag.
     */
    private boolean dialogShowInTransaction = false;
    /**
     * Non-null exactly while a connectivity receiver is registered, so repeated register and
     * unregister calls do nothing extra.
     */
    private NetworkStateChangeReceiver networkStateChangeReceiver;

    private final Object eventBusHandler = new Object() {
        @Subscribe
        public void onInternetRequestDialogCancel(final InternetRequestDialogCancelEvent event) {
            // Acts only when the event matches this activity and fragment transactions are still
            // allowed.
            if (event.match(BaseInternetActivity.this) && BaseInternetActivity.this.isActivityValid()) {
                unregisterNetworkStateReceiver();

                final InternetRequest[] cancelledRequests;
                // The queue is copied and cleared under the lock, and the callbacks run
                // afterwards, so a request queued by a callback is not cleared with the rest.
                synchronized (BaseInternetActivity.this.requests) {
                    cancelledRequests = BaseInternetActivity.this.requests.toArray(new InternetRequest[BaseInternetActivity.this.requests.size()]);
                    BaseInternetActivity.this.requests.clear();
                }
                for (final InternetRequest request : cancelledRequests) {
                    onInternetRequestCancel(request.id, request.args);
                }
            }
        }
    };

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Written only when non-empty; onPostCreate checks for the key before restoring.
        if (this.requests.size() > 0) {
            outState.putParcelableArrayList(STATE_REQUESTS_IDS, this.requests);
        }
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Connect event bus
        EventBus.register(this.eventBusHandler);

        // Restored before onResume, which replays the restored requests or waits for connectivity.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_REQUESTS_IDS)) {
            final ArrayList<InternetRequest> r = savedInstanceState.getParcelableArrayList(STATE_REQUESTS_IDS);
            this.requests.addAll(r);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Queued requests are either replayed now or wait for connectivity; onPause dropped the
        // receiver.
        if (this.requests.size() > 0) {
            // Reinitialize request if need
            if (DeviceUtils.isInternetAvailable(this)) {
                notifyInternetAvailability();
            }
            else {
                registerNetworkStateReceiver();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The receiver only lives while in the foreground; onResume registers it again if requests
        // remain.
        unregisterNetworkStateReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterNetworkStateReceiver();
        // Disconnect event bus
        EventBus.unregister(this.eventBusHandler);
    }

    @Override
    public boolean handleMessage(final Message msg) {
        // The internet codes are handled only while the activity is valid; otherwise, as for every
        // other code, the base handleMessage decides, and it returns false for these codes.
        if (isActivityValid()) {
            switch (msg.what) {
                case REQUEST_INTERNET_READY:
                    notifyInternetAvailability();
                    return true;
                case REQUEST_INTERNET_ACTION:
                    requestActionWithInternet(msg.arg1, (Bundle) msg.obj);
                    return true;
                default:
                    break;
            }
        }
        return super.handleMessage(msg);
    }

    protected boolean isInternetAvailable() {
        return DeviceUtils.isInternetAvailable(this);
    }

    /**
     * This method must be called to perform request with internet only if loader is not available. Loader with specified id mustn't be cancelled using {@link android.support.v4.content.Loader#cancelLoad()}.
     *
     * @param requestCode request code
     */
    protected void requestLoaderActionWithOptionalInternet(final int requestCode, final Bundle args) {
        requestLoaderActionWithOptionalInternet(getSupportLoaderManager(), requestCode, args);
    }

    /**
     * An existing, uncancelled WebServiceTaskLoader with this id makes onInternetAvailable run
     * directly, without a connectivity check; a missing or cancelled loader goes through
     * requestActionWithInternet. Any other loader type under this id throws IllegalStateException.
     */
    protected void requestLoaderActionWithOptionalInternet(final LoaderManager loaderManager, final int requestCode, final Bundle args) {
        boolean replay = false;

        final Loader<?> loader = loaderManager.getLoader(requestCode);
        if (loader != null) {
            if (loader instanceof WebServiceTaskLoader) {
                replay = !((WebServiceTaskLoader) loader).isCancelled();
            }
            else {
                throw new IllegalStateException("Loader must inherit " + WebServiceTaskLoader.class.getSimpleName() + ".class to use this feature");
            }
        }

        if (replay) {
            onInternetAvailable(requestCode, args);
        }
        else {
            requestActionWithInternet(requestCode, args);
        }
    }

    protected void requestActionWithInternet(final int requestCode, final Bundle args) {
        if (DeviceUtils.isInternetAvailable(this)) {
            onInternetAvailable(requestCode, args);
        }
        else {
            final InternetRequest r = new InternetRequest(requestCode, args);
            synchronized (this.requests) {
                // Requests compare equal by id, so a repeated id replaces the earlier entry, which
                // moves to the end with the newer args.
                if (this.requests.contains(r)) {
                    this.requests.remove(r);
                }
                this.requests.add(r);
            }
            showRequestInternetDialog();
            registerNetworkStateReceiver();
        }
    }

    protected void scheduleRequestActionWithInternetTask(final int requestCode, final Bundle args) {
        // arg1 carries the request code; the handler defers the call to a later loop pass, where
        // isActivityValid is checked.
        this.handler.sendMessage(this.handler.obtainMessage(REQUEST_INTERNET_ACTION, requestCode, 1, args));
    }

    private void registerNetworkStateReceiver() {
        if (this.networkStateChangeReceiver == null) {
            // The receiver holds only the handler, not the activity, and signals by posting a
            // message.
            this.networkStateChangeReceiver = new NetworkStateChangeReceiver(this.handler);
            registerReceiver(this.networkStateChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    private void unregisterNetworkStateReceiver() {
        if (networkStateChangeReceiver != null) {
            unregisterReceiver(networkStateChangeReceiver);
            networkStateChangeReceiver = null;
        }
    }

    private void closeRequestInternetDialog() {
        // Flushes pending transactions so a dialog shown moments ago can be found by tag and
        // removed. The removal runs at once, so a dialog shown again right after is a new one.
        getSupportFragmentManager().executePendingTransactions();
        final Fragment dialogFragment = getSupportFragmentManager().findFragmentByTag("REQUEST_INTERNET");
        if (dialogFragment != null && !dialogFragment.isRemoving()) {
            getSupportFragmentManager().beginTransaction().remove(dialogFragment).commitNow();
        }
        dialogShowInTransaction = false;
    }

    private void showRequestInternetDialog() {
        // Shows or confirms the dialog when no show is pending, and also whenever exactly one
        // request is queued; a second request queued while a show is pending does nothing here.
        if (!dialogShowInTransaction || requests.size() == 1) {
            Fragment dialogFragment = getSupportFragmentManager().findFragmentByTag("REQUEST_INTERNET");
            if (dialogFragment != null && !dialogFragment.isRemoving()) {
                dialogShowInTransaction = false; // Dialog is already shown, so reset the flag.
            }
            else {
                final InternetRequestDialogFragment dialog = InternetRequestDialogFragment.createInstance();
                dialog.show(getSupportFragmentManager(), "REQUEST_INTERNET");
                dialogShowInTransaction = true;
            }
        }
    }

    private void notifyInternetAvailability() {
        // The dialog and receiver are dropped before draining and come back only if the connection
        // is lost during the loop.
        closeRequestInternetDialog();
        unregisterNetworkStateReceiver();

        InternetRequest r;
        // Each request is removed before its callback runs, so a callback that queues again is not
        // lost or replayed twice; if the link drops midway, the rest stay queued and wait for the
        // next connectivity broadcast.
        while (requests.size() > 0) {
            if (!DeviceUtils.isInternetAvailable(this)) {
                showRequestInternetDialog();
                registerNetworkStateReceiver();
                return;
            }
            synchronized (this.requests) {
                r = this.requests.get(0);
                this.requests.remove(r);
            }

            onInternetAvailable(r.id, r.args);
        }
    }

    /**
     * Performs the action for requestCode; it is called at once when online, on replay, or for a
     * live loader.
     */
    protected abstract void onInternetAvailable(int requestCode, final Bundle args);

    /**
     * Called once for each queued request when the user cancels the dialog.
     */
    protected abstract void onInternetRequestCancel(int requestCode, final Bundle args);

    private static class NetworkStateChangeReceiver extends BroadcastReceiver {
        private final Handler handler;

        private NetworkStateChangeReceiver(final Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The broadcast fires on every connectivity change, so a message is posted only when a
            // connection is actually up.
            if (DeviceUtils.isInternetAvailable(context)) {
                this.handler.sendEmptyMessage(REQUEST_INTERNET_READY);
            }
        }
    }

    /**
     * Parcelable pair of request code and args, so the queue can be stored in saved state.
     */
    private static class InternetRequest implements Parcelable {

        private final int id;
        private final Bundle args;

        private InternetRequest(final int id, final Bundle args) {
            this.id = id;
            this.args = args;
        }

        @Override
        public int describeContents() {
            // Reports the Bundle's content flags, such as file descriptors, or 0 when there are no
            // args.
            return this.args != null ? this.args.describeContents() : 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            dest.writeInt(this.id);
            dest.writeBundle(this.args);
        }

        public static final Creator<InternetRequest> CREATOR = new Creator<InternetRequest>() {
            @Override
            public InternetRequest createFromParcel(final Parcel in) {
                return new InternetRequest(in.readInt(), in.readBundle());
            }

            @Override
            public InternetRequest[] newArray(final int size) {
                return new InternetRequest[size];
            }
        };

        @Override
        public boolean equals(final Object o) {
            // Equality uses the id alone, and a Number with the same int value also counts as
            // equal; hashCode uses only the id to match.
            return this == o || (o instanceof Number ? this.id == ((Number)o).intValue() : o instanceof InternetRequest ? this.id == ((InternetRequest)o).id : false);
        }

        @Override
        public int hashCode() {
            return this.id * 31;
        }
    }
}
