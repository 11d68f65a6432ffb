// Stand-in for Google Play services' ResultCallback: the client libraries need the Google Play
// services app on the device, which no machine here has.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {

    void onResult(R result);
}
