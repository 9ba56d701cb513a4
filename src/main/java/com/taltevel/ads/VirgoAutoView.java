/*
 * A native ad view that loads ads for one page and keeps refreshing them while it is visible.
 * loadAd sets up a NativeAdPlacement that reports back to this view. Each load result, click and
 * resume goes through checkShow, which shows the held ad at once or after the page's refresh
 * interval. An impression starts the next load, and the new ad replaces the shown one; the old ad
 * is destroyed only once the new one is set. Only the first success, and any errors before it,
 * reach the caller's listener.
 */
package com.taltevel.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.taltevel.ads.formats.VNativeAd;
import com.taltevel.ads.formats.VNativeAdView;
import com.taltevel.ads.internal.config.ConfigManager;
import com.taltevel.ads.internal.model.VPage;

import java.util.List;

public class VirgoAutoView extends VNativeAdView implements IAdActionListener, IAdLoadListener {

    private VNativeAd mVNativeAd;
    private VNativeAd mLastVNativeAd;

    private NativeAdPlacement mNativeAdPlacement;
    private NativeAdPlacement.Builder mBuilder;
    private IAdLoadListener mLoadListener;

    private int mPageId;
    private int mWidth;
    private int mHeight;
    /**
     * Stays true until the first successful load, so every error before that reaches the caller's
     * listener.
     */
    private boolean mFirstLoaded = true;
    private boolean isPaused = false;
    /**
     * Set by each load result; while the last result was an error, showAdView loads instead of
     * showing, even if an older ad is held.
     */
    private boolean loadSuccess = false;

    private Handler mUiHandler;

    public VirgoAutoView(Context context) {
        super(context);
    }

    public VirgoAutoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VirgoAutoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VirgoAutoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setAdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * Must run before onResume or any refresh can act, because it creates mUiHandler and
     * mNativeAdPlacement.
     */
    public void loadAd(int pageId, IAdLoadListener loadListener) {
        mPageId = pageId;
        mLoadListener = loadListener;
        mUiHandler = new Handler(Looper.getMainLooper());
        mBuilder = new NativeAdPlacement.Builder(getContext(), pageId);
        mBuilder.withAdLoadListener(this);
        mBuilder.withExpectedSize(mWidth, mHeight);
        mNativeAdPlacement = mBuilder.build();
        // When the page can't show, no request is made and the listener hears nothing from this
        // call.
        if(mNativeAdPlacement.canShow()) {
            mNativeAdPlacement.loadAd();
        }
    }


    /**
     * Not final: onDetachedFromWindow sets it to null after cancelling its pending posts.
     */
    private Runnable refreshShow = new Runnable() {
        @Override
        public void run() {
            showAdView();
        }
    };

    /**
     * Acts only after onPause. Once loadAd has run, it shows the held ad, or loads one if none is
     * usable.
     */
    public void onResume() {
        if (isPaused){
            isPaused = false;
            if (mUiHandler != null) {
                checkShow(false);
            }
        }
    }

    public void onPause() {
        isPaused = true;
        if (mUiHandler != null) {
            mUiHandler.removeCallbacks(refreshShow);
        }
    }

    private void loadNextAd() {
        // Runs only while visible and when the refresh interval is positive, so a page configured
        // with interval 0 never reloads after its first ad.
        if(!isPaused && needRefresh() && mNativeAdPlacement.canShow()) {
            mNativeAdPlacement.loadAd();
        }
    }

    private void checkShow(boolean needDelay) {
        if (!isPaused) {
            new StringBuilder("virgo view checkRefresh :").append(getAdRefreshInterval());
            // With no delay, or with refresh off, the ad shows at once; otherwise any pending show
            // is cancelled and a new one is scheduled after the interval, for example 30000 ms for
            // a configured 30.
            if (!needDelay || !needRefresh()) {
                mUiHandler.post(refreshShow);
            } else {
                mUiHandler.removeCallbacks(refreshShow);
                mUiHandler.postDelayed(refreshShow, getAdRefreshInterval());
            }
        }
    }

    private void showAdView() {
        // A missing, destroyed or failed ad starts a new load instead of a show.
        if (mVNativeAd == null || mVNativeAd.isDestroy() || !loadSuccess) {
            loadNextAd();
        } else {
            mVNativeAd.setAdActionListener(this);
            checkImpression();
            setNativeAd(mVNativeAd);
            // The previous ad is destroyed only after setNativeAd has put the new one on screen.
            if (mLastVNativeAd != null) {
                mLastVNativeAd.destroy();
                mLastVNativeAd = null;
            }
        }
    }

    private boolean needRefresh() {
        return getAdRefreshInterval() > 0;
    }

    private long getAdRefreshInterval() {
        VPage page = ConfigManager.getInstance(getContext()).getPage(mPageId);
        // Config values are in seconds: 30 becomes 30000 ms. With no page config the default is
        // 45000 ms.
        return page != null ? page.getAdRefreshInterval() * 1000 : 45 * 1000;
    }

    @Override
    public void onVNativeAdImpression(VNativeAd vNativeAd) {
        // Each impression starts loading the next ad; onAdLoaded shows it after the refresh
        // interval.
        loadNextAd();
    }


    @Override
    public void onVNativeAdClick(VNativeAd vNativeAd) {
        // A click shows the held ad at once, without waiting for the interval.
        checkShow(false);
    }

    @Override
    public void onError(AdException e) {
        loadSuccess = false;
        if (mFirstLoaded) {
            postFailed(e);
        }
        // With refresh on, showAdView runs after the interval and, because loadSuccess is now
        // false, retries the load.
        checkShow(true);
    }

    @Override
    public void onAdLoaded(List<VNativeAd> loadedAds) {
        // An empty result changes nothing and schedules no show.
        if (loadedAds == null || loadedAds.size() <= 0) {
            return;
        }
        loadSuccess = true;
        mLastVNativeAd = mVNativeAd;//保存当前正在展示的 用于延迟销毁
        mVNativeAd = loadedAds.get(0);//赋值最新加载的
        if (mFirstLoaded) {//第一次请求的处理
            mFirstLoaded = false;
            postSuccess(loadedAds);
            checkShow(false);
        }else {
            // Later ads wait one refresh interval before they replace the shown one.
            checkShow(true);
        }
    }

    private void postFailed(final AdException error) {
        if (mLoadListener != null) {
            mLoadListener.onError(error);
        }
    }


    private void postSuccess(final List<VNativeAd> loadedAds) {
        if (mLoadListener != null) {
            mLoadListener.onAdLoaded(loadedAds);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching tears everything down: pending shows are cancelled, the placement drops its
        // listeners, and both the current and the previous ad are destroyed.
        if (mUiHandler != null) {
            mUiHandler.removeCallbacks(refreshShow);
            refreshShow = null;
        }
        if (mNativeAdPlacement != null) {
            mNativeAdPlacement.destroy();
        }
        if (mVNativeAd != null) {
            mVNativeAd.destroy();
        }
        if (mLastVNativeAd != null) {
            mLastVNativeAd.destroy();
        }
    }
}
