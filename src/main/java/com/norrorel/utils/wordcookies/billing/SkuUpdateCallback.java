package com.norrorel.utils.wordcookies.billing;

import com.norrorel.utils.wordcookies.billing.checkout.InventoryQuery;

final class SkuUpdateCallback implements InventoryQuery.InventoryCallback {
    private BillingManager manager;

    SkuUpdateCallback(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onLoaded(InventoryQuery.InventoryResult inventoryResult) {
        // The flag is cleared only after the merge, so no second details query starts during it.
        SkuCache.getInstance().mergePurchases(inventoryResult);
        manager.subsQuerying.set(false);
    }
}
