/*
 * Describes the SQLite table for event headers, which hold the device, location and platform
 * details that event rows point to. getCreateString pairs each column name with its type by index
 * to build the column definition list.
 */
package com.zensadex.beaconstac.models;

public class MSHeader extends ModelBase {

    private static final String tableName = "msheader";

    public MSHeader() {
        super();
    }

    /**
     * Joins name-type pairs with commas, e.g. "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
     * locAccuracy REAL, ...".
     */
    public static String getCreateString() {
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < all_columns.length; i++) {
            if (i != 0) {
                query.append(", ");
            }
            query.append(all_columns[i] + " " + column_types[i]);
        }

        return query.toString();
    }

    /**
     * Each entry has its SQL type at the same index in column_types, so both arrays must keep the
     * same length and order.
     */
    private static final String[] all_columns = { "_id", "locAccuracy", "deviceInfo", "latitude", "longitude", "qos",
            "sdk", "userId", "vendorId", "floor", "osVersion", "organization", "eventLogVersion", "platform", "created" };
    private static final String[] column_types = { "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL", "REAL", "TEXT", "REAL", "REAL", "TEXT", "TEXT", "TEXT"
            , "TEXT", "INTEGER", "INTEGER", "INTEGER", "REAL", "TEXT", "INTEGER" };

    /**
     * Returns the array itself, not a copy.
     */
    public static String[] getAllColumns() { return all_columns; }

    public static String getTableName() {
        return tableName;
    }

}
