// Stand-in for the Google Mobile Ads SDK's native ad options. Part of a stand-in that serves no ad.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

public class NativeAdOptions {
    public static final int ORIENTATION_LANDSCAPE = 2;

    private NativeAdOptions() {
    }

    public static class Builder {
        public Builder setReturnUrlsForImageAssets(boolean returnUrls) {
            return this;
        }

        public Builder setRequestMultipleImages(boolean multipleImages) {
            return this;
        }

        public Builder setImageOrientation(int orientation) {
            return this;
        }

        public Builder setVideoOptions(VideoOptions options) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
