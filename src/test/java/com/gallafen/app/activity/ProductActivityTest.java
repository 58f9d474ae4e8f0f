/*
 * Drives the product screen through Robolectric against the test server's catalog. Each test opens
 * a product from the event 1 list through open, then works its views and checks what the screen
 * shows or starts. open builds the list activity and clicks the grid row whose colour id matches.
 * It then builds the ProductActivity from the intent the list started, and waits until a size is
 * selected so the screen has its data. toast reads Robolectric's latest toast, so a toast check
 * depends on ShadowToast state; one test resets that state before it checks again.
 */
package com.gallafen.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gallafen.app.App;
import com.gallafen.app.AppTestCase;
import com.gallafen.app.R;
import com.gallafen.app.domain.Color;
import com.gallafen.app.domain.Sku;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * J7 the product screen (colours, sizes, prices, images, zoom, size chart), J8 add to cart, J9 add
 * to wait list.
 */
public class ProductActivityTest extends AppTestCase {

    @Test
    public void coloursImagesZoomAndSizeChart() {
        ProductActivity product = open(1011).get();
        ViewPager images = (ViewPager) product.findViewById(R.id.product_images);
        assertEquals(3, images.getAdapter().getCount());
        assertEquals("$24.00", text(product, R.id.product_price_new));

        // A tap on an image opens the zoom screen at that image; its hint shows on the first two openings.
        View page = ProductListActivityTest.find(images, view -> Integer.valueOf(1).equals(view.getTag()));
        // The page is found by its tag, which is 1, and the zoom screen is then expected to open
        // at item 1, the same image that was tapped.
        page.performClick();
        Intent zoom = shadowOf(product).getNextStartedActivity();
        assertEquals(3, zoom.getStringArrayExtra(ImageActivity.EXTRA_IMAGES).length);
        // The same intent builds the zoom screen three times, and each build is a new activity.
        // The hint shows on the first two builds and is gone on the third, so the count of
        // openings must outlast each activity instance.
        for (int visibility : new int[]{View.VISIBLE, View.VISIBLE, View.GONE}) {
            ImageActivity image = Robolectric.buildActivity(ImageActivity.class, zoom).setup().get();
            assertEquals(1, ((ViewPager) image.findViewById(R.id.image_pager)).getCurrentItem());
            assertEquals(visibility, image.findViewById(R.id.image_zoom_help).getVisibility());
        }

        // The size chart page opens from its link.
        product.findViewById(R.id.product_size_chart).performClick();
        SizeChartActivity chart = Robolectric.buildActivity(SizeChartActivity.class, shadowOf(product).getNextStartedActivity()).setup().get();
        // The chart's WebView is read as the first child of the window's content view.
        WebView webView = (WebView) ((ViewGroup) chart.findViewById(android.R.id.content)).getChildAt(0);
        // The shadow records the last URL the WebView loaded, and that URL points at the local
        // test server's port.
        assertEquals("http://127.0.0.1:" + server.getPort() + "/size-chart/101", shadowOf(webView).getLastLoadedUrl());

        // Colour Oat has no images of its own and its own sizes; its XL costs more.
        ((Spinner) product.findViewById(R.id.product_color)).setSelection(2);
        // Changing colour reloads the screen's data asynchronously, so the test waits for the
        // image adapter to empty before it checks that the pager container is hidden.
        waitFor(() -> images.getAdapter().getCount() == 0);
        assertEquals(View.GONE, product.findViewById(R.id.product_images_pager).getVisibility());
        Spinner sizes = (Spinner) product.findViewById(R.id.product_size);
        // The size list is rebuilt from the new colour's SKUs, and its first item's id shows which
        // colour's sizes are loaded.
        assertEquals(101301, ((Sku) sizes.getItemAtPosition(0)).id);
        sizes.setSelection(4);
        // Position 4 is the size whose price differs from the colour's base price, so the
        // new-price text changes only once that selection has been handled.
        waitFor(() -> text(product, R.id.product_price_new).equals("$28.00"));
    }

    @Test
    public void addToCartSignedIn() throws Exception {
        // The test signs in first so the added item lands in a session order that can be read
        // back.
        signIn();
        ActivityController<ProductActivity> controller = open(1011);
        controller.get().findViewById(R.id.product_add_to_cart).performClick();
        waitFor(() -> "Added to your cart.".equals(toast()));
        // 101101 is the SKU selected when the screen opened, and it becomes the order's first line
        // item.
        assertEquals(101101, App.getSession().getOrder().lineItems[0].sku.id);

        // The handled result does not come again when the screen comes back.
        ShadowToast.reset();
        // The screen is taken through the lifecycle of leaving and coming back. The main looper is
        // then idled to run anything posted on resume, so a result replayed on return would raise
        // the toast again.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void soldOutSizeGoesToWaitList() throws Exception {
        signIn();
        ProductActivity product = open(1011).get();
        ((Spinner) product.findViewById(R.id.product_color)).setSelection(1);
        // Colour position 1's sizes load asynchronously, so the test waits for the first SKU id to
        // change before it reads the rows.
        Spinner sizes = (Spinner) product.findViewById(R.id.product_size);
        waitFor(() -> ((Sku) sizes.getItemAtPosition(0)).id == 101201);
        // Ink M (sku 101203) is sold out: its row offers the wait list, and picking it swaps the buttons.
        View soldOut = sizes.getAdapter().getDropDownView(2, null, sizes);
        // getDropDownView builds each row fresh, and in the first row, which is in stock, the
        // wait-list link is hidden.
        assertEquals(View.GONE, sizes.getAdapter().getDropDownView(0, null, sizes).findViewById(R.id.dropdown_view_size_unavailable_waitlist).getVisibility());
        sizes.setSelection(2);
        waitFor(() -> product.findViewById(R.id.product_add_to_wait_list).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, product.findViewById(R.id.product_add_to_cart).getVisibility());
        // The sold-out row built earlier still carries its link's click handler, so the link can
        // be tapped without opening the dropdown.
        soldOut.findViewById(R.id.dropdown_view_size_unavailable_waitlist).performClick();
        waitFor(() -> "Added to your wait list.".equals(toast()));
    }

    /** Opens the product screen from the row of that colour in the list of event 1. */
    static ActivityController<ProductActivity> open(int colorId) {
        // The list must have loaded before its colours can be read, which is why the test waits on
        // the grid's count.
        ProductListActivity list = Robolectric.buildActivity(ProductListActivity.class,
                new Intent().putExtra(ProductListActivity.EXTRA_EVENT_ID, 1)).setup().get();
        GridView grid = (GridView) list.findViewById(R.id.product_list);
        waitFor(() -> grid.getAdapter().getCount() > 0);
        List<Color> colors = ProductListActivityTest.colors(list);
        // Every row whose colour id matches is clicked, and each click queues an intent; only the
        // first queued intent is built into the product screen.
        for (int i = 0; i < colors.size(); i++) {
            if (colors.get(i).id == colorId) {
                grid.performItemClick(null, i, 0);
            }
        }
        ActivityController<ProductActivity> controller = Robolectric.buildActivity(ProductActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        // setup runs create through resume, and a selected size marks that the product data has
        // arrived.
        waitFor(() -> ((Spinner) controller.get().findViewById(R.id.product_size)).getSelectedItem() != null);
        return controller;
    }

    static String toast() {
        // Returns null when no toast has been shown since the last reset; otherwise it casts the
        // toast's view to a TextView and reads its text.
        return ShadowToast.getLatestToast() == null ? null : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private static String text(ProductActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
