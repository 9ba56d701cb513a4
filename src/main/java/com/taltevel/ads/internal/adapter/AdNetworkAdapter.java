package com.taltevel.ads.internal.adapter;

import android.content.Context;
import android.os.Bundle;

import com.taltevel.ads.AdException;

/**
 * Loads one ad from one network; the callbacks may come on any thread.
 */
public interface AdNetworkAdapter<T> {
    void requestAd(Context context, Bundle params, ILoadCallback<T> loadCallback, IActionCallback<T> actionCallback);

    interface ILoadCallback<T> {
        void onResponse(Bundle params, T ad);

        void onError(Bundle params, AdException error);
    }

    interface IActionCallback<T> {
        void onClick(T ad);

        void onImpression(T ad);
    }
}
