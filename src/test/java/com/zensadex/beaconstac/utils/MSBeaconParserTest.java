/*
 * Tests MSBeaconParser on raw advertising bytes built by SdkTestSupport.iBeacon, without
 * Robolectric. A valid record reads back its UUID, major and minor. Null, empty, cut-short and
 * foreign records give false and null without throwing.
 */
package com.zensadex.beaconstac.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zensadex.beaconstac.SdkTestSupport;

import org.junit.Test;

import java.util.UUID;

public class MSBeaconParserTest {

    @Test
    public void readsAnIBeaconRecord() {
        UUID uuid = UUID.fromString("F94DBB23-2266-7822-3782-57BEAC0952AC");
        // Major 258 needs more than one byte, so reading it back checks that both bytes are
        // combined.
        byte[] record = SdkTestSupport.iBeacon(uuid, 258, 3);

        assertTrue(MSBeaconParser.isBeacon(record));
        assertEquals(uuid, MSBeaconParser.getUUID(record));
        assertEquals(258, MSBeaconParser.getMajor(record));
        assertEquals(3, MSBeaconParser.getMinor(record));
    }

    @Test
    public void rejectsOtherRecordsWithoutThrowing() {
        byte[] eddystone = {0x02, 0x01, 0x06, 0x03, 0x03, (byte) 0xAA, (byte) 0xFE};
        // Keeps only the first 20 bytes of a valid record, too few to hold the full beacon data.
        byte[] truncated = java.util.Arrays.copyOf(SdkTestSupport.iBeacon(UUID.randomUUID(), 1, 1), 20);
        byte[] badLength = {0x02, 0x01, 0x06, (byte) 0xF0, (byte) 0xFF, 0x4C};

        // Each bad input, null included, must give false from isBeacon and null from getUUID with
        // no exception.
        for (byte[] record : new byte[][]{null, new byte[0], eddystone, truncated, badLength}) {
            assertFalse(MSBeaconParser.isBeacon(record));
            assertNull(MSBeaconParser.getUUID(record));
        }
    }
}
