package com.zensadex.beaconstac.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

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
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class MSSQLiteOpenHelperTest {

    private static final String KEY = "F94DBB23-2266-7822-3782-57BEAC0952AC:1:1";

    private MSSQLiteOpenHelper helper;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSingletons();
        helper = MSSQLiteOpenHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void createsAllTables() {
        SQLiteDatabase db = helper.getReadableDatabase();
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
        helper.insertOrUpdateRules(new JSONObject("{\"results\":["
                + SdkTestSupport.rule(1, "camp", 1, "B", 7, KEY) + ","
                + SdkTestSupport.rule(2, "place enter", 5, "P", 0, "") + "]}"));

        assertEquals(2, helper.getAllRules().size());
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
        String broken = SdkTestSupport.rule(2, "broken", 1, "B", 0, "").replace("\"state\":\"A\",", "");
        helper.insertOrUpdateRules(new JSONObject("{\"results\":["
                + SdkTestSupport.rule(1, "first", 1, "B", 0, "") + "," + broken + ","
                + SdkTestSupport.rule(3, "third", 1, "B", 0, "") + "]}"));

        assertEquals(1, helper.getAllRules().size());
    }

    @Test
    public void storesBeacons() throws Exception {
        helper.insertOrUpdateBeacons(new JSONArray("[{\"id\":7,\"UUID\":\"F94DBB23-2266-7822-3782-57BEAC0952AC\","
                + "\"major\":1,\"minor\":1,\"name\":\"Entrance\",\"temperature\":21,\"battery\":90,"
                + "\"advertising_interval\":350,\"tx_power\":-59,\"serial_number\":\"SN1\",\"eddystone_url\":\"\","
                + "\"latitude\":40.7,\"longitude\":null}]"));

        MSBeacon beacon = helper.getBeaconFromMajorMinor(UUID.fromString("F94DBB23-2266-7822-3782-57BEAC0952AC"), 1, 1);
        assertEquals("Entrance", beacon.getName());
        assertEquals(40.7, beacon.getLatitude(), 0.0001);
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
        assertEquals("", helper.getNotificationByID(6).getMedia_urls());
    }

    @Test
    public void pageWithoutResultsIsRefused() {
        try {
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
        assertEquals("[7]", helper.getTagByID(3).getBeacons());
    }

    private static String notification(int id, String media) {
        return "{\"id\":" + id + ",\"card\":null,\"title\":\"Title " + id + "\",\"body\":\"Body\",\"ok_label\":\"Open\","
                + "\"ok_action\":\"https://beaconstac.example/\",\"cancel_label\":\"Later\",\"cancel_action\":\"dismiss\","
                + "\"default_icon\":\"done\",\"media_urls\":" + media + "}";
    }
}
