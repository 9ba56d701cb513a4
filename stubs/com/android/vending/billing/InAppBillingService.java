// Stand-in for Google Play's in-app billing service (IInAppBillingService bound by com.android.vending.billing.InAppBillingService.BIND).
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Answers unpaid: billing is supported, nothing is owned and every purchase ends cancelled. Prices
 * come from its own list.
 */
public class InAppBillingService extends IInAppBillingService.Stub {
    protected static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_NOT_OWNED = 8;

    private static final Object[][] PRICES = {
            {"gold1", 990000L}, {"gold2", 1990000L}, {"gold3", 4990000L},
            {"gold4", 9990000L}, {"gold5", 19990000L}, {"no_ads", 2990000L}};

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return "inapp".equals(type) || "subs".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
        return isBillingSupported(apiVersion, packageName, type);
    }

    @Override
    public int stub(int apiVersion, String packageName, String type) {
        return BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        List<String> asked = skusBundle.getStringArrayList("ITEM_ID_LIST");
        for (Object[] price : PRICES) {
            // Ids outside the list get no entry. Each price is in US dollars, so 990000 micros
            // shows as $0.99, unlike Play, which prices in the buyer's currency.
            if (asked != null && asked.contains(price[0])) {
                long micros = (Long) price[1];
                try {
                    details.add(new JSONObject().put("productId", price[0]).put("type", type)
                            .put("price", String.format(Locale.US, "$%.2f", micros / 1E6))
                            .put("price_amount_micros", micros).put("price_currency_code", "USD")
                            .put("title", price[0]).put("description", price[0]).toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        Bundle bundle = response(OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        // No BUY_INTENT goes into the bundle, so there is nothing to launch; Play answers a buy
        // with a PendingIntent under that key.
        return response(USER_CANCELED);
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
        return getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) {
        return getBuyIntent(apiVersion, packageName, newSku, type, developerPayload);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = response(OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return bundle;
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
        return getPurchases(apiVersion, packageName, type, continuationToken);
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return ITEM_NOT_OWNED;
    }

    protected static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }
}
