// Stand-in for Play Billing 2.x product details.
package com.android.billingclient.api;

public class SkuDetails {

    private final String sku;
    private final String originalPrice;

    /**
     * Built from an id and a price here; the library's public constructor parses product JSON.
     */
    SkuDetails(String sku, String originalPrice) {
        this.sku = sku;
        this.originalPrice = originalPrice;
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }
}
