// Stand-in for the Facebook Audience Network's AdChoices badge: an empty View, as the stand-in
// serves no ad.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
