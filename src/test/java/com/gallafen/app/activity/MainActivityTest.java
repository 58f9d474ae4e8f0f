/*
 * Exercises the main screen and what leads to and from it. The tests cover the timed splash
 * hand-off, channel tabs and drawer rows, the help and legal links, a landing page switched on by
 * the config, and the rate prompt. They also cover a stored session the server refuses, and the
 * no-network dialog with the replay of held requests. Screens started through the local launch
 * helper, or added to the list by hand, are torn down after each test. hasTabs treats a tab at
 * index count minus one as proof that the channels loaded.
 */
package com.gallafen.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallafen.app.App;
import com.gallafen.app.AppTestCase;
import com.gallafen.app.R;
import com.gallafen.app.service.PropertiesService;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivityTest extends AppTestCase {
    /**
     * Filled by the local launch helper and by tests that build their own controllers; read only
     * by the teardown below.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    /** Started screens are destroyed so they leave the shared event bus. */
    @After
    public void destroyActivities() {
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Records the controller before setup, so the teardown destroys this screen along with the
     * rest.
     */
    private <T extends android.app.Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        controllers.add(controller);
        return controller.setup().get();
    }

    static boolean hasTabs(MainActivity main, int count) {
        // Only the last wanted index is probed: for count 4 this asks getTabAt(3), and for count 1
        // it asks whether any tab exists.
        return ((SmartTabLayout) main.findViewById(R.id.main_channels)).getTabAt(count - 1) != null;
    }

    @Test
    public void splashOpensMainWithChannelTabsDrawerHelpAndLegal() {
        SplashActivity splash = launch(SplashActivity.class, null);
        // Nothing is started after 1900 ms, but one more 100 ms, 2000 ms in all, brings the
        // hand-off, so the splash delay lies between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = launch(MainActivity.class, next);
        ListView drawer = (ListView) main.findViewById(R.id.main_navigation);
        // Tabs and drawer rows load asynchronously, and waiting on both keeps either list from
        // being read half-filled.
        waitFor(() -> hasTabs(main, 4) && drawer.getCount() > 5);
        SmartTabLayout tabs = (SmartTabLayout) main.findViewById(R.id.main_channels);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            texts.add(((TextView) tabs.getTabAt(i)).getText().toString());
        }
        assertEquals(Arrays.asList("ALL", "WOMEN", "MEN", "HOME"), texts);
        texts.clear();
        for (int i = 0; i < drawer.getCount(); i++) {
            texts.add(((TextView) drawer.getAdapter().getView(i, null, drawer).findViewById(android.R.id.text1)).getText().toString());
        }
        assertEquals(Arrays.asList("All", "Categories", "Women", "Men", "Home", "More", "Help", "Legal"), texts);

        // Position 6 is "Help" and position 7 is "Legal", in the drawer order asserted just above.
        drawer.performItemClick(null, 6, 0);
        HelpActivity help = launch(HelpActivity.class, shadowOf(main).getNextStartedActivity());
        ((ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0).performClick();
        WebPageActivity page = launch(WebPageActivity.class, shadowOf(help).getNextStartedActivity());
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(main.getString(R.string.site_faq_url), shadowOf(webView).getLastLoadedUrl());

        drawer.performItemClick(null, 7, 0);
        LegalActivity legal = launch(LegalActivity.class, shadowOf(main).getNextStartedActivity());
        ((ViewGroup) ((ViewGroup) legal.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1).performClick();
        assertEquals(main.getString(R.string.site_pp_url), shadowOf(legal).getNextStartedActivity().getStringExtra("ExtraUrl"));
    }

    @Test
    public void customLandingPageFromTheConfigOpensWebPage() throws Exception {
        // serveCatalog rewrites the served catalog text, turning the custom page on and giving it
        // an address. The main screen then finishes itself and starts the web page screen with
        // that address.
        serveCatalog(catalog -> catalog.replace("\"customPageEnabled\": false", "\"customPageEnabled\": true")
                .replace("\"customPageUrl\": null", "\"customPageUrl\": \"http://127.0.0.1/landing\""));

        MainActivity main = launch(MainActivity.class, null);
        waitFor(main::isFinishing);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/landing", page.getStringExtra("ExtraUrl"));
    }

    private static DialogFragment rateDialog(MainActivity main) {
        // A dialog fragment is attached through pending transactions, so they are run before the
        // lookup; a null result means no rate prompt is up.
        main.getSupportFragmentManager().executePendingTransactions();
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("rateApp");
    }

    @Test
    public void ratePromptLaterPostponesNoSendsMailAndEndsThePrompt() throws Exception {
        signIn();
        // A newly recorded completed order id is what brings the prompt up on the next signed-in
        // launch.
        PropertiesService.getInstance().setLastCompletedOrderId(7);
        MainActivity main = launch(MainActivity.class, null);
        rateDialog(main).getDialog().findViewById(R.id.dialog_rate_later).performClick();
        // After "later", a fresh launch for the same order id 7 shows no prompt.
        assertNull(rateDialog(launch(MainActivity.class, null)));

        // a new order asks again; "no" opens a mail to the contact address and the prompt never returns
        PropertiesService.getInstance().setLastCompletedOrderId(8);
        main = launch(MainActivity.class, null);
        rateDialog(main).getDialog().findViewById(R.id.dialog_rate_no).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals("mailto:" + main.getString(R.string.site_contact_email), mail.getDataString());
        // After "no", even a newer order id, 9, brings no prompt back.
        PropertiesService.getInstance().setLastCompletedOrderId(9);
        assertNull(rateDialog(launch(MainActivity.class, null)));
    }

    @Test
    public void ratePromptYesOpensTheStoreListing() throws Exception {
        signIn();
        PropertiesService.getInstance().setLastCompletedOrderId(7);
        MainActivity main = launch(MainActivity.class, null);
        rateDialog(main).getDialog().findViewById(R.id.dialog_rate_yes).performClick();
        assertEquals("market://details?id=com.gallafen.app", shadowOf(main).getNextStartedActivity().getDataString());
        // "Yes" opens the store listing for the app's package and clears the rate-required flag.
        assertFalse(PropertiesService.getInstance().isRateAppRequired());
    }

    @Test
    public void aStoredSessionTheServerRefusesIsDroppedAndChannelsLoadAsGuest() {
        PropertiesService.getInstance().setSessionToken("expired-token");
        MainActivity main = launch(MainActivity.class, null);
        // Four tabs still load, so the refused token does not stop the guest channel load; the
        // toast, token and session checks follow.
        waitFor(() -> hasTabs(main, 4));
        assertEquals(main.getString(R.string.main_session_expired), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertNull(PropertiesService.getInstance().getSessionToken());
        assertFalse(App.getSession().isUserLogged());
    }

    @Test
    public void withoutNetworkTheDialogShowsAndTheRequestRunsWhenItReturns() {
        ConnectivityManager connectivity = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so it can be restored once the null value has stood for
        // being offline.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity main = launch(MainActivity.class, null);
        main.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("REQUEST_INTERNET"));
        // No tab at index 0 shows that the channel request was held rather than run.
        assertFalse(hasTabs(main, 1));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // This broadcast is what the screen reacts to. After it, the held request runs, the tabs
        // fill and the dialog is dismissed.
        App.getInstance().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> hasTabs(main, 4));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("REQUEST_INTERNET"));
    }

    @Test
    public void whenTheNetworkDropsDuringTheReplayTheDialogReturnsAndTheRestRunsLater() throws Exception {
        signIn();
        ActivityController<ProductActivity> controller = ProductActivityTest.open(1011);
        controllers.add(controller);
        ProductActivity product = controller.get();
        ConnectivityManager connectivity = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        product.findViewById(R.id.product_add_to_cart).performClick();
        // Both taps happen offline, so neither request goes out yet.
        product.findViewById(R.id.product_favorite).performClick();

        // The network comes back, and goes again once the add to cart has been sent.
        boolean[] dropped = {false};
        // This info reports connected until the product screen has a loader with id 615. From that
        // check on, the |= keeps the flag set, so every later call reports disconnected.
        shadowOf(connectivity).setActiveNetworkInfo(new NetworkInfo(network) {
            @Override
            public boolean isConnected() {
                dropped[0] |= product.getSupportLoaderManager().getLoader(615) != null;
                return !dropped[0];
            }
        });
        App.getInstance().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The cart toast shows the first held request went through. The dialog coming back and the
        // favourite still unset show the rest was held again.
        waitFor(() -> "Added to your cart.".equals(ProductActivityTest.toast()));
        product.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(product.getSupportFragmentManager().findFragmentByTag("REQUEST_INTERNET"));
        assertFalse(App.getSession().isFavorite(1011));

        // Restoring the real network and broadcasting once more lets the held favourite request
        // finish.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        App.getInstance().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> App.getSession().isFavorite(1011));
    }

    @Test
    public void aFailedReminderLoadLeavesTheChannelsAloneOnTheNextConfigReload() {
        // The reminders' storage cannot be opened.
        assertTrue(App.getInstance().getDatabasePath("ideel.db").mkdirs());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controllers.add(controller);
        MainActivity main = controller.get();
        // Waiting for no running loaders, as well as four tabs, lets the failed reminder load
        // settle before the resume.
        waitFor(() -> hasTabs(main, 4) && !main.getSupportLoaderManager().hasRunningLoaders());

        // A resume refreshes the shown channel, which reloads the config.
        controller.pause().resume();
        // The first wait sees loader 105 gone, and the second lets the reload finish. The loader
        // must still be absent and the preloader hidden, so the channels are left as they were.
        waitFor(() -> main.getSupportLoaderManager().getLoader(105) == null);
        waitFor(() -> !main.getSupportLoaderManager().hasRunningLoaders());
        assertNull(main.getSupportLoaderManager().getLoader(105));
        assertEquals(View.GONE, main.findViewById(R.id.preloader).getVisibility());
    }
}
