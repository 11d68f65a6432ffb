/*
 * Runs the rule processor on rules stored the way a sync stores them, and reads which rules fired
 * from the TRIGGERED_RULE broadcasts that Robolectric records. setUp seeds three user facts
 * (visits 3, tier "Gold", lastVisit 1000) for the conditions to compare against. Each test builds
 * rule JSON with the rule and cond helpers and passes it to process. process stores the page, sets
 * the nearbeacon and lastEvent facts, runs processRule on a newly created MSBLEService, and
 * returns the fired rule names in broadcast order.
 */
package com.zensadex.beaconstac.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.zensadex.beaconstac.SdkTestSupport;
import com.zensadex.beaconstac.models.MSSQLiteOpenHelper;
import com.zensadex.beaconstac.utils.MSSharedPreference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The conditions a rule's meta holds, evaluated by the processor that MSBLEService owns, at a
 * camp-on (or exit) at beacon 1.
 */
@RunWith(RobolectricTestRunner.class)
public class MSRuleProcessorTest {

    /**
     * Beacon key in UUID:major:minor form; process sets it as the nearbeacon fact and most rules
     * name it, so a rule matches the current beacon unless its key is changed.
     */
    private static final String KEY = "F94DBB23-2266-7822-3782-57BEAC0952AC:1:1";

    private Application app;
    private Beaconstac beaconstac;

    @Before
    public void setUp() throws Exception {
        // Runs before getInstance so the Beaconstac fetched next is not one an earlier test
        // configured.
        SdkTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        beaconstac = Beaconstac.getInstance(app);
        // The numeric, string and time conditions below are traced against these three values.
        beaconstac.setUserFacts("visits", 3);
        beaconstac.setUserFacts("tier", "Gold");
        beaconstac.setUserFacts("lastVisit", 1000L);
    }

    @Test
    public void numericAndStringConditionsJoinedByAndOr() throws Exception {
        // Traced: rule 1 has 3 > 2 and "Gold" matching "gold", so it holds. Rule 2 fails on 3 < 2.
        // Rule 3 fails on 3 = 9 but "Gold" contains "OL", so the OR holds. Rule 4 fails both 3 !=
        // 3 and "not contains gold". Rule 5's "~" is not an operator it fires on. Rule 6 has an
        // empty connector and no ifs, and fires.
        List<String> fired = campOn(
                rule(1, "and holds", "v&t", cond("v", "N", ">", "visits", "2"), cond("t", "S", "matches", "tier", "\"gold\"")),
                rule(2, "and fails", "v&t", cond("v", "N", "<", "visits", "2"), cond("t", "S", "matches", "tier", "\"gold\"")),
                rule(3, "or holds", "x|t", cond("x", "N", "=", "visits", "9"), cond("t", "S", "contains", "tier", "\"OL\"")),
                rule(4, "or fails", "x|t", cond("x", "N", "!=", "visits", "3"), cond("t", "S", "not contains", "tier", "\"gold\"")),
                rule(5, "unknown operator", "v", cond("v", "N", "~", "visits", "3")),
                rule(6, "no conditions", ""));

        // The matches and contains cases pass only if string tests ignore case; the expected names
        // also follow the order the rules were listed in.
        assertEquals(List.of("and holds", "or holds", "no conditions"), fired);
    }

    @Test
    public void timeConditionsCompareTheFactWithATimeOfDay() throws Exception {
        // The expectation treats lastVisit 1000 as earlier than 11:59 PM and not later. A time
        // value that cannot be parsed makes the rule fire nothing.
        List<String> fired = campOn(
                rule(1, "before", "t", cond("t", "T", "before", "lastVisit", "\"11:59 PM\"")),
                rule(2, "after", "t", cond("t", "T", "after", "lastVisit", "\"11:59 PM\"")),
                rule(3, "unparsable", "t", cond("t", "T", "before", "lastVisit", "\"noon\"")));

        assertEquals(List.of("before"), fired);
    }

    @Test
    public void exitRuleWaitsForItsDwellTime() throws Exception {
        // The replace target shows the helper writes dwell_time 0, so this rule can fire at once;
        // the next rule raises it to 30.
        String quick = SdkTestSupport.rule(1, "quick exit", 2, "B", 1, KEY);
        String dwell = SdkTestSupport.rule(2, "dwell exit", 2, "B", 1, KEY).replace("\"dwell_time\":0", "\"dwell_time\":30");
        // The third argument is 1, like the camp-on rules elsewhere, where the two exit rules pass
        // 2, so this rule must not fire on an exit event.
        String campOnRule = SdkTestSupport.rule(3, "camp-on", 1, "B", 1, KEY);
        // Marks the camp-on as happening just now, so almost none of the 30 dwell time has elapsed
        // when the exit is processed.
        MSSharedPreference.setFact(app, "lastCamponDate", System.currentTimeMillis());

        // Only the zero-dwell exit rule fires: the 30 dwell rule is still waiting and the camp-on
        // rule does not match an exit event.
        assertEquals(List.of("quick exit"), process(MSRuleProcessor.MSEventType.MSEventTypeExitBeacon, quick, dwell, campOnRule));
        // After an exit trigger the camp-on facts are cleared.
        assertEquals("", MSSharedPreference.getFact(app, "nearbeacon", "x"));
    }

    @Test
    public void taggedBeaconsMatchAndInactiveRulesAreSkipped() throws Exception {
        // This rule has no beacon id or key of its own and matches only through tagged_beacons.
        // Its UUID is lowercase while nearbeacon is uppercase, so the match ignores case.
        String tagged = SdkTestSupport.rule(1, "tagged", 1, "B", 0, "").replace("\"tagged_beacons\":[]",
                "\"tagged_beacons\":[{\"UUID\":\"f94dbb23-2266-7822-3782-57beac0952ac\",\"major\":1,\"minor\":1}]");
        // State "D" in place of "A" keeps an otherwise matching rule from firing.
        String inactive = SdkTestSupport.rule(2, "inactive", 1, "B", 1, KEY).replace("\"state\":\"A\"", "\"state\":\"D\"");
        // Minor 2 does not match the nearbeacon key, which ends in :1:1.
        String otherBeacon = SdkTestSupport.rule(3, "other beacon", 1, "B", 2, KEY.replace(":1:1", ":1:2"));

        assertEquals(List.of("tagged"), process(MSRuleProcessor.MSEventType.MSEventTypeCampOn, tagged, inactive, otherBeacon));
    }

    private List<String> campOn(String... rules) throws Exception {
        return process(MSRuleProcessor.MSEventType.MSEventTypeCampOn, rules);
    }

    /** Stores the rules as a sync would, sets the facts MSBLEService sets, and runs the service's processor. */
    private List<String> process(MSRuleProcessor.MSEventType event, String... rules) throws Exception {
        // Wraps the rules in a "results" array, the page shape that insertOrUpdateRules and the
        // fetched preference hold.
        JSONObject page = new JSONObject("{\"results\":[" + String.join(",", rules) + "]}");
        // The page goes both to the database and to the "fetched" preference, the two places
        // ServerSyncTest finds a synced page.
        MSSQLiteOpenHelper.getInstance(app).insertOrUpdateRules(page);
        app.getSharedPreferences("com.beaconstac.rules", 0).edit().putString("fetched", page.toString()).commit();
        // Both facts must be in place before processRule runs, because they name the current
        // beacon and the event being processed.
        MSSharedPreference.setFact(app, "nearbeacon", KEY);
        MSSharedPreference.setFact(app, "lastEvent", event.value);

        // create() runs the service's lifecycle start before the processor is given it.
        MSBLEService service = Robolectric.buildService(MSBLEService.class).create().get();
        new MSRuleProcessor(service).processRule();

        List<String> fired = new ArrayList<>();
        // Broadcasts stay recorded for the whole test, so every intent with the trigger action is
        // counted, in the order it was sent.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.zensadex.beaconstac.intent.action.TRIGGERED_RULE".equals(intent.getAction())) {
                fired.add(intent.getStringExtra("ruleName"));
            }
        }
        return fired;
    }

    /**
     * Builds meta whose connector joins the ifs keys: "v&t" needs both v and t to hold, "x|t"
     * needs either, and "" with no ifs has no conditions.
     */
    private static String rule(int id, String name, String connector, String... conditions) {
        return SdkTestSupport.rule(id, name, 1, "B", 1, KEY,
                "{\"connector\":\"" + connector + "\",\"ifs\":{" + String.join(",", conditions) + "}}");
    }

    /**
     * For example, cond("v","N",">","visits","2") gives
     * "v":{"type":"N","test":">","operands":"visits","value":2}. The value goes in raw, so string
     * values must carry their own quotes and numbers must not.
     */
    private static String cond(String key, String type, String test, String operand, String value) {
        return "\"" + key + "\":{\"type\":\"" + type + "\",\"test\":\"" + test + "\",\"operands\":\"" + operand
                + "\",\"value\":" + value + "}";
    }
}
