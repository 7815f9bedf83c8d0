// Stand-in for the Google Mobile Ads SDK's AdMob extras (style settings for a request). Part of a
// stand-in that serves no ad and sends nothing.
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

public class AdMobExtras {
    public AdMobExtras(Bundle extras) {
    }
}
