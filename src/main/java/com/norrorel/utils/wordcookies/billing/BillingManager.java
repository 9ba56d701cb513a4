/*
 * Keeps the app-wide remove-ads purchase state in step with the store through the Checkout
 * library. refreshIfNeeded starts two inventory loads: all purchases, handled by
 * PurchaseStateCallback, and SKU details, handled by SkuUpdateCallback. Each load is guarded by an
 * AtomicBoolean, so a call made while one is still running skips it. A local broadcast or a change
 * of the device's Google account schedules refreshTask on the main handler; that task restarts the
 * client and then posts checkTask, a forced refresh. The callbacks read and write the
 * package-private fields directly.
 */
package com.norrorel.utils.wordcookies.billing;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.norrorel.utils.wordcookies.App;
import com.norrorel.utils.wordcookies.utils.DeviceUtils;
import com.norrorel.utils.wordcookies.utils.GamePreferences;

import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.Purchase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 单例应用购买（商品，请求，持久，刷新）
 */

public class BillingManager {
    /**
     * Set when the Google account name changes; PurchaseStateCallback clears it and, if no
     * remove-ads purchase is found, schedules one more refresh.
     */
    AtomicBoolean accountChanged = new AtomicBoolean(false);
    /**
     * Read from "bpras" here; PurchaseStateCallback sets it to 1 or 2 after each purchase load.
     */
    int purchaseState = 0;
    /**
     * refreshIfNeeded adds an entry only if it is not already present, and ClearPendingTask
     * empties the list on the main thread after a purchase load.
     */
    List<Placeholder> pendingCaches = new ArrayList<>();
    /**
     * True while the purchase load runs; PurchaseStateCallback, or a failed start, sets it back to
     * false.
     */
    AtomicBoolean inappQuerying = new AtomicBoolean(false);
    /**
     * Same guard for the SKU details load, released by SkuUpdateCallback.
     */
    AtomicBoolean subsQuerying = new AtomicBoolean(false);
    Purchase removeAdsPurchase;
    Runnable refreshTask;
    Application application;
    Handler mainHandler;
    Runnable checkTask;
    Checkout billingClient;
    private static BillingManager instance;
    private String lastAccount;
    private Placeholder skuCache;
    private boolean started;

    public static final class Placeholder {
        Placeholder() {
        }
    }

    private BillingManager(Application app) {
        refreshTask = new RefreshTask(this);
        checkTask = new Runnable() {
            @Override
            public final void run() {
                refreshIfNeeded(true);
            }
        };
        skuCache = new Placeholder();
        application = app;
        mainHandler = new Handler(Looper.getMainLooper());
        purchaseState = GamePreferences.getInstance().getIntDefault("bpras");
        billingClient = Checkout.forApplication(App.getInstance().getBillingCheckout());
        // A failure to register only prints the trace, so the account listener below is still set
        // up.
        try {
            LocalBroadcastManager.getInstance(application).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Removing before posting folds repeated broadcasts into one pending refresh,
                    // which runs on the next turn of the main loop.
                    mainHandler.removeCallbacks(refreshTask);
                    mainHandler.postDelayed(refreshTask,
                            TimeUnit.SECONDS.toMillis(0));
                }
            }, new IntentFilter("com.sleepykitty.wordchoco:7f308f942De0ceC612eEf3cf69A15feF"));
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        // The listener is added with immediate delivery, so it fires at once; seeding from the
        // saved account makes that first call count as a change only if the device account
        // differs.
        lastAccount = getStoredAccount();
        AccountManager.get(application)
                .addOnAccountsUpdatedListener(new OnAccountsUpdateListener() {
                    @Override
                    public final void onAccountsUpdated(Account[] accounts) {
                        String acc = DeviceUtils.findAccountName(accounts, "com.google");
                        if (!TextUtils.equals(lastAccount, acc)) {
                            lastAccount = acc;
                            accountChanged.set(true);
                            mainHandler.removeCallbacks(refreshTask);
                            // Each new change resets the 10-second delay, so several account
                            // updates in a row end in one refresh.
                            mainHandler.postDelayed(refreshTask,
                                    TimeUnit.SECONDS.toMillis(10));
                        }
                    }
                }, mainHandler, true);
    }

    private static String getStoredAccount() {
        return GamePreferences.getInstance().getStringDefault("bpla");
    }

    public static BillingManager getInstance() {
        if (instance == null) {
            synchronized (BillingManager.class) {
                if (instance == null) {
                    instance = new BillingManager(App.getInstance());
                }
            }
        }
        return instance;
    }

    public final void refreshIfNeeded(boolean immediate) {
        // With immediate false, a refresh needs 24 hours since the "bplct" time or a "bpla"
        // account that differs from the device's. For example, stored 1,000 ms and now 86,401,000
        // ms differ by exactly 86,400,000, which is enough. Math.abs also triggers it when the
        // clock has gone back a day.
        boolean shouldRefresh = immediate;
        if (!shouldRefresh) {
            // Refresh once a day or when the Google account changed
            shouldRefresh = Math.abs(System.currentTimeMillis()
                    - GamePreferences.getInstance().getLongDefault("bplct"))
                    >= TimeUnit.HOURS.toMillis(24)
                    || !TextUtils.equals(
                    getStoredAccount(),
                    DeviceUtils.getAccountName(application, "com.google"));
        }
        if (shouldRefresh) {
            Placeholder store = skuCache;
            if (store != null && !pendingCaches.contains(store)) {
                pendingCaches.add(store);
            }
            // getAndSet returns the old flag, so only the call that flips it from false starts the
            // load; an exception while building or sending resets it, letting a later call retry.
            if (!inappQuerying.getAndSet(true)) {
                try {
                    Inventory.Request inapp = Inventory.Request.create();
                    inapp.loadAllPurchases();
                    connect();
                    billingClient.loadInventory(
                            inapp,
                            new PurchaseStateCallback(this));
                } catch (Exception ignored) {
                    inappQuerying.set(false);
                }
            }
            if (!subsQuerying.getAndSet(true)) {
                try {
                    Inventory.Request subs = Inventory.Request.create();
                    subs.loadSkus("inapp",
                            SkuRepository.getInstance().getSkuIds("inapp"));
                    subs.loadSkus("subs",
                            SkuRepository.getInstance().getSkuIds("subs"));
                    connect();
                    billingClient.loadInventory(
                            subs,
                            new SkuUpdateCallback(this));
                } catch (Exception ignored) {
                    subsQuerying.set(false);
                }
            }
        }
    }

    /**
     * Synchronized so two threads cannot both see started as false; later restarts go through
     * RefreshTask instead.
     */
    final synchronized void connect() {
        if (!started) {
            started = true;
            billingClient.start((Checkout.Listener) null);
        }
    }
}
