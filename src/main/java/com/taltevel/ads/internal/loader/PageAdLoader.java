/*
 * Loads up to a requested number of ads for one configured page by racing its ad entries across
 * their networks. loadAds checks the input and the config, turns each supported entry into an
 * AdLoadTask in createTasks, and posts the tasks with their get delays on the shared ad_loader
 * handler. It then blocks the caller on a LoadWaiter until enough ads load, all tasks end, or 20
 * seconds pass. collectAds takes ads in list order and applies the page's call-to-action settings;
 * any thrown AdException is tracked, summed up by reportErrors and rethrown.
 */
package com.taltevel.ads.internal.loader;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.taltevel.ads.AdException;
import com.taltevel.ads.VirgoSDK;
import com.taltevel.ads.ext.AdNetworkManager;
import com.taltevel.ads.ext.IAdNetworkAdapterCreator;
import com.taltevel.ads.formats.VNativeAd;
import com.taltevel.ads.internal.adapter.AdMobBannerAdapter;
import com.taltevel.ads.internal.adapter.AdMobGenericAdapter;
import com.taltevel.ads.internal.adapter.AdMobInitializer;
import com.taltevel.ads.internal.adapter.AdMobInterstitialAdapter;
import com.taltevel.ads.internal.adapter.AdMobNativeAdapter;
import com.taltevel.ads.internal.adapter.AdMobRewardedAdapter;
import com.taltevel.ads.internal.adapter.AdNetworkAdapter;
import com.taltevel.ads.internal.adapter.AfNativeAdapter;
import com.taltevel.ads.internal.adapter.FbNativeAdapter;
import com.taltevel.ads.internal.app.AppVerifier;
import com.taltevel.ads.internal.config.ConfigManager;
import com.taltevel.ads.internal.model.VPage;
import com.taltevel.ads.internal.model.VPolicy;
import com.taltevel.ads.internal.track.business.AdRecord;
import com.taltevel.ads.internal.utils.AppUtils;
import com.norrorel.utils.wordcookies.utils.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public final class PageAdLoader {
    private WeakReference<Context> contextRef;
    private VPage page;
    private int pageType;

    /**
     * Tasks, the waiter and their callbacks all run one at a time on the ad_loader thread.
     */
    private Handler handler = new Handler(AdLoaderThread.getInstance().getLooper());

    public PageAdLoader(Context context, int pageType, VPage page) {
        this.page = page;
        this.contextRef = new WeakReference<Context>(context);
        this.pageType = pageType;
    }

    /**
     * Blocks while waiting, so it must not be called on the ad_loader thread: the tasks and the
     * waiter could not run until the 20 second wait ends.
     */
    public final List<VNativeAd> loadAds(int expectedCount, int expectedWidth, int expectedHeight) throws AdException {
        final long start = SystemClock.elapsedRealtime();
        final List<AdException> errors = new ArrayList<AdException>();

        log("loadAds.pageId:" + (page != null ? page.getPageId() : 0) + " expectedWidth:" + expectedWidth + " expectedHeight:" + expectedHeight + " expectedCount:" + expectedCount);

        try {
            // expected count check
            if (expectedCount <= 0) {
                // This 30000 error is not one of the codes excluded below, so it also produces the
                // event-type 9 record.
                throw new AdException("expectedCount is 0.", 30000);
            }

            // network check
            if (!AppUtils.isNetworkAvailable(getContext())) {
                throw new AdException("network err", 10000);
            }

            if (page == null) {
                throw new AdException("placement policy null", 20000);
            }

            if (!page.isEnable()) {
                throw new AdException("placement policy disable", 20000);
            }

            List<VPage.VAd> vAds = page.getAds();
            if (vAds == null || vAds.isEmpty()) {
                throw new AdException("placement policy null", 20000);
            }

            // The waiter is given the same handler and start time and serves as every task's
            // completion listener.
            LoadWaiter loadWaiter = new LoadWaiter(
                    handler,
                    start, expectedCount);
            List<AdLoadTask> tasks = createTasks(vAds, expectedWidth, expectedHeight, loadWaiter);
            // Empty when every entry was skipped: its source had no creator, the creator gave no
            // adapter, or the app check failed.
            if (tasks.isEmpty()) {
                throw new AdException("none supported adapter.");
            }

            loadWaiter.addTasks(tasks);
            // Nothing posts the waiter until some task completes, so if no task ever completes,
            // the wait ends only at its limit.
            scheduleTasks(tasks);
            loadWaiter.awaitLoad();

            // Pending tasks are read as they stand; those without a result add neither an ad nor
            // an error.
            return collectAds(tasks, expectedCount, errors, start);
        } catch (AdException adException) {
            log(adException.getMessage());
            // Errors thrown here with code 20000 or 10000 skip this record; all other errors,
            // including no fill, produce it.
            if (adException.errorCode != 20000
                    && adException.errorCode != 10000) {
                int pageId = page != null ? page.getPageId() : 0;
                long timeCost = SystemClock.elapsedRealtime() - start;
                AdRecord record = new AdRecord();
                record.eventType = "9";
                record.pageId = String.valueOf(pageId);
                record.setTimeCost(String.valueOf(timeCost));
                record.setErrMsg(adException.getMessage());
                record.policyId = String.valueOf(ConfigManager.getInstance(VirgoSDK.getContext()).getPolicyId());
                CommonUtils.track(record.getCategory(), record.toHashMap());
                log(record.getCategory() + ": " + record.toString());
            }

            // When collectAds threw no fill, errors already holds the task errors, and the no fill
            // exception comes last.
            errors.add(adException);
            reportErrors(errors, start);
            throw adException;
        }
    }

    /**
     * Walks the tasks in page order, so earlier entries win. With expectedCount 2 and tasks giving
     * ad, error, ad, ad, it takes the first and third ads, keeps the error, and ignores the fourth
     * ad.
     */
    private List<VNativeAd> collectAds(List<AdLoadTask> tasks, int expectedCount, List<AdException> errors, long start) throws AdException {
        List<VNativeAd> fetchedVNativeAdList = new ArrayList<VNativeAd>();
        boolean allAdsFetchedFromCache = true;
        for (AdLoadTask task : tasks) {
            if (fetchedVNativeAdList.size() < expectedCount && task.getAd() != null) {
                // Stays true only if every ad taken came from the cache.
                allAdsFetchedFromCache = allAdsFetchedFromCache && task.isLoadedFromCache();
                VNativeAd ad = task.getAd();

                // The page's call-to-action settings are applied at delivery, so cached ads also
                // get this page's values.
                ad = new VNativeAd.Builder(ad)
                        .setAdMobOnlyCtaActivates(page.isAdMobOnlyCtaActivates())
                        .setOnlyCtaActivates(page.isOnlyCtaActivates())
                        .setCtaFlashing(page.isCtaFlashing())
                        .setCtaFlashDuration(page.getCtaFlashDuration())
                        .setCtaFlashInterval(page.getCtaFlashInterval())
                        .build();

                fetchedVNativeAdList.add(ad);
            } else {
                if (task.getError() != null) {
                    errors.add(task.getError());
                }
            }
        }

        if (fetchedVNativeAdList.size() <= 0) {
            throw new AdException("no fill");
        }

        final long loadTime = SystemClock.elapsedRealtime() - start;

        log("logLoadResult. pageId" + page.getPageId() + " loadTime:" + loadTime
                + " count:" + fetchedVNativeAdList.size() + " loadFromCache:" + allAdsFetchedFromCache);
        CommonUtils.trackPageLoaded(fetchedVNativeAdList, pageType, page.getPageId(),
                loadTime, allAdsFetchedFromCache);
        return fetchedVNativeAdList;
    }

    /**
     * All tasks are posted at once, each delayed by its own get delay from now.
     */
    private void scheduleTasks(List<AdLoadTask> tasks) {
        // then run the tasks according to the order
        for (AdLoadTask task : tasks) {
            handler.postDelayed(task, task.getGetDelay());
        }
    }

    private List<AdLoadTask> createTasks(List<VPage.VAd> vAds, int expectedWidth, int expectedHeight, AdLoadTask.LoadCompletionListener completionListener) {
        List<AdLoadTask> tasks = new ArrayList<AdLoadTask>();
        for (int i = 0; i < vAds.size(); i++) {
            VPage.VAd ad = vAds.get(i);

            // set ad size info and priority info
            ad.setvAdSize(vAds.size());
            ad.setPriority(i);

            VPage page = this.page;
            Bundle params = new Bundle();

            Context context = getContext();
            int pageId = page.getPageId();
            final int adSource = ad.getAdSource();
            long getDelay = ad.getAdGetDelay();
            long waitDelay = ad.getAdWaitDelay();
            VPolicy policy = ConfigManager.getInstance(getContext()).getPolicy();
            // Falls back to 0 when no policy is loaded.
            int ttl = policy != null ? policy.getCacheTTL(ad.getAdSource()) : 0;
            AdLoadTask.AdLoadTaskBuilder builder = new AdLoadTask.AdLoadTaskBuilder(context, pageId, adSource, getDelay, waitDelay, ttl);
            builder.withPriority(ad.getPriority());

            // Fits the request into the entry's limits; only source 10 sends width and height to
            // its adapter.
            int width = clamp(expectedWidth, ad.getMinWidth(), ad.getMaxWidth());
            int height = clamp(expectedHeight, ad.getMinHeight(), ad.getMaxHeight());

            AdLoadTask task = null;
            switch (ad.getAdSource()) {
                case 4: {
                    params.putString(AdMobInitializer.admobUnitKey, ad.getPlacementId());

                    AdMobNativeAdapter adMobAdapter = new AdMobNativeAdapter(getContext(),
                            ConfigManager.getInstance(getContext()).getAdMobAppId(), ad.isPreloadMateriel());
                    builder.withAdapter(adMobAdapter);
                }
                break;
                case 10: {
                    params.putString(AdMobInitializer.admobUnitKey, ad.getPlacementId());
                    params.putInt(AdMobInitializer.admobWidthKey, width);
                    params.putInt(AdMobInitializer.admobHeightKey, height);

                    AdMobBannerAdapter adMobBannerAdapter = new AdMobBannerAdapter(getContext(),
                            ConfigManager.getInstance(getContext()).getAdMobAppId());
                    builder.withAdapter(adMobBannerAdapter);
                }
                break;
                case 11: {
                    params.putString(AdMobInitializer.admobUnitKey, ad.getPlacementId());

                    builder.withAdapter(new AdMobInterstitialAdapter(getContext(),
                            ConfigManager.getInstance(getContext()).getAdMobAppId()));
                }
                break;
                case 12: {
                    params.putString(AdMobInitializer.admobUnitKey, ad.getPlacementId());

                    builder.withAdapter(new AdMobRewardedAdapter(getContext(),
                            ConfigManager.getInstance(getContext()).getAdMobAppId()));
                }
                break;
                case 15: {
                    params.putString(AdMobInitializer.admobUnitKey, ad.getPlacementId());

                    builder.withAdapter(new AdMobGenericAdapter(getContext(),
                            ConfigManager.getInstance(getContext()).getAdMobAppId()));
                }
                break;
                case 3: {
                    params.putString(FbNativeAdapter.fbPlacementKey, ad.getPlacementId());

                    // The app check is skipped if the package, label or version name is empty;
                    // otherwise the entry is used only if AppVerifier.verify passes.
                    if (TextUtils.isEmpty(ad.getPackageName())
                            || TextUtils.isEmpty(ad.getLabel())
                            || TextUtils.isEmpty(ad.getVersionName())
                            || AppVerifier.verify(ad.getPackageName(), ad.getLabel(), ad.getVersionName(), ad.getVersionCode(), ad.getFileMd5())) {
                        FbNativeAdapter adapter = new FbNativeAdapter(ad.isPreloadMateriel());
                        builder.withAdapter(adapter);
                    } else {
                        // the app check failed, no task for this ad
                        continue;
                    }
                }
                break;
                case 7: {
                    builder.withAdapter(new AfNativeAdapter());
                }
                break;
                // Other sources are looked up in AdNetworkManager; entries with no creator or a
                // null adapter are skipped.
                default: {
                    IAdNetworkAdapterCreator creator = AdNetworkManager.INSTANCE
                            .getAdNetworkAdapterCreator(ad.getAdSource());
                    if (creator == null) {
                        continue;
                    }

                    final AdNetworkAdapter adNetworkAdapter = creator.getAdapter(ad);
                    if (adNetworkAdapter == null) {
                        continue;
                    }

                    builder.withAdapter(adNetworkAdapter);
                    final Bundle adNetworkAdapterParams = creator.getRequestParams(ad);
                    if (adNetworkAdapterParams != null) {
                        // The creator's own request parameters are merged into the bundle.
                        params.putAll(adNetworkAdapterParams);
                    }
                }
                break;
            }

            // Every task is made with the cache on, the entry's placement id, the bundle built
            // above and the shared listener.
            builder.enableCache();
            builder.withPlacementId(ad.getPlacementId());
            builder.withParams(params);
            builder.withListener(completionListener);
            task = builder.build();
            if (task != null) {
                tasks.add(task);
            }
        }

        return tasks;
    }

    /**
     * Builds one JSON array of error messages for trackPageLoadFailed, skipping null entries.
     */
    private void reportErrors(List<AdException> errors, long start) {
        JSONArray errMsgArray = new JSONArray();
        for (AdException adException : errors) {
            if (adException != null) {
                errMsgArray.put(adException.getMessage());

                // The check comes after put, so at most four messages are kept; six errors give
                // four.
                if (errMsgArray.length() > 3) {
                    break;
                }
            }
        }

        final long firstLoadTime = SystemClock.elapsedRealtime() - start;
        CommonUtils.trackPageLoadFailed(pageType, firstLoadTime, page != null ? page.getPageId() : 0, errMsgArray.toString());
    }

    /**
     * Min is checked first, so when min exceeds max the result is min: value 300, min 320 and max
     * 200 give 320.
     */
    private static int clamp(int value, int min, int max) {
        if (value < min) {
            return min;
        } else if (value > max) {
            return max;
        } else {
            return value;
        }
    }

    /**
     * Falls back to the SDK's context once the weak reference has been cleared.
     */
    private Context getContext() {
        return contextRef.get() != null ? contextRef.get() : VirgoSDK.getContext();
    }

    // Debug logging is disabled.
    private static void log(String msg) {
    }
}
