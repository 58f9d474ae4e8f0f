/*
 * Shows the user's favorite product colors in a grid and opens the product screen for a tapped
 * item. The list is fetched through loader request 500 once creation completes, and the loaded
 * colors are stored in the session. On resume the grid size is compared with the session's
 * favorites count, and the list is fetched again when they differ. isLoaded separates the first
 * load from refreshes: it picks initLoader or restartLoader and decides whether a cancelled
 * request or a closed error dialog finishes the screen.
 */
package com.gallafen.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.pelderix.android.support.event.DialogCloseEvent;
import com.pelderix.android.support.event.DialogRetryEvent;
import com.pelderix.android.support.event.EventBus;
import com.pelderix.android.support.task.TaskLoaderResult;
import com.pelderix.android.widget.BaseItemAdapter;
import com.gallafen.app.App;
import com.gallafen.app.R;
import com.gallafen.app.domain.Color;
import com.gallafen.app.task.FavoritesLoader;
import com.gallafen.app.task.WebServiceTaskLoader;
import com.gallafen.app.widget.DAMImageView;
import com.squareup.otto.Subscribe;

public class FavoritesActivity extends BaseCartActivity {

    /**
     * Becomes true after the first successful load and stays true; until then a cancelled or
     * failed first request closes the screen.
     */
    private boolean isLoaded = false;

    private GridView favoritesView;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.favorites);

        final float density = getResources().getDisplayMetrics().density;

        // columns are about 150dp wide, images 1.4 times taller than wide
        final int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Example: a 1080 px wide screen at density 3 gives 1080 / 450 = 2.4, so 2 columns; each
        // image is then ceil(540) = 540 px wide and ceil(756) = 756 px tall.
        final int columnsCount = (int) Math.floor((float) screenWidth / (150 * density));
        final int imageWidth = (int) Math.ceil((float) screenWidth / columnsCount);
        final int imageHeight = (int) Math.ceil(((float) screenWidth / columnsCount) * 1.40f);

        // The empty view stays hidden and is attached to the grid only in onFavoritesLoaded, so it
        // does not show while the first request is still running.
        findViewById(R.id.favorites_empty).setVisibility(View.GONE);

        favoritesView = (GridView) findViewById(R.id.favorites_list);
        favoritesView.setNumColumns(columnsCount);
        favoritesView.setAdapter(new FavoritesAdapter(imageWidth, imageHeight));
        favoritesView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Color color = (Color) parent.getItemAtPosition(position);
                final Intent intent = new Intent(FavoritesActivity.this, ProductActivity.class);
                intent.putExtra(ProductActivity.EXTRA_PRODUCT_ID, color.productId);
                intent.putExtra(ProductActivity.EXTRA_COLOR_ID, color.id);
                // Along with the tapped item's product and color ids, a no-parent flag and the
                // referral source "favorites" are passed.
                intent.putExtra(ProductActivity.EXTRA_NO_PARENT, true);
                intent.putExtra(ProductActivity.EXTRA_REF_SOURCE, "favorites");
                startActivity(intent);
            }
        });

        // The analytics event is sent only on a fresh start, not when the activity is re-created.
        if(savedInstanceState == null) {
            App.getGATracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Navigation")
                    .setAction("View Favorites")
                    .setLabel("Android")
                    .build());
        }

        EventBus.register(this);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The first fetch is requested once creation has completed, with no arguments.
        requestLoaderActionWithOptionalInternet(500, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isLoaded) {
            // The grid size is compared with the session's favorites count only after a successful
            // load; any difference triggers a new fetch.
            if(favoritesView.getAdapter().getCount() != App.getSession().getFavoritesCount()) {
                requestActionWithInternet(500, null);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
    }

    @Override
    protected void onConfigureActionBar(ActionBar actionBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
    }

    @Override
    protected SearchView createSearchMenuView() {
        final SearchView searchView = super.createSearchMenuView();
        // The search box is limited to 70% of the screen width and starts expanded, but without
        // focus.
        searchView.setMaxWidth(Math.round(getResources().getDisplayMetrics().widthPixels * 0.7f));
        searchView.setIconifiedByDefault(false);
        searchView.setIconified(false);
        searchView.clearFocus();
        return searchView;
    }

    @Override
    protected void onInternetAvailable(int requestId, Bundle args) {
        if(requestId == 500) {
            showPreloader();
            // The first load uses initLoader, which reuses an existing loader for id 500, for
            // example after re-creation; later loads use restartLoader to fetch fresh data.
            if(isLoaded) {
                getSupportLoaderManager().restartLoader(requestId, args, this);
            } else {
                getSupportLoaderManager().initLoader(requestId, args, this);
            }
        }
    }

    @Override
    protected void onInternetRequestCancel(int requestId, Bundle args) {
        // Cancelling before anything was loaded leaves nothing to show, so the screen closes;
        // after a load the current grid stays.
        if(requestId == 500 && !isLoaded) {
            finish();
        }
    }

    @Override
    public Loader onCreateLoader(int taskId, Bundle args) {
        if(taskId == 500) {
            return new FavoritesLoader(this, args);
        } else {
            throw new IllegalArgumentException("Unsupported loader: " + taskId);
        }
    }

    @Override
    public void onLoadFinished(Loader<TaskLoaderResult> loader, TaskLoaderResult result) {
        if(isActivityValid()) {
            if (loader.getId() == 500) {
                hidePreloader();
                // On success the loader is kept so its result can be delivered again after
                // re-creation; on failure it is destroyed so the next attempt starts a new one.
                if (result.isSuccess()) {
                    isLoaded = true;
                    onFavoritesLoaded((Color[])result.getData());
                } else {
                    getSupportLoaderManager().destroyLoader(loader.getId());
                    processLoaderError((WebServiceTaskLoader) loader, result);
                }
            }
        }
    }

    @Subscribe
    public void onDialogRetry(DialogRetryEvent event) {
        if(event.match(this, 500)) {
            showPreloader();
            getSupportLoaderManager().restartLoader(event.getId(), event.getArguments(), this);
        }
    }

    @Subscribe
    public void onDialogClose(DialogCloseEvent event) {
        // Closing the error dialog before any successful load closes the screen as well; after a
        // load, only the dialog closes.
        if(event.match(this, 500)) {
            if(!isLoaded) {
                finish();
            }
        }
    }

    private void onFavoritesLoaded(Color[] favorites) {
        final FavoritesAdapter adapter = (FavoritesAdapter) favoritesView.getAdapter();
        adapter.clearAndAddAll(favorites);
        // With the empty view attached now, the grid shows it whenever the loaded list is empty.
        favoritesView.setEmptyView(findViewById(R.id.favorites_empty));
        // Storing the list in the session gives onResume the count it compares against.
        App.getSession().setFavorites(favorites);
    }

    private class FavoritesAdapter extends BaseItemAdapter<Color> {

        private final int imageWidth;
        private final int imageHeight;

        private FavoritesAdapter(int imageWidth, int imageHeight) {
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are recycled, and the picture height is set only when a view is inflated
            // because a recycled view keeps it.
            View view = convertView;
            if(view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.favorites_item, parent, false);
                view.findViewById(R.id.favorites_item_picture).getLayoutParams().height = imageHeight;
            }
            final Color color = getItem(position);
            // The unavailable marker is shown only for colors whose available flag is false.
            view.findViewById(R.id.favorites_item_unavailable).setVisibility(color.available ? View.GONE : View.VISIBLE);
            ((TextView) view.findViewById(R.id.favorites_item_title)).setText(color.title);
            ((TextView) view.findViewById(R.id.favorites_item_desc)).setText(color.subTitle);
            // Only the first image is shown; when there is none the picture is cleared so a
            // recycled view does not keep the previous item's image.
            if(color.images.length > 0) {
                ((DAMImageView) view.findViewById(R.id.favorites_item_picture)).loadImage(color.images[0], imageWidth, imageHeight);
            } else {
                ((DAMImageView) view.findViewById(R.id.favorites_item_picture)).clearImage();
            }
            return view;
        }
    }
}
