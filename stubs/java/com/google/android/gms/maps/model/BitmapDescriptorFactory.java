// Stand-in for Google Maps' BitmapDescriptorFactory: the maps client needs the Google Play services
// app on the device, which no machine here has, and a renderer is not rebuilt.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    public static final float HUE_MAGENTA = 300.0f;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(hue);
    }
}
