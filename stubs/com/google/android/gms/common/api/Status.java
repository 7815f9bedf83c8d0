// Stand-in for Google Play services' call status. The stand-in services record nothing, so no
// status is a success.
package com.google.android.gms.common.api;

public class Status {
    public boolean isSuccess() {
        return false;
    }
}
