// Stand-in for the Google Mobile Ads SDK's media view: an empty View, as the stand-in serves no ad.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;

public class MediaView extends View {
    public MediaView(Context context) {
        super(context);
    }
}
