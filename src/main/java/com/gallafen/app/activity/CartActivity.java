/*
 * Shows the signed-in user's cart, sends every cart change to the server through numbered loaders,
 * and redraws the screen from the session's order. Clicks, dialog events and activity results all
 * funnel into requestActionWithInternet, which reaches onInternetAvailable, which restarts the
 * loader that onCreateLoader maps to that id. onLoadFinished handles only voucher results and
 * errors. The cart itself is redrawn in onOrderChanged, when an OrderChangeEvent arrives on the
 * EventBus, so App.getSession().getOrder() is the shared state every handler reads. A delayed
 * handler message reloads the cart when the order's expiration time passes.
 */
package com.gallafen.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.pelderix.android.support.event.DialogCloseEvent;
import com.pelderix.android.support.event.DialogRetryEvent;
import com.pelderix.android.support.event.EventBus;
import com.pelderix.android.support.task.TaskLoaderResult;
import com.gallafen.app.App;
import com.gallafen.app.Constant;
import com.gallafen.app.R;
import com.gallafen.app.adapter.DropDownAdapter;
import com.gallafen.app.adapter.SelectableItemAdapter;
import com.gallafen.app.domain.LineItem;
import com.gallafen.app.domain.Order;
import com.gallafen.app.domain.Session;
import com.gallafen.app.domain.ShippingOption;
import com.gallafen.app.domain.Voucher;
import com.gallafen.app.event.DialogPromoEvent;
import com.gallafen.app.event.OrderChangeEvent;
import com.gallafen.app.event.SoldOutActionEvent;
import com.gallafen.app.exception.ValidationWebServiceException;
import com.gallafen.app.fragment.PromoDialogFragment;
import com.gallafen.app.fragment.SoldOutDialogFragment;
import com.gallafen.app.service.PropertiesService;
import com.gallafen.app.task.CartAddCouponLoader;
import com.gallafen.app.task.CartAddItemLoader;
import com.gallafen.app.task.CartCheckoutLoader;
import com.gallafen.app.task.CartOrderLoader;
import com.gallafen.app.task.CartRemoveCouponLoader;
import com.gallafen.app.task.CartRemoveItemLoader;
import com.gallafen.app.task.CartUpdateItemQuantityLoader;
import com.gallafen.app.task.CartUpdateItemShipmentLoader;
import com.gallafen.app.task.RewardVouchersLoader;
import com.gallafen.app.task.VouchersLoader;
import com.gallafen.app.task.WaitListAddItemLoader;
import com.gallafen.app.task.WebServiceTaskLoader;
import com.gallafen.app.util.EntityUtils;
import com.gallafen.app.widget.DAMImageView;
import com.gallafen.app.widget.MenuCartExpirationView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Cart screen, the list of products in the cart and the actions associated to.
 */
public class CartActivity extends BaseLoaderActivity {
    /** Message for when cart has expired. */
    private static final int MESSAGE_ORDER_EXPIRATION = 1500;

    /** Message for promo error. */
    private static final int MESSAGE_SHOW_PROMO_ERROR = 1501;
    /** Message for sold out error. */
    private static final int MESSAGE_SHOW_SOLD_OUT_ERROR = 1502;

    /** Request for change shipping option. */
    private static final int REQUEST_CHANGE_SHIPPING_OPTION = 10010;

    /** Shipping address text view. */
    private TextView shippingAddressView;
    /** Add shipping address view. */
    private View shippingAddressAddView;
    /** Edit shipping address view. */
    private View shippingAddressEditView;
    /** Payment info text view. */
    private TextView paymentInfoView;
    /** Add payment info view. */
    private View paymentInfoAddView;
    /** Edit payment info view. */
    private View paymentInfoEditView;
    /** Price total view. */
    private TextView priceTotalView;
    /** Place order view. */
    private View placeOrderView;
    /** Continue shopping view. */
    private View continueView;
    /** Empty list of items view. */
    private View emptyView;
    /** cart expired alert view. */
    private View expiredView;
    /** List of items view. */
    private ViewGroup itemsView;

    /** List of expired items view. */
    private ViewGroup expiredItemsView;
    /** List of vouchers. */
    private Voucher[] vouchers;
    /** Vouchers linear layout container. */
    private ViewGroup vouchersView;
    /** Vouchers holder. */
    private View vouchersHolderView;
    /** List of reward vouchers. */
    private Voucher[] rewardVouchers;
    /** Reward vouchers linear layout container. */
    private ViewGroup rewardVouchersView;
    /** Reward vouchers holder. */
    private View rewardVouchersHolderView;
    /** Promo code holder view. */
    private View promoCodeHolderView;
    /** Promo code view. */
    private TextView promoCodeView;
    /** Promo code remove view. */
    private View promoCodeRemoveView;
    /** Expired list holder view. */
    private View expiredItemsHolderView;
    /** Summary holder view. */
    private View summaryHolderView;
    /** Summary sub total. */
    private TextView summarySubtotalView;
    /** Summary surcharge holder view. */
    private View summarySurchargeHolderView;
    /** Summary surcharge. */
    private TextView summarySurchargeView;
    /** Summary promo code holder. */
    private View summaryPromoHolderView;
    /** Summary promo label view. */
    private TextView summaryPromoLabelView;
    /** Summary promo code. */
    private TextView summaryPromoView;
    /** Summary coupon view holder. */
    private View summaryCouponDiscountHolderView;
    /** Summary coupon discount total. */
    private TextView summaryCouponDiscountView;
    /** Summary shipping. */
    private TextView summaryShippingView;
    /** Summary of taxes. */
    private TextView summaryTaxesView;
    /** Summary credits holder. */
    private View summaryCreditsHolderView;
    /** Summary of credits. */
    private TextView summaryCreditsView;
    /** Summary of total. */
    private TextView summaryTotalView;

    /**
     * Builds the screen only for a logged-in session; otherwise the activity finishes without
     * setting content. Voucher holders start hidden unless the session already knows vouchers
     * exist and the order is still live.
     */
    @Override
    protected void initContentView(Bundle savedInstanceState) {
        // A logged-out user never gets the layout or the EventBus registration, so none of the
        // view fields below are assigned in that case.
        if (!App.getSession().isUserLogged()) {
            finish();

        } else {
            setContentView(R.layout.cart);

            expiredView = findViewById(R.id.cart_expired);
            shippingAddressView = (TextView) findViewById(R.id.cart_shipping_address);
            shippingAddressAddView = findViewById(R.id.cart_shipping_address_add);
            shippingAddressEditView = findViewById(R.id.cart_shipping_address_edit);
            paymentInfoView = (TextView) findViewById(R.id.cart_payment_info);
            paymentInfoAddView = findViewById(R.id.cart_payment_info_add);
            paymentInfoEditView = findViewById(R.id.cart_payment_info_edit);
            priceTotalView = (TextView) findViewById(R.id.cart_price_total);
            placeOrderView = findViewById(R.id.cart_place_order);
            continueView = findViewById(R.id.cart_continue);
            emptyView = findViewById(R.id.cart_empty);
            itemsView = (ViewGroup) findViewById(R.id.cart_items);
            expiredItemsView = (ViewGroup) findViewById(R.id.cart_expired_items);
            promoCodeHolderView = findViewById(R.id.cart_promo_code_holder);
            promoCodeView = (TextView) findViewById(R.id.cart_promo_code);
            promoCodeRemoveView = findViewById(R.id.cart_promo_code_remove);
            expiredItemsHolderView = findViewById(R.id.cart_expired_items_holder);
            summaryHolderView = findViewById(R.id.cart_summary);
            summarySubtotalView = (TextView) findViewById(R.id.cart_summary_subtotal);
            summarySurchargeHolderView = findViewById(R.id.cart_summary_surcharge_holder);
            summarySurchargeView = (TextView) findViewById(R.id.cart_summary_surcharge);
            summaryPromoHolderView = findViewById(R.id.cart_summary_promo_holder);
            summaryPromoLabelView = (TextView) findViewById(R.id.cart_summary_promo_label);
            summaryPromoView = (TextView) findViewById(R.id.cart_summary_promo);
            summaryCouponDiscountHolderView = findViewById(R.id.cart_summary_coupon_discount_holder);
            summaryCouponDiscountView = (TextView) findViewById(R.id.cart_summary_coupon_discount);
            summaryShippingView = (TextView) findViewById(R.id.cart_summary_shipping);
            summaryTaxesView = (TextView) findViewById(R.id.cart_summary_taxes);
            summaryCreditsHolderView = findViewById(R.id.cart_summary_credits_holder);
            summaryCreditsView = (TextView) findViewById(R.id.cart_summary_credits);
            summaryTotalView = (TextView) findViewById(R.id.cart_summary_total);

            vouchersHolderView = findViewById(R.id.cart_summary_add_voucher_holder);
            vouchersView = (ViewGroup) findViewById(R.id.cart_summary_vouchers);

            rewardVouchersHolderView = findViewById(R.id.cart_summary_add_reward_voucher_holder);
            rewardVouchersView = (ViewGroup) findViewById(R.id.cart_summary_reward_vouchers);
            // An order counts as expired when it is missing or ends within the next 500 ms. For
            // example, an expirationDate 300 ms from now is already treated as expired, so the
            // voucher entry points stay hidden. The same 500 ms margin is used in onLoadFinished
            // and updateOrderViews.
            boolean expired =
                    App.getSession().getOrder() == null
                            || App.getSession().getOrder().expirationDate < System.currentTimeMillis()
                            + 500L;
            vouchersHolderView.setVisibility(
                    !expired && App.getSession().hasVouchers() ? View.VISIBLE : View.GONE);
            rewardVouchersHolderView.setVisibility(
                    !expired && App.getSession().hasRewardVouchers() ? View.VISIBLE : View.GONE);

            // Register for events
            EventBus.register(this);
        }
    }

    /**
     * Runs after initContentView, so the first cart fetch (id 700, which onCreateLoader maps to
     * CartOrderLoader) starts once the views exist.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Get cart
        requestActionWithInternet(700, null);
    }

    /**
     * Balances the EventBus.register made in initContentView, so the bus stops delivering order
     * and dialog events to a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregister for events
        EventBus.unregister(this);
    }

    /**
     * Only the shipping-option picker started by onChangeShippingOptionClick is handled here;
     * every other request code goes to the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CHANGE_SHIPPING_OPTION:
                // Update shipping option
                if (resultCode == RESULT_OK && data != null) {
                    // The picker returns the item id that was sent as paramItemId. A missing extra
                    // gives 0, which findItemInCart will not match unless an item really has id 0,
                    // and then nothing is sent.
                    LineItem item = findItemInCart(data.getIntExtra(ShippingOptionsActivity.PARAM_ITEM_ID, 0));
                    if (item != null) {
                        // Id 720 updates the item's shipment. The item's current quantity is
                        // resent unchanged alongside the key of the newly chosen option.
                        requestActionWithInternet(720,
                                CartUpdateItemShipmentLoader.createArguments(item
                                        .id, item.qty, data.getStringExtra(ShippingOptionsActivity.PARAM_SELECTED_SHIPPING)));
                    }
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onConfigureActionBar(ActionBar actionBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setLogo(android.R.color.transparent);
        super.onConfigureActionBar(actionBar);
    }

    /**
     * Handles messages posted to the shared handler. The dialog cases arrive here because
     * onLoadFinished defers them instead of showing fragments directly.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = true;

        switch (msg.what) {
            // Fired by the timer armed in updateOrderViews. The reload is skipped while any loader
            // is running, and the message is not rescheduled, so the timer is only re-armed by the
            // next updateOrderViews.
            case MESSAGE_ORDER_EXPIRATION:
                // Refresh the order
                if (!getSupportLoaderManager().hasRunningLoaders()) {
                    requestActionWithInternet(700, null);

                    // Tracking order expiration
                    App.getGATracker().send(new HitBuilders.EventBuilder().setCategory("Cart").setAction("Cart Expired").setLabel("Android")
                            .build());
                }
                break;

            case MESSAGE_SHOW_PROMO_ERROR:
                // msg.obj holds (promo code, server error message), as built in the 730 error
                // branch of onLoadFinished. The dialog id 780 is what onDialogPromoApply matches.
                Pair<String, String> errorPair = (Pair<String, String>) msg.obj;
                PromoDialogFragment.createDialog(780,
                        errorPair.first, errorPair.second).show(getSupportFragmentManager(), "addPromo");
                break;

            case MESSAGE_SHOW_SOLD_OUT_ERROR:
                // arg1 carries the item id of the sold-out line. The dialog id 785 is what
                // onDialogSoldOutAction matches.
                SoldOutDialogFragment.createDialog(785,
                        msg.arg1).show(getSupportFragmentManager(), "soldOut");
                break;

            default:
                handled = super.handleMessage(msg);
                break;

        }

        return handled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Passing menu.size() as the order puts the cart expiration action after any items already
        // added to the menu.
        MenuItem menuItem = menu.add(Menu.NONE, R.id.menu_cart, menu.size(), null);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuItem.setActionView(new MenuCartExpirationView(this));

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Runs after each invalidateOptionsMenu, including the one at the end of updateOrderViews, so
     * the expiration view always shows the session's current order.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuCart = menu.findItem(R.id.menu_cart);
        MenuCartExpirationView menuView = (MenuCartExpirationView) menuCart.getActionView();
        menuView.updateCart(App.getSession().getOrder());

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Cases fall through on purpose. Every cart-changing id shows the preloader and then drops
     * into the restart. The voucher loads 745 and 750 restart without the preloader, so they run
     * in the background. Ids not listed here are ignored.
     */
    @Override
    protected void onInternetAvailable(int actionId, Bundle extra) {
        switch (actionId) {
            case 700:
            case 705:
            case 710:
            case 715:
            case 720:
            case 730:
            case 735:
            case 740:
            case 755:
                showPreloader();
            case 745:
            case 750:
                // Load the requested data
                getSupportLoaderManager().restartLoader(actionId, extra, this);
                break;

            default:
                break;
        }
    }

    /**
     * Called when the user declines to proceed without connectivity. Without the initial cart load
     * (700) the screen has nothing to show, so it closes.
     */
    @Override
    protected void onInternetRequestCancel(int actionId, Bundle extra) {
        switch (actionId) {
            case 700:
                // Can't be here, so finish the activity
                finish();
                break;

            // A quantity change (715) was never sent, so the spinner is set back to the quantity
            // stored in the session order.
            case 715:
                // Restore the old quantity
                restoreItemView(extra.getInt(CartUpdateItemQuantityLoader.PARAM_ITEM_ID));
                break;

            default:
                break;
        }
    }

    /**
     * Every id accepted by onInternetAvailable and onDialogRetry must have a case here; any other
     * id throws IllegalArgumentException.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        WebServiceTaskLoader loader;
        switch (id) {
            case 700:
                loader = new CartOrderLoader(this, args);
                break;
            case 705:
                loader = new CartAddItemLoader(this, args);
                break;
            case 710:
                loader = new CartRemoveItemLoader(this, args);
                break;
            case 715:
                loader = new CartUpdateItemQuantityLoader(this, args);
                break;
            case 720:
                loader = new CartUpdateItemShipmentLoader(this, args);
                break;
            case 730:
                loader = new CartAddCouponLoader(this, args);
                break;
            case 735:
                loader = new CartRemoveCouponLoader(this, args);
                break;
            case 740:
                loader = new CartCheckoutLoader(this, args);
                break;
            case 745:
                loader = new VouchersLoader(this, args);
                break;
            case 750:
                loader = new RewardVouchersLoader(this, args);
                break;
            case 755:
                loader = new WaitListAddItemLoader(this, args);
                break;

            default:
                throw new IllegalArgumentException("Unsupported loader: " + id);
        }

        return loader;
    }

    /**
     * The preloader is hidden on every result, including the background voucher loads that never
     * showed it.
     */
    @Override
    public void onLoadFinished(Loader<TaskLoaderResult> loader, TaskLoaderResult loaderResult) {
        hidePreloader();

        if (isActivityValid()) {
            // The finished loader is destroyed so LoaderManager will not hand the same result back
            // again, for example when the activity is re-created.
            getSupportLoaderManager().destroyLoader(loader.getId());
            // Success is handled only for voucher ids 745 and 750. Other successful loads need no
            // work here, because the cart is redrawn through onOrderChanged.
            if (loaderResult.isSuccess()) {
                // Check whether the cart has expired
                boolean expired =
                        App.getSession().getOrder() == null
                                || App.getSession().getOrder().expirationDate < System.currentTimeMillis()
                                + 500L;
                switch (loader.getId()) {
                    case 745:
                        // Vouchers load as a chain. A result for 745 starts 750 when the reward
                        // count is still unknown; otherwise it reloads the cart if the session
                        // marks the order dirty. A 750 result also reloads the cart if the order
                        // is dirty. The chain calls restartLoader directly, so it skips the
                        // preloader and the connectivity prompt.
                        vouchers = (Voucher[]) loaderResult.getData();
                        vouchersHolderView.setVisibility(
                                !expired && vouchers.length > 0 ? View.VISIBLE : View.GONE);
                        rewardVouchersHolderView.setVisibility(
                                !expired && App.getSession().hasRewardVouchers() ? View.VISIBLE
                                        : View.GONE);

                        if (App.getSession().getRewardVouchersCount() == null) {
                            getSupportLoaderManager().restartLoader(
                                    750,
                                    null, this);
                        } else if (App.getSession().isOrderDirty()) {
                            requestActionWithInternet(700, null);
                        }
                        break;
                    case 750:
                        rewardVouchers = (Voucher[]) loaderResult.getData();
                        rewardVouchersHolderView.setVisibility(
                                !expired && rewardVouchers.length > 0 ? View.VISIBLE : View.GONE);
                        vouchersHolderView.setVisibility(
                                !expired && App.getSession().hasVouchers() ? View.VISIBLE : View.GONE);

                        if (App.getSession().isOrderDirty()) {
                            requestActionWithInternet(700, null);
                        }
                        break;
                }

            } else {
                switch (loader.getId()) {
                    case 705:
                        // A validation error whose id is "SoldOut" on an add-item request (705)
                        // opens the sold-out dialog for the item id from the loader's arguments,
                        // and skips the general error handling.
                        if (loaderResult.getError() instanceof ValidationWebServiceException
                                && "SoldOut".equalsIgnoreCase(((ValidationWebServiceException) loaderResult.getError()).getId())) {
                            Bundle args = ((WebServiceTaskLoader) loader).getArguments();
                            // The dialog is posted through the handler because committing a
                            // fragment transaction from inside onLoadFinished raises
                            // IllegalStateException.
                            handler.sendMessage(handler.obtainMessage(MESSAGE_SHOW_SOLD_OUT_ERROR, args.getInt(CartAddItemLoader.PARAM_ITEM_ID), 0));
                            return;
                        }
                        break;

                    // Every add-coupon failure (730) goes to the promo dialog, carrying the
                    // entered code and the server message, instead of the generic error path.
                    case 730:
                        handler.sendMessage(handler.obtainMessage(MESSAGE_SHOW_PROMO_ERROR,
                                new Pair(((WebServiceTaskLoader) loader).getArguments().getString(CartAddCouponLoader.PARAM_CODE),
                                        loaderResult.getErrorMessage())));
                        return;
                }

                // Process the general error
                processLoaderError((WebServiceTaskLoader) loader, loaderResult);
            }
        }
    }

    /**
     * A null order means there is no cart any more. The activity closes, first opening
     * MainActivity when PropertiesService reports a completed but unconfirmed order. Any non-null
     * order redraws the whole screen.
     */
    @Subscribe
    public void onOrderChanged(OrderChangeEvent event) {
        if (event.order == null) {
            if (PropertiesService.getInstance().hasCompletedNotConfirmedOrder()) {
                startActivity(new Intent(this, MainActivity.class));
            }
            finish();

        } else {
            updateOrderViews(event.order);
        }
    }

    /**
     * Retries only ids this activity owns. Voucher loads restart silently, cart actions restart
     * behind the preloader, and unknown ids return without restarting anything. The original
     * arguments are reused, so the same request is sent again.
     */
    @Subscribe
    public void onDialogRetry(DialogRetryEvent event) {
        if (event.match(this)) {
            switch (event.getId()) {
                case 745:
                case 750:
                    break;
                case 700:
                case 705:
                case 710:
                case 715:
                case 720:
                case 730:
                case 735:
                case 740:
                case 755:
                    showPreloader();
                    break;

                default:
                    return;
            }

            // Retry the loader on dialog retry
            getSupportLoaderManager().restartLoader(event.getId(), event.getArguments(), this);
        }
    }

    /**
     * Closing an error dialog for the initial load (700) ends the activity. Closing it after a
     * failed quantity change (715) puts the spinner back. Every other close falls through to the
     * dirty-order reload.
     */
    @Subscribe
    public void onDialogClose(DialogCloseEvent event) {
        if (event.match(this)) {
            switch (event.getId()) {
                case 700:
                    // Can't be here so just finish the activity
                    finish();
                    return;

                case 715:
                    // Restore the old quantity
                    restoreItemView(event.getArguments().getInt(CartUpdateItemQuantityLoader.PARAM_ITEM_ID));
                    break;

                default:
                    break;
            }

            // Reload cart if it is marked dirty
            if (App.getSession().isOrderDirty()) {
                requestActionWithInternet(700, null);
            }
        }
    }

    @Subscribe
    public void onDialogPromoApply(DialogPromoEvent event) {
        // Only promo dialogs created with id 780 by this activity trigger the add-coupon request
        // (730).
        if (event.match(this, 780)) {
            requestActionWithInternet(730,
                    CartAddCouponLoader.createArguments(event.getCode()));
        }
    }

    @Subscribe
    public void onDialogSoldOutAction(SoldOutActionEvent event) {
        // The sold-out dialog (id 785) offers two choices. Remove sends 710 for the item. Waitlist
        // sends 755 with the item's event id, or 0 when the item has no event, and its sku id. The
        // waitlist choice is skipped when the item has already left the cart.
        if (event.match(this, 785)) {
            if (event.isRemove()) {
                requestActionWithInternet(710,
                        CartRemoveItemLoader.createArguments(event.getItemId()));

            } else if (event.isWaitlist()) {
                LineItem item = findItemInCart(event.getItemId());
                if (item != null) {
                    requestActionWithInternet(755,
                            WaitListAddItemLoader.createArguments(item.event != null ? item.event.id : 0, item.sku.id));
                }
            }
        }
    }

    public void onAddPromoClick(View view) {
        PromoDialogFragment.createDialog(780).show(getSupportFragmentManager(), "addPromo");
    }

    /**
     * Id 735 removes the applied coupon. It needs no arguments, because the coupon belongs to the
     * order.
     */
    public void onRemovePromoClick(View view) {
        requestActionWithInternet(735, null);
    }

    public void onChangeShippingAddressClick(View view) {
        startActivity(new Intent(this, ShippingAddressesActivity.class));
    }

    public void onChangePaymentClick(View view) {
        Intent intent = new Intent(this, BillingAddressesActivity.class);
        intent.putExtra(BillingAddressesActivity.EXTRA_SELECTION, true);
        startActivity(intent);
    }

    /**
     * Shows the help text about unavailable shipping options as a message dialog.
     */
    public void onHelpShippingOptionClick(View view) {
        scheduleMessageDialogTask(null, getString(R.string.cart_item_shipping_options_unavailable_help), true);
    }

    /**
     * The clicked view's tag is the item id of the first item in a shipping group, set when the
     * header is built in updateOrderViews. The picker gets that item's current option and its
     * available options, and its result comes back in onActivityResult.
     */
    public void onChangeShippingOptionClick(View view) {
        LineItem item = findItemInCart((Integer) view.getTag());
        if (item != null) {
            Intent intent = new Intent(this, ShippingOptionsActivity.class);
            intent.putExtra(ShippingOptionsActivity.PARAM_ITEM_ID, item.id);
            intent.putExtra(ShippingOptionsActivity.PARAM_SELECTED_SHIPPING, item.selectedShippingOption);
            intent.putExtra(ShippingOptionsActivity.PARAM_SHIPPING_OPTIONS, item.availableShippingOptions);
            startActivityForResult(intent, REQUEST_CHANGE_SHIPPING_OPTION);
        }
    }

    /**
     * The remove buttons on both live and expired item views carry the item id as their tag.
     */
    public void onRemoveItemClick(View view) {
        requestActionWithInternet(710,
                CartRemoveItemLoader.createArguments((Integer) view.getTag()));
    }

    /**
     * Re-adds an expired item with its previous quantity, event and sku, using a fixed source tag.
     * If the item is no longer in the session order, the tagged view is stale and the cart is
     * reloaded instead.
     */
    public void onAddItemClick(View view) {

        LineItem item = findItemInCart((Integer) view.getTag());
        if (item != null) {
            requestActionWithInternet(705,
                    CartAddItemLoader.createArguments(item.id, item.event != null ? item.event.id : 0, item.sku.id, item.qty,
                            "PSWL"));

            // Tracking product re-add to cart
            App.getGATracker().send(new HitBuilders.EventBuilder().setCategory("Cart").setAction("Re-add to Cart").setLabel("Android")
                    .build());

        } else {
            requestActionWithInternet(700, null);
        }
    }

    /**
     * Opens the product page for the item's product and color, passing event details only when the
     * item belongs to an event. A stale tag reloads the cart instead.
     */
    public void onOpenProductClick(View view) {
        LineItem item = findItemInCart((Integer) view.getTag());
        if (item != null) {
            Intent intent = new Intent(this, ProductActivity.class);
            if (item.event != null) {
                intent.putExtra(ProductActivity.EXTRA_EVENT_ID, item.event.id);
                intent.putExtra(ProductActivity.EXTRA_EVENT_TITLE, item.event.title);
                intent.putExtra(ProductActivity.EXTRA_EVENT_SUBTITLE, item.event.subTitle);
                intent.putExtra(ProductActivity.EXTRA_EVENT_END_TIME, item.event.endTime);
            }
            intent.putExtra(ProductActivity.EXTRA_PRODUCT_ID, item.offer.productId);
            intent.putExtra(ProductActivity.EXTRA_COLOR_ID, item.color.id);
            intent.putExtra(ProductActivity.EXTRA_NO_PARENT, true);
            intent.putExtra(ProductActivity.EXTRA_REF_SOURCE, "PSWL");
            startActivity(intent);

        } else {
            requestActionWithInternet(700, null);
        }
    }

    /**
     * Passes the vouchers from loader 745 when they have arrived; before that the extra is left
     * out.
     */
    public void onAddVoucherClick(View view) {
        Intent intent = new Intent(this, VouchersActivity.class);
        if (vouchers != null) {
            intent.putExtra(VouchersActivity.EXTRA_VOUCHERS, vouchers);
        }
        startActivity(intent);
    }

    /**
     * Same as onAddVoucherClick, but for the reward vouchers from loader 750.
     */
    public void onAddRewardVoucherClick(View view) {
        Intent intent = new Intent(this, RewardVouchersActivity.class);
        if (rewardVouchers != null) {
            intent.putExtra(RewardVouchersActivity.EXTRA_VOUCHERS, rewardVouchers);
        }
        startActivity(intent);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP returns to an existing MainActivity and removes the activities above
     * it. finish() then closes the cart as well.
     */
    public void onCancelClick(View view) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Id 740 runs CartCheckoutLoader. The place-order view is disabled while the order is expired,
     * so this normally runs only for a live order.
     */
    public void onOrderClick(View view) {
        requestActionWithInternet(740, null);
    }

    /**
     * Update the order views.
     */
    private void updateOrderViews(Order order) {
        // Update the UI according to the new order
        boolean expired = order.expirationDate < System.currentTimeMillis() + 500L;
        // An empty cart hides the summary, total and place-order views and shows the empty and
        // continue views. The expired banner appears only when the cart is both expired and
        // non-empty.
        boolean hasItems = order.lineItems.length != 0;

        expiredView.setVisibility((expired && hasItems) ? View.VISIBLE : View.GONE);
        promoCodeHolderView.setVisibility(order.couponCodeApplied != null ? View.VISIBLE : View.GONE);

        if (order.couponCodeApplied != null) {
            promoCodeView.setText(getString(R.string.cart_applied_promo, order.couponCodeApplied));
            promoCodeRemoveView.setVisibility(order.couponCodeMayRemove ? View.VISIBLE : View.GONE);
        }

        shippingAddressView.setText(EntityUtils.getDisplayValue(order.shippingInfo));
        shippingAddressAddView.setVisibility(order.shippingInfo == null ? View.VISIBLE : View.GONE);
        shippingAddressEditView.setVisibility(order.shippingInfo == null ? View.GONE : View.VISIBLE);

        // Display only last 4 digits from the card number
        if (order.billingInfo != null && order.billingInfo.cardNumber.length() > 0) {
            // Only the last four characters of the card number are shown. For a 16-digit number,
            // substring(12) keeps digits 13 to 16.
            paymentInfoView.setText(getString(R.string.cart_payment_other, order.billingInfo.cardNumber.substring(order.billingInfo.cardNumber.length() - 4)));
        } else {
            paymentInfoView.setText(null);
        }
        paymentInfoAddView.setVisibility(order.billingInfo == null ? View.VISIBLE : View.GONE);
        paymentInfoEditView.setVisibility(order.billingInfo == null ? View.GONE : View.VISIBLE);

        summaryHolderView.setVisibility(hasItems ? View.VISIBLE : View.GONE);
        priceTotalView.setVisibility(hasItems ? View.VISIBLE : View.GONE);
        placeOrderView.setVisibility(hasItems ? View.VISIBLE : View.GONE);
        placeOrderView.setEnabled(!expired);
        continueView.setVisibility(hasItems ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(hasItems ? View.GONE : View.VISIBLE);

        // Both item lists are cleared and rebuilt from scratch on every call, so views and their
        // id tags always match the given order.
        itemsView.removeAllViews();
        expiredItemsView.removeAllViews();

        // Any earlier expiration timer is removed first, so at most one is pending. A live order
        // arms a new one for the time left. For example, expirationDate 90000 ms from now posts
        // MESSAGE_ORDER_EXPIRATION after 90000 ms. Because of the 500 ms margin, the delay is
        // never below about 500 ms.
        handler.removeMessages(MESSAGE_ORDER_EXPIRATION);
        if (!expired) {
            handler.sendEmptyMessageDelayed(MESSAGE_ORDER_EXPIRATION, order.expirationDate - System.currentTimeMillis());
        }

        if (hasItems) {
            // The subtotal comes from EntityUtils.getCartSubtotalPrice(), not from a field of this
            // order, while the surcharge and total are read from the order.
            summarySubtotalView.setText(EntityUtils.getDisplayPrice(EntityUtils.getCartSubtotalPrice()));
            summarySurchargeHolderView.setVisibility(order.totalSurcharge > 0 ? View.VISIBLE : View.GONE);
            summarySurchargeView.setText(EntityUtils.getDisplayPrice(order.totalSurcharge));
            String price = EntityUtils.getDisplayPrice(order.total);
            priceTotalView.setText(getString(R.string.cart_price_total, price));
            summaryTotalView.setText(price);

            // Promo and coupon rows are shown only when EntityUtils.hasPriceValue reports an
            // amount. Discounts and credit are displayed through getSubtractedDisplayPrice.
            boolean hasPromoDiscount = EntityUtils.hasPriceValue(order.promoDiscountAmount);
            summaryPromoHolderView.setVisibility(hasPromoDiscount ? View.VISIBLE : View.GONE);
            if (hasPromoDiscount) {
                summaryPromoLabelView.setText(order.promoDiscountLabel);
                summaryPromoView.setText(EntityUtils.getSubtractedDisplayPrice(order.promoDiscountAmount));
            }

            boolean hasCouponDiscount = EntityUtils.hasPriceValue(order.couponDiscountAmount);
            summaryCouponDiscountHolderView.setVisibility(hasCouponDiscount ? View.VISIBLE : View.GONE);
            if (hasCouponDiscount) {
                summaryCouponDiscountView.setText(EntityUtils.getSubtractedDisplayPrice(order.couponDiscountAmount));
            }
            summaryShippingView.setText(EntityUtils.getDisplayPrice(order.shippingFee));
            summaryTaxesView.setText(EntityUtils.getDisplayPrice(order.taxes));
            summaryCreditsHolderView.setVisibility(order.credit > 0 ? View.VISIBLE : View.GONE);
            if (order.credit > 0) {
                summaryCreditsView.setText(EntityUtils.getSubtractedDisplayPrice(order.credit));
            }

            // Only vouchers flagged as applied get a row. The container is cleared first, so
            // repeated redraws do not pile up rows.
            vouchersView.removeAllViews();
            for (Voucher voucher : order.vouchers) {
                if (voucher.applied) {
                    View v = getLayoutInflater().inflate(R.layout.cart_voucher_item, vouchersView, false);
                    ((TextView) v.findViewById(R.id.cart_voucher_item_name)).setText(voucher.name);
                    ((TextView) v.findViewById(R.id.cart_voucher_item_value)).setText(EntityUtils.getSubtractedDisplayPrice(voucher.value));
                    vouchersView.addView(v);
                }
            }

            // Same as the voucher rows above, but for applied reward vouchers.
            rewardVouchersView.removeAllViews();
            for (Voucher voucher : order.rewardVouchers) {
                if (voucher.applied) {
                    View v = getLayoutInflater().inflate(R.layout.cart_voucher_item, rewardVouchersView, false);
                    ((TextView) v.findViewById(R.id.cart_voucher_item_name)).setText(voucher.name);
                    ((TextView) v.findViewById(R.id.cart_voucher_item_value)).setText(EntityUtils.getSubtractedDisplayPrice(voucher.value));
                    rewardVouchersView.addView(v);
                }
            }

            // Sorts line items into buckets. When the whole order is expired, every item goes to
            // the expired list. Otherwise, items with a shipping option share a bucket when their
            // estimatedDelivery arrays match element by element and their all-free flags match,
            // compared against the bucket's first item. An item without a shipping option always
            // gets a bucket of its own.
            ArrayList<ArrayList<LineItem>> shippingItems = new ArrayList<>(order.lineItems.length);
            ArrayList<LineItem> expiredItems = new ArrayList<>(order.lineItems.length);
            for (LineItem item : order.lineItems) {
                if (expired || item.expired) {
                    expiredItems.add(item);

                } else {
                    // Group available items by shipping option
                    ShippingOption shippingOption = EntityUtils.getShippingOption(item);
                    if (shippingOption != null) {
                        boolean allFree = EntityUtils.isAllFreeShippingOptions(item);

                        // Search for items with same shipping option
                        boolean found = false;
                        // Only each bucket's first item is compared, so a new item joins the first
                        // bucket whose leader has the same delivery range and free-shipping flag.
                        for (ArrayList<LineItem> items : shippingItems) {
                            LineItem leader = items.get(0);
                            ShippingOption leaderOption = EntityUtils.getShippingOption(leader);
                            if (leaderOption != null
                                    && Arrays.equals(leaderOption.estimatedDelivery, shippingOption.estimatedDelivery)
                                    && EntityUtils.isAllFreeShippingOptions(leader) == allFree) {
                                found = true;
                                items.add(item);
                                break;
                            }
                        }

                        if (!found) {
                            ArrayList<LineItem> items = new ArrayList<>(order.lineItems.length);
                            items.add(item);
                            shippingItems.add(items);
                        }

                    } else {    // No shipping information available
                        ArrayList<LineItem> items = new ArrayList<>(order.lineItems.length);
                        items.add(item);
                        shippingItems.add(items);
                    }
                }
            }

            if (shippingItems.size() > 1) {
                // Orders the buckets for display as shipments numbered 1, 2 and so on, using
                // ItemShippingDateComparator.
                Collections.sort(shippingItems, new ItemShippingDateComparator());
            }

            // Display all items
            Locale locale = new Locale(getString(R.string.locale_language));
            for (int i = 0; i < shippingItems.size(); i++) {
                ArrayList<LineItem> items = shippingItems.get(i);
                LineItem item = items.get(0);

                // Each bucket gets a header built from its first item: the shipment number, the
                // delivery date, and the shipping speed and edit button from updateShippingOption.
                View v = getLayoutInflater().inflate(R.layout.cart_item_header, itemsView, false);
                ((TextView) v.findViewById(R.id.cart_item_header_ship_num)).setText(getString(R.string.cart_item_ship_number, i + 1));

                ShippingOption shippingOption = EntityUtils.getShippingOption(item);
                if (shippingOption != null) {
                    ((TextView) v.findViewById(R.id.cart_item_header_ship_date)).setText(Html.fromHtml(getString(R.string.cart_item_ship_date,
                            shippingOption.estimatedDelivery[0] == shippingOption.estimatedDelivery[1]
                                    ? String.format(locale, "%1$tb %1$td", new Date(shippingOption.estimatedDelivery[0]))
                                    : String.format(locale, "%1$tb %1$td - %2$tb %2$td",
                                    new Date(shippingOption.estimatedDelivery[0]),
                                    new Date(shippingOption.estimatedDelivery[1])))));
                }
                updateShippingOption(item, v);
                // The edit button carries the first item's id, so a shipping change made from this
                // header is sent for that item only.
                v.findViewById(R.id.cart_item_header_edit).setTag(item.id);
                itemsView.addView(v);

                for (LineItem bucketItem : items) {
                    createItemView(bucketItem);
                }
            }

            // Create the expired items
            expiredItemsHolderView.setVisibility(expiredItems.size() > 0 ? View.VISIBLE : View.GONE);
            for (LineItem expiredItem : expiredItems) {
                createExpiredItemView(expiredItem);
            }

        } else {
            expiredItemsHolderView.setVisibility(View.GONE);
        }

        // Makes onPrepareOptionsMenu refresh the cart expiration action view with the session
        // order.
        invalidateOptionsMenu();

        // Check for vouchers
        Session session = App.getSession();
        // Voucher holders are recomputed from the session counts, hidden while the order is
        // expired.
        vouchersHolderView.setVisibility(!expired && session.hasVouchers() ? View.VISIBLE : View.GONE);
        rewardVouchersHolderView.setVisibility(!expired && session.hasRewardVouchers() ? View.VISIBLE : View.GONE);

        // Missing voucher counts start the background chain. 745 runs first, and its result in
        // onLoadFinished starts 750 when that count is still unknown. 750 runs directly only when
        // the voucher count is already known.
        if (isInternetAvailable()) {
            if (session.getVouchersCount() == null) {
                getSupportLoaderManager().restartLoader(745, null, this);

            } else if (session.getRewardVouchersCount() == null) {
                getSupportLoaderManager().restartLoader(750, null, this);
            }
        }
    }

    /**
     * Create the item view for an order item.
     */
    private void createItemView(LineItem item) {
        // Add divider
        getLayoutInflater().inflate(R.layout.list_item_divider, itemsView);

        // A divider is inflated straight into itemsView before every item, including the first
        // item after a shipment header.
        View v = getLayoutInflater().inflate(R.layout.cart_item, itemsView, false);

        ((TextView) v.findViewById(R.id.cart_item_title)).
                setText(Html.fromHtml(getString(R.string.cart_item_title, TextUtils.htmlEncode(item.color.title), TextUtils.htmlEncode(item.color.subTitle))));
        ((TextView) v.findViewById(R.id.cart_item_price)).setText(item.unitPrice > 0 ?
                EntityUtils.getDisplayPrice(item.unitPrice)
                : null);
        ((TextView) v.findViewById(R.id.cart_item_size)).setText(Html.fromHtml(getString(R.string.cart_item_size, item.color.name, item.sku.size)));

        // The quantity choices are "1" to maxPerUser. For example, maxPerUser 3 gives
        // {"1","2","3"}.
        String[] quantities = new String[item.offer.maxPerUser];
        for (int i = 0; i < quantities.length; i++) {
            quantities[i] = Integer.toString(i + 1);
        }

        Spinner quantityView = (Spinner) v.findViewById(R.id.cart_item_quantity);
        quantityView.setAdapter(new DropDownAdapter(R.layout.dropdown_view, R.string.cart_item_quantity, R.layout.dropdown_item, 0, quantities));
        quantityView.setTag(item.id);
        // The listener is attached before setSelection(qty - 1). When the spinner reports that
        // initial selection, position + 1 equals item.qty, so no update request is sent. For
        // example, qty 2 selects position 1.
        quantityView.setOnItemSelectedListener(quantityItemSelectionListener);
        quantityView.setSelection(item.qty - 1);

        v.findViewById(R.id.cart_item_remove).setTag(item.id);

        // The "Item" + id tag is how findItemView locates this row when a cancelled quantity
        // change must be undone.
        v.setTag("Item" + item.id);
        itemsView.addView(v);

        DAMImageView imageView = (DAMImageView) v.findViewById(R.id.cart_item_image);
        if (item.color.images.length > 0) {
            imageView.loadImage(item.color.images[0], Constant.IMAGE_EVENT_WIDTH, Constant.IMAGE_EVENT_HEIGHT);
        }
        imageView.setTag(item.id);
    }

    /**
     * Create the item view for an expired order item.
     */
    private void createExpiredItemView(LineItem item) {
        // Add divider
        if (expiredItemsView.getChildCount() > 0) {
            getLayoutInflater().inflate(R.layout.list_item_divider, expiredItemsView);
        }
        // Expired rows show the sku price and the stored quantity instead of a spinner. Their add
        // and remove buttons carry the item id for onAddItemClick and onRemoveItemClick.
        View v = getLayoutInflater().inflate(R.layout.cart_item_expired, expiredItemsView, false);

        ((TextView) v.findViewById(R.id.cart_item_title)).
                setText(Html.fromHtml(getString(R.string.cart_item_expired_title, TextUtils.htmlEncode(item.color.title), TextUtils.htmlEncode(item.color.subTitle))));
        ((TextView) v.findViewById(R.id.cart_item_price)).setText(item.sku.price > 0 ?
                EntityUtils.getDisplayPrice(item.sku.price)
                : null);
        ((TextView) v.findViewById(R.id.cart_item_size)).setText(Html.fromHtml(getString(R.string.cart_item_expired_size, item.color.name, item.sku.size, item.qty)));

        v.findViewById(R.id.cart_item_add).setTag(item.id);
        v.findViewById(R.id.cart_item_remove).setTag(item.id);

        expiredItemsView.addView(v);

        DAMImageView imageView = (DAMImageView) v.findViewById(R.id.cart_item_image);
        if (item.color.images.length > 0) {
            imageView.loadImage(item.color.images[0], Constant.IMAGE_EVENT_WIDTH, Constant.IMAGE_EVENT_HEIGHT);
        }
        imageView.setTag(item.id);
    }

    /**
     * Update the view shipping option.
     */
    private void updateShippingOption(LineItem item, View itemView) {
        // The first available option, if any, is the fallback. With more than one option, the one
        // whose key equals selectedShippingOption is used; if no option is selected, the first
        // flagged isDefault is used.
        ShippingOption selected = item.availableShippingOptions.length > 0 ? item.availableShippingOptions[0] : null;
        boolean edit;   // Displays the edit option
        if (item.availableShippingOptions.length > 1) {
            if (item.selectedShippingOption != null) {
                for (ShippingOption option : item.availableShippingOptions) {
                    if (option.key.equals(item.selectedShippingOption)) {
                        selected = option;
                        break;
                    }
                }

            } else {
                for (ShippingOption option : item.availableShippingOptions) {
                    if (option.isDefault) {
                        selected = option;
                        break;
                    }
                }
            }

            // Options with this particular key, compared case-insensitively, get a dedicated title
            // and description holder instead of the plain speed line.
            if (selected.key.equalsIgnoreCase("gallafen")) {
                itemView.findViewById(R.id.cart_item_header_speed_ideel_holder).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.cart_item_header_speed).setVisibility(View.GONE);
                ((TextView) itemView.findViewById(R.id.cart_item_header_speed_ideel_title)).setText(Html.fromHtml(getString(R.string.cart_item_shipping_option_ideel_title)));
                ((TextView) itemView.findViewById(R.id.cart_item_header_speed_ideel)).setText(Html.fromHtml(
                        getString(R.string.cart_item_shipping_option_ideel, TextUtils
                                .htmlEncode(selected.displayName))));

            } else {
                itemView.findViewById(R.id.cart_item_header_speed_ideel_holder).setVisibility(View.GONE);
                // A free option shows no price. Otherwise basePrice plus additionalCharge is
                // shown; for example, 500 + 200 gives 700, passed to getDisplayPrice. A total of 0
                // leaves the price part empty.
                int price = selected.isFree ? 0 : selected.basePrice + selected.additionalCharge;
                ((TextView) itemView.findViewById(R.id.cart_item_header_speed)).setText(Html.fromHtml(getString(R.string.cart_item_shipping_option,
                        TextUtils.htmlEncode(selected.displayName),
                        price > 0 ? EntityUtils.getDisplayPrice(price) : "")));
            }
            itemView.findViewById(R.id.cart_item_header_help).setVisibility(View.GONE);
            boolean allFree = EntityUtils.isAllFreeShippingOptions(item);
            // The edit button is offered only when there is a real choice: more than one option
            // and not all of them free.
            edit = !allFree;

        } else {
            // Nothing available
            itemView.findViewById(R.id.cart_item_header_speed_ideel_holder).setVisibility(View.GONE);
            ((TextView) itemView.findViewById(R.id.cart_item_header_speed)).setText(R.string.cart_item_shipping_options_unavailable);
            edit = false;
        }

        itemView.findViewById(R.id.cart_item_header_edit).setVisibility(edit ? View.VISIBLE : View.GONE);
    }

    /**
     * Find item view.
     *
     * @param itemId the identifier of the item.
     * @return item view.
     */
    private View findItemView(int itemId) {
        // Matches the tag set by createItemView, so only live item rows are found, never expired
        // rows.
        return itemsView.findViewWithTag("Item" + itemId);
    }

    /**
     * Find the line item in cart.
     *
     * @param itemId the line item identifier.
     * @return line item.
     */
    private LineItem findItemInCart(int itemId) {
        // A linear scan of the session's current order. It returns null when no line item has the
        // id, which callers treat as a sign that their view is stale.
        LineItem result = null;
        Order order = App.getSession().getOrder();
        for (LineItem item : order.lineItems) {
            if (item.id == itemId) {
                result = item;
                break;
            }
        }

        return result;
    }

    /**
     * Restore the item view.
     *
     * @param itemId the identifier of the item.
     */
    private void restoreItemView(int itemId) {
        // Restore the old quantity
        LineItem item = findItemInCart(itemId);
        // The spinner is reset to the quantity the session still holds. The listener then sees an
        // unchanged quantity and sends nothing.
        if (item != null) {
            View itemView = findItemView(item.id);
            if (itemView != null) {
                ((Spinner) itemView.findViewById(R.id.cart_item_quantity)).setSelection(item.qty - 1);
            }
        }
    }

    /**
     * Sorts shipment buckets by their first items. Buckets that are not all-free come before
     * all-free ones. Within the same group, earlier estimatedDelivery starts come first, and a
     * bucket with no shipping option counts as date 0, so it sorts first.
     */
    private static class ItemShippingDateComparator implements Comparator<List<LineItem>> {

        @Override
        public int compare(List<LineItem> lhs, List<LineItem> rhs) {
            int result;

            boolean lhsAllFree = EntityUtils.isAllFreeShippingOptions(lhs.get(0));
            boolean rhsAllFree = EntityUtils.isAllFreeShippingOptions(rhs.get(0));
            if (lhsAllFree != rhsAllFree) {
                // The flags differ here, so a true rhsAllFree means lhs is the paid bucket and
                // goes first (-1); otherwise lhs is the all-free one and goes after (1).
                result = rhsAllFree ? -1 : 1;
            } else {
                ShippingOption lhsShippingOption = EntityUtils.getShippingOption(lhs.get(0));
                ShippingOption rhsShippingOption = EntityUtils.getShippingOption(rhs.get(0));
                long lhsDate = lhsShippingOption != null ? lhsShippingOption.estimatedDelivery[0] : 0;
                long rhsDate = rhsShippingOption != null ? rhsShippingOption.estimatedDelivery[0] : 0;
                // Compares explicitly instead of subtracting, so the sign cannot overflow for
                // large millisecond values.
                result = lhsDate < rhsDate ? -1 : lhsDate == rhsDate ? 0 : 1;
            }

            return result;
        }
    }

    /**
     * The quantity item selection.
     */
    private final AdapterView.OnItemSelectedListener quantityItemSelectionListener = new AdapterView.OnItemSelectedListener() {
        // Spinner positions start at 0, so position p means quantity p + 1. A new quantity sends
        // id 715. If the item has left the cart, the whole screen is redrawn from the session
        // order instead.
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // update the selected item
            ((DropDownAdapter) parent.getAdapter()).setSelection(position);

            // find if the value is changed, eventually recalculate
            LineItem item = findItemInCart((Integer) parent.getTag());
            if (item != null) {
                if (item.qty != position + 1) {
                    // Update items quantity
                    requestActionWithInternet(715,
                            CartUpdateItemQuantityLoader.createArguments(item.id, position + 1));
                }

            } else {
                // Refresh the order views
                updateOrderViews(App.getSession().getOrder());
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Clear selected item
            ((DropDownAdapter) parent.getAdapter()).setSelection(SelectableItemAdapter.NO_SELECTION);
        }
    };
}
