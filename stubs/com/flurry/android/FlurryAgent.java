// Stand-in for the Flurry analytics agent: it records and sends nothing.
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {
    private FlurryAgent() {
    }

    public static void onStartSession(Context context) {
    }

    public static void onEndSession(Context context) {
    }
}
