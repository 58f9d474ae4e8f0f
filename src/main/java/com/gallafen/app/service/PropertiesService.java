/*
 * Keeps app settings and per-user state in the default SharedPreferences behind one lazily created
 * instance. It holds a cached server Config that expires after a day, the last completed and last
 * confirmed order ids for each user, the rate-the-app prompt state and a counter for the image
 * zoom help. Every write uses commit, so the value is on disk before the call returns. Completing
 * an order ties two features together: setLastCompletedOrderId also turns on the rate-app prompt
 * and clears any postponement.
 */
package com.gallafen.app.service;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import com.gallafen.app.App;
import com.gallafen.app.domain.Config;
import com.gallafen.app.util.EntityUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class PropertiesService {
    private static PropertiesService instance;

    private final SharedPreferences props;

    private PropertiesService() {
        props = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. It reads preferences
     * through App.getInstance(), so the application must already exist.
     */
    public static synchronized PropertiesService getInstance() {
        if (instance == null) {
            instance = new PropertiesService();
        }
        return instance;
    }

    public String getSessionToken() {
        return props.getString("sessionToken", null);
    }

    public void setSessionToken(String value) {
        props.edit().putString("sessionToken", value).commit();
    }

    public void removeSessionToken() {
        props.edit().remove("sessionToken").commit();
    }

    public Config getConfig() {
        Config config = null;
        // A stored config counts as fresh only for under 24 hours. A missing load time defaults to
        // 0, so a config that was never stored or was cleared gives null, as does one stored 25
        // hours ago.
        if (System.currentTimeMillis() - props.getLong("configLoadTime", 0) < DateUtils.DAY_IN_MILLIS) {
            // Tiers come back from an unordered string set, so each one is parsed and then
            // Arrays.sort restores a stable order using RewardTier's natural ordering.
            final Set<String> rewardTiersRaw = props.getStringSet("configRewardTires", new HashSet<String>(0));
            int index = 0;
            final Config.RewardTier[] rewardTiers = new Config.RewardTier[rewardTiersRaw.size()];
            for (String rewardTierRaw : rewardTiersRaw) {
                rewardTiers[index++] = EntityUtils.extractRewardTier(rewardTierRaw);
            }
            Arrays.sort(rewardTiers);

            final Set<String> facebookPermissions = props.getStringSet("configFacebookPermissions", new HashSet<String>());
            config = new Config(
                    props.getString("configVersion", null),
                    facebookPermissions.toArray(new String[facebookPermissions.size()]),
                    props.getInt("configCartExpirationWarningSeconds", 0),
                    props.getInt("configUpcomingEventReminderSeconds", 0),
                    props.getBoolean("configEnableRatingRequests", false),
                    props.getString("configShippingOptionsEditorialText", null),
                    props.getBoolean("configCustomPageEnabled", false),
                    props.getString("configCustomPageUrl", null),
                    rewardTiers
            );
        }
        return config;
    }

    public void setConfig(Config config) {
        if (config != null) {
            // Each tier is serialized to a string. Two tiers that wrap to the same string collapse
            // into one entry because this is a set.
            final LinkedHashSet<String> rewardTiersRaw = new LinkedHashSet<String>(config.rewardTiers.length);
            for (Config.RewardTier rewardTier : config.rewardTiers) {
                rewardTiersRaw.add(EntityUtils.wrapRewardTier(rewardTier));
            }

            // Stamping configLoadTime with the current time starts the one-day window that
            // getConfig checks.
            props.edit()
                    .putLong("configLoadTime", System.currentTimeMillis())
                    .putString("configVersion", config.version)
                    .putStringSet("configFacebookPermissions", new HashSet<String>(Arrays.asList(config.facebookPermissions)))
                    .putInt("configCartExpirationWarningSeconds", config.cartExpirationWarningSeconds)
                    .putInt("configUpcomingEventReminderSeconds", config.upcomingEventReminderSeconds)
                    .putBoolean("configEnableRatingRequests", config.enableRatingRequests)
                    .putString("configShippingOptionsEditorialText", config.shippingOptionsEditorialText)
                    .putBoolean("configCustomPageEnabled", config.customPageEnabled)
                    .putString("configCustomPageUrl", config.customPageUrl)
                    .putStringSet("configRewardTires", rewardTiersRaw)
                    .commit();
        } else {
            // Passing null removes every config key, including the load time, so getConfig returns
            // null until the next non-null setConfig.
            props.edit()
                    .remove("configLoadTime")
                    .remove("configVersion")
                    .remove("configFacebookPermissions")
                    .remove("configCartExpirationWarningSeconds")
                    .remove("configUpcomingEventReminderSeconds")
                    .remove("configEnableRatingRequests")
                    .remove("configShippingOptionsEditorialText")
                    .remove("configCustomPageEnabled")
                    .remove("configCustomPageUrl")
                    .remove("configRewardTires")
                    .commit();
        }
    }

    /**
     * Returns 0 when no user is logged in or nothing is stored. Keys are scoped per user; for
     * example, user 42 reads 42:lastCompletedOrder.
     */
    public int getLastCompletedOrderId() {
        int lastCompletedOrder = 0;
        if (App.getSession().isUserLogged()) {
            int userId = App.getSession().getUserId();
            lastCompletedOrder = props.getInt(userId + ":lastCompletedOrder", 0);
        }
        return lastCompletedOrder;
    }

    /**
     * Requires a logged-in user. It also sets rateAppRequired and clears any Later timestamp, so
     * isRateAppRequired becomes true at once unless the prompt was already accepted.
     */
    public void setLastCompletedOrderId(int orderId) {
        assert App.getSession().isUserLogged();
        int userId = App.getSession().getUserId();
        props
                .edit()
                .putInt(userId + ":lastCompletedOrder", orderId)
                .putBoolean("rateAppRequired", true)
                .remove("rateAppTime")
                .commit();
    }

    /**
     * True only for a logged-in user whose stored completed id is non-zero and differs from the
     * confirmed id. For example, completed 17 and confirmed 12 gives true, while 17 and 17 gives
     * false.
     */
    public boolean hasCompletedNotConfirmedOrder() {
        boolean notConfirmedOrder = false;
        if (App.getSession().isUserLogged()) {
            int userId = App.getSession().getUserId();
            int lastCompletedOrder = props.getInt(userId + ":lastCompletedOrder", 0);
            if (lastCompletedOrder != 0) {
                int lastConfirmedOrder = props.getInt(userId + ":lastConfirmedOrder", 0);
                if (lastCompletedOrder != lastConfirmedOrder) {
                    notConfirmedOrder = true;
                }
            }
        }
        return notConfirmedOrder;
    }

    /**
     * Requires a logged-in user. It copies the current completed id into the confirmed slot, which
     * keeps hasCompletedNotConfirmedOrder false until another order completes.
     */
    public void setConfirmCompletedOrder() {
        assert App.getSession().isUserLogged();
        int userId = App.getSession().getUserId();
        props
                .edit()
                .putInt(userId + ":lastConfirmedOrder", props.getInt(userId + ":lastCompletedOrder", 0))
                .commit();
    }

    /**
     * All three conditions must hold: the prompt was not accepted, it was requested, and more than
     * a day has passed since Later. With no Later timestamp, the default of 0 makes the elapsed
     * time exceed a day.
     */
    public boolean isRateAppRequired() {
        return !props.getBoolean("rateAppAccepted", false) &&
                props.getBoolean("rateAppRequired", false) &&
                System.currentTimeMillis() - props.getLong("rateAppTime", 0) > DateUtils.DAY_IN_MILLIS;
    }

    /**
     * Nothing in this class clears rateAppAccepted. Later orders set rateAppRequired again, but
     * isRateAppRequired stays false.
     */
    public void setRateAppAccepted() {
        props
                .edit()
                .putBoolean("rateAppAccepted", true)
                .remove("rateAppRequired")
                .remove("rateAppTime")
                .commit();
    }

    /**
     * Postpones the prompt for at least one day from now and leaves the other rate-app flags as
     * they are.
     */
    public void setRateAppLater() {
        props
                .edit()
                .putLong("rateAppTime", System.currentTimeMillis())
                .commit();
    }

    // A counter to record how many times the help popup for image zoom is shown to
    // the user. After 2 times, the help popup will not be shown.
    public boolean shouldShowImageZoomHelp() {
        return props.getInt("showImageZoomHelpCounter", 0) < 2;
    }

    /**
     * Each call adds one to the counter, so the help stops showing after the second call.
     */
    public void disableShowImageZoomHelp() {
        props
                .edit()
                .putInt("showImageZoomHelpCounter", props.getInt("showImageZoomHelpCounter", 0) + 1)
                .commit();
    }

}
