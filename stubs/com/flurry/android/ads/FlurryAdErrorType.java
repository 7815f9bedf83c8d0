// Stand-in for Flurry's ad error types, as reported by the stand-in's native ads, which never fill.
package com.flurry.android.ads;

public enum FlurryAdErrorType {
    FETCH
}
