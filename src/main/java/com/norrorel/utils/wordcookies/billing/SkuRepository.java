package com.norrorel.utils.wordcookies.billing;

import android.text.TextUtils;

import com.android.volley.Response;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.norrorel.utils.wordcookies.App;
import com.norrorel.utils.wordcookies.api.ApiClient;
import com.norrorel.utils.wordcookies.api.BillingSkusRequest;
import com.norrorel.utils.wordcookies.api.BillingSkusResponse;
import com.norrorel.utils.wordcookies.api.ItemInfo;
import com.norrorel.utils.wordcookies.data.GameStats;
import com.norrorel.utils.wordcookies.network.ProtobufRequest;
import com.norrorel.utils.wordcookies.network.RequestQueueHolder;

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
     * When the catalogue isn't loaded yet or force is set, asks the config API's billing_skus for
     * the groups' items and replaces the saved catalogue with them. Without a URL or a reply the
     * saved one (or the asset, SkuCache) stays. A null listener is allowed.
     */
    public void load(boolean force, List<String> groups, final Response.Listener<ProductsResponse> listener) {
        if (loaded && !force) {
            deliver(null, listener);
            return;
        }
        final BillingSkusRequest request = new BillingSkusRequest();
        request.groups = groups.toArray(new String[0]);
        request.appInfo = ApiClient.buildClientInfo(App.getInstance());
        ApiClient.fetchUrlAsync(App.getInstance(), "billing_skus", (success, apiName, url) -> {
            if (!success) {
                deliver(null, listener);
                return;
            }
            RequestQueueHolder.getRequestQueue().add(new ProtobufRequest<BillingSkusRequest, BillingSkusResponse>(url, request,
                    reply -> deliver(toProducts(reply), listener), error -> deliver(null, listener)) {
                @Override
                public BillingSkusResponse parse(byte[] bytes) throws InvalidProtocolBufferNanoException {
                    return MessageNano.mergeFrom(new BillingSkusResponse(), bytes);
                }
            });
        });
    }

    private static ProductsResponse toProducts(BillingSkusResponse reply) {
        ProductsResponse response = new ProductsResponse();
        response.checkKey = reply.checkKey;
        for (ItemInfo info : reply.items) {
            SkuItem item = SkuItem.parse(info);
            (TextUtils.equals(item.getType(), "subs") ? response.subsSkus : response.inappSkus).add(item);
        }
        return response;
    }

    /**
     * A null response keeps the saved catalogue.
     */
    private void deliver(ProductsResponse response, Response.Listener<ProductsResponse> listener) {
        ProductsResponse catalogue = SkuCache.getInstance().replaceAndSnapshot(response);
        loaded = catalogue.inappSkus.size() + catalogue.subsSkus.size() > 0;
        if (listener != null) {
            listener.onResponse(catalogue);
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
