/*
 * Waits until the checkout is ready, then consumes the given purchase by its token and reports the
 * result to the supplied listener. PurchaseManager.consumePurchase hands it to whenReady.
 */
package com.norrorel.utils.wordcookies.billing;

import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.RequestListener;

final class ConsumeTask extends Checkout.EmptyListener {
    private Purchase purchase;
    private RequestListener listener;

    ConsumeTask(Purchase purchase, RequestListener listener) {
        this.purchase = purchase;
        this.listener = listener;
    }

    @Override
    public final void onReady(BillingRequests checkoutResult) {
        super.onReady(checkoutResult);
        checkoutResult.consume(purchase.token, listener);
    }
}
