// Stands in for Google Mobile Ads (AdMob): formats.NativeAd.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public abstract class NativeAd {
    final String adUnitId;

    NativeAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Headline, body and call to action are fixed texts here, not served assets.
     */
    public CharSequence getHeadline() {
        return "Sample ad";
    }

    public CharSequence getBody() {
        return "A placeholder ad for " + adUnitId;
    }

    public CharSequence getCallToAction() {
        return "Open";
    }

    public List<Image> getImages() {
        return new ArrayList<>();
    }

    public void destroy() {
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();

        public abstract Uri getUri();
    }
}
