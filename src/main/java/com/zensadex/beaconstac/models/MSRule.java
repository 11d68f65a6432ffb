/*
 * Describes a rule both as an object and as a row of the "rule" table. Static arrays name the
 * seventeen columns and their SQL types, and getCreateString joins them into a column-definition
 * list. getTableName and getUrls give the table name and the single API path. The KEY_RULE_*
 * constants repeat every column name except _id. Instance fields hold one rule's values: id,
 * organization, dwellTime and event as ints and the rest as strings.
 */
package com.zensadex.beaconstac.models;

/**
 * Model for rule data.
 */
public class MSRule extends ModelBase {
    public static final String KEY_RULE_RAW_JSON = "raw_json";
    public static final String KEY_RULE_STATE = "state";
    public static final String KEY_RULE_DWELL_TIME = "dwell_time";
    public static final String KEY_RULE_EVENT = "event";
    public static final String KEY_RULE_META = "meta";
    public static final String KEY_RULE_ACTIONS = "actions";
    public static final String KEY_RULE_CREATED = "created";
    public static final String KEY_RULE_UPDATED = "updated";
    public static final String KEY_RULE_NAME = "name";
    public static final String KEY_RULE_ORGANIZATION = "organization";
    public static final String KEY_RULE_BEACONS = "beacons";
    public static final String KEY_RULE_PLACES_BEACONS = "places_beacons";
    public static final String KEY_RULE_BEACON_PROXIMITY = "beacon_proximity";
    public static final String KEY_RULE_TAGS = "tags";
    public static final String KEY_RULE_TAGGED_BEACONS = "tagged_beacons";
    public static final String KEY_RULE_APPLY_RULE_BY = "apply_rule_by";

    private static final String tableName = "rule";
    /**
     * Must keep the same length and order as column_types, since getCreateString pairs the two
     * arrays by index. An extra entry here with no type throws ArrayIndexOutOfBoundsException,
     * while an extra type is silently ignored.
     */
    private static final String[] all_columns =
            {ModelBase.idString, "name", "organization", "state", "dwell_time", "event", "meta",
            "actions", "created", "updated", "raw_json", "beacons", "beacon_proximity", "tags",
            "tagged_beacons", "apply_rule_by", "places_beacons"};
    /**
     * Gives name TEXT UNIQUE, so that column rejects duplicate rule names. Organization,
     * dwell_time and event are INTEGER, and every other column is TEXT.
     */
    private static final String[] column_types =
            {ModelBase.INTEGER_PRIMARY_KEY,
            ModelBase.TEXT_UNIQUE, ModelBase.INTEGER, ModelBase.TEXT, ModelBase.INTEGER,
            ModelBase.INTEGER, ModelBase.TEXT, ModelBase.TEXT, ModelBase.TEXT,
            ModelBase.TEXT, ModelBase.TEXT, ModelBase.TEXT, ModelBase.TEXT, ModelBase.TEXT,
            ModelBase.TEXT, ModelBase.TEXT, ModelBase.TEXT};

    public static final String api_path = "/rules/";

    /**
     * Package-private, so other classes in this package can read and write these directly,
     * bypassing the accessors.
     */
    int id;
    int organization;
    int dwellTime;
    int event;
    String name;
    String state;
    String meta;
    String actions;
    String created;
    String updated;
    String rawJson;
    String proximity;
    String beacons;
    String tags;
    String taggedBeacons;
    String applyRuleBy;
    String placesBeacons;

    /**
     * Joins each column name with its type, putting ", " before every entry but the first. For
     * example, it yields "_id INTEGER PRIMARY KEY, name TEXT UNIQUE, organization INTEGER, state
     * TEXT, ..." ending in "places_beacons TEXT". The result has no CREATE TABLE prefix and no
     * enclosing parentheses.
     */
    public static String getCreateString() {
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < all_columns.length; i++) {
            if (i != 0)
                query.append(", ");

            query.append(all_columns[i] + " " + column_types[i]);
        }

        return query.toString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getOrganization() { return organization;  }

    public void setOrganization(int organization) { this.organization = organization; }

    /**
     * Returns a new one-element array on each call, so a caller that changes it does not affect
     * later calls.
     */
    public static String[] getUrls() {
        String [] apiPaths =  {api_path};
        return apiPaths;
    }

    public static String getTableName() {
        return tableName;
    }

    public int getDwellTime() {
        return dwellTime;
    }

    public void setDwellTime(int dwellTime) {
        this.dwellTime = dwellTime;
    }

    public int getEvent() {
        return event;
    }

    public void setEvent(int event) {
        this.event = event;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getMeta() {
        return meta;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }

    public String getActions() {
        return actions;
    }

    public void setActions(String actions) {
        this.actions = actions;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public String getRawJson() {
        return rawJson;
    }

    public void setRawJson(String rawJson) { this.rawJson = rawJson; }

    public String getProximity() {
        return proximity;
    }

    public void setProximity(String proximity) {
        this.proximity = proximity;
    }

    public String getBeacons() {
        return beacons;
    }

    public void setBeacons(String beacons) {
        this.beacons = beacons;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getTaggedBeacons() {
        return taggedBeacons;
    }

    public void setTaggedBeacons(String taggedBeacons) {
        this.taggedBeacons = taggedBeacons;
    }

    public String getApplyRuleBy() {
        return applyRuleBy;
    }

    public void setApplyRuleBy(String applyRuleBy) {
        this.applyRuleBy = applyRuleBy;
    }

    public String getPlacesBeacons() { return placesBeacons; }

    public void setPlacesBeacons(String placesBeacons) { this.placesBeacons = placesBeacons; }
}
