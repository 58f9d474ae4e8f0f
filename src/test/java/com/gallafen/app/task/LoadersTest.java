/*
 * Runs the app's loaders one at a time through the load helper inherited from AppTestCase, against
 * the `server` it provides. Each test checks both the value a loader returns and what it leaves in
 * App's session, App's config and PropertiesService. Later steps in a test feed on earlier answers
 * (ids, the signed-in session, the current cart), so the steps within a method must run in the
 * order written. The last test breaks the connection on purpose and checks that each kind of
 * failure surfaces as its own exception type.
 */
package com.gallafen.app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.gallafen.app.App;
import com.gallafen.app.AppTestCase;
import com.gallafen.app.domain.BillingInfo;
import com.gallafen.app.domain.Channel;
import com.gallafen.app.domain.Color;
import com.gallafen.app.domain.Event;
import com.gallafen.app.domain.Order;
import com.gallafen.app.domain.Product;
import com.gallafen.app.domain.SearchFilters;
import com.gallafen.app.domain.SearchResults;
import com.gallafen.app.domain.ShippingInfo;
import com.gallafen.app.domain.User;
import com.gallafen.app.domain.Voucher;
import com.gallafen.app.domain.sort.EventSortType;
import com.gallafen.app.exception.NetworkConnectionWebServiceException;
import com.gallafen.app.exception.ResponseFormatWebServiceException;
import com.gallafen.app.exception.UnauthorisedWebServiceException;
import com.gallafen.app.exception.ValidationWebServiceException;
import com.gallafen.app.service.PropertiesService;
import com.gallafen.app.service.WebService;
import com.gallafen.app.util.EntityUtils;

import org.junit.Test;

import java.util.UUID;

/**
 * The app's loaders run their shop-server calls against the server stand-in, and the answers carry
 * what the screens read.
 */
public class LoadersTest extends AppTestCase {
    /**
     * The application instance serves as the Context for every loader built in this class.
     */
    private final Context context = App.getInstance();

    @Test
    public void catalogueAndSearch() throws Exception {
        // The returned config is ignored; the assertion reads App.getConfig(), so the loader must
        // have stored what it fetched.
        load(new ConfigLoader(context, null));
        assertFalse(App.getConfig().customPageEnabled);

        // The answers are chained: channel 0's first event id goes to EventLoader, that event's
        // first offer productId goes to ProductLoader, and the product's brand must match the
        // offer's.
        Channel[] channels = load(new ChannelsLoader(context, null));
        assertEquals("All", channels[0].name);
        assertTrue(channels[0].events.length > 0);
        Event event = load(new EventLoader(context, EventLoader.createArguments(channels[0].events[0].id)));
        assertTrue(event.offers[0].colors[0].skus.length > 0);
        Product product = load(new ProductLoader(context, ProductLoader.createArguments(event.offers[0].productId)));
        assertEquals(event.offers[0].brand, product.brand);

        SearchFilters filters = load(new SearchFiltersLoader(context, null));
        // assertSame, not assertEquals: the parsed filter tree must point each subcategory back at
        // the very same parent object.
        assertSame(filters.categories.get(0), filters.categories.get(0).subCategories[0].parent);
        // Called on WebService directly, not through a loader, so no session or screen state is
        // touched.
        SearchResults page2 = WebService.getInstance().doProductsSearch("tee", null, null, null, EventSortType.PRICE_ASC, 0, 0, 50, 50);
        // 77 matches with 27 on this page: the page starts after the first 50 items (77 − 50 =
        // 27), so it is a short last page.
        assertEquals(77, page2.items.totalCount);
        assertEquals(27, page2.items.data.size());
        // With ascending price sort, the first item on the page may cost no more than the 27th
        // (index 26).
        assertTrue(page2.items.data.get(0).price <= page2.items.data.get(26).price);
    }

    @Test
    public void joinSignOutSignInResetAndEnrol() throws Exception {
        // A random address gives each run a fresh account, so sign-up never hits an email
        // registered before.
        String email = UUID.randomUUID() + "@example.com";
        User joined = load(new SignUpLoader(context, SignUpLoader.createArguments(email, "secret1")));
        // Sign-up must put the very same User object into the session and its token into
        // PropertiesService.
        assertSame(joined, App.getSession().getUser());
        assertEquals(joined.sessionToken, PropertiesService.getInstance().getSessionToken());
        assertNotNull(joined.currentCart);

        // Signing out must clear both the session user and the stored token.
        load(new LogOutLoader(context, null));
        assertFalse(App.getSession().isUserLogged());
        assertNull(PropertiesService.getInstance().getSessionToken());

        User signedIn = load(new SignInLoader(context, SignInLoader.createArguments(email, "secret1")));
        assertEquals(joined.id, signedIn.id);
        // Only checks that the reset request does not throw; the next line shows the session still
        // loads the same account.
        load(new ForgotPasswordLoader(context, ForgotPasswordLoader.createArguments(email)));
        assertEquals(joined.id, load(new UserLoader(context, null)).id);
        // Enrolling must flip rewardsEnrolled and come back with a positive point balance.
        User enrolled = load(new UserEnrollLoader(context, null));
        assertTrue(enrolled.rewardsEnrolled);
        assertTrue(enrolled.rewardPoints > 0);
    }

    @Test
    public void cartCouponVouchersAndCheckout() throws Exception {
        signIn();
        // The cart must come back with quantity 2 on its first line and an expiration time ahead
        // of now, i.e. the items are held.
        Order cart = load(new CartAddItemLoader(context, CartAddItemLoader.createArguments(0, 1, 101101, 2, "search")));
        assertEquals(2, cart.lineItems[0].qty);
        assertTrue(cart.expirationDate > System.currentTimeMillis());

        cart = load(new CartAddCouponLoader(context, CartAddCouponLoader.createArguments("WELCOME10")));
        assertEquals("WELCOME10", cart.couponCodeApplied);
        Voucher[] vouchers = load(new VouchersLoader(context, null));
        // The total is taken before vouchers are applied so the discount can be seen as a lower
        // total.
        int before = cart.total;
        // cloneForUpdate(cart, null, null) builds the update request from the current cart;
        // sending the fetched vouchers with it must mark them applied.
        cart = load(new CartUpdateLoader(context, CartUpdateLoader.createArguments(EntityUtils.cloneForUpdate(cart, null, null), vouchers, null)));
        assertTrue(cart.vouchers[0].applied);
        assertTrue(cart.total < before);

        ShippingInfo address = load(new ShippingInfoSaveLoader(context, ShippingInfoSaveLoader.createArguments(
                new ShippingInfo(0, "Ann", "Lee", "1 Main St", null, "Boston", "MA", "02110", "6175550100", true))));
        BillingInfo card = load(new BillingInfoSaveLoader(context, BillingInfoSaveLoader.createArguments(new BillingInfo(0, null, null,
                "Ann", "Lee", "4111111111111111", "visa", "12/2030", "1 Main St", null, "Boston", "MA", "02110", null, "123", true))));
        // The saved card and address are attached to the session's current order, which checkout
        // then needs.
        load(new CartUpdateLoader(context, CartUpdateLoader.createArguments(EntityUtils.cloneForUpdate(App.getSession().getOrder(), card, address))));

        // Checkout must clear the session order, leave exactly one placed order with the same
        // quantity of 2, and flag a completed order not yet confirmed; the next cart fetched is
        // empty.
        load(new CartCheckoutLoader(context, null));
        assertNull(App.getSession().getOrder());
        Order[] orders = load(new OrdersLoader(context, null));
        assertEquals(1, orders.length);
        assertTrue(PropertiesService.getInstance().hasCompletedNotConfirmedOrder());
        assertEquals(0, load(new CartOrderLoader(context, null)).lineItems.length);
        assertEquals(2, orders[0].lineItems[0].qty);
    }

    @Test
    public void addressesAndCards() throws Exception {
        signIn();
        // Saving with id 0 creates the address; the second save reuses the returned id, so it must
        // update that address, not add another.
        ShippingInfo address = load(new ShippingInfoSaveLoader(context, ShippingInfoSaveLoader.createArguments(
                new ShippingInfo(0, "Ann", "Lee", "1 Main St", null, "Boston", "MA", "02110", "6175550100", true))));
        load(new ShippingInfoSaveLoader(context, ShippingInfoSaveLoader.createArguments(
                new ShippingInfo(address.id, "Ann", "Lee", "2 Main St", null, "Boston", "MA", "02110", "6175550100", true))));
        assertEquals("2 Main St", App.getSession().getShippingAddress(address.id).addressLine1);
        load(new ShippingInfoRemoveLoader(context, ShippingInfoRemoveLoader.createArguments(address.id)));
        // A fresh UserLoader call, not the session, shows the removal took effect.
        assertEquals(0, load(new UserLoader(context, null)).shippingInfo.length);

        BillingInfo card = load(new BillingInfoSaveLoader(context, BillingInfoSaveLoader.createArguments(new BillingInfo(0, null, null,
                "Ann", "Lee", "4111111111111111", "visa", "12/2030", "1 Main St", null, "Boston", "MA", "02110", null, "123", true))));
        // The card number comes back masked: the last four digits stay and the leading 4111 is
        // gone.
        assertTrue(card.cardNumber.endsWith("1111"));
        assertFalse(card.cardNumber.contains("4111"));
        load(new BillingInfoRemoveLoader(context, BillingInfoRemoveLoader.createArguments(card.id)));
        assertEquals(0, App.getSession().getBillingAddresses().length);
    }

    @Test
    public void favouritesAndWaitList() throws Exception {
        signIn();
        // Product 101 is fetched directly through WebService; its first colour is the item made a
        // favourite.
        Color color = WebService.getInstance().getProduct(101).colors[0];
        load(new AddFavoriteLoader(context, AddFavoriteLoader.createArguments(color)));
        Color[] favorites = load(new FavoritesLoader(context, null));
        assertEquals(color.id, favorites[0].id);
        // Adding a favourite must also update the session, not just the favourites list.
        assertTrue(App.getSession().isFavorite(color.id));
        load(new RemoveFavoriteLoader(context, RemoveFavoriteLoader.createArguments(color)));
        assertEquals(0, load(new FavoritesLoader(context, null)).length);

        // Only checks that the wait-list request does not throw; sku 101203 is the one that fails
        // below as sold out.
        load(new WaitListAddItemLoader(context, WaitListAddItemLoader.createArguments(1, 101203)));
    }

    @Test
    public void serverFailuresMapToTheAppsErrors() throws Exception {
        String email = UUID.randomUUID() + "@example.com";
        // Registers straight through WebService so the account exists without signing anyone in;
        // the wrong password must then map to UnauthorisedWebServiceException.
        WebService.getInstance().register(email, "secret1", null);
        try {
            load(new SignInLoader(context, SignInLoader.createArguments(email, "wrong")));
            fail();
        } catch (UnauthorisedWebServiceException expected) {
        }

        signIn();
        try {
            load(new CartAddItemLoader(context, CartAddItemLoader.createArguments(0, 1, 101203, 1, null)));
            fail();
        } catch (ValidationWebServiceException e) {
            // The server's error id reaches the app through getId() on the validation exception.
            assertEquals("SoldOut", e.getId());
        }

        // With /api swapped for /images, the base URL no longer points at the API, and the answer
        // that comes back must be reported as a format error.
        WebService.getInstance().setBaseUrl(server.getBaseUrl().replace("/api", "/images"));
        try {
            load(new ConfigLoader(context, null));
            fail();
        } catch (ResponseFormatWebServiceException expected) {
        }

        // Stopping the server makes the next call fail to connect; this must be the final step,
        // since nothing can reach the server afterwards.
        server.stop();
        try {
            load(new ChannelsLoader(context, null));
            fail();
        } catch (NetworkConnectionWebServiceException expected) {
        }
    }
}
