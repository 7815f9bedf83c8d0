// Stand-in for the Facebook Audience Network's ad error, as reported by the stand-in's ads, which
// never fill.
package com.facebook.ads;

public class AdError {
    private final String errorMessage;

    AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
