/*
 * Turns JSON from server responses into lists of MSRule and MSBeacon models. ruleParser reads the
 * "results" array of a rules object, while resultParser takes an array of beacon objects directly.
 * Nested arrays and objects are stored on the models as serialized JSON strings rather than parsed
 * further. Both methods stop at the first entry that fails to parse and return the models built
 * before it.
 */
package com.zensadex.beaconstac.utils;

import com.zensadex.beaconstac.models.MSBeacon;
import com.zensadex.beaconstac.models.MSRule;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {
    /**
     * Expects {"results":[...]} where each element carries every key read below. A missing key or
     * wrong type throws JSONException and ends the loop. For example, with three results where the
     * second lacks "tags", the returned list holds only the first rule.
     */
    public static ArrayList<MSRule> ruleParser(JSONObject rulesJson) {
        ArrayList<MSRule> rules = new ArrayList<>();
        JSONArray results = null;
        try {
            results = rulesJson.getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                MSRule rule = new MSRule();
                JSONObject ruleJson = results.getJSONObject(i);

                // Keeps the whole rule object as text alongside the extracted fields.
                rule.setRawJson(ruleJson.toString());

                rule.setId(ruleJson.getInt("id"));

                rule.setName(ruleJson.getString("name"));

				rule.setOrganization(ruleJson.getInt("organization"));

                rule.setState(ruleJson.getString("state"));

				rule.setDwellTime(ruleJson.getInt("dwell_time"));

                rule.setEvent(ruleJson.getInt("event"));

				rule.setCreated(ruleJson.getString("created"));

                rule.setUpdated(ruleJson.getString("updated"));

                // Beacons, proximity, actions, meta, tags, tagged beacons and place beacons are
                // all stored as toString output, so readers must parse them again.
                JSONArray beaconsJson = ruleJson.getJSONArray("beacons");
                rule.setBeacons(beaconsJson.toString());

                JSONArray beaconProximityJsonArray = ruleJson.getJSONArray("beaconproximity");
                rule.setProximity(beaconProximityJsonArray.toString());

                JSONArray actionsJsonArray = ruleJson.getJSONArray("actions");
                rule.setActions(actionsJsonArray.toString());

                JSONObject meta = ruleJson.getJSONObject("meta");
                rule.setMeta(meta.toString());

                JSONArray tagsJsonArray = ruleJson.getJSONArray("tags");
                rule.setTags(tagsJsonArray.toString());

                JSONArray taggedBeaconsJsonArray = ruleJson.getJSONArray("tagged_beacons");
                rule.setTaggedBeacons(taggedBeaconsJsonArray.toString());

                String applyRuleBy = ruleJson.getString("apply_rule_by");
                rule.setApplyRuleBy(applyRuleBy);

                JSONArray placesBeaconsJsonArray = ruleJson.getJSONArray("places_beacons");
                rule.setPlacesBeacons(placesBeaconsJsonArray.toString());

                rules.add(rule);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rules;
    }

    /**
     * Each element becomes an MSBeacon built from its UUID, major and minor, and the remaining
     * fields are then set on it.
     */
    public static ArrayList<MSBeacon> resultParser(JSONArray results) {
        ArrayList<MSBeacon> beacons = new ArrayList<>();
        try {
            for (int i = 0; i < results.length(); i++) {
                JSONObject result = results.getJSONObject(i);
                // UUID.fromString throws IllegalArgumentException on a malformed UUID, which is
                // caught below like a missing field.
                MSBeacon data = new MSBeacon(UUID.fromString(result.getString("UUID")), result.getInt("major"), result.getInt("minor"));
                // kit_type holds a JSON object encoded as a string, so it is parsed a second time;
                // its "types" key is optional.
                JSONObject kit_type = new JSONObject(result.getString("kit_type"));
                if (kit_type.has("types")) {
                    data.setCustomerType(kit_type.getString("types"));
                }

                data.setName(result.getString("name"));
                data.setId(result.getInt("id"));
                data.setPlaceId(result.getInt("place"));
                data.setEddystoneUrl(result.getString("eddystone_url"));
                data.setSerialNumber(result.getString("serial_number"));
                data.setNID(result.getString("eddystone_nid"));
                data.setBID(result.getString("eddystone_bid"));

                beacons.add(data);
            }

        } catch (JSONException | IllegalArgumentException e) {
            // Ends the loop the same way as ruleParser, keeping the beacons parsed so far.
            e.printStackTrace();
        }

        return beacons;
    }
}
