/*
 * Wraps a BillingClient and sends its outcomes to one BillingUpdatesListener. Every callback is
 * posted to the main looper instead of being called directly, so the listener always hears after
 * the current call returns. Setup is reported once from the constructor. queryPurchases and
 * initiatePurchaseFlow both end in onPurchasesUpdated. After destroy, reports that are already
 * queued are dropped.
 */
package com.drabetia.dictionary.english.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponse;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app's in-app billing through a BillingClient and reports the results to its
 * BillingUpdatesListener on the main thread: setup finished, then the purchases found by a query
 * or left by a purchase flow, with the store's response code.
 */
public class BillingManager {
    private final Activity mActivity;
    private final BillingClient mBillingClient;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BillingUpdatesListener mBillingUpdatesListener;

    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();
        void onConsumeFinished(String token, int result);
        void onPurchasesUpdated(List<Purchase> purchases, int resultCode);
    }

    public BillingManager(Activity activity, BillingUpdatesListener updatesListener) {
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        mBillingClient = new BillingClient();
        // Posting means setup finishes after the constructor returns, so the caller can store this
        // manager before the listener runs.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mBillingUpdatesListener != null) mBillingUpdatesListener.onBillingClientSetupFinished();
            }
        });
    }

    public void querySkuDetailsAsync(String itemType, List<String> skuList, SkuDetailsResponseListener listener) {
        mBillingClient.querySkuDetailsAsync(itemType, skuList, listener);
    }

    public void queryPurchases() {
        // The query's purchases are always reported with BillingResponse.OK.
        reportPurchases(mBillingClient.queryPurchases(BillingClient.SkuType.INAPP), BillingResponse.OK);
    }

    public void initiatePurchaseFlow(String skuId, String billingType) {
        int responseCode = mBillingClient.launchBillingFlow(mActivity, skuId, billingType);
        // A flow reports an empty purchase list together with the launch response code.
        reportPurchases(new ArrayList<Purchase>(), responseCode);
    }

    public void destroy() {
        // Runnables posted earlier read this field when they run, so they see null and report
        // nothing.
        mBillingUpdatesListener = null;
    }

    private void reportPurchases(final List<Purchase> purchases, final int resultCode) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mBillingUpdatesListener != null) mBillingUpdatesListener.onPurchasesUpdated(purchases, resultCode);
            }
        });
    }
}
