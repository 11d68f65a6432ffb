/*
 * Checks the SDK's network paths against StubServer, a local server started once per class and
 * reset before each test: rule, beacon, notification, tag and place sync, analytics upload and
 * webhook posting. Requests complete off the test thread, so each test polls with
 * SdkTestSupport.waitFor until the expected broadcast or stored rows appear, and only then
 * asserts. Results are read back from the SQLite helper, the rules preference, the rule
 * processor's list and the content provider. One test serves its own reply from a JDK HttpServer
 * on a free port.
 */
package com.zensadex.beaconstac.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.android.volley.NetworkResponse;
import com.obbelia.R;
import com.zensadex.beaconstac.SdkTestSupport;
import com.zensadex.beaconstac.models.MSAction;
import com.zensadex.beaconstac.models.MSRule;
import com.zensadex.beaconstac.models.MSSQLiteOpenHelper;
import com.zensadex.beaconstac.provider.MSContentProvider;
import com.zensadex.beaconstac.utils.MSSharedPreference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ServerSyncTest {

    /**
     * Prefix shared by the SDK's broadcast actions; sent() matches the prefix plus a suffix such
     * as RULE_SYNC_SUCCESS.
     */
    private static final String ACTION = "com.zensadex.beaconstac.intent.action.";

    private Application app;
    private Beaconstac beaconstac;

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void setUp() throws Exception {
        // Reset before the singletons so that packets and bodies recorded by one test are not
        // counted by the next.
        StubServer.reset();
        SdkTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        beaconstac = Beaconstac.getInstance(app);
    }

    @Test
    public void syncRulesStoresRulesNotificationsAndBeacons() throws Exception {
        // One syncRules call leads to rule, beacon and notification results arriving separately,
        // so the wait covers all three, with notification 3 standing for the last of them.
        beaconstac.syncRules();
        SdkTestSupport.waitFor(() -> sent(ACTION + "RULE_SYNC_SUCCESS") && sent(ACTION + "BEACON_SYNC_SUCCESS")
                && beaconstac.getNOtificationForID(3).getTitle() != null);

        // All three pages of organization 1, held in the DB, in prefs and by the processor.
        MSSQLiteOpenHelper db = MSSQLiteOpenHelper.getInstance(app);
        assertEquals(10, db.getAllRules().size());
        assertEquals(10, new JSONObject(app.getSharedPreferences("com.beaconstac.rules", 0).getString("fetched", "{}"))
                .getJSONArray("results").length());
        List<String> names = new ArrayList<>();
        // The processor's list is checked by name. One of the stored rules is expected to be
        // absent from it, so it holds only part of the ten stored rules.
        for (MSRule rule : beaconstac.ruleProcessor.rulesArray) {
            names.add(rule.getName());
        }
        assertTrue(names.contains("Welcome popup"));
        assertFalse(names.contains("Warehouse welcome"));
        // Two beacons are stored, and beacon 1 is linked to rule 101 by the same sync.
        assertEquals(2, beaconstac.getBeacons().size());
        assertTrue(beaconstac.getRulesForBeacon(1).contains(101));
        // Only the last path segment is compared, so the check does not depend on the host the
        // media URL points to.
        assertEquals("offer.png", Uri.parse(beaconstac.getNOtificationForID(1).getMedia_urls()).getLastPathSegment());
        assertFalse(sent(ACTION + "RULE_SYNC_FAILURE"));
    }

    @Test
    public void refusedTokenSendsTheFailureBroadcasts() throws Exception {
        // The stub refuses this token, so both the rule and the beacon sync send their failure
        // broadcasts.
        beaconstac.setDevToken("not-a-token");
        beaconstac.syncRules();
        SdkTestSupport.waitFor(() -> sent(ACTION + "RULE_SYNC_FAILURE") && sent(ACTION + "BEACON_SYNC_FAILURE"));

        // A refused sync leaves both the database and the processor's list empty.
        assertEquals(0, MSSQLiteOpenHelper.getInstance(app).getAllRules().size());
        assertEquals(0, beaconstac.ruleProcessor.rulesArray.size());
    }

    @Test
    public void syncTagsAndPlacesFollowEveryPage() throws Exception {
        // Both syncs run at once; the wait needs the place success broadcast and all three tags
        // stored.
        beaconstac.syncTags();
        beaconstac.syncPlaces();
        SdkTestSupport.waitFor(() -> sent(ACTION + "PLACE_SYNC_SUCCESS")
                && MSSQLiteOpenHelper.getInstance(app).getAllTags().size() == 3);

        // Both pages of places are kept, as plain places that hold no location client.
        ArrayList<MSPlace> places = beaconstac.getAllPlaces();
        assertEquals(3, places.size());
        assertEquals("Midtown Outlet", places.get(2).getName());
        assertNull(places.get(0).mGoogleApiClient);
        assertEquals("store", MSSQLiteOpenHelper.getInstance(app).getTagByID(3).getName());

        // Starting the monitoring again registers each stored place once.
        MSPlace monitor = new MSPlace(app);
        // The second call leaves the list at three, so starting again does not register a stored
        // place twice.
        monitor.startGeofenceMonitoring();
        monitor.startGeofenceMonitoring();
        assertEquals(3, monitor.mGeofenceList.size());
    }

    @Test
    public void placesOfAnotherOrganizationAreRefused() throws Exception {
        // The stub refuses places for organization 2.
        beaconstac.setOrgId(2);
        beaconstac.syncPlaces();
        SdkTestSupport.waitFor(() -> sent(ACTION + "PLACE_SYNC_FAILURE"));

        // After a refused place sync getAllPlaces gives null, not an empty list.
        assertEquals(null, beaconstac.getAllPlaces());
    }

    @Test
    public void analyticsEventsAreUploadedAndPurged() throws Exception {
        MSAnalytics analytics = new MSAnalytics(app);
        HashMap<String, String> event = new HashMap<>();
        event.put("beaconKey", "F94DBB23-2266-7822-3782-57BEAC0952AC:1:1");
        // Logging the first event creates one header row, which the count below confirms.
        analytics.logEvent("beaconEnter", event);
        Uri headers = MSContentProvider.getContentUri(app.getString(R.string.provider)).buildUpon()
                .appendEncodedPath("header/").build();
        Uri events = MSContentProvider.getContentUri(app.getString(R.string.provider)).buildUpon()
                .appendEncodedPath("event/").build();
        assertEquals(1, count(headers));

        // The upload timer runs at once, then every analyticsPostInterval seconds. Its pass runs on
        // the main looper; an event logged after the packet is built, before the reply, is kept.
        TimeUnit.MILLISECONDS.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        analytics.logEvent("beaconExit", new HashMap<>());
        // Waits until the packet has arrived and the event count has dropped below two, which
        // means the sent event was purged.
        SdkTestSupport.waitFor(() -> StubServer.analyticsPackets().size() == 1 && count(events) < 2);
        // The one event left is beaconExit, logged after the packet was built. The single header
        // is kept for it.
        assertEquals(1, count(events));
        assertEquals(1, count(headers));
        JSONObject packet = new JSONObject(StubServer.analyticsPackets().get(0));
        // The packet carries only beaconEnter, with the beaconKey it was logged with and
        // organization 1.
        assertEquals(1, packet.getJSONArray("events").length());
        JSONObject sentEvent = packet.getJSONArray("events").getJSONObject(0);
        assertEquals("beaconEnter", sentEvent.getString("eventType"));
        assertEquals("F94DBB23-2266-7822-3782-57BEAC0952AC:1:1", sentEvent.getString("beaconKey"));
        assertEquals(1, packet.getInt("organization"));
    }

    @Test
    public void webhookActionPostsParamsFactsAndRuleData() throws Exception {
        final List<NetworkResponse> responses = new ArrayList<>();
        // The handler is static, so each test that checks webhook replies sets its own list before
        // any request runs.
        MSAction.handler = responses::add;
        beaconstac.syncRules();
        SdkTestSupport.waitFor(() -> sent(ACTION + "RULE_SYNC_SUCCESS"));
        // The webhook body is expected to carry this fact, so it is set after the sync and before
        // processing.
        beaconstac.setUserFacts("tier", "gold");
        // The facts MSBLEService sets on camp-on at beacon 1.
        MSSharedPreference.setFact(app, "nearbeacon", "F94DBB23-2266-7822-3782-57BEAC0952AC:1:1");
        MSSharedPreference.setFact(app, "lastEvent", MSRuleProcessor.MSEventType.MSEventTypeCampOn.value);

        // Runs the processor Beaconstac holds, which after the sync includes the webhook rule for
        // beacon 1.
        beaconstac.ruleProcessor.processRule();
        SdkTestSupport.waitFor(() -> !responses.isEmpty());

        assertEquals(200, responses.get(0).statusCode);
        JSONObject body = new JSONObject(StubServer.webhookBodies().get(0));
        assertNotNull(body.getString("campaign"));
        assertEquals("gold", body.getString("tier"));
        // rule_id comes back as the string "104", not a number.
        assertEquals("104", body.getString("rule_id"));
        assertEquals("Visit webhook", body.getString("rule_name"));
    }

    @Test
    public void webhookReplyThatIsNotJsonReachesTheHandlerOnce() throws Exception {
        // Port 0 lets the system pick a free port; the handler replies 200 with the two-byte body
        // "ok", which is not JSON.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        server.start();
        try {
            final List<NetworkResponse> responses = new CopyOnWriteArrayList<>();
            MSAction.handler = responses::add;
            // Calls executeWebhook directly with an empty body and two empty maps, with no sync or
            // rule processing before it.
            new MSAction(1, "hook", 1, "rule", 4, new JSONObject(), null, null, "A").executeWebhook(app, new JSONObject(),
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/", new HashMap(), new HashMap());
            SdkTestSupport.waitFor(() -> !responses.isEmpty());
            // Let Volley deliver the parse result to the listeners.
            TimeUnit.MILLISECONDS.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();

            // Exactly one response after the delivery pass, so the failed JSON parse does not
            // reach the handler a second time.
            assertEquals(1, responses.size());
            assertEquals(200, responses.get(0).statusCode);
        } finally {
            // Stops the server even when an assertion fails, so its port and thread do not outlive
            // the test.
            server.stop(0);
        }
    }

    /**
     * Scans every broadcast recorded since the test began; true on the first intent whose action
     * equals the argument.
     */
    private boolean sent(String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    private int count(Uri uri) {
        // Counts rows through the content provider and closes the cursor before returning.
        Cursor c = app.getContentResolver().query(uri, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }
}
