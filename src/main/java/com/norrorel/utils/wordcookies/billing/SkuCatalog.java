/*
 * The catalog's saved form: a check key and products keyed by product id, read and written by
 * fastjson under the names given. toJson returns null if serializing throws.
 */
package com.norrorel.utils.wordcookies.billing;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.HashMap;
import java.util.Map;

public class SkuCatalog {
    @JSONField(name = "checkKey")
    public String checkKey;
    @JSONField(name = "skus")
    public Map<String, SkuItem> skus = new HashMap<>();

    public final String toJson() {
        String jsonStr = null;
        try {
            jsonStr = JSON.toJSONString(this);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return jsonStr;
    }
}
