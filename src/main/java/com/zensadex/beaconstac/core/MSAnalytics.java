/*
 * Records analytics events through a content provider and periodically posts them to a server.
 * Events are grouped under header rows that hold device, location and network data. logEvent
 * reuses the newest header, or first creates a new one when none exists, when it already holds ten
 * events, or when it is an hour old. A fused-location client, connected in the constructor, keeps
 * mCurrentLocation current through callbacks, and headers and session ids read that field. The
 * constructor also starts a timer that turns each header into one JSON packet, posts it, and
 * deletes the sent events once the server answers.
 */
package com.zensadex.beaconstac.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.zensadex.beaconstac.R;
import com.zensadex.beaconstac.provider.MSContentProvider;
import com.zensadex.beaconstac.utils.MSJsonObjectRequest;
import com.zensadex.beaconstac.utils.MSReachability;
import com.zensadex.beaconstac.utils.MSSharedPreference;
import com.zensadex.beaconstac.utils.MSVolleySingleton;
import com.zensadex.beaconstac.utils.SerializableInterface;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
Receives an event and logs it to SQLite
 */
public class MSAnalytics implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    private Context mContext;
    /**
     * Static, so logEvent calls from every instance are serialized. This keeps choosing or
     * creating a header and inserting the event as one step, so two concurrent events cannot both
     * see a full header and each create a new one. The posting timer does not take this lock.
     */
    private static final Object lock = new Object();
    public static final String TAG = MSAnalytics.class.getSimpleName();
    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;
    private Location mCurrentLocation;
    /**
     * When the newest header already has this many events, getHeaderForLatestEvent creates a new
     * header instead of reusing it.
     */
    private static final int MAX_EVENTS_ATTACHED_TO_HEADER = 10;

    /**
     * Order matters here. The placeholder location must exist before any event is logged, and
     * mLocationRequest must be built before connect(), because the asynchronous onConnected
     * callback passes it to requestLocationUpdates. The posting timer starts last and fires its
     * first run immediately.
     */
    public MSAnalytics(Context c) {
        mContext = c;
        initializeLocationObject();
        requestLocationEnabling();
        buildGoogleApiClient();
        createLocationRequest();
        mGoogleApiClient.connect();
        postAnalyticsToServer();
    }

    /**
     * Placeholder fix at 0,0 with accuracy 0. Headers created before the first real fix record
     * these zeros, and getSessionId measures distance from this point.
     */
    private void initializeLocationObject() {
        mCurrentLocation = new Location("network");
        mCurrentLocation.setLatitude(0);
        mCurrentLocation.setLongitude(0);
        mCurrentLocation.setAccuracy(0);
    }

    private void requestLocationEnabling() {
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

        // getting GPS status
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // getting network status
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // When both providers are off, only a stack trace is printed. Construction goes on and
        // events are still logged with whatever location is available.
        if (!isGPSEnabled && !isNetworkEnabled) {
            try {
                throw new RuntimeException("Enable location services for accurate data");
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        // Updates are wanted about every 30 s, but may arrive as often as every 5 s when other
        // clients request faster fixes.
        mLocationRequest.setInterval(30000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // getLastLocation returns null when no fix is known. This replaces the placeholder with
        // null, which is why the readers of mCurrentLocation check for null.
        mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(
                mGoogleApiClient);
        startLocationUpdates();
    }

    protected void startLocationUpdates() {
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.v("Connection failed", "" + connectionResult.getErrorCode());
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each update overwrites the shared location. The next header and session-id decision use
        // it.
        mCurrentLocation = location;
    }

    /*
        Logs an event to database. First checks if previous header exists or not.
        If no header exists or a new header is required, then a new one is created and the
        event is added to that header.
     */
    public void logEvent(String eventType, HashMap<String, String> eventDictionary) {
        // All exceptions are caught and printed. An event whose insert fails is lost and is not
        // retried.
        synchronized (lock) {
            try {
                insertEventInDB(eventType, eventDictionary, getHeaderForLatestEvent());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*
        Returns the ID of last header created
     */
    private long getHeaderForLatestEvent() {
        // -1 means no usable header yet. is_header_old starts as true, so when no header row is
        // found the condition below always creates one.
        long max_header_id = -1;
        Cursor c = getLatestHeader();
        int num_events = 0;
        boolean is_header_old = true;
        if (c != null) {
            if (c.getCount() > 0) {
                if (c.moveToFirst()) {
                    // The "max" column is the newest header id. A null value reads as 0, so a
                    // value of 0 or less is treated as no header.
                    if (c.getLong(c.getColumnIndex("max")) > 0) {
                        max_header_id = c.getLong(c.getColumnIndex("max"));
                        Cursor event_cursor = eventsInHeader(max_header_id);
                        num_events = event_cursor.getCount();
                        is_header_old = checkIfHeaderIsOld(c.getLong(c.getColumnIndex("created")));
                        event_cursor.close();
                    }
                }
            }
            c.close();
        }
        // Examples: a header with 10 events, or one created 61 minutes ago, makes a new header. A
        // header with 9 events that is 30 minutes old is reused.
        if (max_header_id == -1 || num_events >= MAX_EVENTS_ATTACHED_TO_HEADER || is_header_old) {
            insertHeaderInDB();
            // The new id is read back by querying the max header again, not taken from the insert
            // result. This relies on the new header being the highest id.
            Cursor header_cursor = getLatestHeader();
            header_cursor.moveToFirst();
            max_header_id = header_cursor.getLong(header_cursor.getColumnIndex("max"));
            header_cursor.close();
        }
        return max_header_id;
    }

    /*
        Generates a session ID that is common for all events in 15 min being done in one location
     */
    private String getSessionId() {
        String sessionNumber;
        // With no stored id, for example on first use, a fresh random session starts.
        if (MSSharedPreference.getString(mContext, "BSLastEventSessionId", "").equals("")) {
            sessionNumber = UUID.randomUUID().toString();
        } else {
            UUID lastUsedId = UUID.fromString(MSSharedPreference.getString(mContext, "BSLastEventSessionId", ""));
            long lastEventDate = MSSharedPreference.getLong(mContext, "BSLastEventTime", 0);
            float lastEventLatitude = MSSharedPreference.getFloat(mContext, "BSLastEventLatitude", 0);
            float lastEventLongitude = MSSharedPreference.getFloat(mContext, "BSLastEventLongitude", 0);
            Location lastLocation = new Location("");
            lastLocation.setLatitude(lastEventLatitude);
            lastLocation.setLongitude(lastEventLongitude);
            // The default of 999 m is below the 1000 m limit. Without a current location, only the
            // 15-minute gap decides whether a new session starts.
            float distanceInMeters = 999;
            if (mCurrentLocation != null) {
                distanceInMeters = mCurrentLocation.distanceTo(lastLocation);
            }
            // Example: the last event was 10 minutes ago and 500 m away, so the id is reused. At
            // 16 minutes, or 1200 m away, a new UUID is made.
            if (System.currentTimeMillis() - lastEventDate > 15 * 60 * 1000 || distanceInMeters > 1000.0f)
                sessionNumber = UUID.randomUUID().toString();
            else
                sessionNumber = lastUsedId.toString();
        }
        MSSharedPreference.put(mContext, "BSLastEventSessionId", sessionNumber);
        // The time is rewritten on every call, so the 15-minute window is measured from the latest
        // event. A session lasts as long as events keep arriving less than 15 minutes apart.
        MSSharedPreference.put(mContext, "BSLastEventTime", System.currentTimeMillis());
        // Without a current fix, the previously stored coordinates stay and are used in the next
        // distance check.
        if (mCurrentLocation != null) {
            MSSharedPreference.put(mContext, "BSLastEventLatitude", (float) mCurrentLocation.getLatitude());
            MSSharedPreference.put(mContext, "BSLastEventLongitude", (float) mCurrentLocation.getLongitude());
        }
        return sessionNumber;
    }

    /**
     * Reads the same preference key that getSessionId writes. insertEventInDB calls it after
     * getSessionId, so it returns the session id just chosen, with its dashes removed (32 hex
     * characters).
     */
    protected String getRegionSessionID() {
        String sessionNumber = MSSharedPreference.getString(mContext,
                "BSLastEventSessionId", "");
        if (sessionNumber.equals("")) {
            sessionNumber = UUID.randomUUID().toString();
            MSSharedPreference.put(mContext, "BSLastEventSessionId", sessionNumber);
        }
        return sessionNumber.replace("-","");
    }

    /*
        Checks if the header created is old or not
     */
    private boolean checkIfHeaderIsOld(long header_creation_time) {
        Date date = new Date();
        // 3600000 ms is one hour. A header exactly one hour old already counts as old.
        if (date.getTime() - header_creation_time >= 3600000)
            return true;
        else
            return false;
    }

    /*
        Returns the ID corresponding to the latest header created in database
     */
    private Cursor getLatestHeader() {
        // The returned cursor has the "max" and "created" columns that getHeaderForLatestEvent
        // reads.
        Uri.Builder builder = MSContentProvider.getContentUri(mContext.getApplicationContext()
                .getResources().getString(R.string.provider)).buildUpon();
        builder.appendEncodedPath("maxheader/");
        return mContext.getApplicationContext().getContentResolver().query(
                builder.build(),
                null,
                null,
                null,
                null,
                null);
    }

    /*
        Returns all the events in a specific header
     */
    private Cursor eventsInHeader(long headerId) {
        // No sort order is passed, so the event order comes from the provider. getAnalyticsPacket
        // builds the packet's events array in that order.
        Uri.Builder builder = MSContentProvider.getContentUri(mContext.getApplicationContext()
                .getResources().getString(R.string.provider)).buildUpon();
        builder.appendEncodedPath("event/");
        return mContext.getApplicationContext().getContentResolver().query(
                builder.build(),
                null,
                "headerId=?",
                new String[]{headerId + ""},
                null);
    }

    /**
     * Returns every stored header. The posting timer walks through all of them on each run.
     */
    private Cursor getHeaders() {
        Uri.Builder builder = MSContentProvider.getContentUri(mContext.getApplicationContext()
                .getResources().getString(R.string.provider)).buildUpon();
        builder.appendEncodedPath("header/");
        return mContext.getApplicationContext().getContentResolver().query(
                builder.build(),
                null,
                null,
                null,
                null);
    }

    /*
        Entry in database that corresponds to one event :
        Event type
        beacon key
        region info
        Event session id
        Event time
        Event info
        header id
     */
    private void insertEventInDB(String eventType, HashMap<String, String> eventDictionary, long headerId) {
        // Changes the caller's map. beaconKey and regionIdentifier are removed so they are stored
        // only in their own columns, and regionSessionId is added before the map is serialized.
        Uri.Builder builder = MSContentProvider.getContentUri(mContext.getApplicationContext()
                .getResources().getString(R.string.provider)).buildUpon();
        builder.appendEncodedPath("event/");
        ContentValues values = new ContentValues();
        values.put("eventType", eventType);
        String beaconKey = "";
        // A missing key is stored as an empty string, never null.
        if (eventDictionary.get("beaconKey") != null) {
            beaconKey = eventDictionary.get("beaconKey");
            eventDictionary.remove("beaconKey");
        }
        values.put("beaconKey", beaconKey);
        String regionIdentifier = "";
        if (eventDictionary.get("regionIdentifier") != null) {
            regionIdentifier = eventDictionary.get("regionIdentifier");
            eventDictionary.remove("regionIdentifier");
        }
        values.put("regionInfo", regionIdentifier);
        // getSessionId must run before getRegionSessionID. It stores the id that
        // getRegionSessionID then reads.
        values.put("sessionId", getSessionId());

        // Login events get no regionSessionId in their info map.
        if (!eventType.equals("login")) {
            eventDictionary.put("regionSessionId", getRegionSessionID());
        }

        // Stored as seconds with a fraction. For example, 1500 ms becomes 1.5. getAnalyticsPacket
        // reads it with getLong, which drops the fraction.
        values.put("time", (double) new Date().getTime() / 1000);
        // The map is kept as a serialized blob. getAnalyticsPacket deserializes it back into
        // eventInfo.
        byte[] data = SerializableInterface.serialize(eventDictionary);
        values.put("eventInfo", data);
        values.put("headerId", headerId);
        mContext.getApplicationContext().getContentResolver().insert(builder.build(), values);
    }

    private void insertHeaderInDB() {
        Uri.Builder builder = MSContentProvider.getContentUri(mContext.getApplicationContext()
                .getResources().getString(R.string.provider)).buildUpon();
        builder.appendEncodedPath("header/");
        ContentValues values = new ContentValues();
        // The location is null when getLastLocation found no fix. Zeros are stored instead so the
        // columns are never empty.
        if (mCurrentLocation != null) {
            values.put("locAccuracy", mCurrentLocation.getAccuracy());
            values.put("latitude", mCurrentLocation.getLatitude());
            values.put("longitude", mCurrentLocation.getLongitude());
        } else {
            values.put("locAccuracy", 0);
            values.put("latitude", 0);
            values.put("longitude", 0);
        }
        values.put("floor", -100);
        values.put("deviceInfo", getDeviceName());
        values.put("qos", MSReachability.getNetworkInfo(mContext));
        values.put("sdk", "1.55");
        values.put("userId", "unknown");
        values.put("vendorId", getDeviceID());
        values.put("osVersion", Integer.valueOf(android.os.Build.VERSION.SDK_INT));
        values.put("organization", Beaconstac.getInstance(mContext.getApplicationContext()).getOrgId());
        values.put("eventLogVersion", 1.3);
        values.put("platform", "android");
        // Creation time in milliseconds. checkIfHeaderIsOld compares it against the current time.
        values.put("created", new Date().getTime());
        mContext.getApplicationContext().getContentResolver().insert(builder.build(), values);
    }

    /**
     * Deletes the header's first sent_events events (the ones its packet held; events logged
     * later have higher ids), then the header row itself once no event is left in it. It is
     * called only after a successful post.
     */
    private void purgeEvents(long header_id, int sent_events) {
        Uri.Builder builder = MSContentProvider.getContentUri(mContext.getApplicationContext()
                .getResources().getString(R.string.provider)).buildUpon();
        // Only the oldest sent_events rows of the header are deleted. Example: a packet held 3
        // events and 2 more were logged before the response. Ids are ordered, so the 3 sent rows
        // go and the 2 new rows stay for the next run.
        mContext.getApplicationContext().getContentResolver().delete(
                builder.build().buildUpon().appendEncodedPath("event/").build(),
                "_id IN (SELECT _id FROM msevent WHERE headerId=? ORDER BY _id LIMIT ?)",
                new String[]{header_id + "", sent_events + ""});
        builder.appendEncodedPath("header/");
        // The header row is removed only when no msevent row still points to it. In the example
        // above it survives, because 2 events remain.
        mContext.getApplicationContext().getContentResolver().delete(
                builder.build(),
                "_id=? AND _id NOT IN (SELECT headerId FROM msevent)",
                new String[]{header_id + ""});
    }

    private String getDeviceID() {
        // The ANDROID_ID value is stored as the header's vendorId.
        return android.provider.Settings.Secure.getString(mContext.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
    }

    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker. Example: manufacturer "Maker" with model "Maker One" gives
        // "Maker One", while model "One" gives "Maker One" by joining the two.
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    /*
        Generates a JSON packet from a header and all of its events
     */
    private JSONObject getAnalyticsPacket(Cursor header_cursor) {
        // Returns null only when the event query fails. A header with no events still yields a
        // packet, with an empty events array.
        JSONObject packet = null;
        Cursor event_cursor = eventsInHeader(header_cursor.getLong(header_cursor.getColumnIndex("_id")));
        if (event_cursor == null) {
            return null;
        }
        // On an empty cursor, moveToFirst fails and isAfterLast is true, so the loop body never
        // runs.
        event_cursor.moveToFirst();
        JSONArray events = new JSONArray();
        packet = new JSONObject();
        String email = MSSharedPreference.getString(mContext, "analytics_email", "");
        String firstName = MSSharedPreference.getString(mContext, "analytics_first_name", "");
        String lastName = MSSharedPreference.getString(mContext, "analytics_last_name", "");
        // With no stored names, this becomes a single space.
        String name = firstName + " " + lastName;
        try {
            while (!event_cursor.isAfterLast()) {
                JSONObject event = new JSONObject();
                event.put("eventType", event_cursor.getString(event_cursor.getColumnIndex("eventType")));
                event.put("beaconKey", event_cursor.getString(event_cursor.getColumnIndex("beaconKey")));
                event.put("regionInfo", event_cursor.getString(event_cursor.getColumnIndex("regionInfo")));
                // Read as a long, so the fractional seconds written by insertEventInDB are
                // truncated.
                event.put("time", event_cursor.getLong(event_cursor.getColumnIndex("time")));
                event.put("sessionId", event_cursor.getString(event_cursor.getColumnIndex("sessionId")));

                Map<String, String> info = SerializableInterface.deserialize(event_cursor.getBlob(event_cursor.getColumnIndex("eventInfo")));
                JSONObject infoJSON = new JSONObject();
                // A null or empty info map becomes an empty JSON object, so eventInfo is always
                // present.
                if (info != null && info.size() > 0) {
                    for (Map.Entry<String, String> entry : info.entrySet()) {
                        infoJSON.put(entry.getKey(), entry.getValue());
                    }
                }
                event.put("eventInfo", infoJSON);
                events.put(event);
                event_cursor.moveToNext();
            }
            packet.put("events", events);
            packet.put("locationAccuracy", header_cursor.getDouble(header_cursor.getColumnIndex("locAccuracy")));
            packet.put("lat", header_cursor.getDouble(header_cursor.getColumnIndex("latitude")));
            packet.put("lng", header_cursor.getDouble(header_cursor.getColumnIndex("longitude")));
            packet.put("floor", header_cursor.getInt(header_cursor.getColumnIndex("floor")));
            packet.put("osVersion", header_cursor.getDouble(header_cursor.getColumnIndex("osVersion")));
            packet.put("organization", header_cursor.getInt(header_cursor.getColumnIndex("organization")));
            packet.put("eventLogVersion", header_cursor.getDouble(header_cursor.getColumnIndex("eventLogVersion")));
            packet.put("devicemodel", header_cursor.getString(header_cursor.getColumnIndex("deviceInfo")));
            packet.put("qos", header_cursor.getString(header_cursor.getColumnIndex("qos")));
            packet.put("sdk", header_cursor.getString(header_cursor.getColumnIndex("sdk")));
            packet.put("vendorid", header_cursor.getString(header_cursor.getColumnIndex("vendorId")));
            packet.put("name", name);
            packet.put("email", email);
            packet.put("source", mContext.getApplicationContext().getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        event_cursor.close();
        return packet;
    }

    /*
    Retrieves all the unposted headers with their events from table, posts them to server and
    purges that information from database.
     */
    private void postAnalyticsToServer() {
        // The Handler is bound to the looper of the thread that built this object. The Timer runs
        // on its own thread and posts each run back to that looper, so the provider queries and
        // request setup happen there.
        final Handler handler = new Handler();
        Timer timer = new Timer();
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Cursor header_cursor = getHeaders();
                            if (header_cursor != null) {
                                if (header_cursor.getCount() > 0) {
                                    header_cursor.moveToFirst();
                                    while (!header_cursor.isAfterLast()) {
                                        JSONObject request_body = getAnalyticsPacket(header_cursor);
                                        // A failed event query stops this run. The remaining
                                        // headers wait for the next tick.
                                        if (request_body == null)
                                            break;
                                        int org = (int) Beaconstac.getInstance(mContext.getApplicationContext()).getOrgId();
                                        String url = "https://analytics.example/api/1.0/eventlogger/" + "?organization=" + org;
                                        // Captured as finals so the response callback purges
                                        // exactly this header and only as many events as this
                                        // packet carried.
                                        final long header_id = header_cursor.getLong(header_cursor.getColumnIndex("_id"));
                                        final int sent_events = request_body.getJSONArray("events").length();
                                        MSJsonObjectRequest jsonObjReq = new MSJsonObjectRequest(
                                                mContext,
                                                Request.Method.POST,
                                                url,
                                                request_body,
                                                new Response.Listener<JSONObject>() {
                                                    @Override
                                                    public void onResponse(JSONObject response) {
                                                        Log.d(TAG, response.toString());
                                                        // Sent events are deleted only after the server
                                                        // accepts them. On error nothing is removed, so the
                                                        // same header is sent again on the next tick, as is
                                                        // a header that got events after its packet was built.
                                                        purgeEvents(header_id, sent_events);
                                                    }
                                                }, new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                VolleyLog.d(TAG, "Error: " + error.getMessage());
                                            }
                                        });
                                        // Requests are queued asynchronously. The loop moves to
                                        // the next header without waiting, and deletion happens
                                        // later in onResponse.
                                        MSVolleySingleton.getInstance(mContext).addToRequestQueue(jsonObjReq);
                                        header_cursor.moveToNext();
                                    }
                                }
                                header_cursor.close();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        // The resource gives seconds. For example, 60 becomes a 60000 ms period.
        long interval = mContext.getResources().getInteger(R.integer.analyticsPostInterval) * 1000;
        // A zero delay means the first post attempt runs as soon as the object is constructed.
        // Each instance starts its own timer.
        timer.schedule(doAsynchronousTask, 0, interval);
    }
}
