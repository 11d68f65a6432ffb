// Stand-in for Google Maps' BitmapDescriptor: the maps client needs the Google Play services app
// on the device, which no machine here has, and a renderer is not rebuilt. Only the marker hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
