// Stand-in for a Play Billing 2.x purchase: the store's purchase JSON and its product id.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {

    private final String originalJson;
    private final String sku;

    /** Purchases come only from the store; tests in this package build them from purchase JSON. */
    Purchase(String jsonPurchaseInfo) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.sku = new JSONObject(jsonPurchaseInfo).optString("productId");
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
