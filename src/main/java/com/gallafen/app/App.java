/*
 * Application subclass that stores itself in a static field at startup and exposes its session,
 * config, analytics trackers and string resources through static getters. onCreate sets up crash
 * reporting, two analytics trackers, logging, screen-dependent image sizes, the image loader, the
 * config and the Facebook SDK. Every static getter dereferences INSTANCE, so each works only once
 * onCreate has set it.
 */
package com.gallafen.app;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.pelderix.android.util.Logger;
import com.gallafen.app.domain.Config;
import com.gallafen.app.domain.Session;
import com.gallafen.app.service.PropertiesService;
import com.kochava.android.tracker.Feature;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import io.fabric.sdk.android.Fabric;

public class App extends Application {

    private static App INSTANCE;

    /**
     * Returns App instance.
     *
     * @return App instance
     */
    public static App getInstance() {
        return INSTANCE;
    }

    private Session session;
    private Tracker gaTracker;
    private Feature kochavaTracker;


    private Config config;

    public App() {
        // The session is created in the constructor, before onCreate runs, so it already exists
        // when INSTANCE is first set.
        session = new Session();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first in onCreate so that code called from the later steps can already use the
        // static getters.
        INSTANCE = this;
        Fabric.with(this, new Crashlytics());
        kochavaTracker = new Feature(this, getString(R.string.kochava_app_id));
        gaTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracker_id));
        gaTracker.enableAdvertisingIdCollection(true);
        Logger.setPrefix("Ideel::");
        Logger.setLevel(Logger.WARN);
        // Must run before the image loader configuration below, which reads
        // Constant.IMAGE_MEMORY_CACHE as chosen from the screen width.
        Constant.init(this);
        ImageLoaderConfiguration imageCfg = new ImageLoaderConfiguration.Builder(this)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .cacheInMemory(Constant.IMAGE_MEMORY_CACHE)
                        .cacheOnDisk(true)
                            .displayer(new FadeInBitmapDisplayer(400))
                        .build())
                .build();
        ImageLoader.getInstance().init(imageCfg);
        // The config comes from PropertiesService, and setConfig writes both this field and the
        // service so the two stay equal.
        config = PropertiesService.getInstance().getConfig();
        FacebookSdk.sdkInitialize(this);
    }

    public static Feature getKochavaTracker() {
        return INSTANCE.kochavaTracker;
    }


    public synchronized static Tracker getGATracker() {
        return INSTANCE.gaTracker;
    }

    public static String getResourceString(final int resId) {
        return INSTANCE.getString(resId);
    }

    public static String getResourceString(final int resId, Object... formatArgs) {
        return INSTANCE.getString(resId, formatArgs);
    }


    public static Session getSession() {
        return INSTANCE.session;
    }

    public static Config getConfig() {
        return INSTANCE.config;
    }

    public static void setConfig(Config c) {
        INSTANCE.config = c;
        PropertiesService.getInstance().setConfig(c);
    }
}
