/*
 * Handles the result of BillingManager's purchase load. It looks for a purchased remove-ads item,
 * first among in-app purchases and then subscriptions, records the outcome on the manager and
 * saves it. It then clears the pending list on the main thread and sends a local broadcast.
 */
package com.norrorel.utils.wordcookies.billing;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.norrorel.utils.wordcookies.utils.DeviceUtils;
import com.norrorel.utils.wordcookies.utils.GamePreferences;

import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.Purchase;

import java.util.List;
import java.util.concurrent.TimeUnit;

final class PurchaseStateCallback implements Inventory.Callback {
    private BillingManager manager;

    PurchaseStateCallback(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onLoaded(Inventory.Products inventoryResult) {
        // Cleared first, so a new purchase load can start even if a later step throws.
        manager.inappQuerying.set(false);
        Purchase inapp = findPurchase(inventoryResult, "inapp");
        manager.removeAdsPurchase = inapp != null ? inapp : findPurchase(inventoryResult, "subs");
        // 1: no remove-ads purchase, 2: remove-ads purchased
        manager.purchaseState = manager.removeAdsPurchase == null
                ? 1
                : 2;
        // After an account change with no purchase found, "bpras" keeps its old value and one more
        // refresh runs in 20 seconds; getAndSet clears the flag, so this happens once per change.
        // Otherwise the state is saved, and AdsPurchaseState picks it up through its key listener.
        if (manager.purchaseState != 2 && manager.accountChanged.getAndSet(false)) {
            manager.mainHandler.removeCallbacks(manager.refreshTask);
            manager.mainHandler.postDelayed(manager.refreshTask,
                    TimeUnit.SECONDS.toMillis(20));
        } else {
            GamePreferences.getInstance().commitInt("bpras", manager.purchaseState);
        }
        // Saved in both branches; these feed the 24-hour and account checks in refreshIfNeeded.
        GamePreferences.getInstance().commitLong("bplct", System.currentTimeMillis());
        GamePreferences.getInstance().commitString("bpla",
                DeviceUtils.getAccountName(manager.application, "com.google"));
        manager.mainHandler.post(new ClearPendingTask(manager));
        Intent pi = new Intent("com.sleepykitty.wordchoco:92fA656dC06537Df342eEd687B94DbA1");
        LocalBroadcastManager.getInstance(manager.application).sendBroadcast(pi);
    }

    /**
     * Returns the first purchase whose state is PURCHASED and whose non-empty SKU contains
     * "noadstest" or "no_ads", or null.
     */
    private static Purchase findPurchase(Inventory.Products inventoryResult, String s) {
        List<Purchase> purchases = inventoryResult.get(s).getPurchases();
        if (purchases.size() > 0) {
            for (Purchase purchase : purchases) {
                if (!TextUtils.isEmpty(purchase.sku) && purchase.state == Purchase.State.PURCHASED) {
                    if (purchase.sku.contains("noadstest") || purchase.sku.contains("no_ads")) {
                        return purchase;
                    }
                }
            }
        }
        return null;
    }
}
