/*
 * Drives the SDK's Bluetooth service end to end under Robolectric, with every test following the
 * same order. setUp resets the SDK's static singletons, syncs rules and beacons from the stub
 * server and sets the region; startRanging then starts the service and captures the scan callback
 * it registered; advert feeds iBeacon scan results straight into that callback. Time moves only
 * through the main looper's idleFor, which also moves the clock the instrumented SDK classes read,
 * so staleness, dwell and Bluetooth toggle timings run without real waits. Results are read back
 * from sent broadcasts, shadow notifications, started services and activities, the provider's
 * event rows and the analytics packets the stub server received.
 */
package com.zensadex.beaconstac.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.obbelia.R;
import com.zensadex.beaconstac.SdkTestSupport;
import com.zensadex.beaconstac.models.MSAction;
import com.zensadex.beaconstac.models.MSBeacon;
import com.zensadex.beaconstac.provider.MSContentProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import stubs.server.StubServer;

/**
 * Drives MSBLEService as Android would, feeding it iBeacon adverts through its own scan callback.
 * The SDK's classes are instrumented so that their clock is Robolectric's, which the tests move.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zensadex.beaconstac")
public class BeaconRangingTest {

    /**
     * Prefix that each SDK broadcast action the tests look for is built from, as in
     * RULE_SYNC_SUCCESS or CAMPED_BEACON.
     */
    private static final String ACTION = "com.zensadex.beaconstac.intent.action.";
    /**
     * Adverts carry this UUID with major 1 and the minor under test, so beacon keys read as the
     * upper-case UUID, then ":1:", then the minor.
     */
    private static final UUID REGION_UUID = UUID.fromString("F94DBB23-2266-7822-3782-57BEAC0952AC");

    private Application app;
    private Beaconstac beaconstac;
    private BluetoothAdapter adapter;
    private MSBLEService service;
    /**
     * Set by startRanging and called directly by advert, so no real scan is ever needed.
     */
    private ScanCallback scanCallback;

    @BeforeClass
    public static void startServer() {
        // One stub server serves the whole class; setUp only resets its state between tests.
        StubServer.start();
    }

    @Before
    public void setUp() throws Exception {
        // The server and the singletons are reset before getInstance, otherwise the SDK from the
        // previous test would keep that test's application and database.
        StubServer.reset();
        SdkTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        // Granted before any SDK call, so every permission or feature check the SDK makes sees a
        // device able to scan.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        beaconstac = Beaconstac.getInstance(app);
        beaconstac.syncRules();
        // Both sync broadcasts alone are not enough: the tests below also need notification 3,
        // which is shown on exit, to be loaded with its title.
        SdkTestSupport.waitFor(() -> sent(ACTION + "RULE_SYNC_SUCCESS") && sent(ACTION + "BEACON_SYNC_SUCCESS")
                && beaconstac.getNOtificationForID(3).getTitle() != null);
        // Set after the sync; adverts with any other UUID would not belong to the region.
        beaconstac.setRegionParams(REGION_UUID.toString(), "com.zensadex.beaconstacexample");
    }

    @Test
    public void rangingCampsOnExitsAndFiresRules() throws Exception {
        startRanging();

        // A single advert at -60 dBm both enters the region and camps on minor 1.
        advert(1);
        assertTrue(sent(ACTION + "ENTERED_REGION"));
        ArrayList<MSBeacon> ranged = last(ACTION + "RANGED_BEACON").getParcelableArrayListExtra("beacons");
        assertEquals(1, ranged.size());
        MSBeacon camped = last(ACTION + "CAMPED_BEACON").getParcelableExtra("beacon");
        assertEquals(REGION_UUID.toString().toUpperCase() + ":1:1", camped.getBeaconKey());
        assertTrue(rules().contains("Place enter Main Street"));
        assertTrue(rules().contains("Welcome popup"));
        assertTrue(rules().contains("Offer notification"));
        // Photo card, which fires from minor 2 in the dwell test, must not fire for minor 1.
        assertFalse(rules().contains("Photo card"));
        Intent popup = triggered("Welcome popup");
        MSAction action = (MSAction) popup.getParcelableArrayListExtra("actions").get(0);
        assertEquals(MSAction.MSActionType.MSActionTypePopup, action.getType());
        assertNotNull(action.getMessage().get("text"));

        // No more adverts: at the scan loop's next turn after 10 s the beacon is stale and the region is left.
        idle(15);
        MSBeacon exited = last(ACTION + "EXITED_BEACON").getParcelableExtra("beacon");
        assertEquals(camped.getBeaconKey(), exited.getBeaconKey());
        assertTrue(rules().contains("Goodbye card"));
        assertTrue(rules().contains("Place exit Main Street"));
        assertTrue(sent(ACTION + "EXITED_REGION"));

        // Both the provider rows and the uploaded packets are read, because events already sent
        // may no longer be stored.
        Set<String> events = loggedEvents();
        assertTrue(events.toString(), events.containsAll(List.of("regionEnter", "beaconEnter:" + camped.getBeaconKey(),
                "ruleTriggered:" + camped.getBeaconKey(), "beaconExit:" + camped.getBeaconKey(), "regionExit")));

        // Stopping ranging must stop the same service class, seen as the shadow's next stopped
        // service.
        beaconstac.stopRangingBeacons();
        assertEquals(MSBLEService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void beaconSeenWithoutASignalIsRangedButNotCampedOn() throws Exception {
        startRanging();
        // An RSSI of 0 counts as no signal: the beacon is listed in the ranged broadcast but never
        // camped on.
        advert(1, 0);

        assertEquals(1, last(ACTION + "RANGED_BEACON").getParcelableArrayListExtra("beacons").size());
        assertFalse(sent(ACTION + "CAMPED_BEACON"));
    }

    @Test
    public void closerBeaconTakesOverTheCampWithExitAndCampEvents() throws Exception {
        startRanging();
        advert(1);
        // At -50 dBm minor 2 is stronger than minor 1 at -60, so minor 1 gets an exit and minor 2
        // a camp.
        advert(2, -50);

        MSBeacon exited = last(ACTION + "EXITED_BEACON").getParcelableExtra("beacon");
        assertEquals(REGION_UUID.toString().toUpperCase() + ":1:1", exited.getBeaconKey());
        MSBeacon camped = last(ACTION + "CAMPED_BEACON").getParcelableExtra("beacon");
        assertEquals(REGION_UUID.toString().toUpperCase() + ":1:2", camped.getBeaconKey());
    }

    @Test
    public void unfilteredRangingCampsOnABeaconOutsideTheAccount() throws Exception {
        // With account filtering off, minor 9, which the synced account does not have, is still
        // camped on.
        beaconstac.setFilterAccountBeaconsOnRangingEnabled(false);
        startRanging();
        advert(9);

        MSBeacon camped = last(ACTION + "CAMPED_BEACON").getParcelableExtra("beacon");
        assertEquals(REGION_UUID.toString().toUpperCase() + ":1:9", camped.getBeaconKey());
    }

    @Test
    public void restartedServiceIsTheInstanceAndRunsOneScanLoop() throws Exception {
        beaconstac.startRangingBeacons();
        Intent intent = nextStartedService();
        // The first instance is created, started and destroyed; the second, built from the same
        // intent, must become the static instance.
        Robolectric.buildService(MSBLEService.class, intent).create().startCommand(0, 1).destroy();
        // A second start command, as each startRangingBeacons call sends, keeps one scan loop.
        ServiceController<MSBLEService> restarted = Robolectric.buildService(MSBLEService.class, intent).create()
                .startCommand(0, 1).startCommand(0, 2);
        assertSame(restarted.get(), MSBLEService.getInstance());

        // The second start stopped the scan; the loop's next turn, one active duration on, starts it again.
        idle(6);
        // A single registered scan callback means a single loop restarted the scan, not two.
        assertEquals(1, shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().size());
    }

    @Test
    public void campedBeaconThatGoesStaleIsExitedWhileOthersStay() throws Exception {
        startRanging();
        advert(1);
        // Beacon 2 keeps advertising, weaker, while beacon 1 falls silent.
        for (int i = 0; i < 4; i++) {
            // Four turns of 3 s leave beacon 1 silent for 12 s, past the 10 s limit, while beacon
            // 2 is refreshed every 3 s, so the region is kept.
            idle(3);
            advert(2, -70);
        }

        MSBeacon exited = last(ACTION + "EXITED_BEACON").getParcelableExtra("beacon");
        assertEquals(REGION_UUID.toString().toUpperCase() + ":1:1", exited.getBeaconKey());
        assertFalse(sent(ACTION + "EXITED_REGION"));
    }

    @Test
    public void dwellRuleFiresOnlyAfterTheDwell() throws Exception {
        startRanging();
        advert(2);
        assertTrue(rules().contains("Photo card"));
        assertFalse(rules().contains("Checkout dwell webpage"));
        // Eleven turns of 3 s keep minor 2 in view for 33 s, long enough for the dwell rule, which
        // did not fire on first sight.
        for (int i = 0; i < 11; i++) {
            idle(3);
            advert(2);
        }
        assertTrue(rules().contains("Checkout dwell webpage"));
    }

    @Test
    public void dwellRuleDoesNotFireWhenTheBeaconIsLeftFirst() throws Exception {
        startRanging();
        advert(2);
        // Forty silent seconds exit the beacon before the dwell is reached, so the dwell rule must
        // never fire.
        idle(40);

        assertTrue(sent(ACTION + "EXITED_BEACON"));
        assertFalse(rules().contains("Checkout dwell webpage"));
    }

    @Test
    public void notificationButtonsDismissOrOpenTheOkAction() throws Exception {
        startRanging();
        advert(1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The offer notification is posted with id 1, possibly after the looper has run several
        // times.
        SdkTestSupport.waitFor(() -> shadowOf(manager).getNotification(1) != null);
        Notification offer = shadowOf(manager).getNotification(1);
        assertEquals("Today's offer", shadowOf(offer).getContentTitle().toString());
        assertEquals("Dismiss", offer.actions[0].title.toString());

        // Cancel goes to the DismissNotification receiver.
        offer.actions[0].actionIntent.send();
        // Runs the broadcast queued by the pending intent, so the receiver cancels the
        // notification before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(manager).getNotification(1));

        // OK opens core.WebView, which opens ok_action.
        offer.actions[1].actionIntent.send();
        // The OK button starts the WebView activity; creating it then starts an ACTION_VIEW intent
        // for the configured link.
        Intent webView = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(WebView.class, webView).create();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://account.rewards-share.example/directory/business/21/", view.getDataString());

        // A notification without an OK action is dismissed by a tap on it.
        idle(15);
        // The exit caused by the 15 s idle posts the Leaving Main Street notification under id 3.
        Notification plain = shadowOf(manager).getNotification(3);
        assertEquals("Leaving Main Street", shadowOf(plain).getContentTitle().toString());
        plain.contentIntent.send();
        Robolectric.buildActivity(WebView.class, shadowOf(app).getNextStartedActivity()).create();
        assertNull(shadowOf(manager).getNotification(3));
    }

    @Test
    public void notificationActionIsCancelledWhenNothingOpensIt() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // With activity checks on, a start that no activity resolves throws, so the "offer:today"
        // action opens nothing and only the cancel can succeed.
        shadowOf(app).checkActivities(true);
        manager.notify(5, new Notification());
        new DismissNotification().onReceive(app, new Intent().putExtra("case", "action")
                .putExtra("ok_action", "offer:today").putExtra("notificationID", 5));
        assertNull(shadowOf(manager).getNotification(5));

        manager.notify(5, new Notification());
        // An intent with no case extra is a plain dismissal and still cancels the notification.
        new DismissNotification().onReceive(app, new Intent().putExtra("notificationID", 5));
        assertNull(shadowOf(manager).getNotification(5));

        // The notification's own action goes through the WebView activity.
        manager.notify(5, new Notification());
        Robolectric.buildActivity(WebView.class, new Intent().putExtra("case", "action")
                .putExtra("ok_action", "offer:today").putExtra("notificationID", 5)).create();
        assertNull(shadowOf(manager).getNotification(5));
    }

    @Test
    public void geofenceEntryBroadcastsThePlace() throws Exception {
        beaconstac.syncPlaces();
        SdkTestSupport.waitFor(() -> sent(ACTION + "PLACE_SYNC_SUCCESS"));
        // Lets the sync's posted work finish, so the places exist before geofences are enabled.
        shadowOf(Looper.getMainLooper()).idle();
        beaconstac.enableGeofences(true);

        // The fix is at Midtown Outlet, a place of the last page.
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.7549);
        fix.setLongitude(-73.9840);
        fix.setTime(System.currentTimeMillis());
        // The simulated location is delivered through the shadow location manager; idling lets the
        // geofence code start the transition service.
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        Intent transition = shadowOf(app).getNextStartedService();
        assertEquals(MSGeofenceTransitionIntentService.class.getName(), transition.getComponent().getClassName());
        // handleIntent runs the intent service synchronously, so the ENTERED_GEOFENCE broadcast is
        // there right after.
        Robolectric.buildIntentService(MSGeofenceTransitionIntentService.class, transition).handleIntent();
        ArrayList<MSPlace> places = last(ACTION + "ENTERED_GEOFENCE").getParcelableArrayListExtra("places");
        assertEquals("Midtown Outlet", places.get(0).getName());
    }

    @Test
    public void autoManagedBluetoothIsToggledWhileTheScreenIsOff() throws Exception {
        // With auto-manage on and the adapter off, the started ranging service in turn starts the
        // toggle service.
        beaconstac.setIsAutoManageBluetooth(true);
        adapter.disable();
        beaconstac.startRangingBeacons();
        Intent serviceIntent = nextStartedService();
        Robolectric.buildService(MSBLEService.class, serviceIntent).create().startCommand(0, 1);

        Intent toggle = shadowOf(app).getNextStartedService();
        assertEquals(BTToggleService.class.getName(), toggle.getComponent().getClassName());
        Robolectric.buildService(BTToggleService.class, toggle).create().startCommand(0, 1);
        // The adapter is switched on within 11 s and off again within the next 11 s.
        idle(11);
        assertTrue(adapter.isEnabled());
        idle(11);
        assertFalse(adapter.isEnabled());
    }

    @Test
    public void bluetoothToggleRunsOneLoopOnlyWhileTheScreenIsOffAndTheServiceLives() throws Exception {
        beaconstac.setIsAutoManageBluetooth(true);
        adapter.disable();
        // A second start, as a sticky restart sends, leaves one loop.
        ServiceController<BTToggleService> toggle = Robolectric.buildService(BTToggleService.class).create()
                .startCommand(0, 1).startCommand(0, 2);
        // The first 11 s turn the adapter on even though two start commands were sent.
        idle(11);
        assertTrue(adapter.isEnabled());

        // While the screen is on the adapter stays enabled; once it is off again the next turn
        // disables it.
        beaconstac.setIsScreenOn(true);
        idle(11);
        assertTrue(adapter.isEnabled());
        beaconstac.setIsScreenOn(false);
        idle(11);
        assertFalse(adapter.isEnabled());

        // Bluetooth stays off for 100 s; after onDestroy nothing switches it on again.
        toggle.destroy();
        idle(101);
        assertFalse(adapter.isEnabled());
    }

    private void startRanging() throws Exception {
        beaconstac.startRangingBeacons();
        // The service is built from the intent the SDK started, and its first registered scan
        // callback is kept for advert.
        service = Robolectric.buildService(MSBLEService.class, nextStartedService()).create().startCommand(0, 1).get();
        scanCallback = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        // Nothing seen for more than 10 s: the service goes passive, so the next advert enters the region.
        idle(11);
        // Cleared so that assertions see only the broadcasts that later adverts and idles cause.
        shadowOf(app).clearBroadcastIntents();
    }

    private Intent nextStartedService() throws InterruptedException {
        // startRangingBeacons starts the service from its own executor thread.
        final Intent[] started = new Intent[1];
        // A one-element array holds the result because a lambda can't assign a local; the intent
        // is polled each round until the SDK's thread has started it.
        SdkTestSupport.waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        return started[0];
    }

    private void advert(int minor) {
        // Default RSSI of -60 dBm, weaker than the -50 used to take over a camp and stronger than
        // the -70 used for a background beacon.
        advert(minor, -60);
    }

    private void advert(int minor, int rssi) {
        // Single-digit minors each give a distinct device address, so each minor is a separate
        // beacon.
        ScanRecord record = ScanRecord.parseFromBytes(SdkTestSupport.iBeacon(REGION_UUID, 1, minor));
        scanCallback.onScanResult(ScanSettingsCallbackType.ALL,
                new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:0" + minor), record, rssi, 0));
        // Runs the work the callback posted, so its broadcasts are sent before the caller's
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void idle(int seconds) {
        // Advances Robolectric's clock by the given seconds and runs every main-looper task that
        // falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private boolean sent(String action) {
        return last(action) != null;
    }

    /**
     * Scans all broadcasts and keeps the latest one with the action, or null when none matches,
     * which sent relies on.
     */
    private Intent last(String action) {
        Intent found = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    private Intent triggered(String ruleName) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Returns the first matching broadcast, so with repeated firings only the earliest is
            // seen.
            if ((ACTION + "TRIGGERED_RULE").equals(intent.getAction()) && ruleName.equals(intent.getStringExtra("ruleName"))) {
                return intent;
            }
        }
        return null;
    }

    private List<String> rules() {
        // Keeps the order of the broadcasts and any duplicates, so a rule fired twice appears
        // twice.
        List<String> names = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ((ACTION + "TRIGGERED_RULE").equals(intent.getAction())) {
                names.add(intent.getStringExtra("ruleName"));
            }
        }
        return names;
    }

    /** Event types logged so far, stored or already uploaded, with the beacon key where one was given. */
    private Set<String> loggedEvents() throws Exception {
        Set<String> events = new HashSet<>();
        // Queries the event path of the SDK's own content provider, under the authority held in
        // the app's string resources.
        Cursor c = app.getContentResolver().query(MSContentProvider.getContentUri(app.getString(R.string.provider))
                .buildUpon().appendEncodedPath("event/").build(), null, null, null, null);
        while (c.moveToNext()) {
            events.add(event(c.getString(c.getColumnIndex("eventType")), c.getString(c.getColumnIndex("beaconKey"))));
        }
        c.close();
        for (String packet : StubServer.analyticsPackets()) {
            // Each uploaded packet is a JSON object whose events array holds entries with
            // eventType and beaconKey.
            JSONArray uploaded = new JSONObject(packet).getJSONArray("events");
            for (int i = 0; i < uploaded.length(); i++) {
                events.add(event(uploaded.getJSONObject(i).getString("eventType"), uploaded.getJSONObject(i).getString("beaconKey")));
            }
        }
        return events;
    }

    private static String event(String type, String beaconKey) {
        // An empty beacon key yields the bare type, as in regionEnter; otherwise type and key are
        // joined by a colon.
        return type + (beaconKey.isEmpty() ? "" : ":" + beaconKey);
    }

    private static final class ScanSettingsCallbackType {
        /**
         * Short name for the callback type passed with each fake scan result.
         */
        static final int ALL = android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES;
    }
}
