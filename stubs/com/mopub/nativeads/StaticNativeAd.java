// Stand-in for the assets of a MoPub static native ad. The stand-in serves no ad, so no instance is
// ever handed out.
package com.mopub.nativeads;

public abstract class StaticNativeAd {
    public abstract String getTitle();

    public abstract String getText();

    public abstract String getIconImageUrl();

    public abstract String getMainImageUrl();

    public abstract String getCallToAction();

    public abstract String getPrivacyInformationIconImageUrl();
}
