// Stand-in for MoPub's static native ad renderer. The stand-in serves no ad, so it renders nothing.
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer {
    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
    }
}
