// Stand-in for the Google Mobile Ads SDK's video controller of a native ad. The stand-in serves no
// ad, so no instance of it is ever handed out.
package com.google.android.gms.ads;

public abstract class VideoController {
    public abstract boolean hasVideoContent();
}
