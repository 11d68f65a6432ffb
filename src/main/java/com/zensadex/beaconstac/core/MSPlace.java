/*
 * Represents a stored place and, when built with a Context, also downloads places from the server
 * and registers them as geofences. syncPlacesWithServer requests the first page over Volley. Each
 * page goes to insertPlacesInDB, which clears the table on the first page, inserts the rows
 * through the content provider and follows the "next" link until none is left. After the last page
 * it may start geofence monitoring: mGeofenceList is rebuilt from the stored rows and registered
 * through the GoogleApiClient connected in the constructor, and PLACE_SYNC_SUCCESS is broadcast.
 * Failures broadcast PLACE_SYNC_FAILURE. Places read from the provider or from a Parcel carry only
 * the place fields.
 */
package com.zensadex.beaconstac.core;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.zensadex.beaconstac.R;
import com.zensadex.beaconstac.models.ModelBase;
import com.zensadex.beaconstac.provider.MSContentProvider;
import com.zensadex.beaconstac.utils.MSGeofenceErrorMessages;
import com.zensadex.beaconstac.utils.MSJsonObjectRequest;
import com.zensadex.beaconstac.utils.MSLogger;
import com.zensadex.beaconstac.utils.MSSharedPreference;
import com.zensadex.beaconstac.utils.MSVolleySingleton;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MSPlace extends ModelBase implements Parcelable, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ResultCallback<Status> {

    /**
     * Tag for logging
     * */
    public static final String TAG = MSPlace.class.getSimpleName();

    /**
     * Table name used for this model; getCreateString supplies the column list for it.
     */
    private static final String tableName = "msplace";

    /**
     * Set only by the Context constructor, and it is required by every sync and geofence method,
     * including the broadcasts sent from callbacks.
     */
    private Context mContext;

    /**
     * Holds the server's id, which is stored as the row's _ID and used as the geofence request ID.
     */
    private long placeID;

    private String name;
    private String address;
    private double latitude;
    private double longitude;

    /**
     * Geofence radius in metres, filled from the server's "geofence_radius" field.
     */
    private float radius;

    /**
     * Built and connected only by the Context constructor, and null for instances made any other
     * way.
     */
    protected GoogleApiClient mGoogleApiClient;

    /**
     * Used to keep track of whether geofences were added.
     */
    private boolean mGeofencesAdded;

    /**
     * Used when requesting to add or remove geofences.
     */
    private PendingIntent mGeofencePendingIntent;

    /**
     * A list of geofences to be monitored
     */
    protected ArrayList<Geofence> mGeofenceList;

    /**
     * Rebuilds places from a Parcel through MSPlace(Parcel), so only the six place fields survive
     * and the Context and geofence state do not.
     */
    @SuppressWarnings("unused")
    public static final Creator<MSPlace> CREATOR = new Creator<MSPlace>() {

        public MSPlace createFromParcel(Parcel source) {
            return new MSPlace(source);
        }

        public MSPlace[] newArray(int size) {
            return new MSPlace[size];
        }
    };

    /**
     * Parallel to column_types: entry i of each array forms one column definition in
     * getCreateString.
     */
    private static final String[] all_columns = {
            BaseColumns._ID,
            "name",
            "address",
            "latitude",
            "longitude",
            "radius"
    };

    /**
     * Must keep the same length and order as all_columns, or getCreateString pairs names with the
     * wrong types or indexes past the end.
     */
    private static final String[] column_types = {
            "INTEGER PRIMARY KEY NOT NULL",
            "TEXT",
            "TEXT",
            "REAL",
            "REAL",
            "REAL"
    };

    /**
     * connect() is asynchronous, so a startGeofenceMonitoring call made before onConnected fires
     * logs "not connected" and returns without registering anything.
     */
    protected MSPlace(Context context) {
        mContext = context;
        mGeofenceList = new ArrayList<>();
        mGeofencePendingIntent = null;
        buildGoogleApiClient();
        mGoogleApiClient.connect();
    }

    /**
     * Builds a plain value object with no Context or client, so sync and geofence methods cannot
     * be used on it.
     */
    public MSPlace(long id, String name, String address, double lat, double lon, float radius) {
        this.placeID = id;
        this.name = name;
        this.address = address;
        this.latitude = lat;
        this.longitude = lon;
        this.radius = radius;
    }

    /**
     * Reads the fields in the same order that writeToParcel writes them, and both methods must
     * change together.
     */
    public MSPlace(Parcel p) {
        placeID = p.readLong();
        name = p.readString();
        address = p.readString();
        latitude = p.readDouble();
        longitude = p.readDouble();
        radius = p.readFloat();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(placeID);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeFloat(radius);
    }

    /**
     * Joins each column name and type, giving for example "_id INTEGER PRIMARY KEY NOT NULL, name
     * TEXT, address TEXT, latitude REAL, longitude REAL, radius REAL".
     */
    public static String getCreateString() {
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < all_columns.length; i++) {
            if (i != 0) {
                query.append(", ");
            }
            query.append(all_columns[i]).append(" ").append(column_types[i]);
        }
        return query.toString();
    }

    public static String[] getAllColumns() {
        return all_columns;
    }


    public static String getTableName() {
        return tableName;
    }

    public long getPlaceID() {
        return placeID;
    }

    public String getName() {
        return this.name;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public float getRadius() {
        return this.radius;
    }

    public String getAddress() {
        return this.address;
    }

    /**
     * Starts a paged sync at page one for the current organization. The organization id is
     * narrowed to int before it goes into the query string.
     */
    protected void syncPlacesWithServer() {
        int org = (int) Beaconstac.getInstance(mContext.getApplicationContext()).getOrgId();
        String url = "https://beaconstac.zensadex.com/api/1.0/places/?organization=" + org;
        fetchPlaces(mContext, url);
    }

    /**
     * On success the page is handed to insertPlacesInDB, which may call back here with the next
     * URL. On a network error only a failure broadcast is sent and paging stops.
     */
    private void fetchPlaces(final Context context, String url) {
        final MSJsonObjectRequest jsonObjReq = new MSJsonObjectRequest(context,
                url, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, response.toString());
                insertPlacesInDB(context, response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                Intent i = new Intent();
                i.setAction("com.zensadex.beaconstac.intent.action.PLACE_SYNC_FAILURE");
                mContext.sendBroadcast(i);
            }
        });

        MSVolleySingleton.getInstance(context).addToRequestQueue(jsonObjReq);
    }

    /**
     * Returns null rather than an empty list when the provider yields no rows or no cursor. Each
     * row becomes a plain place with no Context or GoogleApiClient, so only its getters and
     * parceling work.
     */
    protected ArrayList<MSPlace> getAllPlaces() {

        ArrayList<MSPlace> places;
        Uri.Builder uri = MSContentProvider.getContentUri(mContext.getApplicationContext().getResources().getString(R.string.provider)).buildUpon();
        uri.appendEncodedPath("place/");
        Cursor cr = mContext.getApplicationContext().getContentResolver().query(uri.build(), null, null, null, null);
        if (cr != null && cr.getCount() != 0) {
            cr.moveToFirst();
            places = new ArrayList<>(cr.getCount());
            while (!cr.isAfterLast()) {
                // Column indexes are looked up by name, so the provider's column order does not
                // matter.
                MSPlace place = new MSPlace(0, null, null, 0, 0, 0);
                place.placeID = cr.getLong(cr.getColumnIndex(BaseColumns._ID));
                place.name = cr.getString(cr.getColumnIndex("name"));
                place.latitude = cr.getDouble(cr.getColumnIndex("latitude"));
                place.longitude = cr.getDouble(cr.getColumnIndex("longitude"));
                place.radius = cr.getFloat(cr.getColumnIndex("radius"));
                place.address = cr.getString(cr.getColumnIndex("address"));
                places.add(place);
                cr.moveToNext();
            }
        } else {
            places = null;
        }
        // The cursor is closed on both paths, including when it has zero rows.
        if (cr != null) {
            cr.close();
        }
        return places;
    }

    /**
     * Deletes every stored place before inserting the first page (the one with no "previous"
     * link), so the table ends up holding the places of every page fetched.
     */
    private void insertPlacesInDB(Context context, JSONObject response) {
        JSONObject place;
        Uri.Builder uri = MSContentProvider.getContentUri(context.getApplicationContext().getResources().getString(R.string.provider)).buildUpon();
        uri.appendEncodedPath("place/");
        // org.json's isNull is true both for a JSON null and for a missing key, so a response with
        // no "previous" is also treated as the first page.
        if (response.isNull("previous")) {
            context.getApplicationContext().getContentResolver().delete(uri.build(), null, null);
        }
        try {
            // A JSON error stops inserting the remaining entries of this page, broadcasts failure
            // and ends the sync, so no later page is fetched and no success is broadcast.
            for (int i = 0; i < response.getJSONArray("results").length(); i++) {
                place = response.getJSONArray("results").getJSONObject(i);
                ContentValues values = new ContentValues();
                // The server id becomes the local primary key, so a duplicate id on later pages is
                // handled by the provider's insert rules.
                values.put(BaseColumns._ID, place.getLong("id"));
                values.put("name", place.getString("name"));
                values.put("latitude", place.getDouble("latitude"));
                values.put("longitude", place.getDouble("longitude"));
                // The server field "geofence_radius" is stored in the "radius" column.
                values.put("radius", place.getDouble("geofence_radius"));
                values.put("address", place.getString("address"));
                context.getApplicationContext().getContentResolver().insert(uri.build(), values);
                MSLogger.debug("MSPlace", "inserted");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Intent i = new Intent();
            i.setAction("com.zensadex.beaconstac.intent.action.PLACE_SYNC_FAILURE");
            mContext.sendBroadcast(i);
            return;
        }
        try {
            // getString turns a JSON null into the text "null", which this matches. For example,
            // "next": null ends paging, while a URL fetches that page. A missing "next" key throws
            // and broadcasts failure.
            if (!response.getString("next").matches("null")) {
                fetchPlaces(context, response.getString("next"));
            } else {
                // Monitoring starts only when geofences are enabled; success is broadcast either way.
                if(MSSharedPreference.getBoolean(mContext, "BSGeofencesEnabled", true)){
                    startGeofenceMonitoring();
                }
                Intent i = new Intent();
                i.setAction("com.zensadex.beaconstac.intent.action.PLACE_SYNC_SUCCESS");
                mContext.sendBroadcast(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Intent i = new Intent();
            i.setAction("com.zensadex.beaconstac.intent.action.PLACE_SYNC_FAILURE");
            mContext.sendBroadcast(i);
        }
    }

    /**
     * The list is refilled from the stored places before the connection check, so each call
     * registers the places stored now, once each.
     */
    protected void startGeofenceMonitoring() {
        populateGeofenceList();
        if (!mGoogleApiClient.isConnected()) {
            MSLogger.error(mContext.getResources().getString(R.string.not_connected));
            return;
        }
        else if(mGeofenceList.isEmpty()){
            MSLogger.log("No geofences found");
            return;
        }
        // setResultCallback(this) routes the outcome to onResult. A missing location permission
        // raises SecurityException, which is only logged.
        try {
            LocationServices.GeofencingApi.addGeofences(
                    mGoogleApiClient,
                    getGeofencingRequest(),
                    getGeofencePendingIntent()
            ).setResultCallback(this);
            MSLogger.debug(TAG, "Geofence monitoring started");
        } catch (SecurityException securityException) {
            logSecurityException(securityException);
        }
    }

    /**
     * Removes every geofence registered with the matching PendingIntent. It does not touch
     * mGeofenceList or the stored places.
     */
    protected void stopGeofenceMonitoring() {
        if (!mGoogleApiClient.isConnected()) {
            MSLogger.error(mContext.getResources().getString(R.string.not_connected));
            return;
        }

        try {
            LocationServices.GeofencingApi.removeGeofences(
                    mGoogleApiClient,
                    getGeofencePendingIntent()
            ).setResultCallback(this);
            MSLogger.debug(TAG, "Geofence monitoring stopped");
        } catch (SecurityException securityException) {
            logSecurityException(securityException);
        }
    }

    /**
     * Registers this object for connection callbacks and adds only the LocationServices API.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * INITIAL_TRIGGER_ENTER makes a device that is already inside a fence at registration get an
     * enter transition at once. The list must already be filled; startGeofenceMonitoring checks
     * that it is not empty.
     */
    private GeofencingRequest getGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(mGeofenceList);
        return builder.build();
    }

    private void logSecurityException(SecurityException securityException) {
        MSLogger.error(TAG + " Invalid location permission. " +
                "You need to use ACCESS_FINE_LOCATION with geofences, "
                + securityException);
    }

    /**
     * The connection callbacks only log. A later connection does not retry a monitoring start that
     * was skipped earlier.
     */
    @Override
    public void onConnected(Bundle bundle) {
        MSLogger.debug(TAG, "Connected to GoogleApiClient");
    }

    @Override
    public void onConnectionSuspended(int i) {
        MSLogger.debug(TAG, "Connection suspended");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        MSLogger.debug(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
    }

    /**
     * Each successful add or remove flips mGeofencesAdded, so the flag reads "added" after an odd
     * number of successes. Failures leave it unchanged and log a readable message for the status
     * code.
     */
    @Override
    public void onResult(Status status) {
        if(status.isSuccess()) {
            mGeofencesAdded = !mGeofencesAdded;
            if (mGeofencesAdded) {
                MSLogger.debug(TAG, "Geofences added");
            } else {
                MSLogger.debug(TAG, "Geofences removed");
            }
        }
        else{
            // Get the status code for the error and log it using a user-friendly message.
            String errorMessage = MSGeofenceErrorMessages.getErrorString(mContext, status.getStatusCode());
            Log.e(TAG, errorMessage);
        }
    }

    /**
     * Skips any place whose latitude or longitude is exactly 0 or whose radius is 0 or less. For
     * example, a place at (12.9, 0.0) is left out. Kept fences never expire and report both enter
     * and exit.
     */
    private void populateGeofenceList() {
        mGeofenceList.clear();
        ArrayList<MSPlace> places = getAllPlaces();
        if (places != null && places.size() > 0) {
            for (MSPlace p : places) {
                if (p.getLatitude() != 0 && p.getLongitude() != 0 && p.getRadius() > 0) {
                    mGeofenceList.add(new Geofence.Builder()
                            .setRequestId(String.valueOf(p.getPlaceID()))
                            .setCircularRegion(
                                    p.getLatitude(),
                                    p.getLongitude(),
                                    p.getRadius()
                            )
                            .setExpirationDuration(Geofence.NEVER_EXPIRE)
                            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER |
                                    Geofence.GEOFENCE_TRANSITION_EXIT)
                            .build());
                }
            }
        }
    }

    /**
     * Returns the cached intent when one is set. Otherwise it creates a service PendingIntent for
     * MSGeofenceTransitionIntentService. With request code 0 and the same Intent, repeated calls
     * yield matching PendingIntents, so removal finds the fences that were added.
     */
    private PendingIntent getGeofencePendingIntent() {
        PendingIntent pendingIntent;
        MSLogger.debug("Geofence", "Entered pendingIntent");
        if (this.mGeofencePendingIntent != null) {
            pendingIntent = this.mGeofencePendingIntent;
        } else {
            Intent intent = new Intent(mContext, MSGeofenceTransitionIntentService.class);
            pendingIntent = PendingIntent.getService(mContext, 0, intent, PendingIntent.
                    FLAG_UPDATE_CURRENT);
        }
        return pendingIntent;
    }
}
