/*
 * Defines the "rule_beacon" table that links rules to beacons; each row holds its own _id, a rule
 * id, a beacon id and an integer proximity.
 */
package com.zensadex.beaconstac.models;

/**
 * Model for beacon-rule mapping table.
 */
public class MSRuleBeacon extends ModelBase {

    private static final String tableName = "rule_beacon";
    private static final String[] all_columns =
            {ModelBase.idString, "rule_id", "beacon_id", "proximity"};
    private static final String[] column_types =
            {ModelBase.INTEGER_PRIMARY_KEY, ModelBase.INTEGER + " FOREIGN KEY",
                    ModelBase.INTEGER + " FOREIGN KEY", ModelBase.INTEGER};

    /**
     * Produces "_id INTEGER PRIMARY KEY, rule_id INTEGER, beacon_id INTEGER, proximity INTEGER, ".
     * That is followed by FOREIGN KEY clauses tying rule_id to the rule table's _id and beacon_id
     * to MSBeacon's table's _id.
     */
    public static String getCreateString() {
        String query = "";
        query += all_columns[0] +
                " " + column_types[0] + ", ";

        // split(" ")[0] keeps only "INTEGER", because the foreign keys are declared as separate
        // clauses at the end rather than after the column type.
        query += all_columns[1] +
                " " + column_types[1].split(" ")[0] + ", ";

        query += all_columns[2] +
                " " + column_types[2].split(" ")[0] + ", ";

        query += all_columns[3] + " " + column_types[3] + ", ";

        query += "FOREIGN KEY (" + all_columns[1] + ") REFERENCES " + MSRule.getTableName() + "(_id), ";
        query += "FOREIGN KEY (" + all_columns[2] + ") REFERENCES " + MSBeacon.getTableName() + "(_id)";
        return query;
    }

    public static String getTableName() {
        return tableName;
    }
}
