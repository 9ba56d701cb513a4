/*
 * Gathers static helpers for the game's views, assets and data, and for the bundled ad SDK's
 * requests, tracking and full-screen ads. The only shared state is a lazily loaded Typeface and
 * one Volley RequestQueue for the ad SDK. initAdRequestQueue creates that queue and
 * getAdRequestQueue returns it, so init must run first or the getter gives null. The four track
 * methods each fill an AdRecord with an event type, a page id and a time cost, then hand its map
 * to track, which passes it to the TrackManager singleton. Full-screen ads are either AdMob
 * interstitial or rewarded ones, shown directly, or ads whose source has an extension controller.
 */
package com.norrorel.utils.wordcookies.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.norrorel.utils.wordcookies.sound.SoundTouchListener;
import com.sleepykitty.wordchoco.R;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.taltevel.ads.CloseCallback;
import com.taltevel.ads.ext.VNativeAdController;
import com.taltevel.ads.ext.VirgoExtManager;
import com.taltevel.ads.formats.VNativeAd;
import com.taltevel.ads.internal.loader.NativeAdCache;
import com.taltevel.ads.internal.server.model.ServerAdsInfo;
import com.taltevel.ads.internal.track.TrackManager;
import com.taltevel.ads.internal.track.business.AdRecord;
import com.taltevel.ads.internal.utils.ClientInfo;
import com.taltevel.ads.internal.utils.DeviceInfo;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Static helpers used across the game and its ad SDK.
 */
public final class CommonUtils {
    /**
     * Loaded on the first applyGameFont call and reused by every later call.
     */
    private static Typeface typeface;

    /** Plays the sound on each view's touch-down, ahead of the view's own touch listener. */
    public static void setTouchSound(int soundRes, View[] views) {
        // setOnTouchListener replaces any listener set earlier, so only a view that is its own
        // listener gets wrapped; any other previous listener is dropped.
        for (View view : views) {
            // A view that listens to its own touches (PathViewEx, ExtraWordView) keeps doing so.
            View.OnTouchListener own = view instanceof View.OnTouchListener ? (View.OnTouchListener) view : null;
            view.setOnTouchListener(SoundTouchListener.wrap(own, soundRes));
        }
    }

    /** Sets the game's font on each text view. */
    public static void applyGameFont(Context context, TextView[] views) {
        if (typeface == null) {
            // Read from assets once per process and cached.
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "ArialBlack.ttf");
        }
        for (TextView view : views) {
            view.setTypeface(typeface);
        }
    }

    public static Bitmap decodeBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /** Reads an asset as text, or null when it cannot be read. */
    public static String readAssetText(Context context, String assetName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the copy. The bytes are decoded
            // as UTF-8 only after all of them are read, so a multibyte character split across two
            // buffers stays whole.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            // Covers a missing asset as well as a failed read.
            return null;
        }
    }

    /** Binding adapter: the point is the view's size. */
    public static void setViewSize(View view, Point size) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view with no params yet gets plain ViewGroup.LayoutParams. Existing params are changed
        // in place, which keeps the parent's subclass and its margins; setLayoutParams then
        // requests a new layout.
        if (params == null) {
            params = new ViewGroup.LayoutParams(size.x, size.y);
        } else {
            params.width = size.x;
            params.height = size.y;
        }
        view.setLayoutParams(params);
    }

    /** One of the praise words, at random. */
    public static int randomPraiseWord() {
        int[] words = {R.drawable.stimulate_word_delicious, R.drawable.stimulate_word_fascinating,
                R.drawable.stimulate_word_chocolicious, R.drawable.stimulate_word_iincredible,
                R.drawable.stimulate_word_wonderful, R.drawable.stimulate_word_bbeautiful,
                R.drawable.stimulate_word_yummy, R.drawable.stimulate_word_tasty,
                R.drawable.stimulate_word_chocotastic, R.drawable.stimulate_word_fresh};
        // Uniform over the ten drawables, using a new Random on each call.
        return words[new Random().nextInt(words.length)];
    }

    /**
     * Thin wrappers over Volley's cache-header parser and its queue factory.
     */
    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        return HttpHeaderParser.parseCacheHeaders(response);
    }

    public static RequestQueue newRequestQueue(Context context, BaseHttpStack stack) {
        return Volley.newRequestQueue(context, stack);
    }

    // The ad SDK's helpers.
    private static RequestQueue virgoQueue;

    /** Makes the ad SDK's request queue, once. */
    public static synchronized void initAdRequestQueue(Context context) {
        // Created once, with the application context and a HurlStack; later calls keep the first
        // queue.
        if (virgoQueue == null) {
            virgoQueue = newRequestQueue(context.getApplicationContext(), new HurlStack());
        }
    }

    /**
     * Null until initAdRequestQueue has run.
     */
    public static synchronized RequestQueue getAdRequestQueue() {
        return virgoQueue;
    }

    public static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the gzip stream writes its trailer, so the bytes are taken only after the try
        // block; taking them earlier would leave out the end of the stream.
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(data);
        }
        return out.toByteArray();
    }

    public static byte[] gunzip(byte[] data) throws IOException {
        // Data that is not gzip, or is cut short, fails with an IOException from GZIPInputStream.
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** The client part of an offer request. */
    public static ClientInfo getClientInfo(Context context) {
        // The context is not used; the ClientInfo singleton is returned as it is.
        return ClientInfo.getInstance();
    }

    /** The device part of an offer request, with the network facts read again. */
    public static DeviceInfo getDeviceInfo(Context context) {
        DeviceInfo info = DeviceInfo.getInstance();
        info.refresh();
        return info;
    }

    public static ServerAdsInfo parseServerAdsInfo(JSONObject response) {
        // Parses the org.json object's text again with fastjson; SupportNonPublicField lets
        // fastjson fill fields that are not public.
        return JSON.parseObject(response.toString(), ServerAdsInfo.class, Feature.SupportNonPublicField);
    }

    /** The package an express ad advertises: AdMob's API names none, so it is unknown. */
    public static String getAdvertisedPackage(NativeExpressAdView view) {
        return null;
    }

    /** Tracks a network's fill. */
    public static void trackAdLoaded(long loadMs, VNativeAd ad) {
        AdRecord record = new AdRecord();
        // Event type 1 is a network's fill, 2 its failure, 3 a page's load and 9 a page's failed
        // load. Each record also gets the cost in milliseconds.
        record.eventType = "1";
        record.pageId = String.valueOf(ad.getPageId());
        record.put("source", ad.getAdSource());
        record.put("placementId", ad.getPlacementId());
        record.setTimeCost(String.valueOf(loadMs));
        track(record.getCategory(), record.toHashMap());
    }

    /** Tracks a network's failure. */
    public static void trackAdLoadFailed(int source, int errorCode, String message, int pageId, long costMs, String placementId) {
        AdRecord record = new AdRecord();
        record.eventType = "2";
        record.pageId = String.valueOf(pageId);
        record.put("source", source);
        record.put("placementId", placementId);
        record.put("errCode", errorCode);
        record.setErrMsg(message);
        record.setTimeCost(String.valueOf(costMs));
        track(record.getCategory(), record.toHashMap());
    }

    /** Tracks a page's load. */
    public static void trackPageLoaded(List<VNativeAd> ads, int pageType, int pageId, long loadMs, boolean allFromCache) {
        AdRecord record = new AdRecord();
        record.eventType = "3";
        record.pageId = String.valueOf(pageId);
        record.put("pageType", pageType);
        // count is the number of ads the page got; fromCache is passed through from the caller.
        record.put("count", ads.size());
        record.put("fromCache", allFromCache);
        record.setTimeCost(String.valueOf(loadMs));
        track(record.getCategory(), record.toHashMap());
    }

    /** Tracks a page's failed load. */
    public static void trackPageLoadFailed(int pageType, long loadMs, int pageId, String errors) {
        // The parameters come in the order loadMs, then pageId, which is the reverse of
        // trackPageLoaded.
        AdRecord record = new AdRecord();
        record.eventType = "9";
        record.pageId = String.valueOf(pageId);
        record.put("pageType", pageType);
        record.setErrMsg(errors);
        record.setTimeCost(String.valueOf(loadMs));
        track(record.getCategory(), record.toHashMap());
    }

    public static void track(String category, HashMap<String, String> params) {
        TrackManager.getInstance().track(category, params);
    }

    /** Whether the ad is full-screen: AdMob's interstitial and rewarded video, or an extension's. */
    public static boolean isFullScreenAd(VNativeAd ad) {
        // Also true for any ad whose source has an extension controller, whatever the ad object
        // is.
        return ad.getNativeAd() instanceof InterstitialAd || ad.getNativeAd() instanceof RewardedVideoAd || isShownByExtension(ad);
    }

    /** Whether an extension network shows the ad, and so can report its close. */
    public static boolean isShownByExtension(VNativeAd ad) {
        return VirgoExtManager.getVNativeAdController(ad.getAdSource()) != null;
    }

    public static void setCloseCallback(VNativeAd ad, CloseCallback closeCallback) {
        // Does nothing when the source has no extension controller.
        VNativeAdController controller = VirgoExtManager.getVNativeAdController(ad.getAdSource());
        if (controller != null) {
            controller.setCloseCallback(ad, closeCallback);
        }
    }

    /** Shows a full-screen ad; false when it cannot be shown. */
    public static boolean showFullScreenAd(Context context, VNativeAd ad) {
        Object nativeAd = ad.getNativeAd();
        if (nativeAd instanceof InterstitialAd || nativeAd instanceof RewardedVideoAd) {
            // AdMob ads are removed from the native ad cache before they are shown.
            NativeAdCache.getInstance().removeAd(ad);
            if (nativeAd instanceof InterstitialAd) {
                ((InterstitialAd) nativeAd).show();
            } else {
                ((RewardedVideoAd) nativeAd).show();
            }
            // Returns true as soon as show is called; AdMob's show gives no result here.
            return true;
        }
        VNativeAdController controller = VirgoExtManager.getVNativeAdController(ad.getAdSource());
        // Other ads go to their source's extension controller; the result is false when there is
        // none or when its show returns false.
        return controller != null && controller.show(context, ad);
    }
}
