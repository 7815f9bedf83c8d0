// Stand-in for an asset of a Flurry native ad. The stand-in serves no ad, so it hands out no asset.
package com.flurry.android.ads;

public abstract class FlurryAdNativeAsset {
    public abstract String getName();

    public abstract String getValue();
}
