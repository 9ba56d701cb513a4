/*
 * Carries one loaded ad's content, its page and placement, and the CTA flags that VNativeAdView
 * reads. It follows the ad's life through a Shared record that holds the creation time, the
 * listener and the impressed and destroyed flags. VNativeAdView calls onImpression and onClick,
 * and isExpired measures the TTL against the shared creation time. destroy releases an AdMob
 * NativeAd and then the extension controller that VirgoExtManager holds for the source. Builder
 * fills a single instance, so its setters can be called in any order.
 */
package com.taltevel.ads.formats;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;

import com.google.android.gms.ads.formats.NativeAd;
import com.taltevel.ads.IAdActionListener;
import com.taltevel.ads.VirgoSDK;
import com.taltevel.ads.ext.VNativeAdController;
import com.taltevel.ads.ext.VirgoExtManager;
import com.taltevel.ads.internal.PageShowLimiter;
import com.taltevel.ads.internal.loader.NativeAdCache;

/**
 * One loaded ad. Copies made with Builder(VNativeAd) stand for the same network ad, so they share
 * its action listener, its load time and whether it was shown or destroyed.
 */
public class VNativeAd {
    private int adSource;
    private AdType adType;
    private Object nativeAd;
    private String packageName;
    private String cta;
    private String body;
    private String title;
    private Uri icon;
    private Uri image;
    /**
     * Lifetime in milliseconds, checked against Shared.createdAt using elapsedRealtime.
     */
    private long ttl;
    private int pageId;
    private String placementId;
    private int priority;
    private long loadTime;
    private boolean adMobOnlyCtaActivates;
    private boolean onlyCtaActivates;
    private boolean ctaFlashing;
    private int ctaFlashDuration;
    private int ctaFlashInterval;
    /**
     * Builder(VNativeAd) replaces this with the source ad's record, so the new instance's own
     * fresh record is dropped.
     */
    private Shared shared = new Shared();

    private static final class Shared {
        /**
         * elapsedRealtime counts from boot, sleep included, and ignores wall-clock changes; it is
         * taken when the Builder creates the first instance, not at build(), and copies keep it.
         */
        final long createdAt = SystemClock.elapsedRealtime();
        IAdActionListener actionListener;
        boolean impressed;
        boolean destroyed;
    }

    public int getAdSource() {
        return adSource;
    }

    public Object getNativeAd() {
        return nativeAd;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getCta() {
        return cta;
    }

    public String getBody() {
        return body;
    }

    public String getTitle() {
        return title;
    }

    public Uri getIcon() {
        return icon;
    }

    public Uri getImage() {
        return image;
    }

    public int getPageId() {
        return pageId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isAdMobOnlyCtaActivates() {
        return adMobOnlyCtaActivates;
    }

    public boolean isOnlyCtaActivates() {
        return onlyCtaActivates;
    }

    public boolean isCtaFlashing() {
        return ctaFlashing;
    }

    public int getCtaFlashDuration() {
        return ctaFlashDuration;
    }

    public int getCtaFlashInterval() {
        return ctaFlashInterval;
    }

    /** A TTL of 0 or less keeps the ad until it is shown. */
    public boolean isExpired() {
        // Example: with ttl 60000 and createdAt 5000, the ad is not expired at 65000 (the
        // difference equals ttl) and is expired from 65001.
        return ttl > 0 && SystemClock.elapsedRealtime() - shared.createdAt > ttl;
    }

    public boolean isDestroy() {
        return shared.destroyed;
    }

    public void destroy() {
        // Copies share this flag, so after any copy is destroyed every later destroy is a no-op.
        if (shared.destroyed) {
            return;
        }
        // Set before releasing, so a controller that calls back into destroy returns at once.
        shared.destroyed = true;
        // instanceof is false for null, so ads with no native object skip this step.
        if (nativeAd instanceof NativeAd) {
            ((NativeAd) nativeAd).destroy();
        }
        // Null when VirgoExtManager.init did not wire this source; then only the flag and the
        // AdMob release apply.
        VNativeAdController controller = VirgoExtManager.getVNativeAdController(adSource);
        if (controller != null) {
            controller.destroy(this);
        }
    }

    public void setAdActionListener(IAdActionListener listener) {
        shared.actionListener = listener;
    }

    /**
     * Not deduplicated: every click reaches the listener.
     */
    public void onClick() {
        if (shared.actionListener != null) {
            shared.actionListener.onVNativeAdClick(this);
        }
    }

    /**
     * The first impression takes the ad out of the cache and counts the show for its page's
     * limits, before the listener hears of it.
     */
    public void onImpression() {
        if (shared.impressed) {
            return;
        }
        // Set first, so a repeated or re-entrant call, including one made on a copy, does nothing.
        shared.impressed = true;
        NativeAdCache.getInstance().removeAd(this);
        // With no SDK context, the cache removal and the listener call still happen; only the page
        // limits miss this show.
        Context context = VirgoSDK.getContext();
        if (context != null) {
            PageShowLimiter limiter = PageShowLimiter.getInstance(context);
            // Wall-clock milliseconds, unlike the TTL's elapsedRealtime.
            limiter.saveShowTime(pageId, System.currentTimeMillis());
            limiter.recordDailyShow(pageId);
        }
        if (shared.actionListener != null) {
            shared.actionListener.onVNativeAdImpression(this);
        }
    }

    public static class Builder {
        /**
         * One instance exists from the start; every setter writes straight into it.
         */
        private final VNativeAd ad = new VNativeAd();

        public Builder() {
        }

        /**
         * Every field is copied by hand: a new field of VNativeAd must be added here, or copies
         * lose it.
         */
        public Builder(VNativeAd copy) {
            ad.adSource = copy.adSource;
            ad.adType = copy.adType;
            ad.nativeAd = copy.nativeAd;
            ad.packageName = copy.packageName;
            ad.cta = copy.cta;
            ad.body = copy.body;
            ad.title = copy.title;
            ad.icon = copy.icon;
            ad.image = copy.image;
            ad.ttl = copy.ttl;
            ad.pageId = copy.pageId;
            ad.placementId = copy.placementId;
            ad.priority = copy.priority;
            ad.loadTime = copy.loadTime;
            ad.adMobOnlyCtaActivates = copy.adMobOnlyCtaActivates;
            ad.onlyCtaActivates = copy.onlyCtaActivates;
            ad.ctaFlashing = copy.ctaFlashing;
            ad.ctaFlashDuration = copy.ctaFlashDuration;
            ad.ctaFlashInterval = copy.ctaFlashInterval;
            ad.shared = copy.shared;
        }

        public Builder adSource(int adSource) {
            ad.adSource = adSource;
            return this;
        }

        public Builder adType(AdType adType) {
            ad.adType = adType;
            return this;
        }

        public Builder nativeAd(Object nativeAd) {
            ad.nativeAd = nativeAd;
            return this;
        }

        public Builder setPackageName(String packageName) {
            ad.packageName = packageName;
            return this;
        }

        public Builder cta(String cta) {
            ad.cta = cta;
            return this;
        }

        public Builder body(String body) {
            ad.body = body;
            return this;
        }

        public Builder title(String title) {
            ad.title = title;
            return this;
        }

        public Builder icon(Uri icon) {
            ad.icon = icon;
            return this;
        }

        public Builder image(Uri image) {
            ad.image = image;
            return this;
        }

        public Builder setTTL(long ttl) {
            ad.ttl = ttl;
            return this;
        }

        public Builder setPageId(int pageId) {
            ad.pageId = pageId;
            return this;
        }

        public Builder setPlacementId(String placementId) {
            ad.placementId = placementId;
            return this;
        }

        public Builder setPriority(int priority) {
            ad.priority = priority;
            return this;
        }

        public Builder setLoadTime(long loadTime) {
            ad.loadTime = loadTime;
            return this;
        }

        /**
         * Writes into the Shared record, so on a Builder made from another ad this also changes
         * that ad's listener.
         */
        public Builder adActionListener(IAdActionListener listener) {
            ad.setAdActionListener(listener);
            return this;
        }

        public Builder setAdMobOnlyCtaActivates(boolean value) {
            ad.adMobOnlyCtaActivates = value;
            return this;
        }

        public Builder setOnlyCtaActivates(boolean value) {
            ad.onlyCtaActivates = value;
            return this;
        }

        public Builder setCtaFlashing(boolean value) {
            ad.ctaFlashing = value;
            return this;
        }

        public Builder setCtaFlashDuration(int duration) {
            ad.ctaFlashDuration = duration;
            return this;
        }

        public Builder setCtaFlashInterval(int interval) {
            ad.ctaFlashInterval = interval;
            return this;
        }

        /**
         * No checks are made; unset fields stay null, 0 or false. Calling build() again returns
         * the same object, so later setter calls still change it.
         */
        public VNativeAd build() {
            return ad;
        }
    }
}
