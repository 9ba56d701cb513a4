package com.norrorel.utils.wordcookies.billing;

final class RefreshTask implements java.lang.Runnable {
    final BillingManager manager;

    RefreshTask(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        // connect() runs first so that start has happened before stop and the second start.
        manager.connect();
        manager.billingClient.stop();
        manager.billingClient.start();
        manager.billingClient.whenReady(
                new RefreshCallback(this));
    }
}
