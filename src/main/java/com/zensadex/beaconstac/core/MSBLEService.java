/*
 * Runs an Android service that drives a repeating Handler loop, switching BLE scanning on and off,
 * and turns iBeacon advertisements that carry the configured UUID into tracked beacons keyed
 * "uuid:major:minor". Scan callbacks feed getBeaconFromScanResult and then buildEventMap, which
 * picks the strongest beacon and produces camp and exit events; goActive and checkAndGoPassive
 * produce region entry and exit. Events go out as broadcasts and, depending on resource flags, to
 * analytics and to the rule processor, including place rules read from SQLite. Scan callbacks, the
 * main loop and the Bluetooth and screen receivers share rangedBeacons, mMSBeaconTimeMap,
 * campedOnBeacon and scanMode. onCreate must run first to set the context and instance;
 * onStartCommand then registers the Bluetooth receiver, calls init to start the loop, and loads
 * the account beacons.
 */
package com.zensadex.beaconstac.core;

import android.app.ActivityManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.zensadex.beaconstac.R;
import com.zensadex.beaconstac.models.MSAction;
import com.zensadex.beaconstac.models.MSBeacon;
import com.zensadex.beaconstac.models.MSRule;
import com.zensadex.beaconstac.models.MSSQLiteOpenHelper;
import com.zensadex.beaconstac.utils.JsonParser;
import com.zensadex.beaconstac.utils.MSBeaconParser;
import com.zensadex.beaconstac.utils.MSLogger;
import com.zensadex.beaconstac.utils.MSScanResult;
import com.zensadex.beaconstac.utils.MSSharedPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * MSBLEService - This is the heart of the SDK. It executes a main loop that scans for BLE packets, processes them and generates events.
 */
public class MSBLEService extends Service {

    /**
     * Scan window lengths copied from Beaconstac in init. The main loop passes them to
     * postDelayed, so they are in milliseconds.
     */
    private int GLOBAL_SCAN_DURATION_ACTIVE;
    private int GLOBAL_SCAN_DURATION_PASSIVE;

    /**
     * RSSI floor for camping: buildEventMap only considers a beacon whose mean RSSI is above -75.
     */
    private static final int CAMPING_THRESHOLD = 75;
    /**
     * ScanSettings mode constant. goActive sets low latency and checkAndGoPassive sets low power;
     * it is read only when init or changeScanSettings builds mScanSettings.
     */
    private int mScanningMode;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the service, the main thread. The main loop and the posted pre-Lollipop results run there.
     */
    private Handler mBLEScanHandler = new Handler();
    /**
     * Current scan window; it follows scanMode and is set by init, goActive and checkAndGoPassive.
     */
    private int scanDuration;
    // Check if it is scanning
    private boolean mIsScanning;

    /**
     * UUID that an advertisement must carry to be tracked. It is loaded from the "filter_uuid"
     * preference only while the field is null.
     */
    private UUID mBeaconUUID;

    /**
     * Strength of the camping bias. campOnBeacon gives the camped beacon +value and every other
     * ranged beacon -value; for example, Medium sets +4 and -4.
     */
    public enum MSBeaconAffinity {
        MSBeaconAffinityNone(0),
        MSBeaconAffinityLow(3),
        MSBeaconAffinityMedium(4),
        MSBeaconAffinityHigh(5);

        int value;

        private MSBeaconAffinity(int value) {
            this.value = value;
        }

        /**
         * Linear search over the constants by their numeric value. Any number other than 0, 3, 4
         * or 5 returns null.
         */
        public static MSBeaconAffinity getMSBeaconAffinityType(int val) {
            MSBeaconAffinity[] affinitys = MSBeaconAffinity.values();
            for (MSBeaconAffinity affinity : affinitys) {
                if (affinity.value == val) {
                    return affinity;
                }
            }
            return null;
        }
    }

    /**
     * Active uses the short window and low latency. Passive starts after 10 s without a sighting
     * and uses longer pauses and low power.
     */
    private enum ScanMode {
        Passive(0),
        Active(1);

        private int value;

        private ScanMode(int value) {
            this.value = value;
        }
    }

    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Beacons being tracked, keyed by Java's lower-case UUID text plus major and minor.
     * getBeaconFromScanResult adds entries and only clearStaleBeacons removes them.
     */
    private HashMap<String, MSBeacon> rangedBeacons;
    /**
     * Last sighting time per key, in ms. It holds every matching-UUID advertisement, including
     * ones that filtering keeps out of rangedBeacons, and clearStaleBeacons drops each key 10 s
     * after its last sighting.
     */
    private HashMap<String, Long> mMSBeaconTimeMap;
    /**
     * Registered beacons parsed from shared preferences by populateAccountBeacons. They use the
     * same key form, so a scan key can be looked up directly.
     */
    private HashMap<String, MSBeacon> accountBeacons;
    /**
     * Beacon currently camped on, or null. buildEventMap, clearStaleBeacons, goActive and
     * checkAndGoPassive set or clear it.
     */
    private MSBeacon campedOnBeacon;
    /**
     * Last beacon camped on. Exits here do not clear it; it feeds place exit rules and the
     * onBeacon field of region-exit analytics.
     */
    private MSBeacon lastCampedOnBeacon;
    /**
     * Set by clearStaleBeacons to the only beacon left in rangedBeacons when a stale key is
     * dropped. Region-exit analytics fall back to it when lastCampedOnBeacon is null.
     */
    private MSBeacon lastExitedBeacon;
    /**
     * Monitor held for all of buildEventMap, so only one caller at a time can run the camp and
     * exit decisions.
     */
    private final Object campingInProgress = new Object();
    private final IBinder mBinder = new MSBLEServiceBinder();
    /**
     * Time of the last tracked sighting or activation, in ms. checkAndGoPassive measures the 10 s
     * timeout from it.
     */
    private long lastRanged;
    /**
     * Loaded from the "msbeaconaffinity" preference the first time init runs with Bluetooth on,
     * defaulting to Medium.
     */
    private MSBeaconAffinity beaconAffinity;
    private MSRuleProcessor ruleProcessor;
    private MSAnalytics analytics;
    private String mRegionIdentifier;
    /**
     * Reference to the service for use inside anonymous classes, where this means the inner
     * object; main passes it to Beaconstac.getInstance.
     */
    private MSBLEService self = this;

    /**
     * Set to true by init only while the adapter is enabled. While it is false, main returns
     * without reposting, which ends the loop.
     */
    private boolean bluetoothStateOn = false;
    private ScanMode scanMode;
    /**
     * When true, only registered account beacons are tracked, and region entry needs at least one
     * ranged beacon. Read from "filter_account_beacons" with default true.
     */
    boolean isFilterAccountBeacons;
    private IntentFilter screenStateFilter;
    private IntentFilter bleFilter;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at that instance.
     */
    private static MSBLEService mInstance;
    private ScanCallback mScanCallBack;
    private List<ScanFilter> mScanFilters;
    private ScanSettings mScanSettings;

    /** Returns the singleton instance of this class */
    public static MSBLEService getInstance() {
        // Null before onCreate has run and after onDestroy.
        return mInstance;
    }

    /**
     * init() - Initializes various parts of the SDK
     */
    public synchronized void init() {
        // The adapter is kept across calls; it is null only on the first call or after onDestroy.
        if (mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (mBluetoothAdapter == null) {
            MSLogger.error("BluetoothAdapter is not available on an emulator. Please make sure that you use the SDK on an actual Android device");
            return;
        }

        // When Bluetooth is off, everything below is skipped and main.run at the end returns at
        // once unless an earlier init set bluetoothStateOn. bleStateChangeReceiver calls init
        // again after STATE_ON while scanMode is still null.
        if (mBluetoothAdapter.isEnabled()) {
            bluetoothStateOn = true;
            Beaconstac beaconstac = Beaconstac.getInstance(this);
            GLOBAL_SCAN_DURATION_ACTIVE = beaconstac.getActiveScanDuration();
            GLOBAL_SCAN_DURATION_PASSIVE = beaconstac.getPassiveScanDuration();
            // Starts with the active window, matching the Active mode that goActive selects below.
            scanDuration = GLOBAL_SCAN_DURATION_ACTIVE;

                /*
                    Initialize different variables if they haven't been initialized already
                 */
            if (rangedBeacons == null) {
                rangedBeacons = new HashMap<String, MSBeacon>();
            }

            if (mMSBeaconTimeMap == null) {
                mMSBeaconTimeMap = new HashMap<String, Long>();
            }

            if (mBeaconUUID == null) {
                // Read only while the field is null, so later init calls keep the UUID loaded
                // first.
                mBeaconUUID = UUID.fromString(MSSharedPreference.getString(this, "filter_uuid", ""));
            }

            // Re-read on every init, unlike the fields around it, so a changed preference takes
            // effect at the next init. It uses mContext, which onCreate sets.
            isFilterAccountBeacons = MSSharedPreference.getBoolean(mContext, "filter_account_beacons", true);

            if (mRegionIdentifier == null) {
                mRegionIdentifier = MSSharedPreference.getString(this, "region_identifier", "");
            }

            if (beaconAffinity == null) {
                // Medium is used when no value has been stored.
                int savedAffinity = MSSharedPreference.getInt(this, "msbeaconaffinity", MSBeaconAffinity.MSBeaconAffinityMedium.value);
                // The static method is resolved through the field's type, so the call works while
                // the field is still null. A stored value outside the enum yields null here.
                beaconAffinity = beaconAffinity.getMSBeaconAffinityType(savedAffinity);
            }

            if (scanMode == null) {
                // First activation only: enters Active without a region-entry event, refreshes
                // lastRanged, builds low-latency settings and may create the rule processor and
                // analytics.
                goActive(false);
            }

            if (lastRanged == 0l) {
                lastRanged = System.currentTimeMillis();
            }

            // Registered once per service instance; onDestroy unregisters it.
            if (screenStateFilter == null) {
                    /*
                        Register screen status reciever
                     */
                screenStateFilter = new IntentFilter();
                screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
                screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
                this.registerReceiver(screenStateReceiver, screenStateFilter);
            }

            // Logs a login analytics event on each init that runs with Bluetooth on and analytics
            // enabled.
            if (isAnalyticsEnabled()) {
                HashMap<String, String> eventDict = new HashMap<String, String>();
                eventDict.put("regionIdentifier", mRegionIdentifier);
                if (this.getAnalytics() != null) {
                    this.getAnalytics().logEvent("login", eventDict);
                }
            }

            // SDK 21 and later scan through BluetoothLeScanner with a ScanCallback; SDK 18 to 20
            // use the adapter's LeScanCallback; below 18 no callback is created.
            if (Build.VERSION.SDK_INT >= 21) {
                // Builds settings only when none exist; on a first init, goActive above has
                // already built them.
                if (mScanSettings == null) {
                    mScanSettings = new ScanSettings.Builder()
                            .setScanMode(mScanningMode)
                            .build();
                }

                // The callback is kept across init calls, so stopScan still stops a running scan.
                if (mScanCallBack == null) mScanCallBack = new ScanCallback() {
                    // Each tracked beacon refreshes Active mode (entering the region if the mode
                    // was Passive) and reruns the camp and exit logic.
                    @Override public void onScanResult(int callbackType, ScanResult result) {
                        MSBeacon beacon = getBeaconFromScanResult(new MSScanResult(result));
                        if (beacon != null) {
                            goActive(true);
                            buildEventMap();
                        }
                    }

                    // Every result is parsed, so RSSI samples and sighting times are recorded. The
                    // list grows by one entry per result, so it is non-empty whenever the batch
                    // is.
                    @Override public void onBatchScanResults(List<ScanResult> results) {
                        ArrayList<MSBeacon> beacons = new ArrayList<>();
                        for (ScanResult res : results) {
                            MSBeacon b = getBeaconFromScanResult(new MSScanResult(res));
                            beacons.add(b);
                        }
                        if (beacons.size() > 0) {
                            goActive(true);
                            buildEventMap();
                        }
                    }

                    // Failures are only logged; the main loop keeps switching start and stop on
                    // its schedule.
                    @Override public void onScanFailed(int errorCode) {
                        MSLogger.error("Scan failed. Error code : " + errorCode);
                    }
                };
            } else if (Build.VERSION.SDK_INT >= 18) {
                // Created once, so stopLeScan receives the same callback instance that startLeScan
                // registered.
                if (oldScanCallBack == null) oldScanCallBack = new BluetoothAdapter.LeScanCallback() {
                    @Override public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                        // This callback comes on a binder thread; the result is handed to the main
                        // loop's thread, which alone touches the beacon maps.
                        mBLEScanHandler.post(new Runnable() {
                            @Override public void run() {
                                MSBeacon beacon = getBeaconFromScanResult(new MSScanResult(device, rssi, scanRecord));
                                if (beacon != null) {
                                    goActive(true);
                                    buildEventMap();
                                }
                            }
                        });
                    }
                };
            }
        }

        // Starts the loop on every init call. If init runs again while the loop is live, the
        // pending post is removed first, so one chain of posts runs.
        mBLEScanHandler.removeCallbacks(main);
        // Runs the first step on the caller's thread. With mIsScanning false it starts scanning;
        // with it true it stops scanning and waits for the pause.
        main.run();
    }

    /**
     * startAutoScan() - starts BTToggleService when Bluetooth is managed automatically
     */
    protected void startAutoScan() {
        // If BTToggleService isn't running and Bluetooth is auto-managed, launch it.
        Beaconstac bstac = Beaconstac.getInstance(mContext);
        // Starts BTToggleService only when it is not already running and Bluetooth auto-management
        // is on.
        if (!isMyServiceRunning(BTToggleService.class) && bstac.isAutoManageBluetooth()) {
            this.startService(new Intent(this.getBaseContext(), BTToggleService.class));
        }
    }

    /**
     * Stops BTToggleService through its static instance and clears that reference. Nothing happens
     * if the running-service list lacks it or the static field is null.
     */
    public void stopAutoScan() {
        // If an existing instance of BTToggleService is active and not null, stop it.
        if (isMyServiceRunning(BTToggleService.class) && BTToggleService.btToggleService != null) {
            BTToggleService.btToggleService.stopSelf();
            BTToggleService.btToggleService = null;
        }
    }

    /**
     * isMyServiceRunning(Class<?>) - Checks if serviceClass matches a running service
     * @param serviceClass - the class to check against
     * @return True if a matching instance is found
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Integer.MAX_VALUE requests every running service; the match is on the fully qualified
        // class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * goActive(Boolean) - Sets the scan mode to ACTIVE
     * @param beaconDetected - whether a beacon was detected, in which case the region entry is reported
     */
    private void goActive(boolean beaconDetected)
    {
        // Every call refreshes lastRanged, so each tracked sighting postpones the 10 s passive
        // timeout. The rest of the method runs only on the change into Active.
        lastRanged = System.currentTimeMillis();

        if (scanMode != ScanMode.Active) {
            scanMode = ScanMode.Active;
            scanDuration = GLOBAL_SCAN_DURATION_ACTIVE;
            if (Build.VERSION.SDK_INT >= 21) {
                // Only SDK 21 and later have a scan mode setting; on older APIs this field is not
                // used.
                mScanningMode = ScanSettings.SCAN_MODE_LOW_LATENCY;
            }
            // A running scan keeps the settings it started with; the rebuilt ones take effect at
            // the next startScan in the main loop.
            changeScanSettings();

            // The rule processor and analytics are created on the first activation that finds them
            // missing; the server sync runs only when the processor is created.
            if (this.isRuleProcessingEnabled() && ruleProcessor == null) {
                ruleProcessor = new MSRuleProcessor(this);
                ruleProcessor.syncWithServer(false);
            }

            if (this.isAnalyticsEnabled() && analytics == null) {
                analytics = new MSAnalytics(this);
            }

            // Clearing the camped beacon makes buildEventMap treat the next closest beacon as new
            // and fire CAMPED_BEACON.
            campedOnBeacon = null;

            // init passes false, so region entry is reported only when a sighting moves the mode
            // from Passive to Active.
            if (beaconDetected) {

                // With filtering, entry needs at least one ranged beacon; without filtering, any
                // tracked sighting qualifies. Both branches send the same broadcast and run the
                // same place rules.
                if (isFilterAccountBeacons && rangedBeacons.size() > 0) {
                    // Trigger entered region
                    this.logEventsAndSendBeaconstacBroadcast("ENTERED_REGION");

                    this.checkAndTriggerRulesByPlaces(MSSQLiteOpenHelper.PLACES_ENTER);
                }
                else if (!isFilterAccountBeacons) {
                    this.logEventsAndSendBeaconstacBroadcast("ENTERED_REGION");

                    this.checkAndTriggerRulesByPlaces(MSSQLiteOpenHelper.PLACES_ENTER);
                }

            }

        }
    }

    /**
     * checkAndTriggerRulesByPlaces(int) - Triggers active place rules whose beacons match the camped, exited or ranged beacons
     * @param eventType - the event type the rules are queried for
     */
    private void checkAndTriggerRulesByPlaces(int eventType) {

        // get all rules Which have placesId query it with respect to those placesId
        ArrayList<MSRule> ruleResults = null;
        // Loads every rule linked to places for this event type, such as PLACES_ENTER or
        // PLACES_EXIT.
        ruleResults = MSSQLiteOpenHelper.getInstance(this.getApplicationContext()).getAllRulesForPlacesByEventType(eventType);

        for (int j = 0; j < ruleResults.size(); j++) {
            MSRule rule = ruleResults.get(j);
            // Maps each place beacon key to its id. Lookups below use upper-cased local keys, so
            // only keys stored in upper case can match.
            HashMap<String,String> placeBeacons = new HashMap<String,String>();
            JSONArray placeBeaconsArray = null;

            // Only rules in state "A" are evaluated; rules in any other state are passed over.
            if (rule.getState().equals("A")) {

                // A malformed places array is logged and leaves the array null, so that rule is
                // skipped.
                try {
                    placeBeaconsArray = new JSONArray(rule.getPlacesBeacons());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (placeBeaconsArray != null) {
                    for (int k=0; k < placeBeaconsArray.length(); k++) {
                        String beaconkey = null;
                        String beaconid = null;
                        // An entry missing either field leaves a null and is left out of the map.
                        try {
                            beaconkey = placeBeaconsArray.getJSONObject(k).get(MSBeacon.BEACON_KEY).toString();
                            beaconid = placeBeaconsArray.getJSONObject(k).get(MSBeacon.BEACON_ID).toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (beaconkey != null && beaconid != null) {
                            placeBeacons.put(beaconkey, beaconid);
                        }
                    }
                    // For exit events, a match on the last camped beacon, then on the last exited
                    // beacon, triggers the rule once and ends the loop over rules, so later rules
                    // are not checked.
                    if (lastCampedOnBeacon != null) {
                        if (eventType == MSSQLiteOpenHelper.PLACES_EXIT && placeBeacons.containsKey(lastCampedOnBeacon.getBeaconKey().toUpperCase())) {
                            generateActionArrayAndTriggerRule(rule);
                            break;
                        }
                    }
                    if (lastExitedBeacon != null) {
                        if (eventType == MSSQLiteOpenHelper.PLACES_EXIT && placeBeacons.containsKey(lastExitedBeacon.getBeaconKey().toUpperCase())) {
                            generateActionArrayAndTriggerRule(rule);
                            break;
                        }
                    }
                    // Checked for every event type, exits included. The rule fires once for each
                    // matching ranged key and the loop goes on to later rules; two ranged beacons
                    // in one place fire it twice.
                    for (String key : rangedBeacons.keySet()) {
                        if (placeBeacons.containsKey(key.toUpperCase())) {
                            generateActionArrayAndTriggerRule(rule);
                        }
                    }

                }
            }

        }

    }

    /**
     * Parses the rule's action JSON; if parsing fails, nothing is sent. Otherwise ruleProcessor
     * converts the actions and a TRIGGERED_RULE broadcast carries them under the rule's name.
     */
    private void generateActionArrayAndTriggerRule(MSRule rule) {
        JSONArray actions = null;

        try {
            actions = new JSONArray(rule.getActions());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (actions != null) {
            ArrayList<MSAction> actionArray = ruleProcessor.convertToActionArray(actions, rule.getId(), rule.getName());
            this.logEventsAndSendBeaconstacBroadcast(rule.getName(), actionArray);
        }
    }

    /**
     * checkAndGoPassive() - If no beacon has been ranged for a while, sets the scan mode to Passive
     */
    private void checkAndGoPassive()
    {
        // Passes only when more than 10,000 ms have gone by since lastRanged, and only while
        // Active. For example, 10,001 ms passes and exactly 10,000 ms does not.
        if ((System.currentTimeMillis() - lastRanged) > 10000L && scanMode == ScanMode.Active) {
            scanMode = ScanMode.Passive;
            scanDuration = GLOBAL_SCAN_DURATION_PASSIVE;
            if (Build.VERSION.SDK_INT >= 21) {
                mScanningMode = ScanSettings.SCAN_MODE_LOW_POWER;
            }
            changeScanSettings();

            // A camped beacon with an empty key is not exited here, but it is still cleared below
            // by campOnBeacon.
            if (campedOnBeacon != null && campedOnBeacon.getBeaconKey().length() > 0) {
                exitBeacon(campedOnBeacon, null);
                campedOnBeacon = null;
            }
            // An empty key resets every ranged beacon, clearing all biases and camped flags.
            campOnBeacon("");
            // Exit place rules run before the EXITED_REGION broadcast, while lastCampedOnBeacon
            // and lastExitedBeacon still hold their last values.
            this.checkAndTriggerRulesByPlaces(MSSQLiteOpenHelper.PLACES_EXIT);

            this.logEventsAndSendBeaconstacBroadcast("EXITED_REGION");
        }
    }


    /**
     * Both flags are boolean resources, read again on each call.
     */
    private boolean isRuleProcessingEnabled() {
        return getResources().getBoolean(R.bool.ruleProcessingEnabled);
    }

    private boolean isAnalyticsEnabled() {
        return getResources().getBoolean(R.bool.analyticsEnabled);
    }

    /**
     * Creates analytics on first use when enabled; returns null whenever analytics is disabled.
     */
    private MSAnalytics getAnalytics() {
        if (!this.isAnalyticsEnabled()) {
            return null;
        }
        if (analytics == null) {
            analytics = new MSAnalytics(this);
        }
        return analytics;
    }

    /**
     * getBeaconFromScanResult(MSScanResult) - Returns the MSBeacon matching a ScanResult
     * @param result - the scan result to look up
     * @return MSBeacon, or null if the result isn't a tracked beacon
     */
    private MSBeacon getBeaconFromScanResult(MSScanResult result) {
        MSBeacon beacon = null;
        // Raw advertisement bytes. Because of && below, the UUID comparison runs only for frames
        // that isBeacon accepts.
        byte [] resultBytes =  result.getScanRecord();
        UUID uuid = MSBeaconParser.getUUID(resultBytes);
        // Check if the advertising packet is an iBeacon frame and if it matches the UUID specified by Beaconstac account
        if(MSBeaconParser.isBeacon(resultBytes) && uuid.equals(mBeaconUUID)) {

            int major = MSBeaconParser.getMajor(resultBytes);
            int minor = MSBeaconParser.getMinor(resultBytes);

            // Joins the UUID text, major and minor with colons; for example, major 100 and minor 7
            // give "<uuid>:100:7", the same form populateAccountBeacons builds.
            String key = new StringBuilder().append(uuid.toString()).append(":").append(major).append(":").append(minor).toString();
            beacon = rangedBeacons.get(key);

            //Save the timestamp of the latest beacon sighting
            mMSBeaconTimeMap.put(key, System.currentTimeMillis());

            // Account beacons aren't loaded yet, load them and skip this result
            if (isFilterAccountBeacons && (accountBeacons == null || accountBeacons.size() == 0)) {
                // Reloads account beacons, which starts a sync if none are stored. This result
                // returns null, so it produces no events.
                this.populateAccountBeacons();
                beacon = null;
            }
            else {
                //If this beacon is first of its kind seen by service, take it from the account beacons
                if (beacon == null) {
                    //If account beacons only mode is enabled, make sure only registered beacons are tracked
                    if (isFilterAccountBeacons && accountBeacons.containsKey(key)) {
                        // The account beacon object itself becomes the ranged entry, so RSSI
                        // samples added below go onto the same object held in accountBeacons.
                        beacon = accountBeacons.get(key);
                        rangedBeacons.put(key, beacon);
                    }
                    else if (!isFilterAccountBeacons) {
                        // A beacon missing from the account list, or with no list cached, is
                        // tracked on its own.
                        beacon = accountBeacons != null ? accountBeacons.get(key) : null;
                        if (beacon == null) beacon = new MSBeacon(uuid, major, minor);
                        rangedBeacons.put(key, beacon);
                    }

                }

                // Adding latest RSSI into the beacon object
                if (beacon != null && result.getRssi() < 0) {
                    beacon.addBeaconState(result.getRssi());
                }
            }

        }

        return beacon;
    }

    /**
     * buildEventMap() - The heart of the SDK, generates camp-on and exit events based on MSBeacons seen
     */
    private void buildEventMap() {
        // The lock covers stale removal too, so an exit from clearStaleBeacons cannot interleave
        // with the camp decision below.
        synchronized (campingInProgress) {
            String beaconKey;
            String campedOnBeaconKey = "";
            // Candidate window: a nonzero mean between -75 and -5, both bounds excluded. For means
            // -60, -70 and -80, -60 wins; a mean of -3 is never chosen.
            int globalMaxRssi = -CAMPING_THRESHOLD;
            int globalMinRssi = -5;
            String closestBeaconKey = "";
            // Stays true only if every ranged beacon reports far, or if none is ranged.
            boolean beaconsFar = true;

            // Stale beacons are removed first, so exits for vanished beacons happen before the
            // closest-beacon search.
            clearStaleBeacons();

            MSBeacon beacon;
            ArrayList<MSBeacon> rangedBeaconList = new ArrayList<MSBeacon>();
            Iterator iterator = rangedBeacons.keySet().iterator();
            while (iterator.hasNext()) {
                beaconKey = (String) iterator.next();
                rangedBeaconList.add(rangedBeacons.get(beaconKey));
                MSLogger.debug("Obtain ranged beacons", beaconKey);
            }

            // Goes out at most once per second; see the RANGED_BEACON case.
            this.logEventsAndSendBeaconstacBroadcast("RANGED_BEACON", rangedBeaconList, null);

            // Find the closest beacon
            iterator = rangedBeacons.entrySet().iterator();
            while(iterator.hasNext()) {
                Map.Entry<String, MSBeacon> entry = (Map.Entry<String, MSBeacon>) iterator.next();
                beaconKey = entry.getKey();
                beacon = rangedBeacons.get(beaconKey);

                if (beacon.getMeanRSSI() != 0 && (beacon.getMeanRSSI() > globalMaxRssi) && (beacon.getMeanRSSI() < globalMinRssi)) {
                    globalMaxRssi = beacon.getMeanRSSI();
                    closestBeaconKey = beaconKey;
                }

                // If an existing beacon is seen, then the beacons aren't far, reset this flag
                if (!beacon.isFar()) {
                    beaconsFar = false;
                    continue;
                }

                MSLogger.debug("Obtain", "Far "  + beacon.getBeaconKey());
            }
            MSLogger.debug("Obtain", "Closest " + closestBeaconKey);

            // Check if we are camping on the closest beacon. If not we have entered the beacon's region
            boolean newBeacon = true;
            // newBeacon stays true when nothing is camped on, which lets CAMPED_BEACON fire below.
            if (campedOnBeacon != null) {
                newBeacon = false;
                campedOnBeaconKey = campedOnBeacon.getBeaconKey();
            }
            // The camped key has an upper-case UUID and the ranged map's key does not, so while
            // camped this is entered on every pass and the biases are set again. A candidate
            // always has a mean above -75, so the threshold check below passes whenever a closest
            // key exists.
            if (!campedOnBeaconKey.equals(closestBeaconKey)) {
                if (globalMaxRssi > -CAMPING_THRESHOLD) {
                    // Switching from one beacon to another exits the old one first.
                    boolean switched = !newBeacon && !campedOnBeaconKey.equalsIgnoreCase(closestBeaconKey);
                    if (switched) this.exitBeacon(campedOnBeacon, rangedBeaconList);
                    // The camped beacon is taken from rangedBeacons, so it is null when
                    // closestBeaconKey is empty.
                    campedOnBeacon = rangedBeacons.get(closestBeaconKey);
                    lastCampedOnBeacon = campedOnBeacon;
                    campedOnBeaconKey = closestBeaconKey;
                    // Gives the closest beacon the positive affinity bias and all others the
                    // negative bias.
                    this.campOnBeacon(closestBeaconKey);
                    // CAMPED_BEACON fires when nothing was camped on before or another beacon was.
                    if (closestBeaconKey.length() > 0 && (newBeacon || switched)) {
                        this.logEventsAndSendBeaconstacBroadcast("CAMPED_BEACON", rangedBeaconList, rangedBeacons.get(closestBeaconKey));
                        this.handleRuleEvents("CAMPED_BEACON", rangedBeacons.get(closestBeaconKey));
                        MSLogger.debug("Obtain", "Camped on " + campedOnBeaconKey);
                    }
                }
                else if (closestBeaconKey.length() == 0) {
                    if (campedOnBeaconKey.length() > 0) {
                        this.exitBeacon(campedOnBeacon, rangedBeaconList);
                        campedOnBeacon = null;
                        campedOnBeaconKey = "";
                    }
                    MSLogger.debug("Obtain", "Camping on nothing");
                    this.campOnBeacon("");
                }
            }

            // When every beacon is far, the camped beacon is exited even if the closest search
            // picked it on this pass.
            if (beaconsFar) {
                if (campedOnBeaconKey.length() > 0) {
                    MSLogger.debug(this.getClass().getName(), "Missed exiting beacon earlier");
                    this.exitBeacon(campedOnBeacon, rangedBeaconList);
                    campedOnBeacon = null;
                    this.campOnBeacon("");
                }
                MSLogger.debug(this.getClass().getName(), "Outside all beacons");
            }
        }
    }

    /**
     * Broadcast, analytics and rule handling read the beacon before reset clears it. The list may
     * be null when called from the passive or stale paths.
     */
    private void exitBeacon(MSBeacon beacon, ArrayList<MSBeacon> rangedBeacons) {
        this.logEventsAndSendBeaconstacBroadcast("EXITED_BEACON", rangedBeacons, beacon);
        this.handleRuleEvents("EXITED_BEACON", beacon);
        MSLogger.debug("Exited", "Exited from " + beacon.getBeaconKey());
        beacon.reset();
    }

    /**
     * A key expires when its last sighting is more than 10,000 ms old, checked on each main step
     * and each buildEventMap call.
     */
    private void clearStaleBeacons() {

        String key;
        // A stale key is removed from rangedBeacons and mMSBeaconTimeMap, so it is processed once.
        Iterator<Map.Entry<String, Long>> iterator = mMSBeaconTimeMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Long> entry = iterator.next();

            //Beacon hasn't been seen in a while
            if ((System.currentTimeMillis() - entry.getValue()) > 10000) {
                key = entry.getKey();
                MSLogger.debug("Obtain-remove-beacon", key);
                // If the camped on beacon has not been seen lately. clear it.
                if (campedOnBeacon != null && campedOnBeacon.getBeaconKey().equalsIgnoreCase(key)) {
                    MSLogger.debug("Remove-camped-nodiscover", key);
                    this.exitBeacon(campedOnBeacon, null);
                    campedOnBeacon = null;
                    this.campOnBeacon("");
                }
                // Records the only beacon still in the map before removal; this is not necessarily
                // the beacon of the expiring key.
                if (rangedBeacons.size() == 1) {
                    String lastBeaconKey = rangedBeacons.keySet().toArray()[0].toString();
                    lastExitedBeacon = rangedBeacons.get(lastBeaconKey);
                }
                rangedBeacons.remove(key);
                // Removing through the iterator avoids a ConcurrentModificationException while
                // looping over the entry set.
                iterator.remove();
            }
        }
    }

    /**
     * Updates rule facts for camp and exit events and reruns rule processing when it is enabled;
     * RANGED_BEACON does nothing.
     */
    private void handleRuleEvents(String eventType, MSBeacon beacon)
    {
        switch (eventType) {
            case "RANGED_BEACON":
                break;
            case "CAMPED_BEACON":
                // Set facts NearBeacon, lastEvent and lastCampOnDate
                MSSharedPreference.setFact(this, "nearbeacon", beacon.getBeaconKey());
                MSSharedPreference.setFact(this, "lastEvent", MSRuleProcessor.MSEventType.MSEventTypeCampOn.value);
                MSSharedPreference.setFact(this, "lastCamponDate", System.currentTimeMillis());

                // Call processRule
                if (this.isRuleProcessingEnabled()) {
                    // Runs the rules after the facts above are stored, so they see this camp-on.
                    ruleProcessor.processRule();
                }
                break;

            case "EXITED_BEACON":
                // A missing camp-on date reads as 0, leaving the time on the beacon at 0.
                long lastCampOnDate = MSSharedPreference.getFact(this, "lastCamponDate", 0l);
                Long timeonBeacon = 0l;
                if (lastCampOnDate > 0) timeonBeacon = (System.currentTimeMillis() - lastCampOnDate);

                // Set fact lastEvent
                MSSharedPreference.setFact(this, "lastEvent", MSRuleProcessor.MSEventType.MSEventTypeExitBeacon.value);

                if (this.isRuleProcessingEnabled())
                {
                    // clear all pending rules
                    ArrayList<Handler> handlerArray = ruleProcessor.getHandlerArray();
                    for (int i = 0; i < handlerArray.size(); i++) {
                        Handler h = handlerArray.get(i);
                        // Removes all callbacks and messages from each handler, cancelling delayed
                        // rule work for the old beacon before the list is cleared and rules run
                        // again.
                        h.removeCallbacksAndMessages(null);
                    }
                    ruleProcessor.clearHandlerArray();
                    ruleProcessor.processRule();
                }
                break;

            default:
                MSLogger.debug(MSBLEService.class.getName(), "Unexpected event");
                break;
        }
    }

    /**
     * Public entry that sends a TRIGGERED_RULE broadcast, and analytics when enabled, for the
     * given rule name and actions.
     */
    public void triggeredRule(String ruleName, ArrayList<MSAction> actionarray) {
        this.logEventsAndSendBeaconstacBroadcast(ruleName, actionarray);
    }

    /**
     * An empty key resets every ranged beacon. Otherwise the exact, case-sensitive key match gets
     * +affinity and the camped flag, and every other beacon gets -affinity. With Medium, that is
     * +4 and -4.
     */
    private void campOnBeacon(String beaconKey)
    {
        String key;
        MSBeacon beacon;
        if (rangedBeacons != null && rangedBeacons.size() > 0) {
            Iterator iterator = rangedBeacons.keySet().iterator();
            while (iterator.hasNext()) {
                key = (String) iterator.next();
                beacon = rangedBeacons.get(key);

                if (beaconKey.length() == 0) {
                    beacon.reset();
                }
                else if (key.equals(beaconKey)) {
                    beacon.setBias(beaconAffinity.value);
                    beacon.setIsCampedOn(true);
                }
                else {
                    beacon.setBias(-beaconAffinity.value);
                    beacon.setIsCampedOn(false);
                }
            }

        }
    }

    /**
     * Time of the last RANGED_BEACON broadcast, in ms. It starts at 0, so the first broadcast goes
     * out.
     */
    long sentLastRangedBroadcast;
    private void logEventsAndSendBeaconstacBroadcast(String eventType, ArrayList<MSBeacon> rangedBeacons, MSBeacon beacon) {

        Intent i = new Intent();
        switch(eventType) {

            case "RANGED_BEACON":
                // Throttles to one broadcast per 1000 ms; passes in between are dropped, not
                // queued.
                if (System.currentTimeMillis() - sentLastRangedBroadcast > 1000) {
                    MSLogger.debug(MSBLEService.class.getName(), "Ranged " + rangedBeacons.size());
                    i.setAction("com.zensadex.beaconstac.intent.action.RANGED_BEACON");
                    i.putExtra("beacons", rangedBeacons);
                    this.sendBroadcast(i);
                    sentLastRangedBroadcast = System.currentTimeMillis();
                }
                break;

            case "CAMPED_BEACON":
                MSLogger.debug(MSBLEService.class.getName(), "Camped beacon " + beacon.getBeaconKey());

                i.setAction("com.zensadex.beaconstac.intent.action.CAMPED_BEACON");
                i.putExtra("beacon", beacon);
                this.sendBroadcast(i);

                if (this.isAnalyticsEnabled()) {
                    HashMap<String, String> eventDict = new HashMap<String, String>();
                    eventDict.put("beaconKey", beacon.getBeaconKey());
                    // The latest RSSI sample, not the mean used for camping.
                    eventDict.put("rssi", "" + beacon.getLatestRSSI());
                    eventDict.put("regionIdentifier", mRegionIdentifier);
                    if (this.getAnalytics() != null) {
                        this.getAnalytics().logEvent("beaconEnter", eventDict);
                    }
                }
                break;

            case "EXITED_BEACON":
                MSLogger.debug(MSBLEService.class.getName(), "Exited beacon " + beacon.getBeaconKey());
                i.setAction("com.zensadex.beaconstac.intent.action.EXITED_BEACON");
                i.putExtra("beacon", beacon);
                this.sendBroadcast(i);

                if (this.isAnalyticsEnabled()) {
                    HashMap<String, String> eventDict = new HashMap<String, String>();
                    eventDict.put("beaconKey", beacon.getBeaconKey());
                    eventDict.put("rssi", "" + beacon.getLatestRSSI());
                    long lastCampOnDate = MSSharedPreference.getFact(this, "lastCamponDate", 0l);
                    Long timeOnBeacon = 0l;
                    // Time on the beacon in whole seconds: 95,500 ms since camp-on gives 95. With
                    // no stored camp-on date it stays 0.
                    if (lastCampOnDate > 0) timeOnBeacon = (System.currentTimeMillis() - lastCampOnDate)/1000;
                    eventDict.put("duration", "" + timeOnBeacon);
                    eventDict.put("regionIdentifier", mRegionIdentifier);
                    if (this.getAnalytics() != null) {
                        this.getAnalytics().logEvent("beaconExit", eventDict);
                    }
                }
                break;

            default:
                MSLogger.debug(MSBLEService.class.getName(), "Unexpected key");
                break;
        }
    }

    long lastRuleBroadcast;
    /**
     * Used by triggeredRule and generateActionArrayAndTriggerRule. Analytics runs only for a
     * non-empty action list, but the broadcast is sent even when the list is empty.
     */
    protected void logEventsAndSendBeaconstacBroadcast(String ruleName, ArrayList<MSAction> actionarray) {

        if (this.isAnalyticsEnabled() && actionarray.size() > 0) {
            // The ids stay -1 when the first action is null; only the first action's ids are
            // logged.
            int ruleId = -1;
            int actionId = -1;

            MSAction action = actionarray.get(0);
            if (action != null) {
                ruleId = action.getRuleID();
                actionId = action.getActionID();
            }

            // The rule is tied to the beacon stored in the "nearbeacon" fact at the last camp-on.
            String beaconKey = MSSharedPreference.getFact(this, "nearbeacon", "");
            HashMap<String, String> eventDict = new HashMap<String, String>();
            eventDict.put("ruleid", "" + ruleId);
            eventDict.put("actionid", "" + actionId);
            eventDict.put("rulename", ruleName);
            eventDict.put("regionIdentifier", mRegionIdentifier);
            eventDict.put("beaconKey", beaconKey);
            eventDict.put("factsDictionary", MSSharedPreference.getAllKeys(this, true).toString());
            if (this.getAnalytics() != null) {
                this.getAnalytics().logEvent("ruleTriggered", eventDict);
            }
        }

        Intent i = new Intent();
        i.setAction("com.zensadex.beaconstac.intent.action.TRIGGERED_RULE");
        i.putExtra("ruleName", ruleName);
        i.putExtra("actions", actionarray);
        this.sendBroadcast(i);
        lastRuleBroadcast = System.currentTimeMillis();
    }

    /**
     * Region entry and exit events; entry stores a timestamp that exit turns into a duration.
     */
    private void logEventsAndSendBeaconstacBroadcast(String eventType) {
        Intent i = new Intent();

        switch(eventType) {
            case "ENTERED_REGION":
                if (this.isAnalyticsEnabled()) {
                    HashMap<String, String> eventDict = new HashMap<String, String>();
                    eventDict.put("regionIdentifier", mRegionIdentifier);
                    if (this.getAnalytics() != null) {
                        this.getAnalytics().logEvent("regionEnter", eventDict);
                    }
                }
                // Stored on every entry, whether or not analytics is enabled, so exit can compute
                // the time spent in the region.
                MSSharedPreference.setFact(this, "lastRegionEnterDate", System.currentTimeMillis());

                i.setAction("com.zensadex.beaconstac.intent.action.ENTERED_REGION");
                i.putExtra("region", mRegionIdentifier);
                this.sendBroadcast(i);
                break;

            case "EXITED_REGION":
                if (this.isAnalyticsEnabled()) {
                    HashMap<String, String> eventDict = new HashMap<String, String>();
                    eventDict.put("regionIdentifier", mRegionIdentifier);
                    Long lastRegionEnterDate = MSSharedPreference.getFact(this, "lastRegionEnterDate", 0l);
                    Long timeInRegion = 0l;
                    // Whole seconds since entry, or 0 if no entry date is stored.
                    if (lastRegionEnterDate > 0) timeInRegion = (System.currentTimeMillis() - lastRegionEnterDate)/1000;
                    eventDict.put("duration", "" + timeInRegion);
                    eventDict.put("regionEnterTime", String.valueOf(lastRegionEnterDate));
                    // Prefers the last camped beacon and falls back to the last exited one,
                    // upper-casing the key.
                    if (lastCampedOnBeacon != null) {
                        eventDict.put("onBeacon", lastCampedOnBeacon.getBeaconKey().toUpperCase());
                    }
                    else if (lastExitedBeacon != null){
                        eventDict.put("onBeacon", lastExitedBeacon.getBeaconKey().toUpperCase());
                    }
                    if (this.getAnalytics() != null) {
                        this.getAnalytics().logEvent("regionExit", eventDict);
                    }
                    // The session id is reset only when analytics is enabled.
                    this.resetRegionSessionId();
                }

                /*
                    Send a broadcast to the UI about exiting region
                 */
                i.setAction("com.zensadex.beaconstac.intent.action.EXITED_REGION");
                i.putExtra("region", mRegionIdentifier);
                this.sendBroadcast(i);
                break;

            default:
                MSLogger.debug(MSBLEService.class.getName(), "Unexpected key");
                break;
        }
    }
    protected void resetRegionSessionId() {
        // Overwrites the stored event session id with an empty string.
        MSSharedPreference.put(mContext, "BSLastEventSessionId", "");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before onStartCommand, so init and populateAccountBeacons find mContext
        // set.
        mContext = this;

        //Assign service instance
        mInstance = this;
    }

    /**
     * changeScanSettings() - Rebuilds the scan settings with the current scanning mode
     */
    private void changeScanSettings() {
        // Only rebuilds the settings object; nothing restarts the current scan.
        if (Build.VERSION.SDK_INT >= 21) {
            mScanSettings = new ScanSettings.Builder()
                    .setScanMode(mScanningMode)
                    .build();
        }
    }

    private void startScan() {
        // getBluetoothLeScanner returns null while Bluetooth is off, in which case the branch is
        // skipped.
        if (Build.VERSION.SDK_INT >= 21 && mBluetoothAdapter.getBluetoothLeScanner() != null) {
            mBluetoothAdapter.getBluetoothLeScanner().startScan(mScanFilters, mScanSettings, mScanCallBack);
        }
        else if (Build.VERSION.SDK_INT >= 18) {
            mBluetoothAdapter.startLeScan(oldScanCallBack);
        }
    }

    private void stopScan() {
        if (Build.VERSION.SDK_INT >= 21 && mBluetoothAdapter.getBluetoothLeScanner() != null) {
            try {
                // Exceptions from the scanner while Bluetooth shuts down are caught and logged so
                // the caller carries on.
                mBluetoothAdapter.getBluetoothLeScanner().stopScan(mScanCallBack);
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }
        else if (Build.VERSION.SDK_INT >= 18) {
            mBluetoothAdapter.stopLeScan(oldScanCallBack);
        }
    }

    /**
     * main - The main Runnable which calls stopScan() and startScan() as necessary
     */
    private Runnable main = new Runnable() {
        @Override
        public void run() {
                /*
                    If the bluetooth state is not on or adapter has not been initialized, exit
                 */
            if (!bluetoothStateOn || mBluetoothAdapter == null ) {
                return;
            }

            // Stale beacons are cleared on every step, even when no results arrive, so silent
            // beacons still expire.
            clearStaleBeacons();
            int duration = scanDuration;
            // After a stop, the pause is the window times 1 in Active or times 10 in Passive, then
            // times 10 again in power saving. A 2000 ms passive window with power saving gives a
            // 200,000 ms pause.
            if (mIsScanning) {
                if (scanMode == ScanMode.Active) {
                    duration = duration * 1;
                }
                else if (scanMode == ScanMode.Passive) {
                    duration = duration * 10;
                }

                Beaconstac bs = Beaconstac.getInstance(self);
                if (bs.isPowerSaving()) {
                    duration = duration * 10;
                }
                stopScan();

            } else {
                startScan();
            }

            // Toggles even when startScan could not start, so the next step calls stopScan.
            mIsScanning = !mIsScanning;
            // Checked on every step, so the passive timeout fires even without scan results.
            checkAndGoPassive();

            // After a start, the delay is the scan window; after a stop, it is the pause computed
            // above.
            mBLEScanHandler.postDelayed(this, duration);
        }
    };


    @Override
    public IBinder onBind(Intent intent) {
        // Local binding: the binder hands callers this service instance.
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int returnValue;

        // Devices without BLE stop the service and ask not to be restarted; START_STICKY asks the
        // system to recreate the service if it is killed.
        if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
           /*
             Register various broadcast receivers
             */
            // Registered on the first start command only; onDestroy unregisters it.
            if (bleFilter == null) {
                // Registered on the first start command only; bleStateChangeReceiver later
                // restarts scanning or calls init.
                bleFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
                registerReceiver(bleStateChangeReceiver, bleFilter);
            }

            /*
             * Initialize the main scan routine
             */
            init();
            startAutoScan();
            this.populateAccountBeacons();
            returnValue = START_STICKY;
        } else {
            MSLogger.error("BLE not supported on your device");
            stopSelf();
            returnValue = START_NOT_STICKY;
        }

        return returnValue;
    }

    /**
     * Reads the fetched beacon JSON from the "com.beaconstac.beacons" preferences file and
     * rebuilds accountBeacons from it, or requests a sync when nothing is stored.
     */
    protected void populateAccountBeacons() {

        String fetchedBeaconResult = "";

        SharedPreferences sharedPref = mContext.getSharedPreferences("com.beaconstac.beacons", Context.MODE_PRIVATE);
        fetchedBeaconResult = sharedPref.getString("fetched", "");

        // If the fetched beacons array is present, populate ArrayList
        if (!fetchedBeaconResult.equals("")) {
            ArrayList<MSBeacon> fetchedBeacons = new ArrayList<MSBeacon>();
            JSONArray beaconArray;
            try {
                beaconArray = new JSONArray(fetchedBeaconResult);
                // If parsing fails, the list stays empty and accountBeacons becomes an empty map,
                // so the next filtered result calls this method again.
                fetchedBeacons = JsonParser.resultParser(beaconArray);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The map is replaced as a whole; beacons already copied into rangedBeacons stay
            // there.
            accountBeacons = new HashMap<String, MSBeacon>();
            for (MSBeacon beacon : fetchedBeacons) {
                if (beacon != null) {
                    String uuid = beacon.getBeaconUUID().toString();
                    int major = beacon.getMajor();
                    int minor = beacon.getMinor();
                    String key = new StringBuilder().append(uuid).append(":").append(major).append(":").append(minor).toString();
                    accountBeacons.put(key, beacon);
                }
            }
        } else {
            // With nothing stored, accountBeacons keeps its current contents until a later call
            // finds data.
            Beaconstac.getInstance(this).syncBeacons();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // The scan is stopped before the adapter is cleared, because stopScan dereferences it.
        if (mIsScanning) this.stopScan();
        // A null adapter makes any main step that still runs return without reposting.
        mBluetoothAdapter = null;
        // Drops every pending post on this handler, including the main loop and posted
        // pre-Lollipop results.
        mBLEScanHandler.removeCallbacksAndMessages(null);
        stopAutoScan();
        try {
            // Throws IllegalArgumentException for a receiver that was never registered, for
            // example when BLE was missing; the exception is caught and logged.
            unregisterReceiver(bleStateChangeReceiver);
            unregisterReceiver(screenStateReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Clears the static instance only if a newer service has not already replaced it.
        if (mInstance == this) mInstance = null;
        MSLogger.log("MSBLEService stopped");
    }

    // bleStateChangeReceiver - Broadcast receiver that listens for bluetooth state changes
    private final BroadcastReceiver bleStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch(state) {
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        //stop scan
                        stopScan();
                        break;
                    case BluetoothAdapter.STATE_ON:
                        //initialize if needed, otherwise restart the scan
                        Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // A null scanMode means init never got past a disabled adapter, so
                                // a full init runs; otherwise only scanning restarts.
                                if (scanMode == null) {
                                    init();
                                }
                                else
                                {
                                    startScan();
                                }
                            }
                        }, 1000);
                        break;
                }
            }
        }
    };

    /**
     * Forwards screen on and off to Beaconstac; nothing else in this file reads the screen state.
     */
    private final BroadcastReceiver screenStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Beaconstac bstac = Beaconstac.getInstance(context);
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                MSLogger.debug("screenStateReceiver", "ACTION_SCREEN_OFF");
                bstac.setIsScreenOn(false);
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                MSLogger.debug("screenStateReceiver", "ACTION_SCREEN_ON");
                bstac.setIsScreenOn(true);
            }
        }

    };

    /**
     * Returned from onBind, so a bound client in the same process can reach this service directly.
     */
    public class MSBLEServiceBinder extends Binder {
        public MSBLEService getService() {
            return MSBLEService.this;
        }
    }

    // Scan callback for the pre-Lollipop BLE scanner
    private BluetoothAdapter.LeScanCallback oldScanCallBack;
}
