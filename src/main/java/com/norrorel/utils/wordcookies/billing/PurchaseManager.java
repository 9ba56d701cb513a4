/*
 * Wraps one activity-bound checkout for the purchase screens: it connects, loads purchases and SKU
 * details, launches purchase flows, consumes purchases and formats store prices. connect must run
 * before isReady can be true, because only its start listener records which product types the
 * store supports. The singleton keeps the first activity given to getInstance; any later activity
 * is ignored.
 */
package com.norrorel.utils.wordcookies.billing;

import android.app.Activity;
import android.content.Intent;

import com.norrorel.utils.wordcookies.App;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.RequestListener;
import org.solovyev.android.checkout.Sku;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 商品处理（获取，价格，商品，查询，通知消耗）
 */

public class PurchaseManager {
    /**
     * Cleared by the first connect, so every later connect does nothing.
     */
    private boolean needsSetup = true;
    private static PurchaseManager instance;
    private ActivityCheckout billingHelper;
    /**
     * Filled by the per-product onReady; a type not yet reported counts as unsupported.
     */
    private final Map<String, Boolean> supportedTypes = new HashMap<>();

    private PurchaseManager(Activity activity) {
        billingHelper = Checkout.forActivity(activity, App.getInstance().getBillingCheckout());
    }

    public static PurchaseManager getInstance(Activity activity) {
        if (instance == null) {
            synchronized (PurchaseManager.class) {
                if (instance == null) {
                    instance = new PurchaseManager(activity);
                }
            }
        }
        return instance;
    }

    /**
     * Amounts are in micros, so 4,990,000 with currency USD becomes 4.99, formatted for the device
     * locale. A zero or negative amount falls back to the store's own price text.
     */
    public static String formatPurchasePrice(Sku details) {
        long priceMicros = details.detailedPrice.amount;
        return priceMicros <= 0 ? details.price : getCurrencyFormat(details.detailedPrice.currency).format(
                (float) priceMicros / 1E06F);
    }

    /**
     * Symbols and separators follow the device locale, the currency follows the code, and at least
     * two decimals are shown; Currency.getInstance throws on a null or unknown code.
     */
    private static NumberFormat getCurrencyFormat(String currencyCode) {
        NumberFormat currencyInstance = NumberFormat.getCurrencyInstance(Locale.getDefault());
        currencyInstance.setMinimumFractionDigits(2);
        currencyInstance.setCurrency(Currency.getInstance(currencyCode));
        return currencyInstance;
    }

    /**
     * The discount is the fraction taken off, so the current price divided by one minus it gives
     * the original: 4,990,000 micros at discount 0.5 gives 9.98. A negative discount is capped at
     * rate 1, giving the current price; a discount of 1 or more, or any exception, returns the
     * plain price.
     */
    public static String getPriceBeforeDiscount(SkuItem item) {
        try {
            float discRate = Math.min(1, 1 - item.getDiscount());
            if (discRate <= 0) {
                return item.getPrice();
            } else {
                float originalPrice = (float) item.getPriceMicros() / 1E06F / discRate;
                return getCurrencyFormat(item.getCurrency()).format(originalPrice);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item.getPrice();
    }

    public final void connect(final Checkout.Listener listener) {
        // Only the first call starts the helper, so a listener passed on a later call is never
        // called.
        if (needsSetup) {
            // The support of each product type is kept for isReady before the listener hears it.
            billingHelper.start(new Checkout.Listener() {
                @Override
                public void onReady(BillingRequests requests) {
                    listener.onReady(requests);
                }

                @Override
                public void onReady(BillingRequests requests, String product, boolean supported) {
                    supportedTypes.put(product, supported);
                    listener.onReady(requests, product, supported);
                }
            });
            needsSetup = false;
        }
    }

    /**
     * Always loads all purchases, plus SKU details only for map keys the library lists as product
     * types; an exception from loadInventory is printed and swallowed.
     */
    public final void queryPurchases(
            Inventory.Callback listener, Map<String, List<String>> map) {
        Inventory.Request query = Inventory.Request.create();
        query.loadAllPurchases();
        for (String type : map.keySet()) {
            if (ProductTypes.ALL.contains(type)) {
                query.loadSkus(type, map.get(type));
            }
        }
        try {
            billingHelper.loadInventory(query, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null product is ignored; the item's payload goes to the store along with the purchase.
     */
    public final void launchPurchase(SkuItem product,
                                     RequestListener<Purchase> listener) {
        if (product != null) {
            try {
                billingHelper.startPurchaseFlow(product.getType(),
                        product.getProductId(),
                        product.getPayLoad(), listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Consumption waits for the checkout through whenReady, so it may finish after this method
     * returns.
     */
    public final void consumePurchase(Purchase purchase, RequestListener<Object> listener) {
        if (purchase != null) {
            billingHelper.whenReady(new ConsumeTask(purchase, listener));
        }
    }

    /**
     * True only once connect has run and the store has reported both inapp and subs as supported.
     */
    public final boolean isReady() {
        try {
            return !needsSetup && isBillingSupported("inapp") && isBillingSupported("subs");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean isBillingSupported(String type) {
        return Boolean.TRUE.equals(supportedTypes.get(type));
    }

    /**
     * Hands the store's purchase result to the checkout, which finishes the purchase flow.
     */
    public final boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return billingHelper.onActivityResult(requestCode, resultCode, data);
    }
}
