// Stand-in for Google Play services' LocationServices: the client libraries need the Google Play
// services app on the device, which no machine here has. The two APIs below do their work with
// android.location.LocationManager instead.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api<Void> API = new Api<>("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
    public static final GeofencingApi GeofencingApi = new GeofencingApi();

    private LocationServices() {
    }
}
