// Stand-in for Google Maps' SupportMapFragment: the maps client needs the Google Play services app
// on the device, which no machine here has, and a renderer is not rebuilt. The fragment's view is
// a plain, empty FrameLayout (nothing in it carries the ids 1 or 2); the GoogleMap shows marker
// info windows inside it. Can be declared as <fragment class="com.google.android.gms.maps.SupportMapFragment">.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        map.setView(view);
        return view;
    }

    /** Posts callback.onMapReady(map) on the main looper; the same map every time. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
