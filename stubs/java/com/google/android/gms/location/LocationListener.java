// Stand-in for Google Play services' location LocationListener: the client libraries need the
// Google Play services app on the device, which no machine here has.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {

    void onLocationChanged(Location location);
}
