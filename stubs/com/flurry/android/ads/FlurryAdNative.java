// Stand-in for Flurry's native ad. It serves no ad and reaches no network: every fetch reports a
// FETCH error to the listener on the main thread, and it has no assets.
package com.flurry.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class FlurryAdNative {
    private FlurryAdNativeListener listener;

    public FlurryAdNative(Context context, String adSpace) {
    }

    public void setListener(FlurryAdNativeListener listener) {
        this.listener = listener;
    }

    public void fetchAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onError(FlurryAdNative.this, FlurryAdErrorType.FETCH, 0);
            }
        });
    }

    public FlurryAdNativeAsset getAsset(String name) {
        return null;
    }

    public List<FlurryAdNativeAsset> getAssetList() {
        return new ArrayList<FlurryAdNativeAsset>();
    }

    public void setTrackingView(View view) {
    }

    public void removeTrackingView() {
    }

    public void destroy() {
        listener = null;
    }
}
