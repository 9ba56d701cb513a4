package com.norrorel.utils.wordcookies.billing;

import com.norrorel.utils.wordcookies.billing.checkout.CheckoutConnector;
import com.norrorel.utils.wordcookies.billing.checkout.CheckoutResult;

/**
 * onProductChecked does nothing. When connected, checkTask is queued on the main thread.
 */
final class RefreshCallback implements CheckoutConnector.ConnectionListener {
    private RefreshTask task;

    RefreshCallback(RefreshTask task) {
        this.task = task;
    }

    @Override
    public final void onProductChecked(CheckoutResult checkoutResult, String s, boolean b) {
    }

    @Override
    public final void onConnected(CheckoutResult checkoutResult) {
        // Removing first keeps at most one queued check.
        task.manager.mainHandler.removeCallbacks(task.manager.checkTask);
        task.manager.mainHandler.post(task.manager.checkTask);
    }
}
