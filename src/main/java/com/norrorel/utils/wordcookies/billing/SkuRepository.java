package com.norrorel.utils.wordcookies.billing;

import android.text.TextUtils;

import com.android.volley.Response;
import com.norrorel.utils.wordcookies.data.GameStats;

import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.RequestListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The shop's view of the SKU catalogue kept by SkuCache.
 */
public class SkuRepository {
    private static SkuRepository instance;
    private boolean loaded;

    public static SkuRepository getInstance() {
        if (instance == null) {
            synchronized (SkuRepository.class) {
                if (instance == null) {
                    instance = new SkuRepository();
                }
            }
        }
        return instance;
    }

    public List<String> getSkuIds(String type) {
        List<String> ids = new ArrayList<>();
        for (SkuItem item : getSkuItems(type)) {
            ids.add(item.getProductId());
        }
        return ids;
    }

    /**
     * The cached items themselves, so the shop's purchase and prices stay on them.
     */
    public List<SkuItem> getSkuItems(String type) {
        ProductsResponse response = SkuCache.getInstance().snapshot();
        return TextUtils.equals(type, "subs") ? response.subsSkus : response.inappSkus;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * The catalogue is the saved one or the asset (SkuCache); the tree has no server request for
     * it, so force and groups select nothing here. A null listener is allowed.
     */
    public void load(boolean force, List<String> groups, Response.Listener<ProductsResponse> listener) {
        ProductsResponse response = SkuCache.getInstance().snapshot();
        loaded = response.inappSkus.size() + response.subsSkus.size() > 0;
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    /**
     * The package the catalogue was issued for (its checkKey).
     */
    public String getPackageName() {
        return SkuCache.getInstance().snapshot().checkKey;
    }

    /**
     * Consumes each owned coin pack and credits its coins once the store confirms the
     * consumption, so a pack is credited once. Other owned items stay owned.
     */
    public void handlePurchases() {
        for (final SkuItem item : getSkuItems("inapp")) {
            Purchase purchase = item.getPurchase();
            if (purchase != null && item.getCoins() > 0) {
                BillingManager manager = BillingManager.getInstance();
                manager.connect();
                manager.billingClient.whenReady(new ConsumeTask(purchase, new RequestListener<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        GameStats.getCoinWallet().addCoins((int) item.getCoins());
                    }

                    @Override
                    public void onError(int response, Exception e) {
                    }
                }));
            }
        }
    }
}
