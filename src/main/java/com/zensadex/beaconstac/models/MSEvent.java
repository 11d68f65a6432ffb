/*
 * Describes the SQLite table for logged events: its name and its columns with their types.
 * getCreateString joins them into a column definition list and adds a foreign key, so deleting a
 * header row also deletes its events.
 */
package com.zensadex.beaconstac.models;

public class MSEvent extends ModelBase {

    private static final String tableName = "msevent";

    public MSEvent() {
        super();
    }

    /**
     * Produces text such as "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, beaconKey TEXT, ..."
     * followed by the foreign key clause.
     */
    public static String getCreateString() {
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < all_columns.length; i++) {
            if (i != 0) {
                query.append(", ");
            }
            query.append(all_columns[i] + " " + column_types[i]);
        }

        //add foreign key constraint
        query.append(", FOREIGN KEY(headerId) REFERENCES " + MSHeader.getTableName() + "(_id) ON DELETE CASCADE");

        return query.toString();
    }

    /**
     * Paired by index with column_types, so both arrays must change together.
     */
    private static final String[] all_columns = { "_id", "beaconKey", "eventInfo", "eventType", "regionInfo",
            "time", "headerId", "sessionId" };
    private static final String[] column_types = { "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL", "TEXT", "BLOB", "TEXT", "TEXT",
            "INTEGER", "INTEGER", "TEXT" };

    /**
     * Hands out the array itself, not a copy.
     */
    public static String[] getAllColumns() { return all_columns; }

    public static String getTableName() {
        return tableName;
    }
}
