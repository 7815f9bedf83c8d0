// Stand-in for the Google Mobile Ads SDK's search ad request: it carries nothing, as the stand-in
// search ad view serves no ad and sends nothing.
package com.google.android.gms.ads.search;

public class SearchAdRequest {
    private SearchAdRequest() {
    }

    public static class Builder {
        public Builder setQuery(String query) {
            return this;
        }

        public Builder setCustomChannels(String channels) {
            return this;
        }

        public Builder setBackgroundColor(int color) {
            return this;
        }

        public Builder setBorderColor(int color) {
            return this;
        }

        public Builder setBorderThickness(int thickness) {
            return this;
        }

        public Builder setBorderType(int type) {
            return this;
        }

        public Builder setAnchorTextColor(int color) {
            return this;
        }

        public Builder setHeaderTextSize(int size) {
            return this;
        }

        public Builder setHeaderTextColor(int color) {
            return this;
        }

        public Builder setDescriptionTextColor(int color) {
            return this;
        }

        public SearchAdRequest build() {
            return new SearchAdRequest();
        }
    }
}
