/*
 * Keeps a cached rule set from a paginated rules endpoint and evaluates the rules stored in SQLite
 * against the facts held in MSSharedPreference. syncWithServer and fetch page through the endpoint
 * on a shared Volley queue, writing each page to SQLite, and store the merged JSON plus a sync
 * timestamp once paging ends. processRule runs the sync instead of evaluating while ruleDict is
 * empty. Otherwise, under the static lock, it checks each active rule's event, beacon match, dwell
 * time and connector expression. A matching rule's JSON actions become MSAction objects, which can
 * post notifications or call webhooks as they are built, and are then handed to MSBLEService at
 * once or after a Handler delay.
 */
package com.zensadex.beaconstac.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zensadex.beaconstac.R;
import com.zensadex.beaconstac.models.MSAction;
import com.zensadex.beaconstac.models.MSCard;
import com.zensadex.beaconstac.models.MSMedia;
import com.zensadex.beaconstac.models.MSNotifData;
import com.zensadex.beaconstac.models.MSRule;
import com.zensadex.beaconstac.models.MSSQLiteOpenHelper;
import com.zensadex.beaconstac.utils.JsonParser;
import com.zensadex.beaconstac.utils.MSException;
import com.zensadex.beaconstac.utils.MSJsonObjectRequest;
import com.zensadex.beaconstac.utils.MSLogger;
import com.zensadex.beaconstac.utils.MSReachability;
import com.zensadex.beaconstac.utils.MSSharedPreference;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MSRuleProcessor {
    /**
     * Static, so it is shared by every instance; processRule holds it for the whole rule loop, so
     * two processors never evaluate rules at the same time.
     */
    public static final Object lock = new Object();


    /**
     * Static but reassigned by every constructor call, always with the same value.
     */
    private static String            RULES_URL;
    /**
     * Static and created only by the first instance, with that instance's context; later instances
     * reuse it.
     */
    private static RequestQueue      queue;
    /**
     * Upper bound on pages per sync: fetch stops after page 10 even when the server still reports
     * a "next" page.
     */
    private static final int         FETCH_COUNT = 10;
    /**
     * Merged JSON of all fetched pages, keyed by "results". processRule treats an empty object as
     * "no rules yet" and syncs instead of evaluating.
     */
    public JSONObject                ruleDict;
    /**
     * Parsed from ruleDict at construction and after a completed sync. processRule reads its rules
     * from SQLite, not from this list.
     */
    public ArrayList<MSRule>         rulesArray;


    /**
     * Handlers created by startTimer for delayed triggers. Clearing the list only drops the
     * references; callbacks already posted stay queued on each Handler unless they are removed
     * through it.
     */
    private ArrayList<android.os.Handler> handlerArray;
    /**
     * Used only by processRule, to sync places while no rules are cached.
     */
    private MSPlace place;
    private Context mAppContext;
    /**
     * Non-null only when the constructor receives an MSBLEService as its context. Without it
     * triggerRule delivers nothing but still clears the event facts.
     */
    MSBLEService msBleService;


    /**
     * Returns the live list, so callers see and change the same Handlers that startTimer
     * registers.
     */
    public ArrayList<android.os.Handler> getHandlerArray() {
        return handlerArray;
    }

    public void clearHandlerArray() {
        handlerArray.clear();
    }

    /**
     * Runs only after an exit event. It blanks "nearbeacon" so no tag or proximity check matches
     * until a new beacon is recorded, and it zeroes "lastCamponDate" for the dwell check. After a
     * camp-on the facts are left as they are.
     */
    private void clearEventFacts() {
        if(getLastEvent()==MSEventType.MSEventTypeExitBeacon.value){
            MSSharedPreference.setFact(mAppContext, "nearbeacon", "");
            MSSharedPreference.setFact(mAppContext, "lastCamponDate", 0L);
        }
    }

    /**
     * ruleDict is always null at this point, so every construction re-reads the cached "fetched"
     * JSON. A missing cache gives "{}", an empty ruleDict, so the first processRule call starts a
     * sync. Unparsable JSON falls back to an empty object and an empty list.
     */
    public MSRuleProcessor(Context context) {
        if (context instanceof MSBLEService) {
            msBleService = (MSBLEService) context;
        }

        mAppContext = context;
        if (queue == null) {
            queue = Volley.newRequestQueue(mAppContext);
        }
        SharedPreferences rulePrefs = context.getSharedPreferences(
                "com.beaconstac.rules", Context.MODE_PRIVATE);
        if (ruleDict == null) {
            try {
                ruleDict = new JSONObject(rulePrefs.getString("fetched", "{}"));
                rulesArray = JsonParser.ruleParser(ruleDict);
            } catch (JSONException e) {
                ruleDict = new JSONObject();
                rulesArray = new ArrayList<MSRule>();
            }
        }
        if (handlerArray == null) {
            handlerArray = new ArrayList<android.os.Handler>();
        }
        place = new MSPlace(mAppContext);
        RULES_URL = "https://rules.example/api/1.0/rules/";
    }

    /**
     * Synchronized per instance. It proceeds only on Wi-Fi or mobile reachability; any other state
     * sends the failure broadcast without making a request. The interval is measured in seconds
     * from the stored "synced" millis. The resource value is floored at 30, e.g. a resource of 20
     * with the last sync 45 s ago gives a timeout of 30, and 45 > 30 triggers a fetch. With no
     * stored timestamp, diff is the whole epoch age and always exceeds it.
     */
    public synchronized void syncWithServer(boolean forceSync) {
        if (MSReachability.getInstance(mAppContext).getReachabilityState() != MSReachability.ReachabilityState.reachabilityWifi && MSReachability.getInstance(mAppContext).getReachabilityState() != MSReachability.ReachabilityState.reachabilityMobile){
            Intent i = new Intent();
            i.setAction("com.zensadex.beaconstac.intent.action.RULE_SYNC_FAILURE");
            mAppContext.sendBroadcast(i);
            return;
        }
        SharedPreferences rulePrefs = mAppContext.getSharedPreferences(
                "com.beaconstac.rules", Context.MODE_PRIVATE);
        long lastFetchTime = rulePrefs.getLong("synced", 0L);
        long  diff  = (System.currentTimeMillis() - lastFetchTime) / 1000;
        long timeout = mAppContext.getResources().getInteger(R.integer.ruleSyncInterval);
        if (timeout < 30)
            timeout = 30;
        if (forceSync || diff > timeout) {
            // Reset so the first page's response becomes the new base rather than being appended
            // to the previous set. Until paging finishes ruleDict stays empty or partial, and
            // processRule keeps taking its sync branch while it is empty.
            ruleDict = new JSONObject();
            fetch(1);
        }
    }

    /**
     * An org id of -1 aborts with only a log entry, with no broadcast. Each call requests one
     * page. Its success handler either queues the next page (recursion) or, on the last page,
     * persists and broadcasts, so the steps run strictly one page after another.
     */
    private void fetch(final int pageCount) {
        if (Beaconstac.getInstance(mAppContext).getOrgId() == -1) {
            MSLogger.error("Invalid Organization ID");
            return;
        }
        String url = RULES_URL + "?page=" + pageCount;

        final MSJsonObjectRequest jsObjRequest = new MSJsonObjectRequest(mAppContext,
                Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                MSLogger.debug(MSRuleProcessor.class.getName(), "fetching url " + url);

                //Combine ruleDict and response.
                try {
                    // The first page object itself becomes ruleDict, so keys other than "results"
                    // (such as "next") keep their page-1 values. Later pages only have their
                    // "results" entries appended in order.
                    if (ruleDict.length() == 0) {
                        ruleDict = response;
                    } else {
                        //Appending JSONArrays.
                        JSONArray existing_rules = ruleDict.getJSONArray("results");
                        JSONArray new_rules = response.getJSONArray("results");
                        JSONArray rules = new JSONArray();
                        for (int i = 0; i < existing_rules.length(); i++)
                            rules.put(existing_rules.getJSONObject(i));
                        for (int i = 0; i < new_rules.length(); i++)
                            rules.put(new_rules.getJSONObject(i));
                        ruleDict.put("results", rules);
                    }
                    // Each page is written to SQLite as it arrives, so the database holds earlier
                    // pages even if a later request fails. A page with no results skips the write.
                    JSONArray newrules = response.getJSONArray("results");
                    MSLogger.debug(MSRuleProcessor.class.getName(), "Rules found " + newrules.length());
                    if (newrules.length() > 0) {
                        MSSQLiteOpenHelper.getInstance(mAppContext).insertOrUpdateRules(response);
                    }
                } catch (JSONException e) {
                    // A JSON error in merging is only printed; the paging decision below still
                    // runs on the response.
                    e.printStackTrace();
                }

                // isNull is true for both a JSON null and a missing "next" key, so either ends
                // paging. Example: page 10 with a non-null "next" still stops here and stores the
                // ten merged pages.
                if (!response.isNull("next") && pageCount < FETCH_COUNT)
                    fetch(pageCount + 1);
                else {
                    SharedPreferences rulePrefs = mAppContext.getSharedPreferences(
                            "com.beaconstac.rules", Context.MODE_PRIVATE);
                    SharedPreferences.Editor rulePrefsEditor = rulePrefs.edit();
                    rulePrefsEditor.putString("fetched", ruleDict.toString());
                    // "synced" is written only on this path, so a failed sync leaves the old
                    // timestamp and the next syncWithServer call still sees the interval as
                    // elapsed.
                    rulePrefsEditor.putLong("synced", System.currentTimeMillis());
                    rulePrefsEditor.apply();
                    rulesArray = JsonParser.ruleParser(ruleDict);
                    //  Broadcast for rule sync success
                    Intent i = new Intent();
                    i.setAction("com.zensadex.beaconstac.intent.action.RULE_SYNC_SUCCESS");
                    mAppContext.sendBroadcast(i);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // No connection only logs. A timeout re-queues the same page number with no cap in
                // this code. Because the failure broadcast below is still sent for the timed-out
                // attempt, listeners can see a failure followed later by a success.
                if (error instanceof NoConnectionError) {
                    MSLogger.error(mAppContext.getString(R.string.beaconstac_network_error));
                } else if (error instanceof TimeoutError) {
                    fetch(pageCount);
                } else {
                    NetworkResponse resp = error.networkResponse;
                    // A response carrying data and a non-zero status counts as a server error;
                    // anything else is logged with the raw Volley error.
                    if (resp != null && resp.data != null && resp.statusCode != 0) {
                        MSLogger.error(mAppContext.getString(R.string.beaconstac_server_error));
                    }else{
                        MSLogger.error("Error fetching Rules: " + error.toString());
                    }
                }
                //  Broadcast for rule sync failure
                Intent i = new Intent();
                i.setAction("com.zensadex.beaconstac.intent.action.RULE_SYNC_FAILURE");
                mAppContext.sendBroadcast(i);
            }
        }
        );
        queue.add(jsObjRequest);
    }

    /**
     * With no cached rules this only starts the asynchronous sync (and the places sync) and
     * returns, so rules are evaluated on a later call. With rules present it iterates the SQLite
     * copy, considering only rules in state "A".
     */
    public void processRule() {
        if (ruleDict.length() == 0) {
            syncWithServer(false);
            //  Places are synced only while the sync_places flag is set
            if(MSSharedPreference.getBoolean(mAppContext, "sync_places", true)){
                place.syncPlacesWithServer();
            }
            return;
        }
        synchronized (lock) {
            try {
                ArrayList<MSRule> results = MSSQLiteOpenHelper.getInstance(mAppContext).getAllRules();
                for (int i = 0; i < results.size(); ++i) {
                    MSRule rule = results.get(i);
                    if (rule.getState().equals("A")) {
                        JSONObject proximityDict = new JSONObject();
                        // Only the first proximity entry is used; an empty array leaves
                        // proximityDict empty, which disables the proximity test.
                        JSONArray proximityArray = new JSONArray(rule.getProximity());
                        if (proximityArray.length() > 0) {
                            proximityDict = proximityArray.getJSONObject(0);
                        }

                        JSONArray actions = new JSONArray(rule.getActions());
                        JSONArray tagsArray = new JSONArray(rule.getTaggedBeacons());
                        if (evaluateEventCondition(rule.getEvent())){
                            // A rule needs a tagged beacon or a near-proximity key matching the
                            // "nearbeacon" fact. A rule with neither tags nor proximity never
                            // fires.
                            if ((tagsArray.length() > 0 && evaluateTagsArray(tagsArray)) || (proximityDict.length() > 0 && evaluateBeaconProximity(proximityDict))){
                                if (evaluateDwellTimeExpired(rule.getDwellTime())) {
                                    boolean shouldTrigger = true;
                                    JSONObject meta = new JSONObject(rule.getMeta());

                                    String connector = null;
                                    if (meta.has("connector"))
                                        connector = meta.getString("connector");

                                    // Connector syntax: "|" separates OR groups and "&" separates
                                    // AND terms, each naming a key in meta "ifs". Example:
                                    // "c1&c2|c3" fires when c1 and c2 both hold, or when c3 holds.
                                    // The pipe is escaped because split takes a regex. A missing
                                    // or empty connector leaves shouldTrigger true.
                                    if ((connector != null) && (connector.length() != 0)) {
                                        List<String> orArray = Arrays.asList(connector.split("\\|"));
                                        shouldTrigger = false;
                                        for (String orString : orArray) {
                                            boolean andresult = true;
                                            List<String> andArray = Arrays.asList(orString.split("&"));
                                            for (String andString : andArray) {
                                                // Fetched per term; a missing "ifs" throws, and the
                                                // catch sits outside the rule loop, so evaluation of
                                                // all remaining rules stops. Terms absent from "ifs"
                                                // are skipped, so a group whose terms are all
                                                // unknown counts as true.
                                                JSONObject ifs = meta.getJSONObject("ifs");
                                                if (ifs.has(andString)) {
                                                    JSONObject condition = ifs.getJSONObject(andString);
                                                    andresult = andresult && evaluateCondition(condition);
                                                    if (!andresult)
                                                        break;
                                                }
                                            }
                                            // shouldTrigger is false on entry to each group, so
                                            // this takes the group's result, and the first true
                                            // group ends the OR scan.
                                            shouldTrigger = shouldTrigger || andresult;
                                            if (shouldTrigger)
                                                break;
                                        }
                                    }

                                    if (shouldTrigger) {
                                        // Building the actions already shows notifications and may
                                        // run webhooks, even when the rule itself is then delayed
                                        // by startTimer.
                                        ArrayList<MSAction> actionArray = convertToActionArray(actions, rule.getId(), rule.getName());
                                        // On camp-on a non-zero dwell time defers the trigger by
                                        // that many seconds. On exit the dwell time was already
                                        // enforced by evaluateDwellTimeExpired, so it fires at
                                        // once.
                                        if (getLastEvent() == MSEventType.MSEventTypeCampOn.value) {
                                            if (rule.getDwellTime() == 0) {
                                                triggerRule(rule.getName(), actionArray);
                                            } else {
                                                startTimer(rule.getDwellTime(), rule.getName(), actionArray);
                                            }
                                        } else if (getLastEvent() == MSEventType.MSEventTypeExitBeacon.value) {
                                            triggerRule(rule.getName(), actionArray);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dispatches on the condition's "type": N numeric, B beacon proximity, S string, T time, L
     * location. Unknown types give false, and a missing "type" throws to processRule.
     */
    private boolean evaluateCondition(JSONObject conditionDict) throws JSONException {
        boolean value = false;
        String type = conditionDict.getString("type");

        switch (type) {
            case "N": {
                value = evaluateNumericCondition(conditionDict);
                break;
            }
            case "B": {
                value = evaluateBeaconProximity(conditionDict);
                break;
            }
            case "S": {
                value = evaluateStringCondition(conditionDict);
                break;
            }
            case "T": {
                value = evaluateTimeCondition(conditionDict);
                break;
            }
            case "L": {
                value = evaluateLocationCondition(conditionDict);
                break;
            }
            default: {
                break;
            }
        }
        return value;
    }

    /**
     * True only when the rule's event number equals the stored last event; with no stored event
     * both sides compare against 0, MSEventTypeNone.
     */
    private boolean evaluateEventCondition(int event) {
        boolean value = false;

        if(event==getLastEvent()){
            value = true;
        }
        else
            value = false;

        return value;
    }

    /**
     * Reads the "lastEvent" fact, defaulting to 0 when it has never been set.
     */
    private int getLastEvent(){
        return MSSharedPreference.getFact(mAppContext, "lastEvent", 0);
    }
    /**
     * Applies only on exit events; camp-on always passes here because startTimer handles the
     * delay. Example: camp-on at 1,000,000 ms with dwell 30 gives an expiry of 1,030,000, so an
     * exit at 1,020,000 suppresses the rule and one at 1,031,000 lets it fire. dwellTime*1000 is
     * int arithmetic, so values above 2147483 seconds wrap before widening.
     */
    private boolean evaluateDwellTimeExpired(int dwellTime){
        boolean value = true;
        if(getLastEvent()==MSEventType.MSEventTypeExitBeacon.value){
            long lastCamponTime = MSSharedPreference.getFact(mAppContext, "lastCamponDate", 0L);
            long expiryTime = lastCamponTime + (dwellTime*1000);
            long currentTime = System.currentTimeMillis();
            if(currentTime<expiryTime)
                value = false;
        }
        return value;
    }

    /**
     * Each tag is formatted as "UUID:major:minor", e.g. major 12 and minor 7 give "<uuid>:12:7",
     * and compared case-insensitively with "nearbeacon". The first match returns true, and a
     * malformed tag entry is skipped.
     */
    private boolean evaluateTagsArray(JSONArray tagsArray){
        for(int i=0;i<tagsArray.length();i++){
            try {
                JSONObject tempTag = tagsArray.getJSONObject(i);
                String nearbeacon = String.format("%s:%d:%d", tempTag.getString("UUID"), tempTag.getInt("major"), tempTag.getInt("minor"));
                String lastEnterRegionBeaconString = MSSharedPreference.getFact(mAppContext, "nearbeacon", "");
                if (nearbeacon.equalsIgnoreCase(lastEnterRegionBeaconString))
                    return true;
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Only the Near proximity value (2) can match; Immediate and Far rules return false before the
     * beacon key is compared case-insensitively with "nearbeacon".
     */
    private boolean evaluateBeaconProximity(JSONObject conditionDict) throws JSONException {
        boolean value = true;
        int proximity = conditionDict.getInt("proximity");
        if (proximity != MSBeaconProximity.MSBeaconProximityNear.value)
            return false;
        String beaconKey = conditionDict.getString("beaconkey");
        String lastEnterRegionBeaconString = MSSharedPreference.getFact(mAppContext, "nearbeacon", "");
        if (!beaconKey.equalsIgnoreCase(lastEnterRegionBeaconString)) {
            return false;
        }
        return value;
    }

    /**
     * The fact named by "operands" defaults to 0 when absent. Example: fact 3, test ">=", value 3
     * gives true, while "<" gives false. An unrecognised operator yields false.
     */
    private boolean evaluateNumericCondition(JSONObject conditionDict) throws JSONException {
        boolean value = true;
        String operator = conditionDict.getString("test");
        String operand = conditionDict.getString("operands");
        int factValue = MSSharedPreference.getFact(mAppContext, operand, 0, true);
        int checkVal = conditionDict.getInt("value");
        switch (operator) {
            case "=":
                value = factValue==checkVal;
                break;
            case "!=":
                value = factValue!=checkVal;
                break;
            case ">":
                value = factValue>checkVal;
                break;
            case "<":
                value = factValue<checkVal;
                break;
            case ">=":
                value = factValue>=checkVal;
                break;
            case "<=":
                value = factValue<=checkVal;
                break;
            default: {
                value = false;
                break;
            }
        }
        return value;
    }

    /**
     * All tests ignore case. A missing fact reads as "", so "not matches" against any non-empty
     * value is true and "contains" with an empty value is true.
     */
    private boolean evaluateStringCondition(JSONObject conditionDict) throws JSONException {
        boolean value = true;
        String operator = conditionDict.getString("test");
        String operand = conditionDict.getString("operands");
        String factValue = MSSharedPreference.getFact(mAppContext, operand, "", true);
        String checkVal = conditionDict.getString("value");

        switch (operator) {
            case "matches":
                value = factValue.equalsIgnoreCase(checkVal);
                break;
            case "not matches":
                value = !(factValue.equalsIgnoreCase(checkVal));
                break;
            case "contains":
                value = factValue.toLowerCase().contains(checkVal.toLowerCase());
                break;
            case "not contains":
                value = !(factValue.toLowerCase().contains(checkVal.toLowerCase()));
                break;
            default: {
                value = false;
                break;
            }

        }

        return value;
    }

    /**
     * Always false, so an AND group containing a location term never passes.
     */
    private boolean evaluateLocationCondition(JSONObject conditionDict) {
        return false;
    }

    /**
     * The "hh:mm aa" value parses to a Date with only hour, minute and AM/PM set on
     * SimpleDateFormat's base date, in the default locale and time zone. before/after compare that
     * instant with the fact read as epoch millis. A parse failure is logged and yields false, and
     * an unknown operator also yields false.
     */
    private boolean evaluateTimeCondition(JSONObject conditionDict) throws JSONException {
        boolean value = false;
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");

        try {
            String operator = conditionDict.getString("test");
            String operand = conditionDict.getString("operands");
            long userTime = MSSharedPreference.getFact(mAppContext, operand, 0L, true);
            Date factValue = new Date(userTime);
            Date checkVal = sdf.parse(conditionDict.getString("value"));

            switch (operator) {
                case "before":
                    value = factValue.before(checkVal);
                    break;
                case "after":
                    value = factValue.after(checkVal);
                    break;
                default: {
                    break;
                }

            }

        } catch (ParseException e) {
            Log.d("Evaluate time: ", "Invalid entry");
        }
        return value;
    }

    /**
     * Post the rule broadcast after the Dwell time.
     * @param dwellTime: time duration in seconds after which the rule must be posted
     * @param ruleName: Name of the rule
     * @param actionArray: Array of MSActions which must be posted in the rule broadcast
     */
    private void startTimer(int dwellTime, final String ruleName, final ArrayList<MSAction> actionArray) {
        // A no-argument Handler binds to the calling thread's Looper, so this must run on a thread
        // that has one; the trigger then fires on that thread.
        android.os.Handler handler = new android.os.Handler();
        // registering in array of handlers so pending ones can be cleared
        handlerArray.add(handler);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                triggerRule(ruleName, actionArray);
            }
        }, dwellTime*1000);
    }


    /**
     * Post the rule broadcast.
     * @param ruleName: Name of the rule
     * @param actionArray: Array of MSActions which must be posted in the rule broadcast
     */
    protected void triggerRule(String ruleName, ArrayList<MSAction> actionArray) {
        // Delivery happens only through the service. clearEventFacts runs after it and reads the
        // last event at that moment, so a delayed camp-on trigger clears the beacon facts if an
        // exit was recorded meanwhile.
        if (msBleService != null) {
            msBleService.logEventsAndSendBeaconstacBroadcast(ruleName, actionArray);
        }
        clearEventFacts();
    }

    /**
     * Map a string to date object, used in parsing fetched rules
     */
    private Date convertStringToDate(String dateString)
            throws ParseException {
        return MSConstants.apiDateFormat.parse(dateString);
    }


    /**
     * Does nothing when the "notificationState" preference is false. It picks one of three
     * layouts: a big-picture notification for a downloadable image, a two-button notification when
     * an ok action exists, or a plain notification that only dismisses.
     */
    public void showNotification(final HashMap<String, Object> messageMap, final ArrayList<MSMedia> mediaArray, final MSCard.MSCardType cardType) {
        Boolean notificationState = MSSharedPreference.getBoolean(mAppContext, "notificationState", true);
        if(!notificationState){
            return;
        }
        // Parallel to iconIDs: the position of a lower-cased default icon name selects the
        // drawable, so both arrays must keep the same length and order. Example: "Shop" becomes
        // "shop", index 9, and selects ic_shopping_music.
        final String[] iconnames = new String[]{
                "warning",
                "announcement",
                "done",
                "event",
                "loyalty",
                "alarm",
                "shopping cart",
                "payment",
                "shopping basket",
                "shop",
                "store",
                "directions"
        };
        final int[] iconIDs = new int[]{
                R.drawable.warning,
                R.drawable.announcement,
                R.drawable.done,
                R.drawable.event,
                R.drawable.loyalty,
                R.drawable.ic_alarm,
                R.drawable.ic_cart,
                R.drawable.ic_credit_card,
                R.drawable.ic_basket,
                R.drawable.ic_shopping_music,
                R.drawable.ic_store,
                R.drawable.ic_directions
        };

        int icon_id;
        final String mediaURL = (String) messageMap.get("notificationMediaURLs");
        // Unboxing requires the map to contain "notificationID"; the id also seeds every
        // PendingIntent request code below.
        final int notificationID = (Integer) messageMap.get("notificationID");
        final String notificationTitle = (String) messageMap.get("notificationTitle");
        final String notificationBody = (String) messageMap.get("notificationBody");
        final String ok_label = (String) messageMap.get("notificationOkLabel");
        final String ok_action = (String) messageMap.get("notificationOkAction");
        final String cancel_label = (String) messageMap.get("notificationCancelLabel");
        final String cancelAction = (String) messageMap.get("notificationCancelAction");
        final String content_type = (String) messageMap.get("notificationContentType");

        String default_icon = (String) messageMap.get("notificationDefaultIcon");
        if (default_icon != null) {
            default_icon = default_icon.toLowerCase();
        }

        // A null or unknown name gives -1 and falls back to the done drawable.
        final int iconFound = Arrays.asList(iconnames).indexOf(default_icon);

        if (iconFound > -1) {
            icon_id = iconIDs[iconFound];
        } else {
            icon_id = R.drawable.done;
        }

        // The picture path needs a non-blank URL and a content type other than audio or video.
        // content_type must be non-null whenever a media URL is present, because equals is called
        // on it.
        if ((mediaURL != null) && (!mediaURL.equals(""))
                && (!(mediaURL.trim().length() == 0) && !content_type.equals("audio") && !content_type.equals("video"))) {
            // The image download runs on its own thread because Android forbids network access on
            // the main thread. Any failure, including a non-stream content type or a bad URL, is
            // caught and no notification is posted.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bitmap remote_picture[] = new Bitmap[1];
                        Notification.BigPictureStyle notiStyle = new Notification.BigPictureStyle();
                        notiStyle.setBigContentTitle(notificationTitle);
                        notiStyle.setSummaryText(notificationBody);

                        URL url = new URL(mediaURL);
                        InputStream picture_stream = (InputStream) url.getContent();
                        remote_picture[0] = BitmapFactory.decodeStream(picture_stream);
                        picture_stream.close();
                        notiStyle.bigPicture(remote_picture[0]);

                        Intent cancel = new Intent("com.zensadex.beaconstac.core.DismissNotification");
                        cancel.putExtra("case", "dismiss");
                        cancel.putExtra("notificationID", notificationID);

                        // Request codes are offset from the notification id (+1 dismiss, +2
                        // content broadcast, +22 activity) so each PendingIntent is distinct.
                        // FLAG_CANCEL_CURRENT replaces any earlier one with the same code and
                        // intent.
                        PendingIntent PendingCancelIntent = PendingIntent.getBroadcast(mAppContext.getApplicationContext(), notificationID + 1, cancel, PendingIntent.FLAG_CANCEL_CURRENT);

                        Intent mainAction = new Intent("com.zensadex.beaconstac.core.DismissNotification");
                        mainAction.putExtra("case", "action");
                        mainAction.putExtra("ok_action", ok_action);
                        mainAction.putParcelableArrayListExtra("mediaURLs", mediaArray);
                        if(cardType!=null) {
                            mainAction.putExtra("cardtype", cardType.toString());
                        }
                        mainAction.putExtra("notificationID", notificationID);

                        PendingIntent main_actionIntent = PendingIntent.getBroadcast(mAppContext.getApplicationContext(), notificationID + 2, mainAction, PendingIntent.FLAG_CANCEL_CURRENT);

                        Intent action = new Intent(mAppContext.getApplicationContext(), WebView.class);
                        action.putExtra("case", "action");
                        action.putExtra("ok_action", ok_action);
                        action.putExtra("notificationID", notificationID);
                        action.putParcelableArrayListExtra("mediaURLs", mediaArray);
                        if(cardType!=null) {
                            action.putExtra("cardtype", cardType.toString());
                        }

                        PendingIntent ok_actionIntent = PendingIntent.getActivity(mAppContext.getApplicationContext(), notificationID + 22, action, PendingIntent.FLAG_CANCEL_CURRENT);

                        Notification myNotification = new Notification.Builder(mAppContext.getApplicationContext())
                                .setSmallIcon(R.drawable.icon)
                                .setAutoCancel(true)
                                .setLargeIcon(remote_picture[0])
                                .setContentIntent(main_actionIntent)
                                .setContentTitle(notificationTitle)
                                .setDefaults(Notification.DEFAULT_SOUND)
                                .setContentText(notificationBody)
                                .setOnlyAlertOnce(true)
                                .addAction(R.drawable.ic_close, cancel_label, PendingCancelIntent)
                                .addAction(icon_id, ok_label, ok_actionIntent)
                                .setStyle(notiStyle)
                                .build();

                        NotificationManager notificationManager = (NotificationManager) mAppContext.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.notify(notificationID, myNotification);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            Intent activityIntent = new Intent("com.zensadex.beaconstac.DismissNotification");
            activityIntent.putExtra("case", "action");
            activityIntent.putExtra("notificationID", notificationID);
            activityIntent.putExtra("ok_action", ok_action);
            if(cardType!=null) {
                activityIntent.putExtra("cardtype", cardType.toString());
            }
            activityIntent.putParcelableArrayListExtra("mediaURLs", mediaArray);
            PendingIntent.getActivity(mAppContext.getApplicationContext(), 3, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // A non-empty ok action gets the same cancel and ok buttons without the picture, using
            // offsets +11 and +22.
            if (ok_action != null && !ok_action.equals("")) {
                Intent cancel = new Intent("com.zensadex.beaconstac.core.DismissNotification");
                cancel.putExtra("case", "dismiss");
                cancel.putExtra("notificationID", notificationID);

                PendingIntent PendingCancelIntent = PendingIntent.getBroadcast(mAppContext.getApplicationContext(), notificationID + 11, cancel, PendingIntent.FLAG_CANCEL_CURRENT);

                Intent mainAction = new Intent("com.zensadex.beaconstac.core.DismissNotification");
                mainAction.putExtra("case", "action");
                mainAction.putExtra("ok_action", ok_action);
                mainAction.putExtra("notificationID", notificationID);
                mainAction.putParcelableArrayListExtra("mediaURLs", mediaArray);
                if(cardType!=null) {
                    mainAction.putExtra("cardtype", cardType.toString());
                }

                PendingIntent main_actionIntent = PendingIntent.getBroadcast(mAppContext.getApplicationContext(), notificationID + 22, mainAction, PendingIntent.FLAG_CANCEL_CURRENT);

                Intent action = new Intent(mAppContext.getApplicationContext(), WebView.class);
                action.putExtra("case", "action");
                action.putExtra("ok_action", ok_action);
                action.putExtra("notificationID", notificationID);
                action.putParcelableArrayListExtra("mediaURLs", mediaArray);
                if(cardType!=null) {
                    action.putExtra("cardtype", cardType.toString());
                }

                PendingIntent ok_actionIntent = PendingIntent.getActivity(mAppContext.getApplicationContext(), notificationID + 22, action, PendingIntent.FLAG_CANCEL_CURRENT);

                Notification.Builder mBuilder =
                        new Notification.Builder(mAppContext.getApplicationContext())
                                .setContentText(notificationBody)
                                .setAutoCancel(true)
                                .addAction(R.drawable.ic_close, cancel_label, PendingCancelIntent)
                                .addAction(icon_id, ok_label, ok_actionIntent)
                                .setContentTitle(notificationTitle)
                                .setDefaults(Notification.DEFAULT_SOUND)
                                .setSmallIcon(R.drawable.icon)
                                .setOnlyAlertOnce(true)
                                .setContentIntent(main_actionIntent);

                NotificationManager notificationManager = (NotificationManager) mAppContext.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(notificationID, mBuilder.build());
            } else {
                // Without an ok action there are no buttons; tapping launches the dismiss intent
                // with request code offset +33.
                Intent dismissIntent = new Intent("com.zensadex.beaconstac.DismissNotification");
                dismissIntent.putExtra("case", "dismiss");
                dismissIntent.putExtra("notificationID", notificationID);

                PendingIntent dismissContentIntent = PendingIntent.getActivity(mAppContext.getApplicationContext(), notificationID + 33, dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                Notification.Builder mBuilder =
                        new Notification.Builder(mAppContext.getApplicationContext())
                                .setContentText(notificationBody)
                                .setContentTitle(notificationTitle)
                                .setOnlyAlertOnce(true)
                                .setAutoCancel(true)
                                .setSmallIcon(R.drawable.icon)
                                .setDefaults(Notification.DEFAULT_SOUND)
                                .setContentIntent(dismissContentIntent);

                NotificationManager notificationManager = (NotificationManager) mAppContext.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(notificationID, mBuilder.build());
            }
        }
    }

    /**
     * The numeric values are what the "lastEvent" fact and each rule's event field hold; 0 is also
     * what a missing fact reads as.
     */
    public static enum MSEventType {
        MSEventTypeNone(0),
        MSEventTypeCampOn(1),
        MSEventTypeExitBeacon(2);

        int value;

        MSEventType(int i) {
            value = i;
        }
    }

    /**
     * Only the Near value is tested in this class, by evaluateBeaconProximity.
     */
    public static enum MSBeaconProximity {
        MSBeaconProximityNone(0),
        MSBeaconProximityImmediate(1),
        MSBeaconProximityNear(2),
        MSBeaconProximityFar(3);

        private int value;

        MSBeaconProximity(int value) {
            this.value = value;
        }
    }

    /**
     * Builds one MSAction per JSON entry and fills a per-type message map. Notification actions,
     * and card actions linked to a notification, are shown immediately, and webhook actions run
     * when MSAction.executeWebhook is set. Any JSON, URL or date error stops the loop and returns
     * the actions built so far.
     */
    protected ArrayList<MSAction> convertToActionArray(JSONArray response, int ruleId, String ruleName) {
        ArrayList<MSAction> array = new ArrayList<MSAction>();
        // Stays empty for plain notification actions; only a card with a linked notification
        // replaces it with the card's media.
        ArrayList<MSMedia> mediaURLs = new ArrayList<MSMedia>();
        String rulesToTrigger = MSSharedPreference.getString(mAppContext.getApplicationContext(), "notificationRulesToTrigger", "");
        JSONObject dict;
        MSAction action;
        try {
            for (int i = 0; i < response.length(); ++i) {
                dict = response.getJSONObject(i);
                action = new MSAction(dict.getInt("id"),
                        dict.getString("name"),
                        ruleId,
                        ruleName,
                        dict.getInt("action_type"),
                        dict.getJSONObject("meta"),
                        convertStringToDate(dict.getString("created")),
                        convertStringToDate(dict.getString("updated")),
                        dict.getString("state"));

                HashMap<String, Object> messageMap = new HashMap<String, Object>();
                MSMedia media;
                JSONObject mediaDict;
                JSONArray mediaUrlArray;

                switch (action.getType()) {
                    case MSActionTypePopup: {
                        messageMap.put("text", dict.getJSONObject("meta").getJSONObject("params").getString("text"));
                        break;
                    }
                    case MSActionTypeNotification: {
                        messageMap.put("notificationID", dict.getInt("notification"));
                        MSNotifData msNotifData = MSSQLiteOpenHelper.getInstance(mAppContext).getNotificationByID(dict.getInt("notification"));
                        messageMap.put("notificationCard", msNotifData.getCard());
                        messageMap.put("notificationTitle", msNotifData.getTitle());
                        messageMap.put("notificationBody", msNotifData.getBody());
                        messageMap.put("notificationOkLabel", msNotifData.getOk_label());
                        messageMap.put("notificationOkAction", msNotifData.getOk_action());
                        messageMap.put("notificationCancelLabel", msNotifData.getCancel_label());
                        messageMap.put("notificationCancelAction", msNotifData.getCancel_action());
                        messageMap.put("notificationMediaURLs", msNotifData.getMedia_urls());
                        messageMap.put("notificationDefaultIcon", msNotifData.getDefault_icon());
                        messageMap.put("notificationContentType", msNotifData.getContent_type());

                        // A non-empty filter is matched as a substring of the rule id's text, e.g.
                        // a filter of "12,30" admits rules 1, 2, 3, 12 and 30.
                        if (!rulesToTrigger.equals("")) {
                            if (rulesToTrigger.contains(String.valueOf(ruleId))) {
                                showNotification(messageMap, mediaURLs, null);
                            }
                        } else {
                            showNotification(messageMap, mediaURLs, null);
                        }
                        break;
                    }
                    case MSActionTypeWebpage: {
                        messageMap.put("url", dict.getJSONObject("meta").getJSONObject("params").getString("url"));
                        break;
                    }
                    case MSActionTypeCustom: {
                        messageMap.put("text", dict.getJSONObject("meta").getJSONObject("params").getString("text"));
                        break;
                    } case MSActionTypeWebhook: {
                        messageMap.put("url", dict.getJSONObject("webhook_detail").get("url"));
                        String webhookUrl = (String) dict.getJSONObject("webhook_detail").get("url");

                        // The action's meta is extended with all current facts as a string and the
                        // webhook headers from webhook_detail meta params.
                        JSONObject meta = action.getMeta();
                        if (meta == null)
                            meta = new JSONObject();
                        HashMap extraInfo = new HashMap<>();
                        extraInfo.put("action_id", action.getActionID());
                        extraInfo.put("action_name", action.getName());
                        extraInfo.put("rule_id", ruleId);
                        extraInfo.put("rule_name", ruleName);

                        meta.put("factsDict", MSSharedPreference.getAllKeys(mAppContext, true).toString());
                        meta.put("headers", dict.getJSONObject("webhook_detail").getJSONObject("meta").getJSONObject("params"));
                        action.setMeta(meta);

                        // Static flag on MSAction; when it is off the webhook details are only
                        // recorded in meta and the message map. An MSException from the call is
                        // printed and the action is still added.
                        if (MSAction.executeWebhook) {
                            try {
                                action.executeWebhook(mAppContext, dict.getJSONObject("webhook_detail").getJSONObject("meta").getJSONObject("params"),
                                        webhookUrl, MSSharedPreference.getAllKeys(mAppContext, true), extraInfo);
                            } catch (MSException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                    case MSActionTypeCard: {
                        JSONObject cardjson = dict.getJSONObject("card_detail");
                        JSONObject cardmeta;
                        // A card without meta gets an empty object instead of aborting the action.
                        try {
                            cardmeta = cardjson.getJSONObject("meta");
                        } catch (JSONException e) {
                            cardmeta = new JSONObject();
                        }
                        MSCard msCard = new MSCard(cardjson.getInt("id"),
                                cardjson.getString("title"),
                                cardjson.getString("body"),
                                cardjson.getInt("organization"),
                                cardjson.getInt("card_type"),
                                cardmeta,
                                MSConstants.apiDateFormat.parse(cardjson.getString("created")),
                                MSConstants.apiDateFormat.parse(cardjson.getString("modified")));
                        ArrayList<MSMedia> mediaArray = new ArrayList<MSMedia>();
                        mediaUrlArray = cardjson.getJSONArray("media_urls");
                        for (int j = 0; j < mediaUrlArray.length(); ++j) {
                            mediaDict = mediaUrlArray.getJSONObject(j);
                            media = new MSMedia(
                                    mediaDict.getInt("id"),
                                    mediaDict.getString("name"),
                                    new URL(mediaDict.getString("url")),
                                    mediaDict.getInt("organization"),
                                    mediaDict.getString("content_type"),
                                    convertStringToDate(mediaDict.getString("created")),
                                    convertStringToDate(mediaDict.getString("modified")));
                            mediaArray.add(media);
                        }
                        msCard.setMediaArray(mediaArray);
                        messageMap.put("notificationOkLabel", cardjson.getString("ok_label"));
                        messageMap.put("notificationOkAction", cardjson.getString("ok_action"));
                        messageMap.put("card", msCard);
                        // In org.json, JSONObject.NULL.equals(null) is true, so a JSON null
                        // "notification" skips this block; a missing key throws and ends the loop.
                        if(!cardjson.get("notification").equals(null)) {
                            messageMap.put("notificationID", cardjson.getInt("notification"));
                            MSNotifData msCardNotifData = MSSQLiteOpenHelper.getInstance(mAppContext).getNotificationByID(cardjson.getInt("notification"));
                            messageMap.put("notificationCard", msCardNotifData.getCard());
                            messageMap.put("notificationTitle", msCardNotifData.getTitle());
                            messageMap.put("notificationBody", msCardNotifData.getBody());
                            messageMap.put("notificationOkLabel", msCardNotifData.getOk_label());
                            messageMap.put("notificationOkAction", msCardNotifData.getOk_action());
                            messageMap.put("notificationCancelLabel", msCardNotifData.getCancel_label());
                            messageMap.put("notificationCancelAction", msCardNotifData.getCancel_action());
                            messageMap.put("notificationMediaURLs", msCardNotifData.getMedia_urls());
                            messageMap.put("notificationDefaultIcon", msCardNotifData.getDefault_icon());
                            messageMap.put("notificationContentType", msCardNotifData.getContent_type());
                            // The card's media and type travel with the notification so its
                            // intents carry them.
                            mediaURLs = mediaArray;
                            if (!rulesToTrigger.equals("")) {
                                if (rulesToTrigger.contains(String.valueOf(ruleId))) {
                                    showNotification(messageMap, mediaURLs, msCard.getType());
                                }
                            } else {
                                showNotification(messageMap, mediaURLs, msCard.getType());
                            }
                            break;
                        }
                        break;
                    }
                    default:
                        break;
                }
                // Every action gets a map, possibly empty, for unhandled types, and is appended in
                // the server's order.
                action.setMessage(messageMap);
                array.add(action);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return array;
    }
}
