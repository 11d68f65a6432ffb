/*
 * Turns a geofencing error code into a message from this library's string resources. Codes 1000,
 * 1001 and 1002 each map to a specific string, and any other code gets the unknown-error string.
 */
package com.zensadex.beaconstac.utils;

import android.content.Context;
import android.content.res.Resources;

import com.zensadex.beaconstac.R;

/**
 * Maps geofencing error codes to their error messages
 */
public class MSGeofenceErrorMessages {

	/**
	 * The private constructor leaves only static use.
	 */
	private MSGeofenceErrorMessages() {
	}

    /**
     * Returns the error string for a geofencing error code.
     */
    public static String getErrorString(Context context, int errorCode) {
	    // Looking up the strings through the given context means the messages follow that
	    // context's locale.
	    Resources resources = context.getResources();
        switch (errorCode) {
            case 1000:
                return resources.getString(R.string.geofence_not_available);
            case 1001:
                return resources.getString(R.string.geofence_too_many_geofences);
            case 1002:
                return  resources.getString(R.string.geofence_too_many_pending_intents);
            default:
                return resources.getString(R.string.unknown_geofence_error);
        }
    }
}
