// Stand-in for the App Indexing API's action (a viewed page with its web and app links). The
// stand-in indexes and sends nothing.
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Action {
    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    private Action() {
    }

    public static Action newAction(String type, String title, Uri webUri, Uri appUri) {
        return new Action();
    }
}
