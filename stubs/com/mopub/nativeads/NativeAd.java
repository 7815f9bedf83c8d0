// Stand-in for a MoPub native ad. The stand-in serves no ad, so no instance is ever handed out.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class NativeAd {
    public abstract Object getBaseNativeAd();

    public abstract View createAdView(Context context, ViewGroup parent);

    public abstract void renderAdView(View view);

    public abstract void prepare(View view);
}
