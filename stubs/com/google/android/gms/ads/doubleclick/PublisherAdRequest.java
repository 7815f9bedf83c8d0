// Stand-in for the Google Mobile Ads SDK's publisher ad request: it carries nothing, as the
// stand-in loaders serve no ad and send nothing.
package com.google.android.gms.ads.doubleclick;

public class PublisherAdRequest {
    private PublisherAdRequest() {
    }

    public static class Builder {
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
