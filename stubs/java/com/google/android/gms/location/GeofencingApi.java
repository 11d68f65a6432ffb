// Stand-in for Google Play services' GeofencingApi: the client libraries need the Google Play
// services app on the device, which no machine here has. It does the watching itself with
// android.location.LocationManager (GPS and network, main looper): fences are kept per
// PendingIntent, and each time a fix crosses a circle (Location.distanceBetween against the
// radius) the PendingIntent is sent with the transition and the triggering request ids as extras
// (names in GeofencingEvent). The fill-in extras reach the target only if the PendingIntent is
// mutable.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingApi {

    private static final String TAG = "GeofencingApi";

    private final List<Watch> watches = new ArrayList<>();

    GeofencingApi() {
    }

    /**
     * Adds the fences to those watched for this PendingIntent (a fence with the same request id
     * is replaced). With INITIAL_TRIGGER_ENTER, fences the first known fix is inside report
     * ENTER; the last known fix, if any, is checked before this returns.
     */
    public synchronized PendingResult<Status> addGeofences(GoogleApiClient client,
            GeofencingRequest request, PendingIntent pendingIntent) {
        Context context = client.getContext();
        LocationManager manager = FusedLocationProviderApi.locationManager(context);
        Watch watch = find(pendingIntent);
        if (watch != null && watch.manager != manager) {
            // Left over from another application instance (e.g. an earlier test): start afresh.
            stop(watch);
            watch = null;
        }
        if (watch == null) {
            watch = new Watch(context, manager, pendingIntent);
            watches.add(watch);
            FusedLocationProviderApi.requestUpdates(manager, watch);
        }
        boolean initialEnter =
                (request.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0;
        for (Geofence geofence : request.geofences) {
            watch.fences.put(geofence.requestId, new Fence(geofence, initialEnter));
        }
        Location last = FusedLocationProviderApi.lastKnownLocation(manager);
        if (last != null) {
            watch.check(last);
        }
        return new PendingResult<>(new Status(0));
    }

    /** Stops watching every fence added with this PendingIntent. */
    public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client,
            PendingIntent pendingIntent) {
        Watch watch = find(pendingIntent);
        if (watch != null) {
            stop(watch);
        }
        return new PendingResult<>(new Status(0));
    }

    private Watch find(PendingIntent pendingIntent) {
        for (Watch watch : watches) {
            if (watch.pendingIntent.equals(pendingIntent)) {
                return watch;
            }
        }
        return null;
    }

    private void stop(Watch watch) {
        watches.remove(watch);
        watch.manager.removeUpdates(watch);
    }

    private static final class Fence {

        final Geofence geofence;
        final boolean initialEnter;
        Boolean inside;

        Fence(Geofence geofence, boolean initialEnter) {
            this.geofence = geofence;
            this.initialEnter = initialEnter;
        }

        boolean reports(int transition) {
            return (geofence.transitionTypes & transition) != 0;
        }
    }

    /** The fences of one PendingIntent and the LocationManager listener that checks them. */
    private final class Watch implements android.location.LocationListener {

        final Context context;
        final LocationManager manager;
        final PendingIntent pendingIntent;
        final Map<String, Fence> fences = new LinkedHashMap<>();

        Watch(Context context, LocationManager manager, PendingIntent pendingIntent) {
            this.context = context;
            this.manager = manager;
            this.pendingIntent = pendingIntent;
        }

        @Override
        public void onLocationChanged(Location location) {
            synchronized (GeofencingApi.this) {
                if (watches.contains(this)) {
                    check(location);
                }
            }
        }

        void check(Location location) {
            ArrayList<String> entered = new ArrayList<>();
            ArrayList<String> exited = new ArrayList<>();
            float[] distance = new float[1];
            for (Fence fence : fences.values()) {
                Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                        fence.geofence.latitude, fence.geofence.longitude, distance);
                boolean inside = distance[0] <= fence.geofence.radius;
                if (fence.inside == null) {
                    // First fix for this fence: only the initial trigger reports anything.
                    if (inside && fence.initialEnter
                            && fence.reports(Geofence.GEOFENCE_TRANSITION_ENTER)) {
                        entered.add(fence.geofence.requestId);
                    }
                } else if (inside && !fence.inside
                        && fence.reports(Geofence.GEOFENCE_TRANSITION_ENTER)) {
                    entered.add(fence.geofence.requestId);
                } else if (!inside && fence.inside
                        && fence.reports(Geofence.GEOFENCE_TRANSITION_EXIT)) {
                    exited.add(fence.geofence.requestId);
                }
                fence.inside = inside;
            }
            send(Geofence.GEOFENCE_TRANSITION_ENTER, entered);
            send(Geofence.GEOFENCE_TRANSITION_EXIT, exited);
        }

        private void send(int transition, ArrayList<String> requestIds) {
            if (requestIds.isEmpty()) {
                return;
            }
            Intent fillIn = new Intent();
            fillIn.putExtra(GeofencingEvent.EXTRA_TRANSITION, transition);
            fillIn.putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS, requestIds);
            try {
                pendingIntent.send(context, 0, fillIn);
            } catch (PendingIntent.CanceledException e) {
                Log.w(TAG, "PendingIntent cancelled; geofences dropped", e);
                stop(this);
            }
        }
    }
}
