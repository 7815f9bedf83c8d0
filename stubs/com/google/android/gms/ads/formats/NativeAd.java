// Stand-in for the Google Mobile Ads SDK's native ad type. The stand-in serves no ad, so no native
// ad or image is ever handed out.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();

        public abstract Uri getUri();
    }
}
