package com.norrorel.utils.wordcookies.billing;

import com.norrorel.utils.wordcookies.billing.checkout.CheckoutConnector;
import com.norrorel.utils.wordcookies.billing.checkout.CheckoutResult;
import com.norrorel.utils.wordcookies.billing.checkout.Purchase;
import com.norrorel.utils.wordcookies.billing.checkout.PurchaseCallback;

/**
 * Consumption waits until the connector is ready.
 */
final class ConsumeTask extends CheckoutConnector.BaseConnectionListener {
    private Purchase purchase;
    private PurchaseCallback listener;

    ConsumeTask(Purchase purchase, PurchaseCallback listener) {
        this.purchase = purchase;
        this.listener = listener;
    }

    @Override
    public final void onConnected(CheckoutResult checkoutResult) {
        // The base handling runs before the purchase token is consumed.
        super.onConnected(checkoutResult);
        checkoutResult.consume(purchase.token, listener);
    }
}
