// Stands in for Google Mobile Ads (AdMob): NativeExpressAdView; a load fills it with a placeholder text.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NativeExpressAdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener listener;

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Never fails and needs no ad size; AdMob throws if size or unit ID is unset.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            removeAllViews();
            TextView text = new TextView(getContext());
            text.setText("AdMob express ad " + adUnitId);
            text.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAdOpened();
                }
            });
            addView(text);
            if (listener != null) {
                listener.onAdLoaded();
            }
        });
    }
}
