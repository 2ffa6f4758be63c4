package com.android.billingclient.api;

/**
 * Test code alone sets the billing stand-in to paid: the store then completes the purchase of the
 * app's subscription.
 */
public final class TestStore {

    private TestStore() {
    }

    public static void pay() {
        try {
            BillingClient.ownedByTests.add(new Purchase("{\"productId\":\"com.app.story_comb.create_hives\"}"));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void reset() {
        BillingClient.ownedByTests.clear();
    }
}
