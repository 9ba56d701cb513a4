/*
 * Relays onClose to a delegate that is set after loading; while no delegate is set, the close is
 * dropped.
 */
package com.taltevel.applovin;

import com.taltevel.ads.CloseCallback;

public final class AppLovinAdListenerChain extends CloseCallback {
    private CloseCallback delegate;

    public final void setDelegate(CloseCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onClose() {
        if (delegate != null) {
            delegate.onClose();
        }
    }
}
