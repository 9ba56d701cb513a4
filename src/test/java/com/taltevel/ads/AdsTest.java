package com.taltevel.ads;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrorel.utils.wordcookies.ad.AdManager;
import com.norrorel.utils.wordcookies.ad.HotStartMonitor;
import com.norrorel.utils.wordcookies.ad.InsetAdActivity;
import com.norrorel.utils.wordcookies.mainscene.MainActivity3;
import com.norrorel.utils.wordcookies.ui.CheckPointActivity;
import com.norrorel.utils.wordcookies.ui.MainMenuActivity;
import com.sleepykitty.wordchoco.R;
import com.taltevel.ads.formats.VNativeAd;
import com.taltevel.ads.internal.PageShowLimiter;
import com.taltevel.ads.internal.loader.NativeAdCache;
import com.taltevel.applovin.AppLovinSupportActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The ad jobs as the game runs them, on the ad networks' stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Robolectric keeps static state from test to test: the SDK's show limiter and ad cache start
     * anew for each test, as they would in a new process.
     */
    @Before
    public void freshSdkState() throws Exception {
        fresh(PageShowLimiter.class);
        fresh(NativeAdCache.class);
    }

    static void fresh(Class<?> singleton) throws Exception {
        set(singleton, null, "instance", null);
    }

    static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Lets the main looper run while the SDK's threads load. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private Intent started(Class<? extends Activity> type) {
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    /** Clicks the Close button of a network's placeholder screen. */
    private static void close(Dialog dialog) {
        ViewGroup layout = (ViewGroup) dialog.findViewById(android.R.id.content);
        ((ViewGroup) layout.getChildAt(0)).getChildAt(1).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void menuPreloadsAndTheLevelScreenShowsTheNativeAd() throws Exception {
        Robolectric.buildActivity(MainMenuActivity.class).setup();
        await(() -> AdManager.getLoadedAd(app, 1) != null);
        Object shown = AdManager.getLoadedAd(app, 1).getNativeAd();
        Activity level = Robolectric.buildActivity(CheckPointActivity.class, new Intent(app, CheckPointActivity.class)).setup().get();

        Activity inset = Robolectric.buildActivity(InsetAdActivity.class, started(InsetAdActivity.class)).setup().get();
        assertEquals("Sample ad", ((TextView) inset.findViewById(R.id.middle_ad_name)).getText().toString());
        // The impression took the ad from the cache; with a count interval of 2 the next chance passes.
        VNativeAd next = AdManager.getLoadedAd(app, 1);
        assertTrue(next == null || next.getNativeAd() != shown);
        assertFalse(AdManager.showAd(level, 1));
        inset.findViewById(R.id.inset_enter).performClick();
        assertTrue(inset.isFinishing());
    }

    /** Hears one load of page 5, then leaves the page's listeners, as a waiting screen does. */
    private static final class OneLoad implements IAdLoadListener {
        boolean told;

        @Override
        public void onAdLoaded(List<VNativeAd> ads) {
            told = true;
            AdManager.removeLoadListener(this);
        }

        @Override
        public void onError(AdException error) {
            onAdLoaded(null);
        }
    }

    @Test
    public void loadListenersMayLeaveWhileTheyAreTold() throws Exception {
        OneLoad first = new OneLoad();
        OneLoad second = new OneLoad();
        AdManager.addLoadListener(first);
        AdManager.addLoadListener(second);
        AdManager.loadAd(Robolectric.buildActivity(Activity.class).setup().get(), 5);
        await(() -> first.told && second.told);
    }

    @Test
    public void hotStartAndUnlockShowFullScreenAds() throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - TimeUnit.HOURS.toMillis(2);
        // The monitor is one static object: forget the activities of earlier tests. Robolectric's
        // clock starts near 0, which the monitor would take for a fresh unlock.
        set(HotStartMonitor.class, HotStartMonitor.instance, "resumedCount", 0);
        set(HotStartMonitor.class, HotStartMonitor.instance, "hotStartPending", false);
        set(HotStartMonitor.class, HotStartMonitor.instance, "lastUnlockTime", 0L);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        ActivityController<MainMenuActivity> menu = Robolectric.buildActivity(MainMenuActivity.class).setup();
        await(() -> AdManager.getLoadedAd(app, 2) != null && AdManager.getLoadedAd(app, 3) != null);

        menu.pause();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        menu.resume();
        Activity appLovin = Robolectric.buildActivity(AppLovinSupportActivity.class, started(AppLovinSupportActivity.class)).setup().get();
        Dialog hotStartAd = ShadowDialog.getLatestDialog();
        close(hotStartAd);
        assertTrue(appLovin.isFinishing());

        // As if the hot-start ad were two minutes old: pages 2 and 3 keep a minute apart.
        PageShowLimiter.getInstance(app).saveShowTime(2, System.currentTimeMillis() - 120_000);
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(getMainLooper()).idle();
        assertNotSame(hotStartAd, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void gameScreenBannerShowsAnOfferFromTheOfferServer() throws Exception {
        OfferServer server = new OfferServer();
        try {
            Intent play = new Intent(app, MainActivity3.class).putExtra("STAGE_TYPE", "CURRENT_LEVEL");
            Activity game = Robolectric.buildActivity(MainActivity3.class, play).setup().get();
            // The banner's views come with the loaded ad, so they are looked up on each try.
            await(() -> game.findViewById(R.id.title) != null
                    && "Puzzle Garden".contentEquals(((TextView) game.findViewById(R.id.title)).getText()));
            assertEquals(View.VISIBLE, game.findViewById(R.id.virgo_view).getVisibility());
            assertTrue(server.lastRequest.contains("\"adCount\":1"));
        } finally {
            server.stop();
        }
    }
}
