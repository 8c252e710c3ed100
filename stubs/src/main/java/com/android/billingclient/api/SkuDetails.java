// Stand-in for the Play Billing library's (older) SkuDetails: made by the stand-in store from a held
// product; the project only passes it back to BillingFlowParams.Builder.setSkuDetails.
package com.android.billingclient.api;

public class SkuDetails {
    final String sku;
    final String type;

    /**
     * Play Billing's SkuDetails parses JSON instead.
     */
    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }
}
