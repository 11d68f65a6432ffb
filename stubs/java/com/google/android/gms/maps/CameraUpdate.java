// Stand-in for Google Maps' CameraUpdate: the maps client needs the Google Play services app on
// the device, which no machine here has, and a renderer is not rebuilt. A new target and/or zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
