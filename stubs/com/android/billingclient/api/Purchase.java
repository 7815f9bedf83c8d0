// Stand-in for a Play Billing purchase. The billing stand-in reports none unless a test sets
// BillingClient.ownedSku.
package com.android.billingclient.api;

public class Purchase {
    private final String sku;
    private final long purchaseTime;

    Purchase(String sku, long purchaseTime) {
        this.sku = sku;
        this.purchaseTime = purchaseTime;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }
}
