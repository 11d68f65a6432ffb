package com.zensadex.beaconstac;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.RequestQueue;

import java.lang.reflect.Field;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Robolectric gives each test a new application and data directory, but the SDK's singletons are
 * plain statics that outlive a test; they are cleared here so each test starts from its own app.
 */
public final class SdkTestSupport {

    private SdkTestSupport() {
    }

    public static void resetSingletons() throws Exception {
        // A request still in flight from the test before would answer into this test's store
        // (an analytics reply purges its header id, which the new store reuses).
        Object volley = get("com.zensadex.beaconstac.utils.MSVolleySingleton", "mInstance");
        if (volley != null) {
            Field queue = volley.getClass().getDeclaredField("mRequestQueue");
            queue.setAccessible(true);
            stop((RequestQueue) queue.get(volley));
        }
        stop((RequestQueue) get("com.zensadex.beaconstac.core.MSRuleProcessor", "queue"));
        clear("com.zensadex.beaconstac.models.MSSQLiteOpenHelper", "mInstance");
        clear("com.zensadex.beaconstac.core.Beaconstac", "mInstance");
        clear("com.zensadex.beaconstac.utils.MSVolleySingleton", "mInstance");
        clear("com.zensadex.beaconstac.core.MSRuleProcessor", "queue");
        clear("com.zensadex.beaconstac.models.MSAction", "handler");
    }

    /**
     * Runs the main looper, where Volley delivers its replies, until the condition holds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Counted in real sleeps, not by the clock, which tests of instrumented classes move.
        boolean held = condition.getAsBoolean();
        for (int i = 0; i < 500 && !held; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            TimeUnit.MILLISECONDS.sleep(20);
            held = condition.getAsBoolean();
        }
        assertTrue("timed out", held);
    }

    private static Object get(String className, String fieldName) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void stop(RequestQueue queue) {
        if (queue != null) {
            queue.cancelAll(request -> true);
            queue.stop();
        }
    }

    private static void clear(String className, String fieldName) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** A rule page entry with every key JsonParser.ruleParser needs. */
    public static String rule(int id, String name, int event, String applyRuleBy, int beaconId, String beaconKey) {
        return rule(id, name, event, applyRuleBy, beaconId, beaconKey, "{\"connector\":\"\",\"ifs\":{}}");
    }

    public static String rule(int id, String name, int event, String applyRuleBy, int beaconId, String beaconKey, String meta) {
        String proximity = beaconId == 0 ? "[]"
                : "[{\"id\":" + (100 + id) + ",\"beacon\":" + beaconId + ",\"proximity\":2,\"beaconkey\":\"" + beaconKey + "\"}]";
        return "{\"id\":" + id + ",\"name\":\"" + name + "\",\"organization\":1,\"state\":\"A\",\"dwell_time\":0,"
                + "\"event\":" + event + ",\"created\":\"2016-05-01T10:00:00\",\"updated\":\"2016-05-01T10:00:00\","
                + "\"beacons\":[" + (beaconId == 0 ? "" : beaconId) + "],\"beaconproximity\":" + proximity + ","
                + "\"actions\":[],\"meta\":" + meta + ",\"tags\":[],\"tagged_beacons\":[],"
                + "\"apply_rule_by\":\"" + applyRuleBy + "\",\"places_beacons\":[]}";
    }

    /** Flags structure, then an iBeacon manufacturer structure for the given UUID, major and minor. */
    public static byte[] iBeacon(UUID uuid, int major, int minor) {
        byte[] record = new byte[30];
        byte[] head = {0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15};
        System.arraycopy(head, 0, record, 0, head.length);
        java.nio.ByteBuffer.wrap(record, 9, 16).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
        record[25] = (byte) (major >> 8);
        record[26] = (byte) major;
        record[27] = (byte) (minor >> 8);
        record[28] = (byte) minor;
        record[29] = (byte) -59;
        return record;
    }
}
