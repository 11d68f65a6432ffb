package com.zensadex.beaconstac.utils;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Reads iBeacon fields from a BLE advertisement. The advertisement is a list of AD structures
 * [length][type][data]; an iBeacon is the manufacturer specific structure (type 0xFF) whose data is
 * company id (2 bytes), 0x02, 0x15, UUID (16), major (2, big endian), minor (2), tx power (1).
 */
public class MSBeaconParser {

    private static final int MANUFACTURER_DATA = 0xFF;
    private static final int IBEACON_DATA_LENGTH = 25;

    private MSBeaconParser() {
    }

    /**
     * Returns the offset of the iBeacon data after the company id, or -1 when there is none.
     */
    private static int findBeaconData(byte[] record) {
        if (record == null) {
            return -1;
        }
        int i = 0;
        while (i + 1 < record.length) {
            int length = record[i] & 0xFF;
            if (length == 0) {
                break;
            }
            int type = record[i + 1] & 0xFF;
            int data = i + 2;
            if (type == MANUFACTURER_DATA && length - 1 >= IBEACON_DATA_LENGTH && data + IBEACON_DATA_LENGTH <= record.length
                    && record[data + 2] == 0x02 && record[data + 3] == 0x15) {
                return data + 4;
            }
            i += length + 1;
        }
        return -1;
    }

    public static boolean isBeacon(byte[] record) {
        return findBeaconData(record) != -1;
    }

    public static UUID getUUID(byte[] record) {
        int start = findBeaconData(record);
        if (start == -1) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(record, start, 16);
        return new UUID(buffer.getLong(), buffer.getLong());
    }

    public static int getMajor(byte[] record) {
        int start = findBeaconData(record);
        return start == -1 ? -1 : ((record[start + 16] & 0xFF) << 8) | (record[start + 17] & 0xFF);
    }

    public static int getMinor(byte[] record) {
        int start = findBeaconData(record);
        return start == -1 ? -1 : ((record[start + 18] & 0xFF) << 8) | (record[start + 19] & 0xFF);
    }
}
