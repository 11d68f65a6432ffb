/*
 * Handles each geofencing intent on the IntentService worker thread, one at a time. Error events
 * are logged with a readable message and dropped. Only enter and exit transitions pick a broadcast
 * action; any other type is logged and dropped. The triggering geofences' request ids are matched
 * against Beaconstac's place list. The matching places are then sent as a parcelable list under
 * "places" with the chosen action.
 */
package com.zensadex.beaconstac.core;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.zensadex.beaconstac.utils.MSGeofenceErrorMessages;
import com.zensadex.beaconstac.utils.MSLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the geofence transitions registered by MSPlace and broadcasts the places that were
 * entered or exited.
 */
public class MSGeofenceTransitionIntentService extends IntentService {

    /**
     * IntentService needs a public no-argument constructor so the system can create it; the string
     * names its worker thread.
     */
    public MSGeofenceTransitionIntentService() {
        super("MSGeofenceTransitionIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // An error event carries no usable transition or geofences, so nothing is broadcast.
        if (geofencingEvent.hasError()) {
            MSLogger.error(MSGeofenceErrorMessages.getErrorString(this, geofencingEvent.getErrorCode()));
            return;
        }

        int transition = geofencingEvent.getGeofenceTransition();
        String action;
        if (transition == Geofence.GEOFENCE_TRANSITION_ENTER) {
            action = "com.zensadex.beaconstac.intent.action.ENTERED_GEOFENCE";
        } else if (transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            action = "com.zensadex.beaconstac.intent.action.EXITED_GEOFENCE";
        } else {
            MSLogger.error("Invalid geofence transition type " + transition);
            return;
        }

        // Request ids are the place ids, as MSPlace registers them.
        List<String> ids = new ArrayList<>();
        for (Geofence geofence : geofencingEvent.getTriggeringGeofences()) {
            ids.add(geofence.getRequestId());
        }
        ArrayList<MSPlace> places = new ArrayList<>();
        ArrayList<MSPlace> allPlaces = Beaconstac.getInstance(this).getAllPlaces();
        // With no place list the loop is skipped, yet the broadcast still goes out with an empty
        // "places" list.
        if (allPlaces != null) {
            for (MSPlace place : allPlaces) {
                // Place ids are compared as strings, e.g. place id 42 matches request id "42";
                // each contains call scans the whole id list.
                if (ids.contains(String.valueOf(place.getPlaceID()))) {
                    places.add(place);
                }
            }
        }

        // The intent names only an action, so every receiver registered for that action gets it.
        Intent i = new Intent();
        i.setAction(action);
        i.putParcelableArrayListExtra("places", places);
        sendBroadcast(i);
    }
}
