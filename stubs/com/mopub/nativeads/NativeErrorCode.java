// Stand-in for MoPub's native error codes, as reported by the stand-in, which never fills.
package com.mopub.nativeads;

public enum NativeErrorCode {
    NETWORK_NO_FILL
}
