// Stand-in for Play Billing's product details listener. The billing stand-in answers every query
// with OK and an empty list.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
}
