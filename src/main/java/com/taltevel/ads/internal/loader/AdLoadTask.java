/*
 * Loads one ad from one ad network for a page and keeps the outcome. PageAdLoader builds each task
 * through AdLoadTaskBuilder and posts it on the ad_loader handler after its get delay, and a
 * LoadWaiter serves as the completion listener. When run, the task first tries NativeAdCache if
 * caching is on; otherwise it asks its adapter. The adapter's load callback leads to onAdLoaded or
 * onAdFailed. These store the ad or the error, track it, and call the listener unless markFinished
 * came first. The waiter then reads hasResult, getAd, getStartTime and the two delays to count
 * fills and time out slow tasks.
 */
package com.taltevel.ads.internal.loader;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.taltevel.ads.AdException;
import com.taltevel.ads.VirgoSDK;
import com.taltevel.ads.formats.VNativeAd;
import com.taltevel.ads.internal.adapter.AdNetworkAdapter;
import com.taltevel.ads.internal.track.business.AfRecord;
import com.taltevel.ads.internal.track.business.AmRecord;
import com.taltevel.ads.internal.track.business.FbRecord;
import com.norrorel.utils.wordcookies.utils.CommonUtils;

import java.lang.ref.WeakReference;

final class AdLoadTask implements Runnable {
    interface LoadCompletionListener {
        void onComplete();
    }

    /**
     * Set only through the builder; when it stays null, run reports a 30000 error through the load
     * callback instead of sending a request.
     */
    AdNetworkAdapter adapter;
    // values
    Bundle requestParams = new Bundle();
    /**
     * Comes from the policy's cache TTL for this source, or 0 without a policy, and is set on the
     * ad built in onAdLoaded.
     */
    private long ttl;
    private long waitDelay; // time allowed to load ad from ad network
    /**
     * LoadWaiter gives a started task until its start offset plus waitDelay minus getDelay,
     * measured from the page load start. With getDelay 500, waitDelay 3000 and a start 500 ms in,
     * that is 3000 ms.
     */
    private long getDelay;
    /**
     * If the context has been cleared, run falls back to VirgoSDK.getContext().
     */
    private WeakReference<Context> contextRef;
    private int pageId;
    /**
     * Chooses the cache key together with placementId, and on failure it chooses which record type
     * is tracked.
     */
    private int source;
    /**
     * Index of this entry in the page's ad list, as set by createTasks.
     */
    private int priority;
    /**
     * Called without a null check, so it must be set before any result arrives.
     */
    private LoadCompletionListener completionListener;

    // work values
    private boolean finished = false;
    /**
     * Lets a task that gets posted more than once send only one request.
     */
    private boolean started = false;
    /**
     * Zero until run; both load time and the waiter's deadline are measured from it.
     */
    private long startTime;

    // results
    private VNativeAd ad;
    private AdException error;

    private boolean useCache;
    private String placementId;
    private boolean loadedFromCache;

    /**
     * Private; tasks are made only through AdLoadTaskBuilder.
     */
    private AdLoadTask(Context context, int pageId, int adNetworkId, long getDelay, long waitDelay, long ttl) {
        log("adRequest. source:" + adNetworkId + " pageId:" + pageId + " getDelay:" + getDelay + " waitDelay:" + waitDelay + " ttl:" + ttl);

        this.pageId = pageId;
        this.contextRef = new WeakReference<Context>(context);
        this.waitDelay = waitDelay;
        this.getDelay = getDelay;
        this.source = adNetworkId;
        this.ttl = ttl;
    }

    @Override
    public void run() {
        log("get triggered. source:" + source + " pageId:" + pageId + " getDelay:" + getDelay + " waitDelay:" + waitDelay);
        // LoadWaiter can post a task again, so a later run must do nothing.
        if (started) return;
        started = true;
        startTime = SystemClock.elapsedRealtime();
        boolean loadFinished = false;
        if (useCache) {
            // An expired entry is destroyed inside getAd and comes back as null, so the code falls
            // through to a network request.
            final VNativeAd cachedAd = NativeAdCache.getInstance().getAd(placementId, source);
            if (cachedAd != null) {
                log("Loaded from cache. source:" + source + " pageId:" + pageId + " placementId:" + placementId);

                ad = cachedAd;
                loadedFromCache = true;
                // Called in place on the handler thread, so the waiter sees hasResult true when it
                // runs.
                notifyCompletion();
                loadFinished = true;
            }
        }

        if (!loadFinished) {
            if (adapter != null) {
                // The adapter reports results through loadCallback and reports clicks and
                // impressions through actionCallback.
                adapter.requestAd(contextRef.get() != null ? contextRef.get() : VirgoSDK.getContext(), requestParams, loadCallback, actionCallback);
            } else {
                // Sending the missing adapter down the normal error path keeps failure tracking
                // and the listener call the same as for a network error.
                loadCallback.onError(requestParams, new AdException("null adapter", 30000));
            }
        }
    }

    /**
     * True once an ad or an error is stored; LoadWaiter uses it to count a fill or drop the task.
     */
    boolean hasResult() {
        return ad != null || error != null;
    }

    /**
     * Called by LoadWaiter once loading is over; results that come later are still stored and
     * tracked, but they no longer wake the listener.
     */
    void markFinished() {
        this.finished = true;
    }

    VNativeAd getAd() {
        return ad;
    }

    AdException getError() {
        return error;
    }

    long getStartTime() {
        return startTime;
    }

    boolean isStarted() {
        return started;
    }

    long getWaitDelay() {
        return waitDelay;
    }

    long getGetDelay() {
        return getDelay;
    }

    boolean isLoadedFromCache() {
        return loadedFromCache;
    }

    private AdNetworkAdapter.ILoadCallback<VNativeAd> loadCallback = new AdNetworkAdapter.ILoadCallback<VNativeAd>() {
        @Override
        public void onResponse(Bundle bundle, VNativeAd response) {
            log("request onResponse. source:" + source + " pageId:" + pageId + " ad:" + (TextUtils.isEmpty(response.getTitle()) ? "null" : response.getTitle()));
            AdLoadTask.this.onAdLoaded(response);
        }

        @Override
        public void onError(Bundle bundle, AdException e) {
            log("request onError. source:" + source + " pageId:" + pageId + " exception:" + e.getMessage());
            AdLoadTask.this.onAdFailed(e);
        }
    };

    /**
     * Forwards events to the ad built in onAdLoaded, not the one passed in; events that arrive
     * before any ad is stored are dropped.
     */
    private AdNetworkAdapter.IActionCallback<VNativeAd> actionCallback = new AdNetworkAdapter.IActionCallback<VNativeAd>() {
        @Override
        public void onClick(VNativeAd result) {
            if (ad != null) {
                ad.onClick();
            }
        }

        @Override
        public void onImpression(VNativeAd result) {
            if (ad != null) {
                ad.onImpression();
            }
        }
    };

    void onAdLoaded(VNativeAd ad) {
        long loadTime = SystemClock.elapsedRealtime() - startTime;
        // Builds the ad that the cache, tracking and PageAdLoader will use, adding this task's
        // TTL, page, placement, priority, source and load time.
        this.ad = new VNativeAd.Builder(ad)
                .setTTL(ttl)
                .setPageId(pageId)
                .setPlacementId(placementId)
                .setPriority(priority)
                .adSource(source)
                .setLoadTime(loadTime)
                .build();

        VNativeAd cachedAd = this.ad;
        // Overwrites any cached entry with the same placement and source key.
        if (useCache) {
            log("Cache Ad. source:" + source + " pageId:" + pageId + " placementId:" + placementId);
            NativeAdCache.getInstance().putAd(cachedAd);
        }

        CommonUtils.trackAdLoaded(loadTime, this.ad);

        notifyCompletion();
    }

    void onAdFailed(AdException adError) {
        this.error = adError;

        // Generic failure tracking runs first, then the network record below.
        CommonUtils.trackAdLoadFailed(this.source, adError.errorCode, adError.getMessage(), this.pageId, SystemClock.elapsedRealtime() - startTime, placementId);

        // report the failure with the record type of the ad's network
        int errorCode = adError.errorCode;
        long costTime = SystemClock.elapsedRealtime() - startTime;
        // Sources 3, 7 and the group 4, 10, 11, 12, 15 each get their own record type; any other
        // source gets only the generic tracking above.
        if (source == 3) {
            FbRecord record = FbRecord.buildAdErrorFbRecord(pageId, source, placementId, errorCode, costTime);
            CommonUtils.track(record.getCategory(), record.toHashMap());
            log("failNature, " + record.getCategory() + ": " + record.toString());
        } else if (source == 4 || source == 11 || source == 10 || source == 12 || source == 15) {
            AmRecord record = AmRecord.buildAdErrorAmRecord(pageId, source, placementId, errorCode, costTime);
            CommonUtils.track(record.getCategory(), record.toHashMap());
            log("failNature, " + record.getCategory() + ": " + record.toString());
        } else if (source == 7) {
            AfRecord record = AfRecord.buildAdErrorAfRecord(pageId, source, placementId, errorCode, costTime);
            CommonUtils.track(record.getCategory(), record.toHashMap());
            log("failNature, " + record.getCategory() + ": " + record.toString());
        }

        // Same check as notifyCompletion, so a task marked finished does not wake the waiter.
        if (!finished) {
            completionListener.onComplete();
        }
    }

    private void notifyCompletion() {
        if (!finished) {
            completionListener.onComplete();
        }
    }

    // Debug logging is disabled.
    private static void log(String msg) {
    }

    /**
     * Each setter writes straight into one task, and build returns that same instance, so one
     * builder yields one task.
     */
    static final class AdLoadTaskBuilder {
        private AdLoadTask task;

        AdLoadTaskBuilder(Context context, int pageId, int adNetworkId, long getDelay, long waitDelay, long ttl) {
            task = new AdLoadTask(context, pageId, adNetworkId, getDelay, waitDelay, ttl);
        }

        AdLoadTaskBuilder withAdapter(AdNetworkAdapter adapter) {
            this.task.adapter = adapter;

            return this;
        }

        AdLoadTaskBuilder withParams(Bundle params) {
            task.requestParams.putAll(params);

            return this;
        }

        AdLoadTaskBuilder withPlacementId(String placementId) {
            task.placementId = placementId;

            return this;
        }

        /**
         * The only way to turn on cache reads and writes; PageAdLoader calls it for every task.
         */
        AdLoadTaskBuilder enableCache() {
            task.useCache = true;

            return this;
        }

        AdLoadTaskBuilder withListener(LoadCompletionListener listener) {
            task.completionListener = listener;

            return this;
        }

        AdLoadTaskBuilder withPriority(int priority) {
            task.priority = priority;

            return this;
        }

        AdLoadTask build() {
            return task;
        }
    }
}
