// Stand-in for Google Play services' PendingResult: the client libraries need the Google Play
// services app on the device, which no machine here has. The stand-in calls finish at once, so
// the result is already known and setResultCallback hands it over straight away.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
