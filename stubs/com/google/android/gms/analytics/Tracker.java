// Stand-in for a Google Analytics tracker: it records and sends nothing.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    public Tracker() {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> hit) {
    }

    public void enableAdvertisingIdCollection(boolean enable) {
    }
}
