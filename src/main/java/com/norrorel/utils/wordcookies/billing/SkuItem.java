/*
 * Describes one store product as the game configures it, with the store's current price attached.
 * parse builds an item from an ItemInfo record, and the two mergePrice overloads copy price data
 * from a store Sku or from another SkuItem. fastjson reads and writes the annotated fields by the
 * names given, and the purchase is kept only in memory.
 */
package com.norrorel.utils.wordcookies.billing;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.norrorel.utils.wordcookies.api.ItemInfo;
import com.norrorel.utils.wordcookies.utils.EscapeProguard;

import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.Sku;

public class SkuItem implements EscapeProguard {
    @JSONField(name = "productId")
    private String productId;
    @JSONField(name = "type")
    private String type;
    @JSONField(name = "priority")
    private int priority;
    @JSONField(name = "payLoad")
    private String payLoad;
    /**
     * The fraction taken off the original price, read by getPriceBeforeDiscount; 0 makes the total
     * equal the price.
     */
    @JSONField(name = "discount")
    private float discount = 0;
    @JSONField(name = "isActive")
    private boolean isActive;
    /**
     * Not serialized, so it is null on every item loaded from saved JSON.
     */
    @JSONField(serialize = false)
    private Purchase purchase;
    @JSONField(name = "coins")
    private long coins = 0;
    @JSONField(name = "popularType")
    private int popularType = 0;
    @JSONField(name = "pictureId")
    private int pictureId = 0;
    @JSONField(name = "canSelect")
    private boolean canSelect;

    /**
     * Either the store's own price text or one formatted from micros by formatPurchasePrice.
     */
    @JSONField(name = "price")
    private String price;

    /**
     * The price in millionths of a currency unit; it stays 0 until a store price is merged.
     */
    @JSONField(name = "priceMicros")
    private long priceMicros = 0L;

    @JSONField(name = "currency")
    private String currency;

    /**
     * The price before the discount, either computed by getPriceBeforeDiscount or copied from
     * another item.
     */
    @JSONField(name = "totalPrice")
    private String totalPrice;
    @JSONField(name = "title")
    private String title;

    /**
     * Copies ItemInfo one field each: label to type, count to priority, description to payload,
     * name to product id, weight to discount, enabled to active, index to coins, status to popular
     * type and flags to picture id. Price, currency, title and canSelect stay unset.
     */
    public static SkuItem parse(ItemInfo item) {
        SkuItem skuItem = new SkuItem();
        skuItem.setType(item.label);
        skuItem.setPriority(item.count);
        skuItem.setPayLoad(item.description);
        skuItem.setProductId(item.name);
        skuItem.setDiscount(item.weight);
        skuItem.setActive(item.enabled);
        skuItem.setCoins(item.index);
        skuItem.setPopularType(item.status);
        skuItem.setPictureId(item.flags);
        return skuItem;
    }
    /**
     * A null argument leaves the item unchanged. The total price must be set last because
     * getPriceBeforeDiscount reads the currency, price and micros just stored on this item.
     */
    public void mergePrice(Sku price) {
        if (price != null) {
            setCurrency(price.detailedPrice.currency);
            setPrice(PurchaseManager.formatPurchasePrice(price));
            // The raw amount is stored even when formatPurchasePrice fell back to the store text
            // because it was not positive.
            setPriceMicros(price.detailedPrice.amount);
            setTotalPrice(PurchaseManager.getPriceBeforeDiscount(this));
        }
    }

    /**
     * Copies only from an item with the same product id, two null ids counting as equal, and
     * returns this. The total price is copied, not recomputed, so it reflects the other item's
     * discount rather than this one's.
     */
    public SkuItem mergePrice(SkuItem price) {
        if (price != null && TextUtils.equals(price.getProductId(), getProductId())) {
            setCurrency(price.getCurrency());
            setPrice(price.getPrice());
            setPriceMicros(price.getPriceMicros());
            setTotalPrice(price.getTotalPrice());
        }
        return this;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getPayLoad() {
        return payLoad;
    }

    public void setPayLoad(String payLoad) {
        this.payLoad = payLoad;
    }

    public float getDiscount() {
        return discount;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public long getPriceMicros() {
        return priceMicros;
    }

    public void setPriceMicros(long priceMicros) {
        this.priceMicros = priceMicros;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public Purchase getPurchase() {
        return purchase;
    }

    public void setPurchase(Purchase purchase) {
        this.purchase = purchase;
    }

    public long getCoins() {
        return coins;
    }

    public void setCoins(long coins) {
        this.coins = coins;
    }

    public int getPopularType() {
        return popularType;
    }

    public void setPopularType(int popularType) {
        this.popularType = popularType;
    }

    public boolean isCanSelect() {
        return canSelect;
    }

    public void setCanSelect(boolean canSelect) {
        this.canSelect = canSelect;
    }

    public int getPictureId() {
        return pictureId;
    }

    public void setPictureId(int pictureId) {
        this.pictureId = pictureId;
    }
}
