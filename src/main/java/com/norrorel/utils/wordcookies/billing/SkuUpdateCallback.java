/*
 * Receives the SKU details load started by BillingManager, copies the store prices into SkuCache,
 * then clears subsQuerying so a later refresh may load them again.
 */
package com.norrorel.utils.wordcookies.billing;

import org.solovyev.android.checkout.Inventory;

final class SkuUpdateCallback implements Inventory.Callback {
    private BillingManager manager;

    SkuUpdateCallback(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onLoaded(Inventory.Products inventoryResult) {
        SkuCache.getInstance().mergePurchases(inventoryResult);
        manager.subsQuerying.set(false);
    }
}
