/*
 * Loads native ads for one configured page on a background executor and reports the results on the
 * main thread. A Builder sets the context, page id, listeners and expected count and size, and
 * creates the main-thread Handler. While the page's requests are throttled and the cache holds
 * ads, loadAd returns those ads; otherwise it refreshes the config and runs a PageAdLoader.
 * Results reach loadListener through posted runnables, and the throttle slot is released in
 * finally. When an action listener is set, every ad handed out is rebuilt to carry it and the page
 * id.
 */
package com.taltevel.ads;

import android.content.Context;
import android.os.Handler;

import com.taltevel.ads.formats.VNativeAd;
import com.taltevel.ads.internal.PageShowLimiter;
import com.taltevel.ads.internal.RequestThrottler;
import com.taltevel.ads.internal.config.ConfigManager;
import com.taltevel.ads.internal.loader.NativeAdCache;
import com.taltevel.ads.internal.loader.PageAdLoader;
import com.taltevel.ads.internal.model.VPage;
import com.taltevel.ads.internal.utils.TaskExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

public class NativeAdPlacement {
    private Context context;
    private int pageId;
    private Handler handler;
    /**
     * Package-private, unlike the other fields. The posted runnables read it on the main thread,
     * so clearing it in destroy drops any pending results.
     */
    IAdLoadListener loadListener;
    private IAdActionListener actionListener;
    /**
     * Defaults are one ad, and -1 for width and height if withExpectedSize is never called.
     */
    private int expectedCount = 1;
    private int expectedWidth = -1;
    private int expectedHeight = -1;

    private NativeAdPlacement() {
    }

    public IAdActionListener getAdActionListener() {
        return actionListener;
    }

    public int getPageId() {
        return pageId;
    }

    /**
     * Uses the context stored by VirgoSDK.init, so init must have run first.
     */
    public Future<List<VNativeAd>> loadAd() {
        return loadAd(VirgoSDK.getContext());
    }

    public Future<List<VNativeAd>> loadAd(Context context) {
        return TaskExecutor.getInstance().submit(new Callable<List<VNativeAd>>() {
            @Override
            public List<VNativeAd> call() throws Exception {
                return doLoad();
            }


            private List<VNativeAd> doLoad() {
                List<VNativeAd> ads = new ArrayList<>();
                List<VNativeAd> loadedAds;
                try {
                    new StringBuilder("request ad pageId ============ :").append(pageId);
                    // Throttled with cached ads, the cached ads are returned without a new load;
                    // throttled with an empty cache, the code falls through and loads anyway.
                    if (RequestThrottler.isThrottled(pageId)) {
                        new StringBuilder().append(pageId).append("request frequently ");
                        loadedAds = getLoadedAds();
                        if (loadedAds != null && loadedAds.size() > 0) {
                            new StringBuilder().append(pageId).append("request frequently .first request has ad return immediately");
                            handler.post(new LoadSuccessRunnable(loadedAds));
                            return loadedAds;
                        }
                    }
                    // The config is refreshed before the page lookup, so the loader gets current
                    // page settings.
                    ConfigManager.getInstance(context).refresh();
                    VPage page = ConfigManager.getInstance(context).getPage(pageId);
                    PageAdLoader pageAdLoader = new PageAdLoader(context, ConfigManager.getInstance(context).getPageConfigs(), page);
                    loadedAds = pageAdLoader.loadAds(expectedCount, expectedWidth, expectedHeight);
                    // Copied into a new list, so attachActionListeners replaces entries without
                    // changing the loader's own list.
                    ads.addAll(loadedAds);
                    attachActionListeners(ads);
                    handler.post(new LoadSuccessRunnable(ads));
                } catch (final AdException e) {
                    handler.post(new LoadFailedRunnable(e));
                    return ads;
                } finally {
                    // Runs on every path, including the early cached return, so the throttle slot
                    // is always released.
                    RequestThrottler.release(pageId);
                }
                return ads;
            }
        });
    }

    /**
     * Reads the shared cache for this page, and rebuilds the entries in place when an action
     * listener is set.
     */
    public List<VNativeAd> getLoadedAds() {
        List<VNativeAd> ads = NativeAdCache.getInstance().getPageAds(getPageId());
        attachActionListeners(ads);
        return ads;
    }

    public boolean isEnabled() {
        // A page missing from the config is disabled.
        VPage page = ConfigManager.getInstance(context).getPage(pageId);
        return page != null && page.isEnable();
    }

    /**
     * A disabled page never shows; otherwise PageShowLimiter decides, and incrementCountInterval
     * records each show for it.
     */
    public boolean canShow() {
        if (!isEnabled()) {
            return false;
        }
        return PageShowLimiter.getInstance(context).canShow(getPageId());
    }

    public void incrementCountInterval() {
        PageShowLimiter.getInstance(context).recordPageShow(getPageId());
    }

    /**
     * Only drops the listeners; a load already running still finishes, but its posted results
     * reach no one.
     */
    public void destroy() {
        loadListener = null;
        actionListener = null;
    }

    private class LoadFailedRunnable implements Runnable {
        private AdException error;

        public LoadFailedRunnable(AdException error) {
            this.error = error;
        }

        @Override
        public void run() {
            if (loadListener != null) {
                loadListener.onError(error);
            }
        }
    }

    private class LoadSuccessRunnable implements Runnable {
        List<VNativeAd> ads;

        LoadSuccessRunnable(List<VNativeAd> ads) {
            this.ads = ads;
        }

        @Override
        public void run() {
            if (loadListener != null) {
                loadListener.onAdLoaded(ads);
            }
        }
    }

    private void attachActionListeners(List<VNativeAd> ads) {
        if (getAdActionListener() != null) {
            if (ads != null && !ads.isEmpty()) {
                for (int i = 0; i < ads.size(); i++) {
                    new StringBuilder("index :  ").append(i).append(" Priority : ").append(ads.get(i).getPriority()).append(" adSource ").append(ads.get(i).getAdSource());
                    // Each entry becomes a copy that carries this placement's action listener and
                    // page id, so the list holds new objects afterward.
                    ads.set(i, new VNativeAd.Builder(ads.get(i)).adActionListener(getAdActionListener()).setPageId(getPageId()).build());
                }
            }
        }
    }

    public static class Builder {
        private final NativeAdPlacement placement;

        /**
         * The Handler uses the context's main looper, so both result runnables run on the UI
         * thread.
         */
        public Builder(Context context, int pageId) {
            placement = new NativeAdPlacement();
            placement.context = context;
            placement.pageId = pageId;
            placement.handler = new Handler(context.getMainLooper());
        }

        public Builder withAdLoadListener(IAdLoadListener listener) {
            placement.loadListener = listener;
            return this;
        }

        public Builder withAdActionListener(IAdActionListener actionListener) {
            placement.actionListener = actionListener;
            return this;
        }

        public Builder withExpectedCount(int num) {
            placement.expectedCount = num;
            return this;
        }

        public Builder withExpectedSize(int width, int height) {
            placement.expectedWidth = width;
            placement.expectedHeight = height;
            return this;
        }

        /**
         * Returns the same instance every time, so Builder calls made after build still change the
         * built placement.
         */
        public NativeAdPlacement build() {
            return placement;
        }
    }
}
