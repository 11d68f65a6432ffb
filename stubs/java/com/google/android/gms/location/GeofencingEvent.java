// Stand-in for Google Play services' GeofencingEvent: the client libraries need the Google Play
// services app on the device, which no machine here has. Reads the extras the stand-in
// GeofencingApi puts on the PendingIntent it sends; tests may build such intents with the
// EXTRA_ names below.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {

    /** int: Geofence.GEOFENCE_TRANSITION_ENTER or _EXIT. */
    public static final String EXTRA_TRANSITION = "com.google.android.gms.location.extra.TRANSITION";
    /** ArrayList of String: request ids of the fences crossed. */
    public static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.extra.REQUEST_IDS";
    /** int: an error code; absent when there is no error (GeofencingApi never sets it). */
    public static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.extra.ERROR_CODE";

    private final int errorCode;
    private final int transition;
    private final List<Geofence> triggeringGeofences = new ArrayList<>();

    private GeofencingEvent(Intent intent) {
        errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, -1);
        transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        ArrayList<String> requestIds = intent.getStringArrayListExtra(EXTRA_REQUEST_IDS);
        if (requestIds != null) {
            for (String requestId : requestIds) {
                triggeringGeofences.add(new Geofence.Builder().setRequestId(requestId).build());
            }
        }
    }

    /** Null for a null intent. */
    public static GeofencingEvent fromIntent(Intent intent) {
        return intent == null ? null : new GeofencingEvent(intent);
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** -1 when the intent carries no transition. */
    public int getGeofenceTransition() {
        return transition;
    }

    /** Fences carrying only their request ids; empty, never null, when there are none. */
    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }
}
