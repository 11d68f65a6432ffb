package com.zensadex.beaconstac.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zensadex.beaconstac.R;
import com.zensadex.beaconstac.models.MSBeacon;
import com.zensadex.beaconstac.models.MSNotifData;
import com.zensadex.beaconstac.models.MSRule;
import com.zensadex.beaconstac.models.MSSQLiteOpenHelper;
import com.zensadex.beaconstac.utils.JsonParser;
import com.zensadex.beaconstac.utils.MSException;
import com.zensadex.beaconstac.utils.MSJsonObjectRequest;
import com.zensadex.beaconstac.utils.MSLogger;
import com.zensadex.beaconstac.utils.MSSharedPreference;
import com.zensadex.beaconstac.utils.MSVolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point of the SDK. Most settings are persisted through MSSharedPreference, so they outlive
 * this object and the process.
 */
public class Beaconstac {

    public MSRuleProcessor ruleProcessor;
    private MSPlace place;
    private Context mContext;
    /**
     * Process-wide singleton, created lazily by getInstance.
     */
    private static Beaconstac mInstance;

    //variable to track screen state
    private boolean isScreenOn;

    private Intent mBLEServiceIntent;
    /**
     * Keeps the first Context it is given for the lifetime of the singleton.
     */
    private Beaconstac(@NonNull Context context) {
        mContext = context;
        place = new MSPlace(mContext);
        ruleProcessor = new MSRuleProcessor(mContext);
    }

    /** Returns Beaconstac object
     * @param context Context
     * @return Beaconstac
     */
    public static Beaconstac getInstance(@NonNull Context context) {
        // The check is not synchronized, so concurrent first calls can each build an instance.
        if (mInstance == null) {
            // Later calls ignore their context argument and reuse the first one.
            mInstance = new Beaconstac(context);
        }
        return mInstance;
    }

    /** Init BLE Service intent if not already init
     * @return Ble Serivice Intent
     */
    private Intent getServiceIntent() {
        // The same Intent is reused so stopService targets the service that startService started.
        if (mBLEServiceIntent == null) {
            // Built from the application context so the intent does not hold on to the caller's
            // context.
            mBLEServiceIntent = new Intent(mContext.getApplicationContext(), MSBLEService.class);
        }
        return mBLEServiceIntent;
    }

    /**
     * Method to start beacon ranging. This would start of a BLE service which monitors all BLE devices in it's proximity.
     */
    public synchronized void startRangingBeacons() throws MSException {
        if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // Both region values must be set through setRegionParams first; if either is missing
            // this only logs and returns without throwing.
            String filter_uuid = MSSharedPreference.getString(mContext, "filter_uuid", "");
            String region_identifier = MSSharedPreference.getString(mContext, "region_identifier", "");
            if (filter_uuid.length() == 0 || region_identifier.length() == 0) {
                MSLogger.error("Please set the UUID and identifier using setRegionParams before starting to scan for beacons");
                return;
            }
            // A new single-thread executor is created on every call and shut down once its one
            // task has run.
            final ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    mContext.startService(getServiceIntent());
                }
            });
            executorService.shutdown();
        } else {
            // Thrown only when the device reports no BLE support; a missing region is logged, not
            // thrown.
            throw new MSException("BLE not supported on your device", new Throwable("BLENotSupportedException"));
        }
    }

    /**
     * Stops the background BLE service if it's already running.
     */

    public synchronized void stopRangingBeacons() throws MSException {
        // Stopping a service that is not running does nothing, so calling this twice is harmless.
        if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
            mContext.stopService(getServiceIntent());
        else
            throw new MSException("BLE not supported on your device", new Throwable("BLENotSupportedException"));
    }

    /**
     * Method to set the region parameters for monitoring. The region parameters are UUID and identifier.
     * The UUID must be valid UUID in the format 85D6CEFB-587C-4425-857A-433328318654
     *
     * @param UUID       UUID of the device
     * @param identifier Identifier of the region
     */

    public void setRegionParams(@NonNull String UUID, @NonNull  String identifier) {
        // UUID.fromString rejects strings that are not in the hyphenated UUID form.
        try {
            // The given string is stored unchanged, keeping its case; BeaconstacReceiver compares
            // it ignoring case.
            java.util.UUID.fromString(UUID);
        } catch (IllegalArgumentException e) {
            MSLogger.error("Please provide the beacon UUID in the correct 16-byte format");
            return;
        }
        // Invalid input leaves the earlier region values in place and only logs.
        if (identifier==null || identifier.length()==0) {
            MSLogger.error("Identifier cannot be blank");
            return;
        }
        MSSharedPreference.put(mContext, "filter_uuid", UUID);
        MSSharedPreference.put(mContext, "region_identifier", identifier);
    }

    /** To set either a string or int value against a key for a user
     * @param key key to be registered
     * @param value key's value
     */
    public void setUserFacts(@NonNull String key, @NonNull String value) {
        // Empty keys are skipped silently. The final argument is passed as true in every overload.
        if(key != null && key.length() > 0 && value != null)
            MSSharedPreference.setFact(mContext, key, value, true);
    }

    /** To set int value against a key for a user
     * @param key key to be registered
     * @param value key's value
     */
    public void setUserFacts(@NonNull String key, int value) {
        if(key != null && key.length() > 0)
            MSSharedPreference.setFact(mContext, key, value, true);
    }

    /** To set Long value against a key for a user
     * @param key key to be registered
     * @param value key's value
     */
    public void setUserFacts(@NonNull String key, long value) {
        if(key != null && key.length() > 0)
            MSSharedPreference.setFact(mContext, key, value, true);
    }

    /** To set Float value against a key for a user
     * @param key key to be registered
     * @param value key's value
     */
    public void setUserFacts(@NonNull String key, float value) {
        if(key != null && key.length() > 0)
            MSSharedPreference.setFact(mContext, key, value, true);
    }

    /**
     * Method to enable geofence monitoring and ranging for all registered geofence locations
     *
     * @param enable Set this to true to enable geofence monitoring and ranging
     */
    public void enableGeofences(boolean enable) {
        // The flag is stored before monitoring starts or stops, so it is kept even if that call
        // fails.
        MSSharedPreference.put(mContext, "BSGeofencesEnabled", enable);
        if (enable) {
            place.startGeofenceMonitoring();

        } else {
            place.stopGeofenceMonitoring();
        }
    }

    /**
     * Method to get the currently set developer token for syncing with the server. This would be same as the Beaconstac token
     *
     * @return developer token
     */
    public String getDevToken() {
        String dev_token = MSSharedPreference.getString(mContext, "developer_token", "");
        // An empty stored token falls back to the api_key string resource.
        if(dev_token==null || dev_token.length()==0) {
            dev_token = mContext.getResources().getString(R.string.api_key);
        }
        return dev_token;
    }

    /**
     * Method to set the developer token for syncing with the server.
     *
     * @param devToken developer token
     */
    public void setDevToken(String devToken) {
        MSSharedPreference.put(mContext, "developer_token", devToken);
    }

    /**
     * Method to get the currently set organization id for syncing with the server. This would be same as the Beaconstac organization id
     *
     * @return organization id
     */
    public long getOrgId() {
        long org_id = MSSharedPreference.getLong(mContext, "organization_id", 0);
        // 0 means not set, so 0 can never be stored as a real organization id; it is replaced by
        // the organization_id resource.
        if(org_id==0) {
            org_id = mContext.getResources().getInteger(R.integer.organization_id);
        }
        return org_id;
    }

    /**
     * Method to set the organization_id for syncing with the server. Get this from the campaign dashboard
     *
     * @param organization_id organization ID for the developer
     */
    public void setOrgId(long organization_id) {
        MSSharedPreference.put(mContext, "organization_id", organization_id);
    }

    /**
     * Method to get the currently set active scan duration time for fetching the scan response during active scan
     *
     * @return duration time in milliseconds for active scan, Returns 5005 if value is not set.
     */
    public int getActiveScanDuration() {
        // 5005 ms when no value has been stored.
        return MSSharedPreference.getInt(mContext, "scandurationactive", 5005);
    }

    /**
     * Set the name for a user to identify in Analytics and datapoints
     * @param firstName user first name
     * @param lastName user last name
     */
    public void setUserName(String firstName, String lastName) {
        MSSharedPreference.put(mContext, "analytics_first_name", firstName);
        MSSharedPreference.put(mContext, "analytics_last_name", lastName);
    }

    public void setTriggerNotificationEnabled(boolean isActive) {
        MSSharedPreference.put(mContext, "notificationState", isActive);
    }

    public void setPlaceSynceEnabled(boolean isEnabled) {
        MSSharedPreference.put(mContext, "sync_places", isEnabled);
    }

    /**
     * Method to set the active scan duration time for fetching the BLE scan response
     *
     * @param millis duration time in milliseconds
     *               Note: The value must be between 20ms and 30000 ms, inclusive.
     */
    public boolean setActiveScanDuration(int millis) {
        // Accepts 20 to 30000 ms inclusive; 19 and 30001 return false and nothing is stored.
        if((millis < 20 || (30 * 1000) < millis)) {
            return false;
        } else {
            // Returns whatever MSSharedPreference.put reports for the write.
            return MSSharedPreference.put(mContext, "scandurationactive", millis);
        }
    }

    /**
     * Method to get the currently set passive scan duration time for fetching the BLE scan response
     *
     * @return duration time in milliseconds for passive scan, Returns 5005 if value is not set.
     */
    public int getPassiveScanDuration() {
        return MSSharedPreference.getInt(mContext, "scandurationpassive", 5005);
    }

    /**
     * Method to set the passive scan duration time for fetching the BLE scan response
     *
     * @param millis duration time in milliseconds
     *               Note: The value must be between 20ms and 30000 ms, inclusive.
     */
    public boolean setPassiveScanDuration(int millis) {
        if((millis < 20 || (30 * 1000) < millis)){
            return false;
        } else {
            return MSSharedPreference.put(mContext, "scandurationpassive", millis);
        }
    }

    /**
     * Method to sync the rules, notifications and beacons from server
     */
    public void syncRules() {
        // The rule sync runs first, then notifications, then beacons.
        ruleProcessor.syncWithServer(true);
        syncNotifications();
        // Only this step sends the beacon sync broadcasts; the rule and notification syncs send
        // none here.
        syncBeacons();
    }

    /**
     * Method to sync the tags from server
     */
    public void syncTags() {
        // A new MSTags is created on every call.
        new MSTags(mContext).syncTagsWithServer();
    }

    /**
     * Method to get MSRule object given it's ruleID. The ruleID is same as the ID on Beaconstac dashboard
     *
     * @param ruleID rule object ID for which the rule object needs to be returned
     * @return MSRule object
     */
    public MSRule getRuleForID(int ruleID) {
        return MSSQLiteOpenHelper.getInstance(mContext.getApplicationContext()).getRuleForId(ruleID);
    }

    /**
     * Method to get an MSNotificationData object given it's ID. The ID is same as the ID on Beaconstac dashboard.
     *
     * @param ID ID of the MSNotificationData object that needs to be returned
     * @return the MSNotificationData object with the given ID
     */
    public MSNotifData getNOtificationForID(int ID) {
        return MSSQLiteOpenHelper.getInstance(mContext.getApplicationContext()).getNotificationByID(ID);
    }

    /**
     * Method to sync the places from server
     */
    public void syncPlaces() {
        // Uses a new MSPlace, not the one held in the field place.
        new MSPlace(mContext).syncPlacesWithServer();
    }

    /**
     * Method to sync the notifications from server
     */
    public void syncNotifications() {
        new MSNotifications(mContext).syncNotificationsWithServer();
    }

    /**
     * Method gives you the list of all places that Beaconstac knows for this developer account.
     *
     * @return ArrayList of all places
     */
    public ArrayList<MSPlace> getAllPlaces() {
        return new MSPlace(mContext).getAllPlaces();
    }

    /**
     * Method to get all rules associated with a particular beacon.
     *
     * @param beaconPrimaryKey primary key for the database
     * @return array of all rules associated with this beacon
     */
    public ArrayList<Integer> getRulesForBeacon(int beaconPrimaryKey) {
        return MSSQLiteOpenHelper.getInstance(mContext.getApplicationContext()).getRulesForBeacon(beaconPrimaryKey);
    }

    /**
     * Method to get all rules that have geofence triggers.
     *
     * @return list of all rules associated with a geofence
     */
    public ArrayList<MSRule> getAllRulesByPlaces() {
        return MSSQLiteOpenHelper.getInstance(mContext.getApplicationContext()).getAllRulesForPlaces();
    }

    /**
     * Method to get all beacons associated with a particular rule.
     *
     * @param ruleID primary key for the database
     * @return array of all beacons associated with this rule
     */
    public ArrayList<Integer> getBeaconsForRule(int ruleID) {
        return MSSQLiteOpenHelper.getInstance(mContext.getApplicationContext()).getBeaconsForRule(ruleID);
    }

    /** Set affinity level to filter beacons fetched during beacon scanning.
     * @param affinity
     */
    public void setBeaconAffinity(MSBLEService.MSBeaconAffinity affinity) {
        // Stores the affinity's value field, not the enum itself.
        MSSharedPreference.put(mContext, "msbeaconaffinity", affinity.value);
    }

    /** Enable or disable filtering ranged beacons to the beacons of the account.
     * @param enable true or false
     */
    public void setFilterAccountBeaconsOnRangingEnabled(boolean enable) {
        MSSharedPreference.put(mContext, "filter_account_beacons", enable);
    }

    /**
     * Fetches and stores the beacon configurations from server
     */
    public void syncBeacons() {
        // getOrgId may return the organization_id resource when no id has been stored.
        final String partner_url = "https://beaconstac.example/api/1.0/beacons/?organization="+getOrgId();
        MSJsonObjectRequest postRequest = new MSJsonObjectRequest(mContext, partner_url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray results = response.getJSONArray("results");
                    SharedPreferences preferences = mContext.getSharedPreferences("com.beaconstac.beacons", Context.MODE_PRIVATE);
                    // An empty result replaces the previous cached list too.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("fetched", results.toString());
                    // commit writes synchronously on the Volley response thread.
                    editor.commit();
                    MSSQLiteOpenHelper.getInstance(mContext).insertOrUpdateBeacons(results);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Intent intent = new Intent();
                    intent.setAction("com.zensadex.beaconstac.intent.action.BEACON_SYNC_FAILURE");
                    mContext.sendBroadcast(intent);
                    // The return prevents a success broadcast from following the failure
                    // broadcast.
                    return;
                }
                Intent intent = new Intent();
                intent.setAction("com.zensadex.beaconstac.intent.action.BEACON_SYNC_SUCCESS");
                mContext.sendBroadcast(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Intent intent = new Intent();
                intent.setAction("com.zensadex.beaconstac.intent.action.BEACON_SYNC_FAILURE");
                mContext.sendBroadcast(intent);
            }
        });
        // The request runs asynchronously; the result comes only through the two broadcasts.
        MSVolleySingleton.getInstance(mContext).addToRequestQueue(postRequest);
    }

    /**
     * returns the last fetched beacon set from server
     * @return array of beacons
     */
    public ArrayList<MSBeacon> getBeacons() {
        // Reads the cache written by syncBeacons; before any sync, the "[]" default gives an empty
        // list.
        SharedPreferences preferences = mContext.getSharedPreferences("com.beaconstac.beacons", Context.MODE_PRIVATE);
        String results = preferences.getString("fetched", "[]");
        ArrayList<MSBeacon> msBeaconsList = new ArrayList<>();
        try {
            JSONArray resultsArray = new JSONArray(results);
            msBeaconsList = JsonParser.resultParser(resultsArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msBeaconsList;
    }

    /**
     * returns the hashMap containing beacon object with it's associated place object
     * @return hashmap of beacon with a place
     */
    public HashMap<MSBeacon, MSPlace> getBeaconPlaceMap() {
        HashMap<MSBeacon, MSPlace> beaconPlaceMap = new HashMap<>();
        ArrayList<MSBeacon> beacons = getBeacons();
        ArrayList<MSPlace> places = getAllPlaces();

        // Compares every beacon with every place; a beacon with no matching place id is left out
        // of the map.
        for(MSBeacon beacon : beacons) {
            int placeId = beacon.getPlaceId();
            for(MSPlace place : places) {
                // When several places share an id, the last match wins.
                if(place.getPlaceID()==placeId)
                    beaconPlaceMap.put(beacon, place);
            }
        }
        return beaconPlaceMap;
    }

    public boolean isPowerSaving() {
        return MSSharedPreference.getBoolean(mContext, "powersaving", false);
    }

    public void setIsPowerSaving(boolean isPowerSaving) {
        MSSharedPreference.put(mContext, "powersaving", isPowerSaving);
    }

    public boolean isAutoManageBluetooth() {
        return MSSharedPreference.getBoolean(mContext, "autoManageBT", false);
    }

    public void setIsAutoManageBluetooth(boolean isAutoManageBT) {
        MSSharedPreference.put(mContext, "autoManageBT", isAutoManageBT);
    }
    /**
     * Read by BTToggleService to start the Bluetooth toggling only while the screen is off.
     */
    protected boolean isScreenOn() {
        return isScreenOn;
    }

    protected void setIsScreenOn(boolean is) {
        isScreenOn = is;
    }
}
