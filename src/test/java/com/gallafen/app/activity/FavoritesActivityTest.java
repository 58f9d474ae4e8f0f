/*
 * Signs in, marks product 1011 as a favourite on its product screen, and waits for the toast that
 * confirms it. It then opens the favourites grid and checks its one tile and the intent a tap on
 * that tile starts. The same product screen stays open and removes the favourite while the
 * favourites screen is paused. Resuming that screen must then reload the grid down to its empty
 * view.
 */
package com.gallafen.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.gallafen.app.AppTestCase;
import com.gallafen.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * J10 a favourite added and removed on the product screen, and the favourites screen that lists it.
 */
public class FavoritesActivityTest extends AppTestCase {

    @Test
    public void addListAndRemoveFavorite() throws Exception {
        signIn();
        ProductActivity product = ProductActivityTest.open(1011).get();
        View favorite = product.findViewById(R.id.product_favorite);
        // The favourite control only becomes visible once the product has loaded, so the click
        // waits for it.
        waitFor(() -> favorite.getVisibility() == View.VISIBLE);
        favorite.performClick();
        waitFor(() -> "Added to your favorites.".equals(ProductActivityTest.toast()));

        ActivityController<FavoritesActivity> controller = Robolectric.buildActivity(FavoritesActivity.class).setup();
        FavoritesActivity favorites = controller.get();
        GridView list = (GridView) favorites.findViewById(R.id.favorites_list);
        // The grid loads asynchronously, so its count is polled until the one added favourite
        // arrives.
        waitFor(() -> list.getAdapter().getCount() == 1);
        View tile = list.getAdapter().getView(0, null, list);
        assertEquals("Wrap Front Top", ((TextView) tile.findViewById(R.id.favorites_item_title)).getText().toString());
        list.performItemClick(tile, 0, 0);
        Intent open = shadowOf(favorites).getNextStartedActivity();
        // The tapped tile must start the product screen for the same colour id, 1011, with the
        // no-parent extra set to true.
        assertEquals(1011, open.getIntExtra(ProductActivity.EXTRA_COLOR_ID, 0));
        assertTrue(open.getBooleanExtra(ProductActivity.EXTRA_NO_PARENT, false));

        // Removed on the product screen, it leaves the favourites screen when that comes back.
        controller.pause();
        favorite.performClick();
        waitFor(() -> "Removed from your favorites.".equals(ProductActivityTest.toast()));
        // The favourites screen is paused while the removal happens, so only this resume can bring
        // the change in.
        controller.resume();
        waitFor(() -> favorites.findViewById(R.id.favorites_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getCount());
    }
}
