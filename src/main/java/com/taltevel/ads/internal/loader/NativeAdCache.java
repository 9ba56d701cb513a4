/*
 * Holds loaded ads in memory, one for each placement id and ad source pair, so later page loads
 * can reuse them. AdLoadTask writes fresh ads with putAd and reads them with getAd, and getAd
 * reports, destroys and drops expired entries before returning null. getPageAds asks getAd for
 * each ad configured for a page and gathers the live ones in configuration order. All map access
 * goes through synchronized instance methods.
 */
package com.taltevel.ads.internal.loader;

import android.text.TextUtils;

import com.taltevel.ads.VirgoSDK;
import com.taltevel.ads.formats.VNativeAd;
import com.taltevel.ads.internal.config.ConfigManager;
import com.taltevel.ads.internal.model.VPage;
import com.taltevel.ads.internal.track.business.AfRecord;
import com.taltevel.ads.internal.track.business.AmRecord;
import com.taltevel.ads.internal.track.business.FbRecord;
import com.norrorel.utils.wordcookies.utils.CommonUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NativeAdCache {
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile NativeAdCache instance;
    private Map<String, VNativeAd> adMap = new LinkedHashMap<String, VNativeAd>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, VNativeAd> eldest) {
            return super.removeEldestEntry(eldest);
        }
    };

    private NativeAdCache() {

    }

    public static NativeAdCache getInstance() {
        if (instance == null) {
            synchronized (NativeAdCache.class) {
                if (instance == null) {
                    instance = new NativeAdCache();
                }
            }
        }

        return instance;
    }

    public final synchronized void putAd(VNativeAd ad) {
        adMap.put(buildKey(ad.getPlacementId(), ad.getAdSource()), ad);
        log("put ad to Cache:" + ad.getPageId() + " " + ad.getPlacementId() + " " + ad.getAdSource());
    }

    /**
     * A null or empty placement is treated as nothing: placement abc with source 4 gives abc_4,
     * while a null placement with source 4 gives _4.
     */
    private static String buildKey(String placementId, int adNetworkId) {
        String key = TextUtils.isEmpty(placementId) ? "" : placementId;
        key += "_" + String.valueOf(adNetworkId);

        return key;
    }

    /**
     * Looks up the key from the ad's own placement and source, so it removes whatever entry now
     * holds that key.
     */
    public final synchronized void removeAd(VNativeAd ad) {
        adMap.remove(buildKey(ad.getPlacementId(), ad.getAdSource()));
        log("remove ad from Cache:" + ad.getPageId() + " " + ad.getPlacementId() + " " + ad.getAdSource());
    }

    public final synchronized VNativeAd getAd(String placementId, int adNetworkId) {
        VNativeAd cachedAd = adMap.get(buildKey(placementId, adNetworkId));
        if (cachedAd != null) {
            if (cachedAd.isExpired()) {
                // Removed before tracking and destroy, so it can't be returned again even if
                // tracking throws.
                removeAd(cachedAd);

                // report the expiry with the record type of the ad's network
                int adSource = cachedAd.getAdSource();
                // The same source grouping as load failures picks the expiry record type; other
                // sources are dropped without a record.
                if (adSource == 3) {
                    FbRecord record = FbRecord.buildAdExpiredFbRecord(cachedAd);
                    CommonUtils.track(record.getCategory(), record.toHashMap());
                    log("expiredNature, " + record.getCategory() + ": " + record.toString());
                } else if (adSource == 4 || adSource == 11 || adSource == 10 || adSource == 12 || adSource == 15) {
                    AmRecord record = AmRecord.buildAdExpiredAmRecord(cachedAd);
                    CommonUtils.track(record.getCategory(), record.toHashMap());
                    log("expiredNature, " + record.getCategory() + ": " + record.toString());
                } else if (adSource == 7) {
                    AfRecord record = AfRecord.buildAdExpiredAfRecord(cachedAd);
                    CommonUtils.track(record.getCategory(), record.toHashMap());
                    log("expiredNature, " + record.getCategory() + ": " + record.toString());
                }

                // Destroyed only after the record is built from it.
                cachedAd.destroy();
                // an expired ad is destroyed and must not be handed out
                return null;
            }
            log("get ad from Cache:" + cachedAd.getPageId() + " " + cachedAd.getPlacementId() + " " + cachedAd.getAdSource());
        }

        return cachedAd;
    }

    /**
     * Goes through getAd, so it also evicts and reports any expired ads for the page; it returns
     * an empty list for an unknown page or a page without ads.
     */
    public final synchronized List<VNativeAd> getPageAds(int pageId) {
        List<VNativeAd> ads = new ArrayList<VNativeAd>();

        ConfigManager configManager = ConfigManager.getInstance(VirgoSDK.getContext());

        VPage page = configManager.getPage(pageId);
        if (page != null) {
            List<VPage.VAd> placementAds = page.getAds();
            if (placementAds != null) {
                for (VPage.VAd placementAd : placementAds) {
                    VNativeAd cachedAd = getAd(placementAd.getPlacementId(), placementAd.getAdSource());
                    if (cachedAd != null) {
                        ads.add(cachedAd);
                    }
                }
            }
        }

        return ads;
    }

    // Debug logging is disabled.
    private void log(String msg) {
    }
}
