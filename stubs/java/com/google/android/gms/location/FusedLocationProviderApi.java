// Stand-in for Google Play services' FusedLocationProviderApi: the client libraries need the
// Google Play services app on the device, which no machine here has. It hands on to
// android.location.LocationManager: the GPS and network providers, fixes delivered on the main
// looper. Every fix is passed on (the request's intervals are not applied), and the caller needs
// the location permission as with the real API.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER
    };

    private final Map<LocationListener, Registration> registrations = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /** The newer of the GPS and network last-known fixes, or null when neither has one. */
    public Location getLastLocation(GoogleApiClient client) {
        return lastKnownLocation(locationManager(client.getContext()));
    }

    public synchronized PendingResult<Status> requestLocationUpdates(GoogleApiClient client,
            LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener);
        LocationManager manager = locationManager(client.getContext());
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        requestUpdates(manager, forward);
        registrations.put(listener, new Registration(manager, forward));
        return new PendingResult<>(new Status(0));
    }

    public synchronized PendingResult<Status> removeLocationUpdates(GoogleApiClient client,
            LocationListener listener) {
        Registration registration = registrations.remove(listener);
        if (registration != null) {
            registration.manager.removeUpdates(registration.forward);
        }
        return new PendingResult<>(new Status(0));
    }

    static LocationManager locationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    static Location lastKnownLocation(LocationManager manager) {
        Location newest = null;
        for (String provider : PROVIDERS) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    /** Registers the listener on the GPS and network providers, every fix, on the main looper. */
    static void requestUpdates(LocationManager manager, android.location.LocationListener listener) {
        for (String provider : PROVIDERS) {
            if (!manager.getAllProviders().contains(provider)) {
                continue;
            }
            manager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper());
        }
    }

    private static final class Registration {

        final LocationManager manager;
        final android.location.LocationListener forward;

        Registration(LocationManager manager, android.location.LocationListener forward) {
            this.manager = manager;
            this.forward = forward;
        }
    }
}
