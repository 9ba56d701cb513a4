package com.norrorel.utils.wordcookies.billing;

import java.util.ArrayList;
import java.util.List;

/**
 * A catalogue split by product type; both lists are empty, never null, after construction.
 */
public class ProductsResponse {
    public String checkKey;
    public List<SkuItem> inappSkus = new ArrayList<>();
    public List<SkuItem> subsSkus = new ArrayList<>();
}
