// Stand-in for Google Play services' result callback. Part of a stand-in that sends nothing.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
