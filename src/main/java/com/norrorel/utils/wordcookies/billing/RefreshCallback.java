package com.norrorel.utils.wordcookies.billing;

import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;

/**
 * The per-product onReady does nothing. When connected, checkTask is queued on the main thread.
 */
final class RefreshCallback implements Checkout.Listener {
    private RefreshTask task;

    RefreshCallback(RefreshTask task) {
        this.task = task;
    }

    @Override
    public final void onReady(BillingRequests checkoutResult, String s, boolean b) {
    }

    @Override
    public final void onReady(BillingRequests checkoutResult) {
        // Removing first keeps at most one queued check.
        task.manager.mainHandler.removeCallbacks(task.manager.checkTask);
        task.manager.mainHandler.post(task.manager.checkTask);
    }
}
