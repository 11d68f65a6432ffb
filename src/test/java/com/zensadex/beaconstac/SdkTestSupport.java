package com.zensadex.beaconstac;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Robolectric gives each test a new application and data directory, but the SDK's singletons are
 * plain statics that outlive a test; they are cleared here so each test starts from its own app.
 */
public final class SdkTestSupport {

    private SdkTestSupport() {
    }

    public static void resetSingletons() throws Exception {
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
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static void clear(String className, String fieldName) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** A rule page entry with every key JsonParser.ruleParser needs. */
    public static String rule(int id, String name, int event, String applyRuleBy, int beaconId, String beaconKey) {
        String proximity = beaconId == 0 ? "[]"
                : "[{\"id\":" + (100 + id) + ",\"beacon\":" + beaconId + ",\"proximity\":2,\"beaconkey\":\"" + beaconKey + "\"}]";
        return "{\"id\":" + id + ",\"name\":\"" + name + "\",\"organization\":1,\"state\":\"A\",\"dwell_time\":0,"
                + "\"event\":" + event + ",\"created\":\"2016-05-01T10:00:00\",\"updated\":\"2016-05-01T10:00:00\","
                + "\"beacons\":[" + (beaconId == 0 ? "" : beaconId) + "],\"beaconproximity\":" + proximity + ","
                + "\"actions\":[],\"meta\":{\"connector\":\"\",\"ifs\":{}},\"tags\":[],\"tagged_beacons\":[],"
                + "\"apply_rule_by\":\"" + applyRuleBy + "\",\"places_beacons\":[]}";
    }
}
