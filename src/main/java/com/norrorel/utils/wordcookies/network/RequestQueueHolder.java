/*
 * Holds the single Volley request queue, built over a HurlStack whose TLS connections trust only
 * the CA loaded by SslSocketFactoryProvider.
 */
package com.norrorel.utils.wordcookies.network;


import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.norrorel.utils.wordcookies.App;
import com.norrorel.utils.wordcookies.api.SslSocketFactoryProvider;
import com.norrorel.utils.wordcookies.utils.CommonUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public final class RequestQueueHolder {
    private static RequestQueue queue = null;
    private static AtomicBoolean initAttempted = new AtomicBoolean(false);

    // Initialization is attempted only once; a failed attempt is not retried.
    public static RequestQueue getRequestQueue() {
        // getAndSet lets exactly one caller attempt the build; a thread arriving while that build
        // is still running finds no queue yet and gets the exception below.
        if (!initAttempted.getAndSet(true)) {
            try {
                if (queue == null) {
                    queue = CommonUtils.newRequestQueue(App.getInstance(), new HurlStack(null, SslSocketFactoryProvider.getInstance().createSocketFactory()));
                }
            } catch (Exception e) {
            }
        }
        if (queue != null) {
            return queue;
        }
        // Reached when the single build attempt failed, for example because the CA certificate
        // could not be loaded.
        throw new IllegalStateException("RequestQueue not initialized");
    }
}
