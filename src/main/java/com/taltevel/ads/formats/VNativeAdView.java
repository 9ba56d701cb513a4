/*
 * Binds a VNativeAd into this FrameLayout. The caller first registers its own views with the
 * with-setters and then calls setNativeAd. setNativeAd either adds the network's own View or fills
 * the registered container and adds that. Impressions are checked both on binding and on attach to
 * a window, so an ad bound early reports once it is really shown. Clicks go to VNativeAd.onClick
 * and, for the SDK's own offers, also open the offer's first click link.
 */
package com.taltevel.ads.formats;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevel.ads.internal.network.NativeImageVolley;
import com.taltevel.ads.internal.server.AdOffer;

import java.util.List;

/**
 * Shows a VNativeAd in the views handed to it and reports the ad's impression once it is on
 * screen and its clicks.
 */
public class VNativeAdView extends FrameLayout {
    /**
     * Root that is moved into this view; the other registered views are only written, so they show
     * only if they sit inside it.
     */
    private ViewGroup containerView;
    private TextView titleView;
    private TextView subTitleView;
    private TextView bodyView;
    private TextView ctaView;
    private ImageView imageView;
    private VNativeAd nativeAd;

    public VNativeAdView(Context context) {
        super(context);
    }

    public VNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VNativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VNativeAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void withContainerView(ViewGroup containerView) {
        this.containerView = containerView;
    }

    public void withTitleView(TextView titleView) {
        this.titleView = titleView;
    }

    public void withSubTitleView(TextView subTitleView) {
        this.subTitleView = subTitleView;
    }

    public void withBodyView(TextView bodyView) {
        this.bodyView = bodyView;
    }

    public void withCtaView(TextView ctaView) {
        this.ctaView = ctaView;
    }

    public void withImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    /**
     * A network that draws its own view (AdMob express) is shown as it is; other ads fill the
     * container's views. The subtitle carries the body when there is no body view.
     */
    public void setNativeAd(final VNativeAd ad) {
        nativeAd = ad;
        // Drops the previous ad's view so that only one ad is shown.
        removeAllViews();
        if (ad.getNativeAd() instanceof View) {
            View adView = (View) ad.getNativeAd();
            // A View can have only one parent, and addView throws if it already has one, so the
            // view is detached first.
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            addView(adView);
        } else if (containerView != null) {
            setText(titleView, ad.getTitle());
            setText(bodyView, ad.getBody());
            if (bodyView == null) {
                setText(subTitleView, ad.getBody());
            }
            setText(ctaView, ad.getCta());
            if (imageView != null) {
                // The image is preferred and the icon is the fallback; if both are null, null is
                // passed to the loader.
                NativeImageVolley.load(ad.getImage() != null ? ad.getImage() : ad.getIcon(), imageView);
            }
            OnClickListener click = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAdClick(ad);
                }
            };
            // onlyCtaActivates always applies; adMobOnlyCtaActivates counts only when the source
            // is 4.
            boolean ctaOnly = ad.isOnlyCtaActivates() || (ad.isAdMobOnlyCtaActivates() && ad.getAdSource() == 4);
            // With CTA-only set and a CTA view present, only the CTA reacts; with no CTA view, the
            // whole container stays clickable.
            containerView.setOnClickListener(ctaOnly && ctaView != null ? null : click);
            if (ctaView != null) {
                ctaView.setOnClickListener(click);
                // Stops a flash left by a previously bound ad, so animations do not pile up.
                ctaView.clearAnimation();
                if (ad.isCtaFlashing() && ad.getCtaFlashDuration() > 0) {
                    // Example: duration 500 and interval 1000 start after 1000 ms, fade to 30%
                    // opacity over 500 ms, then reverse, without end.
                    Animation flash = new AlphaAnimation(1f, 0.3f);
                    flash.setDuration(ad.getCtaFlashDuration());
                    flash.setStartOffset(ad.getCtaFlashInterval());
                    flash.setRepeatMode(Animation.REVERSE);
                    flash.setRepeatCount(Animation.INFINITE);
                    ctaView.startAnimation(flash);
                }
            }
            if (containerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) containerView.getParent()).removeView(containerView);
            }
            addView(containerView);
        }
        checkImpression();
    }

    /** Reports the current ad's impression if this view is on screen; an ad reports only once. */
    protected void checkImpression() {
        // isShown is true only while this view and all its ancestors are visible and attached to a
        // window; destroyed ads are skipped.
        if (nativeAd != null && !nativeAd.isDestroy() && isShown()) {
            nativeAd.onImpression();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Covers ads that were bound before the view was attached.
        checkImpression();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The flash is not restarted on reattach until setNativeAd runs again.
        if (ctaView != null) {
            ctaView.clearAnimation();
        }
    }

    /** The SDK's own offers open their click link; network ads handle the click themselves. */
    private void onAdClick(VNativeAd ad) {
        ad.onClick();
        if (ad.getNativeAd() instanceof AdOffer) {
            List<String> urls = ((AdOffer) ad.getNativeAd()).getClickUrls(false);
            // Only the first link is used; an empty list opens nothing.
            if (!urls.isEmpty()) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urls.get(0)));
                // Needed when the view's context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        }
    }

    /**
     * Null views are skipped, so registering any view is optional.
     */
    private static void setText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
        }
    }
}
