// Stand-in for Play Billing product details. The billing stand-in knows no product, so it hands
// out none.
package com.android.billingclient.api;

public abstract class SkuDetails {
    public abstract String getSku();

    public abstract String getPrice();
}
