// Stand-in for Google Play services' ConnectionResult: the client libraries need the Google Play
// services app on the device, which no machine here has. The stand-in client never fails to
// connect, so this only carries an error code.
package com.google.android.gms.common;

public class ConnectionResult {

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
