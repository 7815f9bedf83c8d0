// Stand-in for MoPub's networking settings. The stand-in reaches no network, so the setting is ignored.
package com.mopub.network;

public class Networking {
    private Networking() {
    }

    public static void useHttps(boolean useHttps) {
    }
}
