/*
 * Tests MSSQLiteOpenHelper against sync pages built with SdkTestSupport.rule and small JSON
 * literals, then reads the results back through the helper's getters. The tests cover table
 * creation, rule-to-beacon links in both directions, lookup by tagged beacon ids, and stored
 * beacon, notification and tag details. They also cover how a bad entry affects a page: a rule
 * missing "state" stops the page with no exception and keeps the rules before it, while the
 * failing pages tested here throw JSONException and store none of their rows. One test writes a
 * version 1 database file itself and checks that the helper upgrades it on first use.
 */
package com.zensadex.beaconstac.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.zensadex.beaconstac.SdkTestSupport;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class MSSQLiteOpenHelperTest {

    private static final String KEY = "F94DBB23-2266-7822-3782-57BEAC0952AC:1:1";
    /**
     * Same UUID as the first part of KEY, so beacon lookups and rule keys refer to one beacon.
     */
    private static final UUID BEACON_UUID = UUID.fromString("F94DBB23-2266-7822-3782-57BEAC0952AC");
    /**
     * Beacon id 7 is the id the rules link to, and longitude is null, which storesBeacons expects
     * the helper to accept.
     */
    private static final String BEACON = "{\"id\":7,\"UUID\":\"F94DBB23-2266-7822-3782-57BEAC0952AC\","
            + "\"major\":1,\"minor\":1,\"name\":\"Entrance\",\"temperature\":21,\"battery\":90,"
            + "\"advertising_interval\":350,\"tx_power\":-59,\"serial_number\":\"SN1\",\"eddystone_url\":\"\","
            + "\"latitude\":40.7,\"longitude\":null}";

    private MSSQLiteOpenHelper helper;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSingletons();
        helper = MSSQLiteOpenHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void createsAllTables() {
        SQLiteDatabase db = helper.getReadableDatabase();
        // sqlite_master lists every table; containsAll allows extra tables besides the eight the
        // helper must create.
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
        List<String> tables = new ArrayList<>();
        while (c.moveToNext()) {
            tables.add(c.getString(0));
        }
        c.close();
        assertTrue(tables.containsAll(Arrays.asList("rule", "beacon", "rule_beacon", "msheader", "msevent",
                "msplace", "notifications", "tags")));
    }

    @Test
    public void storesRulesAndLinksThemToBeacons() throws Exception {
        // Rule 1 is a beacon rule linked to beacon 7 by KEY. Rule 2 has type "P", no beacon and
        // event 5, and shows up in the place queries below.
        helper.insertOrUpdateRules(new JSONObject("{\"results\":["
                + SdkTestSupport.rule(1, "camp", 1, "B", 7, KEY) + ","
                + SdkTestSupport.rule(2, "place enter", 5, "P", 0, "") + "]}"));

        assertEquals(2, helper.getAllRules().size());
        // The link is readable from either side: beacon 7 gives rule 1 and rule 1 gives beacon 7.
        assertEquals(Arrays.asList(1), helper.getRulesForBeacon(7));
        assertEquals(Arrays.asList(7), helper.getBeaconsForRule(1));
        ArrayList<com.zensadex.beaconstac.models.MSRule> placeRules =
                helper.getAllRulesForPlacesByEventType(MSSQLiteOpenHelper.PLACES_ENTER);
        assertEquals(1, placeRules.size());
        assertEquals("place enter", placeRules.get(0).getName());
        assertEquals(0, helper.getAllRulesForPlacesByEventType(MSSQLiteOpenHelper.PLACES_EXIT).size());
        assertEquals("camp", helper.getRuleForId(1).getName());
    }

    @Test
    public void ruleWithAMissingKeyEndsThePage() throws Exception {
        // Dropping "state" makes rule 2 unreadable. No exception reaches the test, but only rule 1
        // is stored, so rule 3 after the bad rule is lost too.
        String broken = SdkTestSupport.rule(2, "broken", 1, "B", 0, "").replace("\"state\":\"A\",", "");
        helper.insertOrUpdateRules(new JSONObject("{\"results\":["
                + SdkTestSupport.rule(1, "first", 1, "B", 0, "") + "," + broken + ","
                + SdkTestSupport.rule(3, "third", 1, "B", 0, "") + "]}"));

        assertEquals(1, helper.getAllRules().size());
    }

    @Test
    public void ruleSyncSkipsProximityWithoutAUsableKey() throws Exception {
        // An empty key and a key with no minor both leave the rule stored but unlinked; the check
        // is made on rule 1.
        helper.insertOrUpdateRules(new JSONObject("{\"results\":["
                + SdkTestSupport.rule(1, "no key", 1, "B", 7, "") + ","
                + SdkTestSupport.rule(2, "short key", 1, "B", 8, "F94DBB23-2266-7822-3782-57BEAC0952AC:1") + "]}"));

        assertEquals(2, helper.getAllRules().size());
        assertEquals(0, helper.getBeaconsForRule(1).size());
    }

    @Test
    public void tagLookupMatchesWholeBeaconIds() throws Exception {
        // Rule 1 is tagged with 17 and rule 2 with 70 and 7. Only rule 2 matches beacon 7, so ids
        // are compared whole and 17 or 70 do not match on the digit 7.
        helper.insertOrUpdateRules(new JSONObject("{\"results\":["
                + SdkTestSupport.rule(1, "tagged 17", 1, "B", 0, "").replace("\"tagged_beacons\":[]", "\"tagged_beacons\":[17]") + ","
                + SdkTestSupport.rule(2, "tagged 7", 1, "B", 0, "").replace("\"tagged_beacons\":[]", "\"tagged_beacons\":[70,7]") + "]}"));

        assertEquals(Arrays.asList(2), helper.getRulesForBeacon(7));
    }

    @Test
    public void storesBeacons() throws Exception {
        helper.insertOrUpdateBeacons(new JSONArray("[" + BEACON + "]"));

        MSBeacon beacon = helper.getBeaconFromMajorMinor(BEACON_UUID, 1, 1);
        assertEquals("Entrance", beacon.getName());
        // A delta is needed because latitude is a floating-point value.
        assertEquals(40.7, beacon.getLatitude(), 0.0001);

        // A rule that names the beacon keeps its stored details.
        helper.insertOrUpdateRules(new JSONObject("{\"results\":[" + SdkTestSupport.rule(1, "camp", 1, "B", 7, KEY) + "]}"));
        assertEquals("Entrance", helper.getBeaconFromMajorMinor(BEACON_UUID, 1, 1).getName());

        // The beacon read through the store equals and hashes like the one the parser builds.
        Set<MSBeacon> seen = new HashSet<>();
        // Built with one constructor and looked up with the context-taking one, so equals and
        // hashCode must match across the two.
        seen.add(new MSBeacon(BEACON_UUID, 1, 1));
        assertTrue(seen.contains(new MSBeacon(RuntimeEnvironment.getApplication(), BEACON_UUID, 1, 1)));
    }

    @Test
    public void pageThatFailsPartwayStoresNoneOfIt() throws Exception {
        try {
            // The second beacon has only an id and throws. The first, valid beacon is not kept
            // either, so the page is stored all or nothing.
            helper.insertOrUpdateBeacons(new JSONArray("[" + BEACON + ",{\"id\":8}]"));
            fail();
        } catch (JSONException expected) {
        }
        // The lookup still returns a beacon object, but with no stored name.
        assertNull(helper.getBeaconFromMajorMinor(BEACON_UUID, 1, 1).getName());

        try {
            // Here the missing key is "proximity" and the page throws, so unlike the missing
            // "state" case the valid rule 1 before it is not kept.
            helper.insertOrUpdateRules(new JSONObject("{\"results\":[" + SdkTestSupport.rule(1, "first", 1, "B", 7, KEY) + ","
                    + SdkTestSupport.rule(2, "broken", 1, "B", 8, KEY).replace("\"proximity\":2,", "") + "]}"));
            fail();
        } catch (JSONException expected) {
        }
        assertEquals(0, helper.getAllRules().size());

        try {
            // Notification 5 is valid, but the page fails on id 6, so 5 is not kept.
            helper.insertOrUpdateNotifications(new JSONObject("{\"results\":[" + notification(5, "null") + ",{\"id\":6}]}"));
            fail();
        } catch (JSONException expected) {
        }
        assertNull(helper.getNotificationByID(5).getTitle());

        try {
            // The valid tag 3 is lost along with the broken tag 4.
            helper.insertOrUpdateTags(new JSONObject("{\"results\":[{\"id\":3,\"name\":\"lobby\",\"beacons\":[7],"
                    + "\"created\":\"2016-05-01T10:00:00\",\"updated\":\"2016-05-01T10:00:00\"},{\"id\":4}]}"));
            fail();
        } catch (JSONException expected) {
        }
        assertEquals(0, helper.getAllTags().size());
    }

    @Test
    public void upgradesADatabaseSeveralVersionsBehind() throws Exception {
        // The version 1 tables the rule sync writes to.
        SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase("Beaconstac.db", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE rule (_id INTEGER PRIMARY KEY, name TEXT UNIQUE, organization INTEGER, state TEXT,"
                + " dwell_time INTEGER, event INTEGER, meta TEXT, actions TEXT, created TEXT, updated TEXT)");
        old.execSQL("CREATE TABLE beacon (_id INTEGER PRIMARY KEY, uuid TEXT NOT NULL, major INTEGER NOT NULL, minor INTEGER NOT NULL)");
        // The link table uses the current create string, while rule and beacon use older column
        // sets.
        old.execSQL("CREATE TABLE rule_beacon (" + MSRuleBeacon.getCreateString() + ")");
        old.setVersion(1);
        old.close();

        helper.insertOrUpdateRules(new JSONObject("{\"results\":[" + SdkTestSupport.rule(1, "camp", 1, "B", 7, KEY) + "]}"));
        helper.insertOrUpdateBeacons(new JSONArray("[" + BEACON + "]"));

        // After the upgrade the rule link, the new beacon columns and the tags table all work.
        assertEquals(Arrays.asList(1), helper.getRulesForBeacon(7));
        assertEquals("Entrance", helper.getBeaconFromMajorMinor(BEACON_UUID, 1, 1).getName());
        assertEquals(0, helper.getAllTags().size());
    }

    @Test
    public void storesNotificationsWithAndWithoutMedia() throws Exception {
        helper.insertOrUpdateNotifications(new JSONObject("{\"next\":null,\"results\":["
                + notification(5, "{\"url\":\"https://beaconstac.example/media/a.png\",\"content_type\":\"image/png\"}") + ","
                + notification(6, "null") + "]}"));

        MSNotifData withMedia = helper.getNotificationByID(5);
        assertEquals("Title 5", withMedia.getTitle());
        assertEquals("https://beaconstac.example/media/a.png", withMedia.getMedia_urls());
        assertEquals("image/png", withMedia.getContent_type());
        // A null media_urls is stored as an empty string, not null.
        assertEquals("", helper.getNotificationByID(6).getMedia_urls());
    }

    @Test
    public void pageWithoutResultsIsRefused() {
        try {
            // A page without a "results" array throws rather than storing nothing.
            helper.insertOrUpdateNotifications(new JSONObject());
            fail();
        } catch (JSONException expected) {
        }
    }

    @Test
    public void storesTags() throws Exception {
        helper.insertOrUpdateTags(new JSONObject("{\"next\":null,\"results\":[{\"id\":3,\"name\":\"lobby\","
                + "\"beacons\":[7],\"created\":\"2016-05-01T10:00:00\",\"updated\":\"2016-05-01T10:00:00\"}]}"));

        assertEquals(1, helper.getAllTags().size());
        assertEquals("lobby", helper.getTagByID(3).getName());
        // The tag's beacon ids are kept as the JSON text "[7]".
        assertEquals("[7]", helper.getTagByID(3).getBeacons());
    }

    /**
     * media is written in raw, so callers pass either a JSON object or the literal null.
     */
    private static String notification(int id, String media) {
        return "{\"id\":" + id + ",\"card\":null,\"title\":\"Title " + id + "\",\"body\":\"Body\",\"ok_label\":\"Open\","
                + "\"ok_action\":\"https://beaconstac.example/\",\"cancel_label\":\"Later\",\"cancel_action\":\"dismiss\","
                + "\"default_icon\":\"done\",\"media_urls\":" + media + "}";
    }
}
