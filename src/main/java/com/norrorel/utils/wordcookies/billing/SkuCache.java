/*
 * Holds the product catalog in memory and keeps it saved as JSON under "bsi". On first use it
 * loads that JSON, falling back to the bundled billing_skus_default.json asset, which is then
 * saved. applyState replaces the catalog from a response while keeping prices already known, and
 * mergePurchases copies store prices onto cached items. snapshot splits the catalog into in-app
 * and subscription lists.
 */
package com.norrorel.utils.wordcookies.billing;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.norrorel.utils.wordcookies.App;
import com.norrorel.utils.wordcookies.utils.CommonUtils;
import com.norrorel.utils.wordcookies.utils.GamePreferences;

import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.Sku;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品的内存和文件缓存
 */

public class SkuCache {
    private SkuCatalog catalog;
    private static SkuCache instance;

    private SkuCache() {
        catalog = new SkuCatalog();
        String dataString = GamePreferences.getInstance().getStringDefault("bsi");
        if (TextUtils.isEmpty(dataString)) {
            dataString = CommonUtils.readAssetText(App.getInstance(), "billing_skus_default.json");
            if (!TextUtils.isEmpty(dataString)) {
                GamePreferences.getInstance().commitString("bsi", dataString);
            }
        }
        if (!TextUtils.isEmpty(dataString)) {
            SkuCatalog stored = null;
            try {
                stored = JSON.parseObject(dataString, SkuCatalog.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A parse failure leaves the empty catalog, and a null skus map in the JSON keeps the
            // empty HashMap, so later get and clear calls never meet null.
            if (stored != null) {
                catalog.checkKey = stored.checkKey;
                if (stored.skus != null) {
                    catalog.skus = stored.skus;
                }
            }
        }
    }

    public static SkuCache getInstance() {
        if (instance == null) {
            synchronized (SkuCache.class) {
                if (instance == null) {
                    instance = new SkuCache();
                }
            }
        }
        return instance;
    }

    /**
     * The lists are new on each call, but the SkuItem objects are the cached ones, so changing an
     * item changes the catalog.
     */
    public final ProductsResponse snapshot() {
        ProductsResponse response = new ProductsResponse();
        response.checkKey = catalog.checkKey;
        response.inappSkus.addAll(
                filterByType("inapp"));
        response.subsSkus.addAll(
                filterByType("subs"));
        return response;
    }

    /**
     * Null items and items of any other type are left out.
     */
    private List<SkuItem> filterByType(String type) {
        List<SkuItem> result = new ArrayList<>();
        if (catalog.skus != null && catalog.skus.size() > 0) {
            for (SkuItem item : catalog.skus.values()) {
                if (item != null && TextUtils.equals(item.getType(), type)) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    private void persist() {
        // toJson returns null when it fails, and the check then keeps the JSON saved earlier.
        String raw = catalog.toJson();
        if (!TextUtils.isEmpty(raw)) {
            GamePreferences.getInstance().commitString("bsi", raw);
        }
    }

    /**
     * Inapp items are added after subs items, so a product id found in both lists keeps the inapp
     * item. A null or empty response leaves the catalog and its checkKey unchanged.
     */
    final void applyState(ProductsResponse response) {
        if (response != null) {
            Map<String, SkuItem> items = new HashMap<>();
            items.putAll(mapByProductId(response.subsSkus));
            items.putAll(mapByProductId(response.inappSkus));
            if (items.size() > 0) {
                catalog.checkKey = response.checkKey;
                catalog.skus.clear();
                catalog.skus.putAll(items);
                persist();
            }
        }
    }

    final ProductsResponse replaceAndSnapshot(ProductsResponse response) {
        applyState(response);
        return snapshot();
    }

    /**
     * Each incoming item takes the price fields of the cached item with the same id, so store
     * prices survive a catalog replace. A null list gives an empty map.
     */
    private Map<String, SkuItem> mapByProductId(List<SkuItem> list) {
        Map<String, SkuItem> map = new HashMap<>();
        if (list != null && list.size() > 0) {
            SkuItem cached;
            for (SkuItem item : list) {
                cached = catalog.skus.get(item.getProductId());
                item.mergePrice(cached);
                map.put(item.getProductId(), item);
            }
        }
        return map;
    }

    /**
     * Only products already in the catalog are updated, and store SKUs with unknown ids are
     * ignored. The catalog is saved whenever the result holds at least one product, even if no
     * price changed.
     */
    public final void mergePurchases(Inventory.Products inventoryResult) {
        if (inventoryResult.size() > 0) {
            for (Inventory.Product details : inventoryResult) {
                if (details.getSkus().size() > 0) {
                    for (Sku item : details.getSkus()) {
                        SkuItem cached = catalog.skus.get(item.id.code);
                        if (cached != null) {
                            cached.mergePrice(item);
                        }
                    }
                }
            }
            persist();
        }
    }
}
