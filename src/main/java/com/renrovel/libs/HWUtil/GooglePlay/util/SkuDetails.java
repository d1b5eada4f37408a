package com.renrovel.libs.HWUtil.GooglePlay.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's listing, read from the SKU details JSON that the store hands back.
 */
public class SkuDetails {
    String sku;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.sku = new JSONObject(jsonSkuDetails).getString("productId");
    }

    public String getSku() { return sku; }
}
