// Stand-in for the legacy Google Ads SDK's AdRequest, kept only for the names of its error codes,
// which AdsController.getAdmobErrorName gives to the current SDK's codes.
package com.google.ads;

public class AdRequest {
    private AdRequest() {
    }

    public enum ErrorCode {
        INTERNAL_ERROR, INVALID_REQUEST, NETWORK_ERROR, NO_FILL
    }
}
