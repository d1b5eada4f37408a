package com.renrovel.libs.HWUtil.GooglePlay.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase, read from the purchase JSON that the store hands back.
 */
public class Purchase {
    String itemType;
    String sku;

    public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        this.itemType = itemType;
        this.sku = new JSONObject(jsonPurchaseInfo).getString("productId");
    }

    public String getItemType() { return itemType; }
    public String getSku() { return sku; }
}
