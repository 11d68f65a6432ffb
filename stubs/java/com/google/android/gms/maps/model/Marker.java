// Stand-in for Google Maps' Marker: the maps client needs the Google Play services app on the
// device, which no machine here has, and a renderer is not rebuilt. A marker copies its options
// when added; remove() and showInfoWindow() are carried out by the GoogleMap holding it.
package com.google.android.gms.maps.model;

public final class Marker {

    /** The map side of a marker (implemented by the stand-in GoogleMap). */
    public interface Owner {

        void remove(Marker marker);

        void showInfoWindow(Marker marker);
    }

    private final Owner owner;
    private final String id;
    private final LatLng position;
    private final String snippet;

    public Marker(Owner owner, String id, MarkerOptions options) {
        this.owner = owner;
        this.id = id;
        this.position = options.position;
        this.snippet = options.snippet;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getSnippet() {
        return snippet;
    }

    public void remove() {
        owner.remove(this);
    }

    public void showInfoWindow() {
        owner.showInfoWindow(this);
    }
}
