// Stand-in for the App Indexing API's calls. It indexes and sends nothing: each call's result, a
// Status that is not a success, is handed to the result callback on the main thread.
package com.google.android.gms.appindexing;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public class AppIndexApi {
    AppIndexApi() {
    }

    public PendingResult<Status> start(GoogleApiClient client, Action action) {
        return notRecorded();
    }

    public PendingResult<Status> end(GoogleApiClient client, Action action) {
        return notRecorded();
    }

    private static PendingResult<Status> notRecorded() {
        return new PendingResult<Status>() {
            @Override
            public void setResultCallback(final ResultCallback<? super Status> callback) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(new Status());
                    }
                });
            }
        };
    }
}
