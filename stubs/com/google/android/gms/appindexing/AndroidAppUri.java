// Stand-in for the App Indexing API's android-app URI (android-app://PACKAGE/SCHEME/HOST/PATH...):
// it splits the URI into the referring package and its deep link. It reaches no service.
package com.google.android.gms.appindexing;

import android.net.Uri;

import java.util.List;

public class AndroidAppUri {
    private final Uri uri;

    private AndroidAppUri(Uri uri) {
        this.uri = uri;
    }

    public static AndroidAppUri newAndroidAppUri(Uri uri) {
        return new AndroidAppUri(uri);
    }

    public String getPackageName() {
        return uri.getHost();
    }

    public Uri getDeepLinkUri() {
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty()) return null;
        Uri.Builder link = new Uri.Builder().scheme(segments.get(0));
        if (segments.size() > 1) link.authority(segments.get(1));
        for (int i = 2; i < segments.size(); i++) link.appendPath(segments.get(i));
        return link.encodedQuery(uri.getEncodedQuery()).encodedFragment(uri.getEncodedFragment()).build();
    }
}
