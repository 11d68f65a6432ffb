// Stand-in for Google Maps' OnMapReadyCallback: the maps client needs the Google Play services app
// on the device, which no machine here has, and a renderer is not rebuilt.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap map);
}
