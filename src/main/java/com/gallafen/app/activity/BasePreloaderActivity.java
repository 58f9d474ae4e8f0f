/*
 * Gives subclasses a preloader view that blocks touches while it is shown. showPreloader and
 * hidePreloader keep a counter, and the view stays visible while the counter is above zero, so
 * nested operations can each show and hide it. Subclasses supply the layout in initContentView,
 * and it must contain R.id.preloader.
 */
package com.gallafen.app.activity;

import android.os.Bundle;
import android.view.View;

import com.gallafen.app.R;
import com.gallafen.app.widget.BlockEventsTouchListener;
import com.newrelic.agent.android.instrumentation.MetricCategory;
import com.newrelic.agent.android.instrumentation.Trace;

public abstract class BasePreloaderActivity extends BaseActivity {
    /**
     * Number of showPreloader calls not yet matched by hidePreloader; never left below zero.
     */
    private int preloaderInvokes = 0;
    private View preloaderView;

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved so a recreated activity shows the preloader again, even though its counter starts
        // at zero.
        outState.putBoolean("base_show_preloader", this.preloaderView.getVisibility() == View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initContentView(savedInstanceState);
        // Skipped when the activity is finishing; preloaderView then stays null, and show and hide
        // only change the counter.
        if (!isFinishing()) {
            this.preloaderView = findViewById(R.id.preloader);
            this.preloaderView.setOnTouchListener(new BlockEventsTouchListener());
            final boolean showPreloader =
                    this.preloaderInvokes > 0 || (savedInstanceState != null && savedInstanceState.getBoolean("base_show_preloader", false));
            this.preloaderView.setVisibility(showPreloader ? View.VISIBLE : View.GONE);
        }
    }

    @Trace(category = MetricCategory.VIEW_LAYOUT)
    protected abstract void initContentView(final Bundle savedInstanceState);

    /**
     * Example: show, show, hide leaves the counter at 1 and the view visible; a second hide brings
     * it to 0 and hides the view.
     */
    protected void showPreloader() {
        if (this.preloaderInvokes < 0) {
            this.preloaderInvokes = 0;
        }
        this.preloaderInvokes++;
        if (this.preloaderView != null) {
            this.preloaderView.setVisibility(View.VISIBLE);
        }
    }

    protected void hidePreloader() {
        this.preloaderInvokes--;
        // Extra hides leave the counter at 0 rather than negative, so the next show always makes
        // the view visible.
        if (this.preloaderInvokes <= 0) {
            this.preloaderInvokes = 0;
            if (this.preloaderView != null) {
                this.preloaderView.setVisibility(View.GONE);
            }
        }
    }

}
