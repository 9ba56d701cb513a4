/*
 * Holds the SDK settings in a private Settings object behind a singleton, and every getter is
 * synchronized on it. Each getter goes through settings(), which calls refresh(). The first read
 * parses the asset and notifies the listener; later calls return the held object until clear()
 * drops it. The listener runs on the calling thread while the lock is held.
 */
package com.taltevel.ads.internal.config;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.taltevel.ads.internal.model.VPage;
import com.taltevel.ads.internal.model.VPolicy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * The SDK settings: pages with their ad sources, the show limits and the networks' ids. They ship
 * with the game as the asset virgo_config.json and are read on first use.
 */
public final class ConfigManager {
    public interface ConfigListener {
        void onConfigChanged();
    }

    private static final String ASSET = "virgo_config.json";
    private static ConfigManager instance;

    private final Context context;
    private ConfigListener listener;
    /**
     * Null before the first read and again after clear(); settings() fills it on demand.
     */
    private Settings settings;

    private static final class Settings {
        private int policyId;
        private int pageConfigs;
        private String adMobAppId;
        private String adColonyAppId;
        private String sdkKey;
        private String publisherId;
        private int offerActivateDays;
        private int offerActivateInter;
        private Map<String, String> urls;
        private VPolicy policy;
        private List<VPage> pages;
    }

    private ConfigManager(Context context) {
        // The application context, so the process-wide singleton does not keep an Activity alive.
        this.context = context.getApplicationContext();
    }

    public static synchronized ConfigManager getInstance(Context context) {
        // Only the first caller's context is used.
        if (instance == null) {
            instance = new ConfigManager(context);
        }
        return instance;
    }

    public synchronized void setConfigListener(ConfigListener listener) {
        this.listener = listener;
    }

    /** Drops the settings read so far; the next use reads them again. */
    public synchronized void clear() {
        settings = null;
    }

    /** Reads the settings when none are held, and tells the listener they changed. */
    public synchronized void refresh() {
        if (settings != null) {
            return;
        }
        try (InputStream in = context.getAssets().open(ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // SupportNonPublicField lets fastjson fill Settings' private fields, which have no
            // setters. A parse error is not an IOException and leaves settings null.
            settings = JSON.parseObject(out.toString("UTF-8"), Settings.class, Feature.SupportNonPublicField);
        } catch (IOException e) {
            // A missing asset gives empty settings: getters return null or 0, no page is found,
            // and the listener is still told.
            settings = new Settings();
        }
        if (listener != null) {
            listener.onConfigChanged();
        }
    }

    /**
     * Every caller holds the lock; after the first read, refresh returns at once.
     */
    private Settings settings() {
        refresh();
        return settings;
    }

    public synchronized VPage getPage(int pageId) {
        if (settings().pages != null) {
            // When ids repeat, the first matching page wins; returns null when the id is absent or
            // no pages are set.
            for (VPage page : settings.pages) {
                if (page.getPageId() == pageId) {
                    return page;
                }
            }
        }
        return null;
    }

    public synchronized VPolicy getPolicy() {
        return settings().policy;
    }

    public synchronized int getPolicyId() {
        return settings().policyId;
    }

    /** Version of the page settings, sent with the load records. */
    public synchronized int getPageConfigs() {
        return settings().pageConfigs;
    }

    public synchronized String getAdMobAppId() {
        return settings().adMobAppId;
    }

    public synchronized String getAdColonyAppId() {
        return settings().adColonyAppId;
    }

    /** AppLovin's SDK key. */
    public synchronized String getSdkKey() {
        return settings().sdkKey;
    }

    public synchronized String getPublisherId() {
        return settings().publisherId;
    }

    public synchronized int getOfferActivateDays() {
        return settings().offerActivateDays;
    }

    public synchronized int getOfferActivateInter() {
        return settings().offerActivateInter;
    }

    public synchronized String getUrl(String key) {
        // Null when there is no urls map or no entry for the key.
        return settings().urls != null ? settings.urls.get(key) : null;
    }
}
