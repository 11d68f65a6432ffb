// Stand-in for Google Play services' Api: the client libraries need the Google Play services app
// on the device, which no machine here has. Only a token naming an API (LocationServices.API).
package com.google.android.gms.common.api;

public final class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
