// Stand-in for the legacy Google Ads SDK's AdRequest, kept only for its error codes. The ad
// stand-ins serve no ad and only ever report codes 0-3, indexes into ErrorCode.values().
package com.google.ads;

public class AdRequest {
    private AdRequest() {
    }

    public enum ErrorCode {
        INTERNAL_ERROR, INVALID_REQUEST, NETWORK_ERROR, NO_FILL
    }
}
