/*
 * Checks that JsonParser.resultParser stops at the first beacon it cannot read and returns only
 * the beacons before it.
 */
package com.zensadex.beaconstac.utils;

import static org.junit.Assert.assertEquals;

import com.zensadex.beaconstac.models.MSBeacon;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

    @Test
    public void beaconWithAMissingFieldEndsTheList() throws Exception {
        String good = "{\"id\":1,\"UUID\":\"F94DBB23-2266-7822-3782-57BEAC0952AC\",\"major\":1,\"minor\":1,\"name\":\"Entrance\","
                + "\"kit_type\":{\"types\":\"retail\"},\"place\":1,\"eddystone_url\":\"\",\"serial_number\":\"SN1\","
                + "\"eddystone_nid\":\"\",\"eddystone_bid\":\"\"}";
        // Drops "place" from an otherwise valid beacon.
        String noPlace = good.replace("\"id\":1", "\"id\":2").replace("\"place\":1,", "");

        ArrayList<MSBeacon> beacons = JsonParser.resultParser(new JSONArray("[" + good + "," + noPlace + "," + good + "]"));

        // Only the first beacon is returned: the third is valid, but it comes after the broken
        // one.
        assertEquals(1, beacons.size());
        assertEquals("retail", beacons.get(0).getCustomerType());
        // customerType comes from kit_type.types, and the key is UUID:major:minor.
        assertEquals("F94DBB23-2266-7822-3782-57BEAC0952AC:1:1", beacons.get(0).getBeaconKey());

        // A malformed UUID ends the list the same way.
        String badUuid = good.replace("\"id\":1", "\"id\":2").replace("2266-7822", "2266");
        assertEquals(1, JsonParser.resultParser(new JSONArray("[" + good + "," + badUuid + "," + good + "]")).size());
    }
}
