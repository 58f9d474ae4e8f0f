/*
 * Runs the path from the main screen's navigation drawer to a category screen. The test clicks a
 * drawer row and captures the intent that click starts, then uses it to build the category screen.
 * It checks that screen's title and rows, and the category path that two of the rows pass on when
 * clicked.
 */
package com.gallafen.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.gallafen.app.AppTestCase;
import com.gallafen.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CategoryActivityTest extends AppTestCase {

    @Test
    public void aDrawerCategoryOpensItsTreeWhichLeadsToCategoryLists() {
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        ListView drawer = (ListView) main.findViewById(R.id.main_navigation);
        // The drawer fills asynchronously, so the click waits until the drawer holds more than
        // five rows.
        waitFor(() -> drawer.getCount() > 5);
        drawer.performItemClick(null, 2, 0); // Women
        Intent categoryIntent = shadowOf(main).getNextStartedActivity();
        // The main screen is torn down before the category screen is built, so only one screen is
        // live in the second half.
        mainController.pause().stop().destroy();

        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, categoryIntent).setup().get();
        assertEquals("Women", category.getSupportActionBar().getTitle().toString());
        ListView list = (ListView) category.findViewById(R.id.category_list);
        List<String> rows = new ArrayList<>();
        // Each row is made through the adapter's getView, so every row is read even if the list
        // has not laid them out.
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.category_list_item)).getText().toString());
        }
        assertEquals(Arrays.asList("All Women", "Tops & Tees", "Dresses", "Shoes"), rows);

        list.performItemClick(null, 0, 0);
        assertEquals("Women", shadowOf(category).getNextStartedActivity().getStringExtra("paramCategoryURI"));
        list.performItemClick(null, 1, 0);
        // Row 0 passes the bare parent path, while row 1 appends its own name URL-encoded after a
        // slash, so "Tops & Tees" becomes "Tops%20%26%20Tees".
        assertEquals("Women/Tops%20%26%20Tees", shadowOf(category).getNextStartedActivity().getStringExtra("paramCategoryURI"));
    }
}
