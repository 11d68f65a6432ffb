// Stand-in for Google Play services' Result: the client libraries need the Google Play services
// app on the device, which no machine here has. Marker type for what a PendingResult carries.
package com.google.android.gms.common.api;

public interface Result {
}
