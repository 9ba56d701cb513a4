package com.norrorel.utils.wordcookies.billing;

import android.app.Activity;

import com.norrorel.utils.wordcookies.App;
import com.norrorel.utils.wordcookies.billing.checkout.InventoryQuery;
import com.norrorel.utils.wordcookies.billing.checkout.CheckoutConnector;
import com.norrorel.utils.wordcookies.billing.checkout.ProductTypes;
import com.norrorel.utils.wordcookies.billing.checkout.Purchase;
import com.norrorel.utils.wordcookies.billing.checkout.PurchaseCallback;
import com.norrorel.utils.wordcookies.billing.checkout.SignatureVerifier;
import com.norrorel.utils.wordcookies.billing.checkout.SkuDetails;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 商品处理（获取，价格，商品，查询，通知消耗）
 */

public class PurchaseManager {
    private boolean needsSetup = true;
    private static PurchaseManager instance;
    private SignatureVerifier billingHelper;

    /**
     * The first Activity passed is kept, and later arguments to getInstance are ignored.
     */
    private PurchaseManager(Activity activity) {
        billingHelper = CheckoutConnector.forActivity(activity, App.getInstance().getBillingCheckout());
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
     * Example: 1,990,000 micros gives 1.99, formatted for the device locale in the product
     * currency. At 0 or below, the store display string is returned instead.
     */
    public static String formatPurchasePrice(SkuDetails details) {
        long priceMicros = details.priceInfo.amountMicros;
        return priceMicros <= 0 ? details.displayPrice : getCurrencyFormat(details.priceInfo.currencyCode).format(
                (float) priceMicros / 1E06F);
    }

    /**
     * Currency.getInstance throws for a null or unknown code, and this method does not catch that.
     */
    private static NumberFormat getCurrencyFormat(String currencyCode) {
        NumberFormat currencyInstance = NumberFormat.getCurrencyInstance(Locale.getDefault());
        currencyInstance.setMinimumFractionDigits(2);
        currencyInstance.setCurrency(Currency.getInstance(currencyCode));
        return currencyInstance;
    }

    /**
     * Returns the price before the discount. Example: discount 0.2 and 4,990,000 micros give 4.99
     * / 0.8 = 6.2375, about 6.24. A discount of 1 or more returns the price. A negative discount
     * is capped at a rate of 1. Any exception falls back to the price.
     */
    public static String getDiscountedPrice(SkuItem p) {
        try {
            Float discRate = Math.min(1, 1 - p.getDiscount());
            if (discRate <= 0) {
                return p.getPrice();
            } else {
                float originalPrice = (float) p.getPriceMicros() / 1E06F / discRate;
                return getCurrencyFormat(p.getCurrency()).format(originalPrice);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return p.getPrice();
    }

    /**
     * start runs once, and listeners passed on later calls are not used.
     */
    public final void connect(CheckoutConnector.ConnectionListener listener) {
        if (needsSetup) {
            billingHelper.start(listener);
            needsSetup = false;
        }
    }

    public final void queryPurchases(
            InventoryQuery.InventoryCallback listener, Map<String, List<String>> map) {
        InventoryQuery.Request query = InventoryQuery.Request.create();
        query.loadAllPurchases();
        // Types not in ProductTypes.ALL are skipped without notice.
        for (String s : map.keySet()) {
            if (ProductTypes.ALL.contains(s)) {
                query.loadSkus(s, map.get(s));
            }
        }
        try {
            billingHelper.loadInventory(query, listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void launchPurchase(SkuItem product,
                                     PurchaseCallback<Purchase> listener) {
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

    public final void consumePurchase(Purchase purchase, PurchaseCallback<Object> listener) {
        if (purchase != null) {
            billingHelper.whenReady(new ConsumeTask(purchase, listener));
        }
    }

    /**
     * Returns false before connect, when either type is unsupported, or on an exception.
     */
    public final boolean isReady() {
        try {
            return !needsSetup && billingHelper.isBillingSupported("inapp") && billingHelper.isBillingSupported("subs");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
