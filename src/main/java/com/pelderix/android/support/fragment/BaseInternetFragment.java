package com.pelderix.android.support.fragment;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;

import com.pelderix.android.support.event.EventBus;
import com.pelderix.android.support.event.InternetRequestDialogCancelEvent;
import com.pelderix.android.support.internal.InternetRequestInfo;
import com.pelderix.android.support.receiver.NetworkStateChangeReceiver;
import com.pelderix.android.support.task.WebServiceTaskLoader;
import com.pelderix.android.support.util.ResourceHelper;
import com.squareup.otto.Subscribe;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * Fragment that runs actions needing connectivity: when offline it queues each request, shows a
 * dialog and waits for a connectivity broadcast, then replays the queued requests in order.
 */
public abstract class BaseInternetFragment extends BasePreloaderFragment {
    private static final String STATE_REQUESTS_IDS = "BaseInternetFragment:requests";

    private static final int MESSAGE_ID_INTERNET_ACTION = 8;
    private static final int MESSAGE_ID_INTERNET_READY = 9;

    private ConnectivityManager connectivityManager;
    private NetworkStateChangeReceiver networkStateChangeReceiver;
    /**
     * Pending requests waiting for connectivity; guarded by its own monitor where copied or
     * drained, and saved across recreation as a Parcelable array.
     */
    private final HashSet<InternetRequestInfo> requests = new LinkedHashSet<>(3);

    /**
     * True while a dialog show has been committed but may not yet be findable by tag, so later
     * requests do not stack a second dialog.
     */
    private boolean dialogShowInTransaction = false;

    private final Object eventBusHandler = new Object() {
        @Subscribe
        public void onInternetRequestDialogCancel(InternetRequestDialogCancelEvent event) {
            // Only cancel events raised from this fragment's own activity drain the queue; other
            // activities' dialogs are ignored.
            if (event.match(getActivity())) {
                unregisterNetworkStateReceiver();
                InternetRequestInfo[] cancelledRequests;

                // Snapshot and clear under the lock so the callbacks below run without holding it
                // and can enqueue new requests safely.
                synchronized (requests) {
                    cancelledRequests = requests.toArray(new InternetRequestInfo[requests.size()]);
                    requests.clear();
                }

                for (InternetRequestInfo request : cancelledRequests) {
                    onInternetRequestCancel(request.id, request.args);
                }
            }
        }
    };

    /**
     * Called then internet request was cancelled. Cancellation occured when user clicks to dialog button of from hardware keyboard
     * @param requestId Id of request which was cancelled
     * @param args Arguments of the request, may be null
     */
    protected abstract void onInternetRequestCancel(int requestId, Bundle args);

    /**
     * Called when internet connection is available
     * @param requestId Id of request
     * @param args Arguments of the request, may be null
     */
    protected abstract void onInternetAvailable(int requestId, Bundle args);

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        synchronized (requests) {
            int size = requests.size();

            // Nothing is written when the queue is empty, so restore checks for the key rather
            // than an empty array.
            if (size > 0) {
                outState.putParcelableArray(STATE_REQUESTS_IDS, requests.toArray(new Parcelable[size]));
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so dialog cancellation is only
        // handled while a view exists.
        EventBus.register(eventBusHandler);

        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_REQUESTS_IDS)) {
            Parcelable[] reqs = savedInstanceState.getParcelableArray(STATE_REQUESTS_IDS);
            for (Parcelable req : reqs) {
                requests.add((InternetRequestInfo) req);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // On return to the foreground, queued requests either run now or wait for the receiver;
        // the receiver is dropped again in onPause.
        if (requests.size() > 0) {
            if (isInternetAvailable()) {
                notifyInternetAvailability();
            } else {
                registerNetworkStateReceiver();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterNetworkStateReceiver();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unregisterNetworkStateReceiver();
        EventBus.unregister(eventBusHandler);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MESSAGE_ID_INTERNET_ACTION:
                // arg1 carries the request id and obj the arguments, as packed by
                // scheduleRequestActionWithInternetTask.
                requestActionWithInternet(msg.arg1, (Bundle) msg.obj);
                return true;

            case MESSAGE_ID_INTERNET_READY:
                notifyInternetAvailability();
                return true;

            default:
                return super.handleMessage(msg);
        }
    }

    protected boolean isInternetAvailable() {
        // No active network is treated the same as a disconnected one.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Calls loader if it not running in cancelled state. If loader does not exists or its cancelled it checks for
     * internet connectivity to start or restart loader.
     *
     * @param loaderId Loader id
     * @param args Arguments
     * @see #requestLoaderActionWithOptionalInternet(android.support.v4.app.LoaderManager, int, android.os.Bundle)
     */
    @SuppressWarnings({"unused", "ConstantConditions"})
    protected void requestLoaderActionWithOptionalInternet(int loaderId, Bundle args) {
        requestLoaderActionWithOptionalInternet(getLoaderManager(), loaderId, args);
    }

    /**
     * Checks if loader for specified id is exists and not in cancelled state.
     * If there are no such loader or it in cancelled state it checks for internet connectivity.
     * If internet present loader is called (or restarted) and task starts immediately.
     * If internet not present than {@link android.net.ConnectivityManager.CONNECTIVITY_ACTION} listener is
     * registered. When internet is present each pending task will be invoked one by one request order.
     * If internet disappers when tasks are iterated it stops processing queue and waits for one more time for internet to appear.
     *
     * @param loaderManager Loader manager
     * @param loaderId Loader id
     * @param args Arguments
     */
    @SuppressWarnings("ConstantConditions")
    protected void requestLoaderActionWithOptionalInternet(LoaderManager loaderManager, int loaderId, Bundle args) {
        // A running, non-cancelled loader is reused without a connectivity check; a missing or
        // cancelled one goes through the internet check.
        Loader<?> loader = loaderManager.getLoader(loaderId);
        if (loader != null) {
            if (!(loader instanceof WebServiceTaskLoader)) {
                // Only WebServiceTaskLoader exposes isCancelled, so any other loader type under
                // this id is rejected.
                throw new IllegalStateException("Loader must inherit WebServiceTaskLoader.class to use this feature");
            }

            if (!((WebServiceTaskLoader) loader).isCancelled()) {
                onInternetAvailable(loaderId, args);
                return;
            }
        }

        requestActionWithInternet(loaderId, args);
    }

    /**
     * Checks for internet connectivity. If connection not present it remembers request and shows dialog.
     * After dialog is closed it waits when {@link android.net.ConnectivityManager.CONNECTIVITY_ACTION} occurs.
     * When connectivity is available, call {@link #onInternetAvailable(int, android.os.Bundle)} for each of pending requests.
     *
     * @param requestId Request is
     * @param args Request arguments
     */
    protected void requestActionWithInternet(int requestId, Bundle args) {
        if (isInternetAvailable()) {
            onInternetAvailable(requestId, args);
        } else {
            InternetRequestInfo request = new InternetRequestInfo(requestId, args);
            synchronized (requests) {
                // Removing before adding moves a repeated request to the end of the queue,
                // refreshing its order relative to other requests.
                if (requests.contains(request)) {
                    requests.remove(request);
                }
                requests.add(request);
            }

            // Dialog first, then receiver; the receiver is only created once, so repeated offline
            // requests share it.
            showRequestInternetDialog();
            registerNetworkStateReceiver();
        }
    }

    /**
     * Adds "request internet" to queue, so it will run after another pending tasks.
     *
     * @param requestId Request is
     * @param args Request arguments
     */
    protected void scheduleRequestActionWithInternetTask(int requestId, Bundle args) {
        // Posting through the handler defers the check until current work finishes; the arg2 value
        // of 1 is never read here.
        handler.sendMessage(handler.obtainMessage(MESSAGE_ID_INTERNET_ACTION, requestId, 1, args));
    }

    /**
     * This dialog will be displayed, when internet connectivity not present.
     * By default it is custom dialog with reference to system settings form config wireless connections.
     * User can revert back by clicking button "Cancel" or by hardware keyboard.
     *
     * @return Dialog
     */
    @SuppressWarnings("ConstantConditions")
    protected DialogFragment createInternetRequestDialog() {
        // A zero id means the string resource is absent, so the dialog is created without a title.
        int titleId = ResourceHelper.getStringId(getActivity(), "dialog_request_internet_title");
        return InternetRequestDialogFragment.createDialog(ResourceHelper.getLayoutId(getActivity(), "dialog_request_internet"),
                titleId != 0 ? getString(titleId) : null);
    }

    private void registerNetworkStateReceiver() {
        // Null check keeps at most one receiver registered at a time.
        if (networkStateChangeReceiver == null) {
            networkStateChangeReceiver = NetworkStateChangeReceiver.register(getActivity(), handler, MESSAGE_ID_INTERNET_READY);
        }
    }

    private void unregisterNetworkStateReceiver() {
        if (networkStateChangeReceiver != null) {
            // Clearing the field after unregistering lets a later register call create a fresh
            // receiver.
            getActivity().unregisterReceiver(networkStateChangeReceiver);
            networkStateChangeReceiver = null;
        }
    }

    private void closeRequestInternetDialog() {
        FragmentManager fm = getFragmentManager();
        // Flushing pending transactions makes a just-committed show visible to the tag lookup
        // below, so it can be removed.
        fm.executePendingTransactions();

        Fragment dialogFragment = fm.findFragmentByTag("REQUEST_INTERNET");
        if (dialogFragment != null && !dialogFragment.isRemoving()) {
            fm.beginTransaction()
                    .remove(dialogFragment)
                    .commit();
        }

        dialogShowInTransaction = false;
    }

    private void showRequestInternetDialog() {
        // Skips while a show is already in flight, except for the first queued request, which must
        // always get a dialog.
        if (!dialogShowInTransaction || requests.size() == 1) {
            Fragment dialogFragment = getFragmentManager().findFragmentByTag("REQUEST_INTERNET");

            // A dialog that is being removed counts as absent, so a new one is shown in its place.
            if (dialogFragment == null || dialogFragment.isRemoving()) {
                createInternetRequestDialog().show(getFragmentManager(), "REQUEST_INTERNET");
                dialogShowInTransaction = true;
            } else {
                dialogShowInTransaction = false;
            }
        }
    }

    private void notifyInternetAvailability() {
        // Dialog and receiver are torn down before the drain; if connectivity drops mid-drain the
        // dialog is shown again and the receiver waits for the next connectivity broadcast.
        closeRequestInternetDialog();
        unregisterNetworkStateReceiver();

        while (requests.size() > 0) {
            if (!isInternetAvailable()) {
                showRequestInternetDialog();
                registerNetworkStateReceiver();
                break;
            } else {
                InternetRequestInfo request;

                synchronized (requests) {
                    Iterator<InternetRequestInfo> i = requests.iterator();
                    // The set keeps insertion order, so requests are replayed in request order,
                    // a repeated one after the move-to-end above.
                    request = i.next();
                    i.remove();
                }

                onInternetAvailable(request.id, request.args);
            }
        }
    }
}
