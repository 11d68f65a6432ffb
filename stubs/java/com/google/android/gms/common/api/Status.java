// Stand-in for Google Play services' Status: the client libraries need the Google Play services
// app on the device, which no machine here has. Code 0 means success.
package com.google.android.gms.common.api;

public class Status implements Result {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode == 0;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
