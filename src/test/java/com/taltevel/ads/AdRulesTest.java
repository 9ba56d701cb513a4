/*
 * Robolectric tests for the ad rules: per-page show limits from PageShowLimiter through
 * NativeAdPlacement, expiry of NativeAdCache entries, and the waterfall order of PageAdLoader.
 * Show limits are driven by moving the app's install time and by saving show times in the past.
 * The waterfall tests register a fake adapter creator for two ad sources. That adapter answers
 * after a delay written in its placement id. The load runs on a worker thread while the test steps
 * the main looper by hand.
 */
package com.taltevel.ads;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.adcolony.sdk.AdColonyInterstitial;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.norrorel.utils.wordcookies.ad.AdManager;
import com.norrorel.utils.wordcookies.utils.CommonUtils;
import com.taltevel.ads.ext.AdNetworkManager;
import com.taltevel.ads.ext.IAdNetworkAdapterCreator;
import com.taltevel.ads.formats.VNativeAd;
import com.taltevel.ads.internal.PageShowLimiter;
import com.taltevel.ads.internal.adapter.AdNetworkAdapter;
import com.taltevel.ads.internal.loader.NativeAdCache;
import com.taltevel.ads.internal.loader.PageAdLoader;
import com.taltevel.ads.internal.model.VPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** The rules the ad jobs rest on: show limits, cache expiry, and the waterfall of a page load. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PageShowLimiter limiter;

    @Before
    public void freshShowLimits() throws Exception {
        // Runs before each test, so every test works on the limiter it gets after AdsTest.fresh,
        // not on show times saved earlier.
        AdsTest.fresh(PageShowLimiter.class);
        limiter = PageShowLimiter.getInstance(app);
    }

    private boolean canShow(int pageId) {
        // Builds a new placement for the page each time and asks whether it may show an ad now.
        return new NativeAdPlacement.Builder(app, pageId).build().canShow();
    }

    private void installedMinutesAgo(long minutes) {
        // The new-user delay is measured from firstInstallTime, so this moves the install back by
        // the given minutes.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - minutes * 60_000;
    }

    private static long minutesAgo(double minutes) {
        // A double allows fractions, so 0.5 minutes becomes 30000 ms before now.
        return System.currentTimeMillis() - (long) (minutes * 60_000);
    }

    @Test
    public void newUserDelayAndPageInterval() {
        // Page 2: no ad in the first hour after install, then three minutes between its ads.
        installedMinutesAgo(59);
        // At 59 minutes the first hour has not passed, and at 61 it has. A show 2 minutes ago is
        // inside the 3-minute interval; one 4 minutes ago is outside it.
        assertFalse(canShow(2));
        installedMinutesAgo(61);
        assertTrue(canShow(2));
        limiter.saveShowTime(2, minutesAgo(2));
        assertFalse(canShow(2));
        limiter.saveShowTime(2, minutesAgo(4));
        assertTrue(canShow(2));
    }

    @Test
    public void gapBetweenPagesAndDailyCap() {
        // Pages 1 to 3 keep a minute apart and share 15 shows a day; page 4 has neither limit.
        limiter.saveShowTime(2, minutesAgo(0.5));
        // A show on page 2 just 30 s ago blocks page 1, because of the one-minute gap between
        // pages.
        assertFalse(canShow(1));
        assertTrue(canShow(4));
        assertTrue("a page the config lacks has no limits of its own", limiter.canShow(99));
        limiter.saveShowTime(2, minutesAgo(2));
        assertTrue(canShow(1));
        VNativeAd shown = new VNativeAd.Builder().setPageId(1).build();
        // Two impressions of one ad add a single daily show. The loop then adds 14 more, for 15 in
        // total. Moving the last show 2 minutes back removes the gap as a cause, so only the daily
        // cap blocks page 1.
        shown.onImpression();
        shown.onImpression();
        assertFalse("one ad counts once", canShow(3));
        for (int i = 1; i < 15; i++) {
            limiter.recordDailyShow(1);
        }
        limiter.saveShowTime(1, minutesAgo(2));
        assertFalse(canShow(1));
    }

    @Test
    public void countIntervalLetsEverySecondChanceThrough() {
        NativeAdPlacement level = new NativeAdPlacement.Builder(app, 1).build();
        assertTrue(level.canShow());
        // After one increment the placement refuses, and after a second one it allows again.
        level.incrementCountInterval();
        assertFalse(level.canShow());
        level.incrementCountInterval();
        assertTrue(level.canShow());
    }

    @Test
    public void cachedAdExpiresAfterItsTtl() {
        // With a TTL of 1000 ms, the ad is still cached at 900 ms. At 1100 ms it has been removed
        // and destroyed.
        VNativeAd ad = new VNativeAd.Builder().adSource(4).setPlacementId("expiring").setTTL(1000).build();
        NativeAdCache.getInstance().putAd(ad);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(900));
        assertSame(ad, NativeAdCache.getInstance().getAd("expiring", 4));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertNull(NativeAdCache.getInstance().getAd("expiring", 4));
        assertTrue(ad.isDestroy());
    }

    @Test
    public void anExpiringAdColonyAdLeavesTheCacheOnceItsCloseIsWatched() throws Exception {
        AdsTest.fresh(NativeAdCache.class);
        AdManager.loadAd(Robolectric.buildActivity(Activity.class).setup().get(), 3);
        // Waits until the unlock ad from source 18 appears in the cache.
        AdsTest.await(() -> NativeAdCache.getInstance().getAd("adcolony-zone-unlock", 18) != null);
        VNativeAd ad = NativeAdCache.getInstance().getAd("adcolony-zone-unlock", 18);
        CommonUtils.setCloseCallback(ad, new CloseCallback() {
        });
        AdColonyInterstitial interstitial = (AdColonyInterstitial) ad.getNativeAd();
        // Calls the SDK listener's expiring event directly, as the network would, once a close
        // callback is set.
        interstitial.getListener().onExpiring(interstitial);
        assertNull(NativeAdCache.getInstance().getAd("adcolony-zone-unlock", 18));
    }

    /** Sources 90 and 91 answer after as many ms as their placement id says; -1 never answers. */
    private static final IAdNetworkAdapterCreator TIMED = new IAdNetworkAdapterCreator() {
        @Override
        public AdNetworkAdapter getAdapter(final VPage.VAd vAd) {
            // The delay is the number after the slash in the placement id, so "order/500" answers
            // after 500 ms. A negative value never answers. The ad's title is its placement id, so
            // a test can tell which slot won.
            return (context, params, load, action) -> {
                long delay = Long.parseLong(vAd.getPlacementId().split("/")[1]);
                if (delay >= 0) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> load.onResponse(params,
                            new VNativeAd.Builder().title(vAd.getPlacementId()).build()), delay);
                }
            };
        }

        @Override
        public android.os.Bundle getRequestParams(VPage.VAd vAd) {
            return null;
        }
    };

    /** Loads one ad from a page of the two slots: not over before notBefore ms, over by the by ms. */
    private static VNativeAd load(Application app, String first, String second, long notBefore, long by) throws Exception {
        AdNetworkManager.INSTANCE.register(90, TIMED);
        AdNetworkManager.INSTANCE.register(91, TIMED);
        // Both slots wait up to 1000 ms. SupportNonPublicField lets fastjson fill non-public
        // fields of VPage.
        VPage page = JSON.parseObject("{pageId:9,enable:true,ads:[{adSource:90,placementId:'" + first
                + "',adWaitDelay:1000},{adSource:91,placementId:'" + second + "',adWaitDelay:1000}]}",
                VPage.class, Feature.SupportNonPublicField);
        // loadAds blocks, while the ad answers are posted to the main looper. So the load runs on
        // its own thread while this thread idles the looper.
        Future<List<VNativeAd>> result = Executors.newSingleThreadExecutor()
                .submit(() -> new PageAdLoader(app, 0, page).loadAds(1, -1, -1));
        // Each pass moves looper time 50 ms and sleeps 100 ms of real time so the worker can
        // react. Before notBefore, the load must still be running.
        for (long elapsed = 0; elapsed <= by; elapsed += 50) {
            if (elapsed < notBefore) {
                assertFalse("done at " + elapsed + " ms", result.isDone());
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(100);
        }
        assertTrue(result.isDone());
        return result.get().get(0);
    }

    @Test
    public void waterfallKeepsConfigOrderWithinTheWait() throws Exception {
        // Slot 2 answers at 100 ms, yet the loader waits for slot 1 at 500 ms. So the result is
        // slot 1, done between 500 and 700 ms.
        assertEquals("order/500", load(app, "order/500", "order/100", 500, 700).getTitle());
    }

    @Test
    public void waterfallPassesOnAfterTheWait() throws Exception {
        // Slot 1 never answers. After its 1000 ms wait the loader passes on to slot 2, which
        // answers 100 ms later, done by 1200 ms.
        assertEquals("timeout/100", load(app, "timeout/-1", "timeout/100", 1000, 1200).getTitle());
    }
}
