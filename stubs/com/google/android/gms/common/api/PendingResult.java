// Stand-in for Google Play services' pending result of a call. Part of a stand-in that sends nothing.
package com.google.android.gms.common.api;

public abstract class PendingResult<R> {
    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
