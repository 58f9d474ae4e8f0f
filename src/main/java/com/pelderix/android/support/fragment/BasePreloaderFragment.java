/*
 * Shows and hides a loading overlay view, counting how many times it has been shown. The view's id
 * is resolved when the activity is created, and touches on that view are blocked. The counter is
 * saved in instance state and restored, so the overlay is shown again after the fragment is
 * recreated. By default the first hidePreloader hides the view; with multiple invokes enabled the
 * view hides only when every show has been matched by a hide.
 */
package com.pelderix.android.support.fragment;

import android.os.Bundle;
import android.view.View;

import com.pelderix.android.support.util.ResourceHelper;
import com.pelderix.android.support.widget.BlockEventsTouchListener;

public abstract class BasePreloaderFragment extends BaseFragment {
    private static final String STATE_PRELOADER_INVOKES = "BasePreloaderFragment:preloaderInvokes";
    protected static final int NO_PRELOADER = 0;

    private boolean multipleInvokes = true;
    private int preloaderInvokes = 0;
    private int preloaderId = NO_PRELOADER;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_PRELOADER_INVOKES, preloaderInvokes);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // NO_PRELOADER (0) turns off all view handling; showPreloader and hidePreloader then only
        // change the counter.
        preloaderId = getPreloaderId();

        if (preloaderId != NO_PRELOADER) {
            multipleInvokes = isSupportMultipleInvokes();
            if (savedInstanceState != null) {
                // If the key is missing, the current count is kept as the default.
                preloaderInvokes = savedInstanceState.getInt(STATE_PRELOADER_INVOKES, preloaderInvokes);
            }

            // Disable user events
            View preloaderView = getView().findViewById(preloaderId);
            // The view must exist by now, and the layout must contain the resolved preloader id.
            assert preloaderView != null;
            preloaderView.setOnTouchListener(new BlockEventsTouchListener());

            // Re-enable if preloader should be visible, since it because of saving and restoring it visibility
            if (preloaderInvokes > 0) {
                preloaderView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * With the default false, a single hidePreloader zeroes the counter however many shows came
     * before it.
     */
    protected boolean isSupportMultipleInvokes() {
        return false;
    }

    protected void resetPreloaderInvokes() {
        assert isSupportMultipleInvokes();
        preloaderInvokes = 0;
    }

    protected int getPreloaderId() {
        return ResourceHelper.getId(getActivity(), "preloader");
    }

    /**
     * Show preloader - progress bar, spinner or displays another loading visuals
     */
    protected void showPreloader() {
        assert preloaderInvokes >= 0;
        ++preloaderInvokes;

        View view = getView();
        // If the view isn't created yet, only the counter changes; onActivityCreated applies it
        // later.
        if (view != null && preloaderId != NO_PRELOADER) {
            view.findViewById(preloaderId).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hide preloader - progress bar, spinner or displays another loading visuals
     */
    protected void hidePreloader() {
        assert preloaderInvokes > 0;
        --preloaderInvokes;

        // Example with multiple invokes: two shows give 2, and the first hide leaves 1 with the
        // view still visible. The second hide reaches 0 and hides it. Without multiple invokes,
        // the first hide falls through, forces 0 and hides the view.
        if (preloaderInvokes > 0 && multipleInvokes) {
            return;
        }

        preloaderInvokes = 0;

        View view = getView();
        if (view != null && preloaderId != NO_PRELOADER) {
            view.findViewById(preloaderId).setVisibility(View.GONE);
        }
    }
}
