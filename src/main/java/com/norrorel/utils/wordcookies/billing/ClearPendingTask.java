/*
 * Posted to the main thread after each purchase load, it empties BillingManager.pendingCaches so
 * the next refresh can queue its entry again.
 */
package com.norrorel.utils.wordcookies.billing;

final class ClearPendingTask implements Runnable {
    private BillingManager manager;

    ClearPendingTask(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        // Placeholders carry no callback to run
        for (BillingManager.Placeholder store : manager.pendingCaches) {
        }
        manager.pendingCaches.clear();
    }
}
