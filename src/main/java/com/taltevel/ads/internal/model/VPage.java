/*
 * Plain settings record that ConfigManager's fastjson parse fills from the settings JSON; apart
 * from VAd's two setters it is only read. Fields missing from the JSON keep Java defaults: 0,
 * false, or null for the ads list and the strings.
 */
package com.taltevel.ads.internal.model;

import java.util.List;

/**
 * One ad page (a slot of the game) from the SDK settings, with its ad sources in priority order.
 */
public final class VPage {
    private int pageId;
    /**
     * A page whose JSON lacks enable reads as disabled.
     */
    private boolean enable;
    /**
     * Null when the page lists no ads, so callers must check before iterating.
     */
    private List<VAd> ads;
    private int adRefreshInterval;
    private int newUserNoAdDelay;
    private int interval;
    private int countInterval;
    /**
     * These CTA settings match VNativeAd fields of the same names, which VNativeAdView reads to
     * limit clicks to the CTA and to flash it.
     */
    private boolean adMobOnlyCtaActivates;
    private boolean onlyCtaActivates;
    private boolean ctaFlashing;
    private int ctaFlashDuration;
    private int ctaFlashInterval;

    public int getPageId() {
        return pageId;
    }

    public boolean isEnable() {
        return enable;
    }

    public List<VAd> getAds() {
        return ads;
    }

    /** Seconds. */
    public int getAdRefreshInterval() {
        return adRefreshInterval;
    }

    /** Minutes after install. */
    public int getNewUserNoAdDelay() {
        return newUserNoAdDelay;
    }

    /** Minutes between two shows of this page. */
    public int getInterval() {
        return interval;
    }

    public int getCountInterval() {
        return countInterval;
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

    /** One ad source of a page; the delays are milliseconds from the start of the page's load. */
    public static final class VAd {
        private int adSource;
        private String placementId;
        private int priority;
        private int vAdSize;
        private long adGetDelay;
        private long adWaitDelay;
        /**
         * The width and height bounds are 0 when the JSON omits them.
         */
        private int minWidth;
        private int maxWidth;
        private int minHeight;
        private int maxHeight;
        /**
         * The same flag name that FbNativeAdapter's constructor takes.
         */
        private boolean preloadMateriel;
        /**
         * packageName, label, versionName, versionCode and fileMd5 are the values
         * AppVerifier.verify checks the running app against, in its parameter order.
         */
        private String packageName;
        private String label;
        private String versionName;
        private int versionCode;
        private String fileMd5;

        public int getAdSource() {
            return adSource;
        }

        public String getPlacementId() {
            return placementId;
        }

        public int getPriority() {
            return priority;
        }

        /**
         * The priority can be rewritten after parsing, so it may differ from the JSON value.
         */
        public void setPriority(int priority) {
            this.priority = priority;
        }

        public void setvAdSize(int vAdSize) {
            this.vAdSize = vAdSize;
        }

        public long getAdGetDelay() {
            return adGetDelay;
        }

        public long getAdWaitDelay() {
            return adWaitDelay;
        }

        public int getMinWidth() {
            return minWidth;
        }

        public int getMaxWidth() {
            return maxWidth;
        }

        public int getMinHeight() {
            return minHeight;
        }

        public int getMaxHeight() {
            return maxHeight;
        }

        public boolean isPreloadMateriel() {
            return preloadMateriel;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getLabel() {
            return label;
        }

        public String getVersionName() {
            return versionName;
        }

        public int getVersionCode() {
            return versionCode;
        }

        public String getFileMd5() {
            return fileMd5;
        }
    }
}
