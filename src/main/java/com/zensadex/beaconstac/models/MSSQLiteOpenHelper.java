/*
 * Keeps one SQLite store on the device for rules, beacons, rule-to-beacon mappings, notifications
 * and tags, fills it from JSON batches and reads rows back as model objects. Callers get the one
 * instance from getInstance, which opens the database by name and version. On first use the helper
 * creates eight tables, and for an older file it runs the onUpgrade steps. Each write method binds
 * a batch into a precompiled INSERT OR REPLACE statement inside one transaction and closes the
 * database afterwards. Rule sync also fills the beacon and mapping tables from each rule's
 * proximity list. The read methods rebuild MSRule, MSBeacon, MSTagData and MSNotifData objects or
 * id lists, and getRulesForBeacon also follows tag links.
 */
package com.zensadex.beaconstac.models;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.zensadex.beaconstac.core.MSPlace;
import com.zensadex.beaconstac.utils.JsonParser;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance per process, reached through getInstance; the constructor is private so every
 * caller shares the same helper and its open connection.
 */
public class MSSQLiteOpenHelper extends SQLiteOpenHelper {

  // Singleton instance
  private static MSSQLiteOpenHelper mInstance;

  // DB properties
  private static final String DATABASE_NAME = "Beaconstac.db";
  /**
   * Raising this runs onUpgrade, which applies in turn every step from the old version up to 6.
   */
  private static final int DATABASE_VERSION = 6;

  // Query format
  private static final String INSERT_UPDATE_QUERY_FORMAT = "INSERT OR REPLACE INTO ";
  // Table created query constant
  private static final String CREATE_TABLE_FORMAT = "CREATE TABLE %1$s (%2$s)";

  /**
   * Public name of the rule-to-beacon mapping table, taken from MSRuleBeacon so it always matches
   * the table created below.
   */
  public static final String BEACON_RULE_JOIN_TABLE = MSRuleBeacon.getTableName();
  private static final String DROP_TABLE_FORMAT = "DROP TABLE IF EXISTS %1$s";
  /**
   * %1$s takes the table name and %2$s its column definitions, so a table T with "a INTEGER" would
   * give "CREATE TABLE T (a INTEGER)". The strings are built once, when the class loads, from each
   * model's name and create string.
   */
  private static final String RULE_CREATE_QUERY = String.format(CREATE_TABLE_FORMAT, MSRule.getTableName(), MSRule.getCreateString());
  private static final String BEACON_CREATE_QUERY = String.format(CREATE_TABLE_FORMAT, MSBeacon.getTableName(), MSBeacon.getCreateString());
  private static final String RULEBEACON_CREATE_QUERY = String.format(CREATE_TABLE_FORMAT, MSRuleBeacon.getTableName(), MSRuleBeacon.getCreateString());
  private static final String MSHEADER_CREATE_QUERY = String.format(CREATE_TABLE_FORMAT, MSHeader.getTableName(), MSHeader.getCreateString());
  private static final String MSEVENT_CREATE_QUERY = String.format(CREATE_TABLE_FORMAT, MSEvent.getTableName(), MSEvent.getCreateString());
  private static final String MSPLACE_CREATE_QUERY = String.format(CREATE_TABLE_FORMAT, MSPlace.getTableName(), MSPlace.getCreateString());

  /**
   * The notification and tag tables are created in onCreate for new files, and by upgrade steps 3
   * and 4 for older ones, so both paths use these same strings.
   */
  private static final String MSNOTIFICATIONS_CREATE_QUERY =  String.format(CREATE_TABLE_FORMAT, MSNotifs.getTableName(), MSNotifs.getCreateString());
  private static final String MSTAGS_CREATE_QUERY =  String.format(CREATE_TABLE_FORMAT, MSTag.getTableName(), MSTag.getCreateString());

  // Rule update query
  private static final String UPDATE_RULE_QUERY = INSERT_UPDATE_QUERY_FORMAT +MSRule.getTableName()+ "(_id, name, organization, state, dwell_time"
      +   ", event, meta, actions, created, updated, raw_json, beacons, beacon_proximity, tags, tagged_beacons, apply_rule_by, places_beacons) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
  // Beacon update query
  private static final String UPDATE_BEACON_QUERY = INSERT_UPDATE_QUERY_FORMAT +MSBeacon.getTableName()+ "(_id, uuid, major, minor, name, temperature, battery"
      +   ", advertising_interval, tx_power, serial_number, eddystone_url, latitude, longitude"
      +   ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
  // Beacon update query of the rule sync, which knows only a beacon's id and key: the other columns
  // are carried over from the row already stored under that id, and are NULL for a new beacon
  private static final String UPDATE_RULE_BEACON_QUERY = INSERT_UPDATE_QUERY_FORMAT +MSBeacon.getTableName()+ "(_id, uuid, major, minor, name, temperature, battery"
      +   ", advertising_interval, tx_power, serial_number, eddystone_url, latitude, longitude"
      +   ") SELECT ?1, ?2, ?3, ?4, name, temperature, battery, advertising_interval, tx_power, serial_number, eddystone_url"
      +   ", latitude, longitude FROM (SELECT 1) LEFT JOIN " +MSBeacon.getTableName()+ " ON _id = ?1";
  // RuleBeacon update query
  private static final String UPDATE_RULEBEACON_QUERY = INSERT_UPDATE_QUERY_FORMAT +MSRuleBeacon.getTableName()+ "(_id, rule_id"
      +   ", beacon_id, proximity) "
      +   " VALUES (?, ?, ?, ?)";

  //Notifications update query
  private static final String UPDATE_NOTIFICATIONS_QUERY = INSERT_UPDATE_QUERY_FORMAT +MSNotifs.getTableName()+"( id, card, title, body, ok_label, ok_action, cancel_label, cancel_action, media_urls, default_icon, content_type)" +
      " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";

  /**
   * Five placeholders, bound in insertOrUpdateTags in the column order listed here. Because of
   * INSERT OR REPLACE, a tag whose id is already stored replaces the old row.
   */
  private static final String UPDATE_TAGS_QUERY = INSERT_UPDATE_QUERY_FORMAT +MSTag.getTableName()+"( id, name, beacons, created, updated)" +
      " VALUES (?, ?, ?, ?, ?);";


  // Place entry states
  public static final int PLACES_EXIT  = 4;
  /**
   * Compared with a rule's event column in getAllRulesForPlacesByEventType; only rules whose
   * apply_rule_by is 'P' are searched with these values.
   */
  public static final int PLACES_ENTER = 5;

  /**
   * Synchronized so two threads calling at once cannot build two helpers. The application context
   * is kept rather than the caller's, so the singleton does not hold on to a short-lived context.
   */
  public static synchronized MSSQLiteOpenHelper getInstance(Context context) {
    if (mInstance == null) {
      mInstance = new MSSQLiteOpenHelper(context.getApplicationContext());
    }
    return mInstance;
  }

  /**
   * DATABASE_VERSION passed here decides whether the framework calls onCreate on a missing file or
   * onUpgrade on an older one.
   */
  private MSSQLiteOpenHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onOpen(SQLiteDatabase db) {
    super.onOpen(db);
    if (!db.isReadOnly()) {
      db.execSQL("PRAGMA foreign_keys=ON;");
    }
  }

  /**
   * Runs only when no database file exists yet. The tables are created in this order, and a
   * SQLException is printed rather than passed on, so onCreate still returns normally.
   */
  @Override
  public void onCreate(SQLiteDatabase db) {
    try {
      db.execSQL(RULE_CREATE_QUERY);
      db.execSQL(BEACON_CREATE_QUERY);
      db.execSQL(RULEBEACON_CREATE_QUERY);
      db.execSQL(MSHEADER_CREATE_QUERY);
      db.execSQL(MSEVENT_CREATE_QUERY);
      db.execSQL(MSPLACE_CREATE_QUERY);
      db.execSQL(MSNOTIFICATIONS_CREATE_QUERY);
      db.execSQL(MSTAGS_CREATE_QUERY);
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  /**
   * Only ever adds columns or tables, so data already stored is kept. Steps 2 and 5 add rule
   * columns, steps 3 and 4 add the notification and tag tables, and step 6 widens the beacon
   * table.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    // Each step runs when the old version is below it and the new one reaches it, so a database two
    // or more versions behind gets every step in order.
    if (oldVersion < 2 && newVersion >= 2) {
      // These five TEXT columns match the rule fields raw_json to tagged_beacons that
      // UPDATE_RULE_QUERY writes. Without them, the 17-column insert would fail on a version 1
      // file.
      String upgrade_json_query = "ALTER TABLE " + MSRule.getTableName() + " ADD COLUMN raw_json TEXT";
      String upgrade_beacons_query = "ALTER TABLE " + MSRule.getTableName() + " ADD COLUMN beacons TEXT";
      String upgrade_beacon_proximity = "ALTER TABLE " + MSRule.getTableName() + " ADD COLUMN beacon_proximity TEXT";
      String upgrade_tags = "ALTER TABLE " + MSRule.getTableName() + " ADD COLUMN tags TEXT";
      String upgrade_tagged_beacons = "ALTER TABLE " + MSRule.getTableName() + " ADD COLUMN tagged_beacons TEXT";

      db.execSQL(upgrade_json_query);
      db.execSQL(upgrade_beacons_query);
      db.execSQL(upgrade_beacon_proximity);
      db.execSQL(upgrade_tags);
      db.execSQL(upgrade_tagged_beacons);
    }
    if (oldVersion < 3 && newVersion >= 3) {
      db.execSQL(MSNOTIFICATIONS_CREATE_QUERY);
    }
    if (oldVersion < 4 && newVersion >= 4) {
      db.execSQL(MSTAGS_CREATE_QUERY);
    }
    if (oldVersion < 5 && newVersion >= 5) {
      String upgrade_apply_rule_by = "ALTER TABLE " + MSRule.getTableName() + " ADD COLUMN apply_rule_by TEXT";
      String upgrade_places_beacons = "ALTER TABLE " + MSRule.getTableName() + " ADD COLUMN places_beacons TEXT";
      db.execSQL(upgrade_apply_rule_by);
      db.execSQL(upgrade_places_beacons);
    }
    // Each ALTER pairs all_columns[i] with column_types[i], so the two MSBeacon arrays must stay
    // in the same order. For example, i = 4 adds the fifth listed column with the fifth listed
    // type. ALTER TABLE ADD COLUMN fills existing rows with NULL.
    if (oldVersion < 6 && newVersion >= 6) {
      // Add the beacon columns that follow _id, uuid, major and minor
      for (int i = 4; i < MSBeacon.all_columns.length; i++) {
        String upgrade_query = "ALTER TABLE " + MSBeacon.getTableName() +
            " ADD COLUMN " + MSBeacon.all_columns[i] + " " + MSBeacon.column_types[i];
        db.execSQL(upgrade_query);
      }
    }
  }

  /**
   * Each element needs id, UUID, major, minor, name, temperature, battery, advertising_interval,
   * tx_power, serial_number and eddystone_url. If a key is missing or a value cannot be read as
   * the type asked for, a JSONException is thrown. An existing row with the same _id is replaced
   * as a whole.
   */
  public void insertOrUpdateBeacons(JSONArray beacons) throws JSONException {

    // Open SQLite DB for writing
    SQLiteDatabase db = this.getWritableDatabase();
    // The whole batch is one transaction: it commits at the end, and a failure partway through
    // rolls back every row written before it.
    db.beginTransactionNonExclusive();
    try {
      // Prepare beacon insert/update query
      SQLiteStatement beacon_query_stmt = db.compileStatement(UPDATE_BEACON_QUERY);

      for (int i=0; i<beacons.length(); i++) {
        // Bind variables
        JSONObject beaconObject = beacons.getJSONObject(i);
        // The bindings must be cleared because latitude and longitude are bound only when present.
        // Without the clear, a beacon with no location would reuse the previous beacon's
        // coordinates instead of storing NULL.
        beacon_query_stmt.clearBindings();
        beacon_query_stmt.bindLong(1, beaconObject.getInt("id"));
        beacon_query_stmt.bindString(2, beaconObject.getString("UUID"));
        beacon_query_stmt.bindLong(3, beaconObject.getInt("major"));
        beacon_query_stmt.bindLong(4, beaconObject.getInt("minor"));
        beacon_query_stmt.bindString(5, beaconObject.getString("name"));
        beacon_query_stmt.bindLong(6, beaconObject.getInt("temperature"));
        beacon_query_stmt.bindLong(7, beaconObject.getInt("battery"));
        beacon_query_stmt.bindLong(8, beaconObject.getInt("advertising_interval"));
        beacon_query_stmt.bindLong(9, beaconObject.getInt("tx_power"));
        beacon_query_stmt.bindString(10, beaconObject.getString("serial_number"));
        beacon_query_stmt.bindString(11, beaconObject.getString("eddystone_url"));
        // isNull is true both for a missing key and for a JSON null, so in either case position 12
        // or 13 stays unbound and the column is stored as NULL.
        if (!beaconObject.isNull("latitude"))
          beacon_query_stmt.bindDouble(12, beaconObject.getDouble("latitude"));
        if (!beaconObject.isNull("longitude"))
          beacon_query_stmt.bindDouble(13, beaconObject.getDouble("longitude"));
        // Execute the bound statement
        beacon_query_stmt.execute();
      }

      // Commit transaction
      db.setTransactionSuccessful();
    } finally {
      // endTransaction runs even when a JSONException escapes the loop. With
      // setTransactionSuccessful not reached, the writes are rolled back.
      db.endTransaction();
    }
    // Closes the helper's cached database; the next getWritableDatabase or getReadableDatabase
    // call opens it again.
    db.close();
  }


  /**
   * Rules come from JsonParser.ruleParser. For each rule, the rule row is written first, then each
   * beacon from its beacon_proximity list, then the mapping that joins the two. This way both rows
   * a mapping refers to already exist when the mapping is inserted.
   */
  public void insertOrUpdateRules(JSONObject rules) throws JSONException {

    // Open SQLite DB for writing
    SQLiteDatabase db = this.getWritableDatabase();
    // As in insertOrUpdateBeacons, the rules, beacons and mappings of the page commit together, or
    // none of them when a failure stops the page partway.
    db.beginTransactionNonExclusive();
    try {
      // Prepare rule, beacon, and rulebeacon insert/update queries
      SQLiteStatement rule_query_stmt = db.compileStatement(UPDATE_RULE_QUERY);
      // This uses the rule-sync beacon statement, not UPDATE_BEACON_QUERY. ?1 serves both as the
      // new _id and as the join condition, so only four values are bound per beacon.
      SQLiteStatement beacon_query_stmt = db.compileStatement(UPDATE_RULE_BEACON_QUERY);
      SQLiteStatement rulebeacon_query_stmt = db.compileStatement(UPDATE_RULEBEACON_QUERY);

      ArrayList<MSRule> rulesArray = JsonParser.ruleParser(rules);

      for (int i = 0; i < rulesArray.size(); i++) {

        MSRule rule = rulesArray.get(i);

        // Bind variables
        rule_query_stmt.clearBindings();
        // Positions follow the column order of UPDATE_RULE_QUERY, 1 to 17. A new rule column needs
        // its placeholder, its bind and its upgrade step added together.
        rule_query_stmt.bindLong(1, rule.getId());
        rule_query_stmt.bindString(2, rule.getName());
        rule_query_stmt.bindLong(3, rule.getOrganization());
        rule_query_stmt.bindString(4, rule.getState());
        rule_query_stmt.bindLong(5, rule.getDwellTime());
        rule_query_stmt.bindLong(6, rule.getEvent());
        rule_query_stmt.bindString(7, rule.getMeta());
        rule_query_stmt.bindString(8, rule.getActions());
        rule_query_stmt.bindString(9, rule.getCreated());
        rule_query_stmt.bindString(10, rule.getUpdated());
        rule_query_stmt.bindString(11, rule.getRawJson());
        rule_query_stmt.bindString(12, rule.getBeacons());
        rule_query_stmt.bindString(13, rule.getProximity());
        rule_query_stmt.bindString(14, rule.getTags());
        rule_query_stmt.bindString(15, rule.getTaggedBeacons());
        rule_query_stmt.bindString(16, rule.getApplyRuleBy());
        rule_query_stmt.bindString(17, rule.getPlacesBeacons());

        // Execute rule insert/update transaction
        rule_query_stmt.execute();

        // Insert beacons for this rule to beacon table
        JSONArray proximity_array = new JSONArray(rule.getProximity());
        // beacon_proximity must parse as a JSON array whose entries carry id, beacon, proximity
        // and beaconkey; otherwise a JSONException stops and rolls back the whole page.
        for (int j = 0; j < proximity_array.length(); j++) {
          JSONObject proximity_obj = proximity_array.getJSONObject(j);

          int proximity_id = proximity_obj.getInt("id");
          int beacon_id = proximity_obj.getInt("beacon");
          int proximity_val = proximity_obj.getInt("proximity");
          String beacon_key = proximity_obj.getString("beaconkey");
          // These start empty so a key that does not split into exactly three parts falls to the
          // digit check below and is skipped.
          String beacon_uuid = "";
          String beacon_major = "";
          String beacon_minor = "";

          // beaconkey is split as uuid:major:minor; for "X:1:2" the parts are "X", "1" and "2". An
          // empty key, or one whose major or minor is not a number, names no beacon, so the entry is
          // skipped.
          if (beacon_key.length() > 0) {
            // split drops trailing empty strings, so "X:1:" gives two parts and "X:1:2:3" gives
            // four; both leave major and minor empty and are skipped.
            String[] beacon_attrs = beacon_key.split(":");
            if (beacon_attrs.length == 3) {
              beacon_uuid = beacon_attrs[0];
              beacon_major = beacon_attrs[1];
              beacon_minor = beacon_attrs[2];
            }
          }
          // matches needs the whole string to be digits, so "", "-1" and "1a" all fail. Those
          // entries get neither a beacon row nor a mapping row.
          if (!beacon_major.matches("\\d+") || !beacon_minor.matches("\\d+"))
            continue;

          // Only _id, uuid, major and minor are bound; the name, battery, location and other
          // details already stored for this beacon id are kept.
          beacon_query_stmt.clearBindings();
          beacon_query_stmt.bindLong(1, beacon_id);
          beacon_query_stmt.bindString(2, beacon_uuid);
          beacon_query_stmt.bindLong(3, Long.valueOf(beacon_major));
          beacon_query_stmt.bindLong(4, Long.valueOf(beacon_minor));

          // Execute beacon insert/update transaction
          beacon_query_stmt.execute();

          // Insert mapping for this beacon and rule into the rulebeacon table
          rulebeacon_query_stmt.clearBindings();
          // The server's proximity entry id becomes the mapping's _id, so syncing the same rule
          // again replaces each mapping instead of adding a duplicate.
          rulebeacon_query_stmt.bindLong(1, proximity_id);
          rulebeacon_query_stmt.bindLong(2, rule.getId());
          rulebeacon_query_stmt.bindLong(3, beacon_id);
          rulebeacon_query_stmt.bindLong(4, proximity_val);

          // Execute rule-beacon mapping transaction
          rulebeacon_query_stmt.execute();
        }
      }

      // Commit transaction
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    db.close();
  }

  /**
   * Method to get rules with enter/exit event specified.
   * @param eventType Event type (PLACES_ENTER, PLACES_EXIT) in which the rule is executed
   * @return Array list containing all MSRule's corresponding to specified `eventType`
   */
  public ArrayList<MSRule> getAllRulesForPlacesByEventType(int eventType) {
    // eventType is an int joined into the SQL text. Rules whose apply_rule_by is NULL or any value
    // other than 'P' never match.
    SQLiteDatabase db = this.getReadableDatabase();
    ArrayList<MSRule> rules = new ArrayList<>();

    String selectQuery = "SELECT  * FROM " + MSRule.getTableName()
        + " WHERE apply_rule_by = 'P' AND event = " + eventType ;

    Cursor c = db.rawQuery(selectQuery, null);

    // Looping through all rows and adding to list
    if (c.moveToFirst()) {
      do {
        MSRule rule = new MSRule();
        // The column-to-setter mapping here is repeated in getAllRulesForPlaces, getAllRules and
        // getRuleForId; a new rule column has to be read in each of them.
        rule.setId(c.getInt(c.getColumnIndex("_id")));
        rule.setName(c.getString(c.getColumnIndex("name")));
        rule.setOrganization(c.getInt(c.getColumnIndex("organization")));
        rule.setState(c.getString(c.getColumnIndex("state")));
        rule.setDwellTime(c.getInt(c.getColumnIndex("dwell_time")));
        rule.setEvent(c.getInt(c.getColumnIndex("event")));
        rule.setMeta(c.getString(c.getColumnIndex("meta")));
        rule.setActions(c.getString(c.getColumnIndex("actions")));
        rule.setCreated(c.getString(c.getColumnIndex("created")));
        rule.setUpdated(c.getString(c.getColumnIndex("updated")));
        rule.setRawJson(c.getString(c.getColumnIndex("raw_json")));
        rule.setBeacons(c.getString(c.getColumnIndex("beacons")));
        rule.setProximity(c.getString(c.getColumnIndex("beacon_proximity")));
        rule.setTags(c.getString(c.getColumnIndex("tags")));
        rule.setTaggedBeacons(c.getString(c.getColumnIndex("tagged_beacons")));
        rule.setApplyRuleBy(c.getString(c.getColumnIndex("apply_rule_by")));
        rule.setPlacesBeacons(c.getString(c.getColumnIndex("places_beacons")));
        // adding to rules list
        rules.add(rule);
      } while (c.moveToNext());
    }
    c.close();
    return rules;
  }

  /**
   * Get all rules which are targeted at places category
   * @return Array list containing all MSRule's for places category
   */
  public ArrayList<MSRule> getAllRulesForPlaces() {
    // Same reading as getAllRulesForPlacesByEventType, without the event filter, so rules of every
    // event type with apply_rule_by 'P' are returned.
    SQLiteDatabase db = this.getReadableDatabase();
    ArrayList<MSRule> rules = new ArrayList<>();

    String selectQuery = "SELECT  * FROM " + MSRule.getTableName() + " WHERE apply_rule_by = 'P' ";

    Cursor c = db.rawQuery(selectQuery, null);

    // Looping through all rows and adding to list
    if (c.moveToFirst()) {
      do {
        MSRule rule = new MSRule();
        rule.setId(c.getInt(c.getColumnIndex("_id")));
        rule.setName(c.getString(c.getColumnIndex("name")));
        rule.setOrganization(c.getInt(c.getColumnIndex("organization")));
        rule.setState(c.getString(c.getColumnIndex("state")));
        rule.setDwellTime(c.getInt(c.getColumnIndex("dwell_time")));
        rule.setEvent(c.getInt(c.getColumnIndex("event")));
        rule.setMeta(c.getString(c.getColumnIndex("meta")));
        rule.setActions(c.getString(c.getColumnIndex("actions")));
        rule.setCreated(c.getString(c.getColumnIndex("created")));
        rule.setUpdated(c.getString(c.getColumnIndex("updated")));
        rule.setRawJson(c.getString(c.getColumnIndex("raw_json")));
        rule.setBeacons(c.getString(c.getColumnIndex("beacons")));
        rule.setProximity(c.getString(c.getColumnIndex("beacon_proximity")));
        rule.setTags(c.getString(c.getColumnIndex("tags")));
        rule.setTaggedBeacons(c.getString(c.getColumnIndex("tagged_beacons")));
        rule.setApplyRuleBy(c.getString(c.getColumnIndex("apply_rule_by")));
        rule.setPlacesBeacons(c.getString(c.getColumnIndex("places_beacons")));
        // adding to rules list
        rules.add(rule);
      } while (c.moveToNext());
    }
    c.close();
    return rules;
  }


  /**
   * Reads response.results, each entry with id, card, title, body, ok_label, ok_action,
   * cancel_label, cancel_action, default_icon and media_urls. A missing key throws JSONException
   * and rolls back the batch.
   */
  public void insertOrUpdateNotifications(JSONObject response) throws JSONException {
    // Open SQLite DB for writing
    SQLiteDatabase db = this.getWritableDatabase();
    // As with the rule and beacon inserts, the notification and tag writes commit the whole batch
    // together, and a failure partway through rolls it back.
    db.beginTransactionNonExclusive();
    try {
      SQLiteStatement notification_query_stmt = db.compileStatement(UPDATE_NOTIFICATIONS_QUERY);

      // Bind variables
      for (int i = 0;i < response.getJSONArray("results").length(); i++){
        JSONObject notifications = response.getJSONArray("results").getJSONObject(i);

        // Positions 1 to 8 and 10 are bound here. Position 9 (media_urls) and 11 (content_type)
        // are bound after the media check below, so every one of the 11 placeholders is set before
        // execute.
        notification_query_stmt.bindLong(1, notifications.getLong("id"));
        notification_query_stmt.bindString(2, notifications.getString("card"));
        notification_query_stmt.bindString(3, notifications.getString("title"));
        notification_query_stmt.bindString(4, notifications.getString("body"));
        notification_query_stmt.bindString(5, notifications.getString("ok_label"));
        notification_query_stmt.bindString(6, notifications.getString("ok_action"));
        notification_query_stmt.bindString(7, notifications.getString("cancel_label"));
        notification_query_stmt.bindString(8, notifications.getString("cancel_action"));
        notification_query_stmt.bindString(10, notifications.getString("default_icon"));

        String mediaUrls, content_type;

        // In org.json, JSONObject.NULL.equals(null) is true, so a JSON null media_urls stores
        // empty strings for both the url and the content type. A missing media_urls key makes get
        // throw instead.
        if (notifications.get("media_urls").equals(null)) {
          mediaUrls = "";
          content_type = "";
        }
        else {
          // Only the url and content_type fields of the media_urls object are kept, in two
          // separate columns. getNotificationByID later reads the url back as media_urls.
          mediaUrls = (String) notifications.getJSONObject("media_urls").get("url");
          content_type = (String) notifications.getJSONObject("media_urls").get("content_type");
        }
        notification_query_stmt.bindString(11, content_type);
        notification_query_stmt.bindString(9, mediaUrls);

        // Execute notification insert/update statement
        notification_query_stmt.execute();
        // Clearing after execute means the next entry starts with no values left over from this
        // one.
        notification_query_stmt.clearBindings();
      }

      // Commit transaction
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    db.close();
  }

  /**
   * Same batch pattern as insertOrUpdateNotifications. It reads response.results and writes id,
   * name, beacons, created and updated per tag inside one non-exclusive transaction.
   */
  public void insertOrUpdateTags(JSONObject response) throws JSONException {
    // Open SQLite DB for writing
    SQLiteDatabase db = this.getWritableDatabase();
    db.beginTransactionNonExclusive();
    try {
      SQLiteStatement tag_query_stmt = db.compileStatement(UPDATE_TAGS_QUERY);

      // Bind variables
      for (int i = 0;i < response.getJSONArray("results").length(); i++){
        JSONObject tags = response.getJSONArray("results").getJSONObject(i);

        // A tag whose id is already stored is replaced whole. The beacons value is stored as text,
        // taken from the JSON with getString.
        tag_query_stmt.bindLong(1, tags.getInt("id"));
        tag_query_stmt.bindString(2, tags.getString("name"));
        tag_query_stmt.bindString(3, tags.getString("beacons"));
        tag_query_stmt.bindString(4, tags.getString("created"));
        tag_query_stmt.bindString(5, tags.getString("updated"));

        // Execute tag insert/update statement
        tag_query_stmt.execute();
        tag_query_stmt.clearBindings();
      }

      // Commit transaction
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    db.close();
  }

  /**
   * Looks up a single tag by its id column, with the int joined into the SQL text. When several
   * rows match, the first one is read.
   */
  public MSTagData getTagByID(int id) {
    SQLiteDatabase db = this.getReadableDatabase();

    String selectQuery = "SELECT  * FROM " + MSTag.getTableName()
        + " WHERE id = " + id;

    Cursor c = db.rawQuery(selectQuery, null);
    MSTagData tag = new MSTagData();

    // With no matching row, an empty MSTagData is returned rather than null.
    if (c != null && c.getCount()!= 0) {
      c.moveToFirst();
      tag.setId(c.getInt(c.getColumnIndex("id")));
      tag.setName(c.getString(c.getColumnIndex("name")));
      tag.setBeacons(c.getString(c.getColumnIndex("beacons")));
      tag.setCreated(c.getString(c.getColumnIndex("created")));
      tag.setUpdated(c.getString(c.getColumnIndex("updated")));
    }
    c.close();
    return tag;
  }

  /**
   * Returns every stored tag in cursor order, or an empty list when the table has none.
   */
  public ArrayList<MSTagData> getAllTags() {
    SQLiteDatabase db = this.getReadableDatabase();
    ArrayList<MSTagData> tags = new ArrayList<>();

    String selectQuery = "SELECT  * FROM " + MSTag.getTableName();

    Cursor c = db.rawQuery(selectQuery, null);

    // Looping through all rows and adding to list
    if (c.moveToFirst()) {
      do {
        MSTagData tag = new MSTagData();
        tag.setId(c.getInt(c.getColumnIndex("id")));
        tag.setName(c.getString(c.getColumnIndex("name")));
        tag.setBeacons(c.getString(c.getColumnIndex("beacons")));
        tag.setCreated(c.getString(c.getColumnIndex("created")));
        tag.setUpdated(c.getString(c.getColumnIndex("updated")));
        // adding to tags list
        tags.add(tag);
      } while (c.moveToNext());
    }
    c.close();

    return tags;
  }

  /**
   * Returns every stored rule whatever its apply_rule_by or event, or an empty list when the table
   * is empty.
   */
  public ArrayList<MSRule> getAllRules() {
    SQLiteDatabase db = this.getReadableDatabase();
    ArrayList<MSRule> rules = new ArrayList<>();

    String selectQuery = "SELECT  * FROM " + MSRule.getTableName();

    Cursor c = db.rawQuery(selectQuery, null);

    // Looping through all rows and adding to list
    if (c.moveToFirst()) {
      do {
        MSRule rule = new MSRule();
        rule.setId(c.getInt(c.getColumnIndex("_id")));
        rule.setName(c.getString(c.getColumnIndex("name")));
        rule.setOrganization(c.getInt(c.getColumnIndex("organization")));
        rule.setState(c.getString(c.getColumnIndex("state")));
        rule.setDwellTime(c.getInt(c.getColumnIndex("dwell_time")));
        rule.setEvent(c.getInt(c.getColumnIndex("event")));
        rule.setMeta(c.getString(c.getColumnIndex("meta")));
        rule.setActions(c.getString(c.getColumnIndex("actions")));
        rule.setCreated(c.getString(c.getColumnIndex("created")));
        rule.setUpdated(c.getString(c.getColumnIndex("updated")));
        rule.setRawJson(c.getString(c.getColumnIndex("raw_json")));
        rule.setBeacons(c.getString(c.getColumnIndex("beacons")));
        rule.setProximity(c.getString(c.getColumnIndex("beacon_proximity")));
        rule.setTags(c.getString(c.getColumnIndex("tags")));
        rule.setTaggedBeacons(c.getString(c.getColumnIndex("tagged_beacons")));
        rule.setApplyRuleBy(c.getString(c.getColumnIndex("apply_rule_by")));
        rule.setPlacesBeacons(c.getString(c.getColumnIndex("places_beacons")));
        // adding to rules list
        rules.add(rule);
      } while (c.moveToNext());
    }
    c.close();

    return rules;
  }

  /**
   * With no matching row the returned MSNotifData keeps its default field values, so callers
   * cannot get null here. media_urls holds only the url string, and content_type is in its own
   * column.
   */
  public MSNotifData getNotificationByID(int id) {
    SQLiteDatabase db = this.getReadableDatabase();

    String selectQuery = "SELECT  * FROM " + MSNotifs.getTableName()
        + " WHERE id = " + id;

    Cursor c = db.rawQuery(selectQuery, null);
    MSNotifData notif = new MSNotifData();

    if (c != null && c.getCount()!= 0) {
      c.moveToFirst();
      notif.setId(c.getInt(c.getColumnIndex("id")));
      notif.setCard(c.getString(c.getColumnIndex("card")));
      notif.setTitle(c.getString(c.getColumnIndex("title")));
      notif.setBody(c.getString(c.getColumnIndex("body")));
      notif.setOk_label(c.getString(c.getColumnIndex("ok_label")));
      notif.setOk_action(c.getString(c.getColumnIndex("ok_action")));
      notif.setCancel_label(c.getString(c.getColumnIndex("cancel_label")));
      notif.setCancel_action(c.getString(c.getColumnIndex("cancel_action")));
      notif.setMedia_urls(c.getString(c.getColumnIndex("media_urls")));
      notif.setDefault_icon(c.getString(c.getColumnIndex("default_icon")));
      notif.setContent_type(c.getString(c.getColumnIndex("content_type")));
    }
    c.close();
    return notif;
  }

  /**
   * Like getTagByID, a missing id yields a new MSRule with its default fields rather than null.
   */
  public MSRule getRuleForId(int id) {
    SQLiteDatabase db = this.getReadableDatabase();

    String selectQuery = "SELECT  * FROM " + MSRule.getTableName()
        + " WHERE _id = " + id;

    Cursor c = db.rawQuery(selectQuery, null);

    MSRule rule = new MSRule();
    if (c != null && c.getCount() != 0) {
      c.moveToFirst();
      rule.setId(c.getInt(c.getColumnIndex("_id")));
      rule.setName(c.getString(c.getColumnIndex("name")));
      rule.setOrganization(c.getInt(c.getColumnIndex("organization")));
      rule.setState(c.getString(c.getColumnIndex("state")));
      rule.setDwellTime(c.getInt(c.getColumnIndex("dwell_time")));
      rule.setEvent(c.getInt(c.getColumnIndex("event")));
      rule.setMeta(c.getString(c.getColumnIndex("meta")));
      rule.setActions(c.getString(c.getColumnIndex("actions")));
      rule.setCreated(c.getString(c.getColumnIndex("created")));
      rule.setUpdated(c.getString(c.getColumnIndex("updated")));
      rule.setRawJson(c.getString(c.getColumnIndex("raw_json")));
      rule.setBeacons(c.getString(c.getColumnIndex("beacons")));
      rule.setProximity(c.getString(c.getColumnIndex("beacon_proximity")));
      rule.setTags(c.getString(c.getColumnIndex("tags")));
      rule.setTaggedBeacons(c.getString(c.getColumnIndex("tagged_beacons")));
      rule.setApplyRuleBy(c.getString(c.getColumnIndex("apply_rule_by")));
      rule.setPlacesBeacons(c.getString(c.getColumnIndex("places_beacons")));
    }
    c.close();
    return rule;
  }


  /**
   * The returned MSBeacon is always built from the given uuid, major and minor. Its other fields
   * are filled only when a stored row matches.
   */
  public MSBeacon getBeaconFromMajorMinor(UUID uuid, int major, int minor) {
    SQLiteDatabase db = this.getReadableDatabase();

    // The lookup matches uuid (in any case, as the server stores it upper-case), major and minor.
    // When several rows match, the first one wins.
    String selectQuery = "SELECT  * FROM " + MSBeacon.getTableName()
        + " WHERE uuid = ? COLLATE NOCASE AND major = " + major + " AND minor = " + minor;

    // UUID.toString gives lower-case hex with hyphens, which is why the query compares with
    // COLLATE NOCASE. The uuid goes in as a bound argument, while major and minor are ints joined
    // into the text.
    Cursor c = db.rawQuery(selectQuery, new String[] { uuid.toString() });
    MSBeacon msBeacon = new MSBeacon(uuid, major, minor);

    if(c!=null && c.getCount()!=0) {
      c.moveToFirst();

      msBeacon.setName(c.getString(c.getColumnIndex("name")));
      msBeacon.setTemperature(c.getInt(c.getColumnIndex("temperature")));
      msBeacon.setBattery(c.getInt(c.getColumnIndex("battery")));
      msBeacon.setAdvertisingInterval(c.getInt(c.getColumnIndex("advertising_interval")));
      msBeacon.setTxPower(c.getInt(c.getColumnIndex("tx_power")));
      msBeacon.setSerialNumber(c.getString(c.getColumnIndex("serial_number")));
      msBeacon.setEddystoneUrl(c.getString(c.getColumnIndex("eddystone_url")));
      // A NULL latitude or longitude, as stored for a beacon with no location, reads back as 0.0.
      msBeacon.setLatitude(c.getDouble(c.getColumnIndex("latitude")));
      msBeacon.setLongitude(c.getDouble(c.getColumnIndex("longitude")));
    }
    c.close();
    return msBeacon;
  }


  /**
   * Returns the beacon ids mapped to the rule in the mapping table. It does not include beacons
   * the rule reaches only through tags.
   */
  public ArrayList<Integer> getBeaconsForRule(int ruleID) {
    ArrayList<Integer> beacons = new ArrayList<>();
    SQLiteDatabase db = this.getReadableDatabase();

    String selectQuery = "SELECT  * FROM " + MSRuleBeacon.getTableName()
        + " WHERE rule_id = " + ruleID;

    Cursor c = db.rawQuery(selectQuery, null);

    // Looping through all rows and adding to list
    if (c.moveToFirst()) {
      do {
        int beaconID = c.getInt(c.getColumnIndex("beacon_id"));
        beacons.add(beaconID);
      } while (c.moveToNext());
    }
    c.close();
    return beacons;
  }


  /**
   * Collects rule ids from two sources: direct mappings, then rules whose tagged_beacons text
   * names the beacon. No duplicates are removed, so a rule found both ways appears twice.
   */
  public ArrayList<Integer> getRulesForBeacon(int beaconID) {
    ArrayList<Integer> rules = new ArrayList<>();
    SQLiteDatabase db = this.getReadableDatabase();

    String selectQuery = "SELECT  * FROM " + MSRuleBeacon.getTableName()
        + " WHERE beacon_id = " + beaconID;

    Cursor c = db.rawQuery(selectQuery, null);

    // Looping through all rows and adding to list
    if (c.moveToFirst()) {
      do {
        int ruleID = c.getInt(c.getColumnIndex("rule_id"));
        rules.add(ruleID);
      } while (c.moveToNext());
    }
    c.close();

    // Get rules that reach this beacon through tags; the id must stand as a whole number in
    // tagged_beacons, so 7 does not match 17 or 70
    selectQuery = "SELECT  * FROM " + MSRule.getTableName()
        + " WHERE tagged_beacons GLOB ?";

    // The pattern needs a non-digit on each side of the id. For beaconID 7, "[3,7]" matches
    // through "," and "]", while "[17]" does not. A bare "7" does not match either, since nothing
    // comes before or after it.
    c = db.rawQuery(selectQuery, new String[] { "*[^0-9]" + beaconID + "[^0-9]*" });

    // Looping through all rows and adding to list
    if (c.moveToFirst()) {
      do {
        int ruleID = c.getInt(c.getColumnIndex("_id"));
        rules.add(ruleID);
      } while (c.moveToNext());
    }
    c.close();

    return rules;
  }


  /**
   * Removes the file named Beaconstac.db through the given context, not through this helper's
   * connection.
   */
  public void deleteDataBase(Context context) {
    context.deleteDatabase(DATABASE_NAME);
  }
}
