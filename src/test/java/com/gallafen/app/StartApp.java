/*
 * Launches the splash screen under Robolectric and moves the main looper's clock on so the splash
 * hands over to the main screen. It then builds that screen from the intent the splash started and
 * polls it until its channel pager and navigation drawer are filled. The screen's content is
 * written to standard output through collectTexts: the title, each channel tab's label, the text
 * of every row of the first channel's event list and the text of every drawer entry.
 */
package com.gallafen.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.gallafen.app.activity.MainActivity;
import com.gallafen.app.activity.SplashActivity;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app in its host (not a test; the README's start command runs it): Robolectric launches the
 * splash screen against the shop server replacement at the webservice_url setting, lets its 2 s pass,
 * follows to the main screen and prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // idleFor moves the looper's clock forward by 2 s, which is what lets the splash run its
        // delayed step and record the next activity's intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

        ViewPager pager = (ViewPager) main.findViewById(R.id.main_channel_content);
        ListView drawer = (ListView) main.findViewById(R.id.main_navigation);
        long end = System.currentTimeMillis() + 30000;
        // Polls for up to 30 s until the pager has a page and the drawer at least four entries;
        // running out of time is not itself an error, only an empty pager below is.
        while (System.currentTimeMillis() < end && (pager.getChildCount() == 0 || drawer.getCount() < 4)) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        if (pager.getChildCount() == 0) {
            throw new IllegalStateException("No channels: is the shop server running at " + main.getString(R.string.webservice_url) + "?");
        }

        System.out.println("Screen: " + main.getTitle());
        SmartTabLayout tabs = (SmartTabLayout) main.findViewById(R.id.main_channels);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            texts.add(((TextView) tabs.getTabAt(i)).getText().toString());
        }
        System.out.println("Channel tabs: " + texts);
        System.out.println("Events of " + texts.get(0) + ":");
        // instantiateItem hands back the fragment for page 0, whose root view is cast to the event
        // list.
        ListView events = (ListView) ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView();
        for (int i = 0; i < events.getCount(); i++) {
            texts.clear();
            // A null convert view makes the adapter inflate a fresh row for each position, so
            // every row is printed even if the list never laid it out.
            collectTexts(events.getAdapter().getView(i, null, events), texts);
            System.out.println("  " + String.join(" | ", texts));
        }
        texts.clear();
        for (int i = 0; i < drawer.getCount(); i++) {
            collectTexts(drawer.getAdapter().getView(i, null, drawer), texts);
        }
        System.out.println("Drawer: " + texts);
    }

    /**
     * Depth first, in child order: a visible TextView with text is added, and any ViewGroup is
     * searched whatever its own visibility, so a visible TextView inside a hidden group still
     * counts.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
