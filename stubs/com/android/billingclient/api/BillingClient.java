// Stand-in for the Play Billing client: an app store that has never sold this product. It reaches no
// network and reports no purchase: it knows no product details, owns no purchase, and a purchase flow
// ends cancelled by the user. The one way to own a product is ownedSku, which only tests set.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    /** The SKU this user owns; null (nothing owned) unless a test sets it. */
    public static String ownedSku;

    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    public void querySkuDetailsAsync(String skuType, List<String> skuList, final SkuDetailsResponseListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(BillingResponse.OK, new ArrayList<SkuDetails>());
            }
        });
    }

    public List<Purchase> queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<Purchase>();
        if (ownedSku != null) purchases.add(new Purchase(ownedSku, System.currentTimeMillis()));
        return purchases;
    }

    public int launchBillingFlow(Activity activity, String skuId, String skuType) {
        if (skuId != null && skuId.equals(ownedSku)) return BillingResponse.ITEM_ALREADY_OWNED;
        return BillingResponse.USER_CANCELED;
    }
}
