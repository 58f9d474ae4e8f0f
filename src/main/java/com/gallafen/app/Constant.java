/*
 * Holds app-wide constants: time spans in milliseconds built up from one second, notification
 * payload keys, font file names, numeric loader and dialog IDs, and image sizes. The image sizes
 * come in three private tiers (base, HD and full HD). The public mutable fields start at the HD
 * tier, and init picks a tier from the screen width. Code that reads them or IMAGE_MEMORY_CACHE
 * before init sees the HD defaults with memory caching on, which is why App calls init before
 * building the image loader.
 */
package com.gallafen.app;

import android.content.Context;

public class Constant {

    // Date:
    public static final long MILLISECONDS_IN_1_SECOND = 1000;
    /**
     * Each span is built from the one before: 1000 ms per second, 60,000 per minute, 3,600,000 per
     * hour and 86,400,000 per 24 hours.
     */
    public static final long MILLISECONDS_IN_1_MINUTE = MILLISECONDS_IN_1_SECOND * 60;
    public static final long MILLISECONDS_IN_1_HOUR = MILLISECONDS_IN_1_MINUTE * 60;
    public static final long MILLISECONDS_IN_24_HOURS = MILLISECONDS_IN_1_HOUR * 24;

    // Notifications:
    public static final String NOTIFICATION_DATA_KEY = "data";
    public static final String NOTIFICATION_MESSAGE_KEY = "message";

    // -------------------------------------------------------------------
    // Timings:
    // -------------------------------------------------------------------
    public static final long CONFIG_TIMEOUT = MILLISECONDS_IN_24_HOURS;
    /**
     * Like CONFIG_TIMEOUT above, this is one full day: 86,400,000 ms.
     */
    public static final long RATE_REMIND_TIME = MILLISECONDS_IN_24_HOURS;
    /**
     * Two minutes: 2 × 60,000 = 120,000 ms.
     */
    public static final long CART_EXPIRE_NOTIFY_TIME = MILLISECONDS_IN_1_MINUTE * 2;
    /**
     * Counted in seconds, not in milliseconds like the spans above. 300 seconds is five minutes,
     * so it must be multiplied by MILLISECONDS_IN_1_SECOND before being compared with them.
     */
    public static final int EVENT_REMINDER_DELAY_SECONDS = 300;

    // -------------------------------------------------------------------
    // Fonts:
    // -------------------------------------------------------------------
    public final static String FONT_NAME_BOLD = "Lato-Bold.ttf";
    /**
     * Font file names with their .ttf extension, not family names.
     */
    public final static String FONT_NAME_REGULAR = "Lato-Regular.ttf";
    public final static String FONT_NAME_LIGHT = "Lato-Light.ttf";

    // -------------------------------------------------------------------
    // Image resolution sizes:
    // -------------------------------------------------------------------

    private final static int IMAGE_BASE_WIDTH = 540;
    /**
     * The full HD sizes are roughly double the base ones, so 540 × 767 becomes 1080 × 1534.
     * Channel images are square in every tier: 248, 330 and 495.
     */
    private final static int IMAGE_BASE_HEIGHT = 767;
    private final static int IMAGE_BASE_CHANNEL_LANDSCAPE_WIDTH = 540;
    private final static int IMAGE_BASE_CHANNEL_LANDSCAPE_HEIGHT = 260;
    private final static int IMAGE_BASE_CHANNEL_WIDTH = 248;
    private final static int IMAGE_BASE_CHANNEL_HEIGHT = 248;
    private final static int IMAGE_BASE_EVENT_WIDTH = 267;
    private final static int IMAGE_BASE_EVENT_HEIGHT = 380;
    private final static int IMAGE_BASE_PRODUCT_WIDTH = 357;
    private final static int IMAGE_BASE_PRODUCT_HEIGHT = 507;

    /**
     * IMAGE_FULLHD_WIDTH doubles as the threshold in init, so a screen at least 1080 px wide gets
     * this tier.
     */
    private final static int IMAGE_FULLHD_WIDTH = 1080;
    private final static int IMAGE_FULLHD_HEIGHT = 1534;

    private final static int IMAGE_FULLHD_CHANNEL_LANDSCAPE_WIDTH = 1080;
    private final static int IMAGE_FULLHD_CHANNEL_LANDSCAPE_HEIGHT = 519;
    private final static int IMAGE_FULLHD_CHANNEL_WIDTH = 495;
    private final static int IMAGE_FULLHD_CHANNEL_HEIGHT = 495;
    private final static int IMAGE_FULLHD_EVENT_WIDTH = 536;
    private final static int IMAGE_FULLHD_EVENT_HEIGHT = 761;
    private final static int IMAGE_FULLHD_PRODUCT_WIDTH = 716;
    private final static int IMAGE_FULLHD_PRODUCT_HEIGHT = 1017;

    /**
     * The HD values are also the starting values of the public fields. Because init changes
     * nothing for widths from 648 to 1079 px, those screens keep this tier.
     */
    private final static int IMAGE_HD_WIDTH = 720;
    private final static int IMAGE_HD_HEIGHT = 1023;
    private final static int IMAGE_HD_CHANNEL_LANDSCAPE_WIDTH = 720;
    private final static int IMAGE_HD_CHANNEL_LANDSCAPE_HEIGHT = 346;
    private final static int IMAGE_HD_CHANNEL_WIDTH = 330;
    private final static int IMAGE_HD_CHANNEL_HEIGHT = 330;
    private final static int IMAGE_HD_EVENT_WIDTH = 357;
    private final static int IMAGE_HD_EVENT_HEIGHT = 507;
    private final static int IMAGE_HD_PRODUCT_WIDTH = 476;
    private final static int IMAGE_HD_PRODUCT_HEIGHT = 676;

    /**
     * Height over width of the full HD product image, 1017 / 716 ≈ 1.42. The casts make this a
     * float division, where int division would give 1. It is final, so it does not follow the tier
     * init picks.
     */
    public final static float IMAGE_PRODUCT_RATE =
            (float) IMAGE_FULLHD_PRODUCT_HEIGHT / (float) IMAGE_FULLHD_PRODUCT_WIDTH;

    /**
     * App reads this when it builds the image loader's default display options. init sets it to
     * false for full HD screens, where images still go to the disk cache.
     */
    public static boolean IMAGE_MEMORY_CACHE = true;

    /**
     * These start at the HD tier, and init overwrites them together with either the base or the
     * full HD values. Other code reads them directly.
     */
    public static int IMAGE_CHANNEL_LANDSCAPE_WIDTH = IMAGE_HD_CHANNEL_LANDSCAPE_WIDTH;
    public static int IMAGE_CHANNEL_LANDSCAPE_HEIGHT = IMAGE_HD_CHANNEL_LANDSCAPE_HEIGHT;
    public static int IMAGE_CHANNEL_WIDTH = IMAGE_HD_CHANNEL_WIDTH;
    public static int IMAGE_CHANNEL_HEIGHT = IMAGE_HD_CHANNEL_HEIGHT;
    public static int IMAGE_EVENT_WIDTH = IMAGE_HD_EVENT_WIDTH;
    public static int IMAGE_EVENT_HEIGHT = IMAGE_HD_EVENT_HEIGHT;
    public static int IMAGE_PRODUCT_WIDTH = IMAGE_HD_PRODUCT_WIDTH;
    public static int IMAGE_PRODUCT_HEIGHT = IMAGE_HD_PRODUCT_HEIGHT;
    public static int IMAGE_WIDTH = IMAGE_HD_WIDTH;
    public static int IMAGE_HEIGHT = IMAGE_HD_HEIGHT;

    /**
     * Reads the screen width in pixels and tests it in order. At least 1080 takes full HD and
     * turns memory caching off, below 720 × 0.9 = 648 takes base, and anything in between keeps
     * the HD defaults. For example, 1080 gives full HD, 720 stays HD and 600 gives base. The HD
     * case assigns nothing and nothing sets memory caching back on, so a later call can move to
     * another tier but never back to HD.
     */
    public static void init(Context c) {
        // widthPixels is the width in the current orientation, so the tier follows how the device
        // is held when init runs.
        int screenWidth = c.getResources().getDisplayMetrics().widthPixels;
        // Full HD is tested first, so a width of exactly 1080 lands here. The else branch below
        // only sees narrower screens.
        if (screenWidth >= IMAGE_FULLHD_WIDTH) {
            IMAGE_MEMORY_CACHE = false;
            IMAGE_CHANNEL_LANDSCAPE_WIDTH = IMAGE_FULLHD_CHANNEL_LANDSCAPE_WIDTH;
            IMAGE_CHANNEL_LANDSCAPE_HEIGHT = IMAGE_FULLHD_CHANNEL_LANDSCAPE_HEIGHT;
            IMAGE_CHANNEL_WIDTH = IMAGE_FULLHD_CHANNEL_WIDTH;
            IMAGE_CHANNEL_HEIGHT = IMAGE_FULLHD_CHANNEL_HEIGHT;
            IMAGE_EVENT_WIDTH = IMAGE_FULLHD_EVENT_WIDTH;
            IMAGE_EVENT_HEIGHT = IMAGE_FULLHD_EVENT_HEIGHT;
            IMAGE_PRODUCT_WIDTH = IMAGE_FULLHD_PRODUCT_WIDTH;
            IMAGE_PRODUCT_HEIGHT = IMAGE_FULLHD_PRODUCT_HEIGHT;
            IMAGE_WIDTH = IMAGE_FULLHD_WIDTH;
            IMAGE_HEIGHT = IMAGE_FULLHD_HEIGHT;
        } else if (screenWidth < (IMAGE_HD_WIDTH * 0.9f)) {
            // The width is below 648 px here. This branch leaves IMAGE_MEMORY_CACHE as it is,
            // which is true on a first call.
            IMAGE_CHANNEL_LANDSCAPE_WIDTH = IMAGE_BASE_CHANNEL_LANDSCAPE_WIDTH;
            IMAGE_CHANNEL_LANDSCAPE_HEIGHT = IMAGE_BASE_CHANNEL_LANDSCAPE_HEIGHT;
            IMAGE_CHANNEL_WIDTH = IMAGE_BASE_CHANNEL_WIDTH;
            IMAGE_CHANNEL_HEIGHT = IMAGE_BASE_CHANNEL_HEIGHT;
            IMAGE_EVENT_WIDTH = IMAGE_BASE_EVENT_WIDTH;
            IMAGE_EVENT_HEIGHT = IMAGE_BASE_EVENT_HEIGHT;
            IMAGE_PRODUCT_WIDTH = IMAGE_BASE_PRODUCT_WIDTH;
            IMAGE_PRODUCT_HEIGHT = IMAGE_BASE_PRODUCT_HEIGHT;
            IMAGE_WIDTH = IMAGE_BASE_WIDTH;
            IMAGE_HEIGHT = IMAGE_BASE_HEIGHT;
        }
    }

    // -------------------------------------------------------------------
    // Loader IDs:
    // -------------------------------------------------------------------

    // Main:

    public final static int LOADER_ID_MAIN_LOAD_CONFIG = 100;
    /**
     * Loader IDs are grouped by screen in blocks of hundreds, and every loader and dialog ID in
     * this class is distinct. A new one should take an unused number in its screen's block.
     */
    public final static int LOADER_ID_MAIN_LOAD_USER = 102;
    public final static int LOADER_ID_MAIN_LOAD_CHANNELS = 105;
    public final static int LOADER_ID_MAIN_UPDATE_CHANNEL = 106;
    public final static int LOADER_ID_MAIN_LOAD_CATEGORIES = 107;
    public final static int LOADER_ID_MAIN_FAVORITES_LOAD = 110;
    public final static int LOADER_ID_MAIN_LOAD_REMINDERS = 125;

    // Login:

    public final static int LOADER_ID_LOGIN_SIGN_IN = 200;

    // Forgot Password:

    public final static int LOADER_ID_FORGOT_PASSWORD_RESET = 250;

    // Join:

    public final static int LOADER_ID_JOIN_SIGN_UP = 300;

    // Event/Product List:

    public final static int LOADER_ID_PRODUCT_LIST_LOAD_EVENT = 400;
    public final static int LOADER_ID_PRODUCT_LIST_SEARCH = 401;
    public final static int LOADER_ID_PRODUCT_LIST_LOAD_SEARCH_FILTERS = 402;

    // Favorites:

    public final static int LOADER_ID_FAVORITES_LOAD = 500;

    // Product:

    public final static int LOADER_ID_PRODUCT_LOAD = 600;
    public final static int LOADER_ID_PRODUCT_FAVORITES_LOAD = 602;
    public final static int LOADER_ID_PRODUCT_ADD_FAVORITE = 605;
    public final static int LOADER_ID_PRODUCT_REMOVE_FAVORITE = 610;
    public final static int LOADER_ID_PRODUCT_CART_ADD = 615;
    public final static int LOADER_ID_PRODUCT_WAIT_LIST_ADD = 620;

    // Cart:

    public final static int LOADER_ID_CART_ORDER_LOAD = 700;
    public final static int LOADER_ID_CART_ADD_ITEM = 705;
    public final static int LOADER_ID_CART_REMOVE_ITEM = 710;
    public final static int LOADER_ID_CART_UPDATE_ITEM_COUNT = 715;
    public final static int LOADER_ID_CART_UPDATE_ITEM_SHIPMENT = 720;
    public final static int LOADER_ID_CART_ADD_COUPON = 730;
    public final static int LOADER_ID_CART_REMOVE_COUPON = 735;
    public final static int LOADER_ID_CART_VOUCHERS_LOAD = 745;
    public final static int LOADER_ID_CART_CHECKOUT = 740;
    public final static int LOADER_ID_CART_REWARD_VOUCHERS_LOAD = 750;
    public final static int LOADER_ID_CART_WAIT_LIST_ADD = 755;

    // Shipping addresses:

    public final static int LOADER_ID_SHIPPING_ADDRESSES_REMOVE = 800;
    public final static int LOADER_ID_SHIPPING_ADDRESSES_CART_UPDATE = 805;
    public final static int LOADER_ID_SHIPPING_ADDRESSES_LOAD_USER = 810;

    // Edit Shipping address:

    public final static int LOADER_ID_EDIT_SHIPPING_ADDRESS_SAVE = 900;

    // Billing addresses:

    public final static int LOADER_ID_BILLING_ADDRESSES_REMOVE = 1000;
    public final static int LOADER_ID_BILLING_ADDRESSES_CART_UPDATE = 1005;
    public final static int LOADER_ID_BILLING_ADDRESSES_USER_LOAD = 1010;

    // Edit Billing address:

    public final static int LOADER_ID_EDIT_BILLING_ADDRESS_SAVE = 1100;

    // Orders:

    public final static int LOADER_ID_ORDERS_LOAD = 1200;

    // Vouchers:

    public final static int LOADER_ID_VOUCHERS_LOAD = 1400;
    public final static int LOADER_ID_VOUCHERS_CART_UPDATE = 1405;

    // Reward vouchers:

    public final static int LOADER_ID_REWARD_VOUCHERS_LOAD = 1500;
    public final static int LOADER_ID_REWARD_VOUCHERS_CART_UPDATE = 1505;

    // IDeeList:

    public final static int LOADER_ID_IDEELIST_ENROLL = 1300;
    public final static int LOADER_ID_IDEELIST_REWARDS_LOAD = 1305;

    // Channel

    public final static int LOADER_ID_CATEGORY_LOAD_CHANNEL = 1600;

    // -------------------------------------------------------------------
    // Dialog IDs:
    // -------------------------------------------------------------------

    // Main:

    public final static int DIALOG_ID_MAIN_RATE = 150;

    // Login:

    public final static int DIALOG_ID_LOGIN_FACEBOOK_SIGN_IN = 205;

    // Forgot Password:

    public final static int DIALOG_ID_FORGOT_PASSWORD_SUCCESS = 270;

    // Join:

    public final static int DIALOG_ID_JOIN_FACEBOOK_SIGN_UP = 305;

    // Cart:

    public final static int DIALOG_ID_CART_ADD_PROMO = 780;
    /**
     * Dialog IDs share their screen's block but use numbers no loader takes, such as 150 in the
     * main block and 780 and 785 in the cart block.
     */
    public final static int DIALOG_ID_CART_SOLD_OUT = 785;
}
