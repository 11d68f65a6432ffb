/*
 * Builds the column list of the "notifications" table by joining each column name with its type.
 * getCreateString returns only "id INTEGER PRIMARY KEY, card TEXT, ..., content_type TEXT", with
 * no CREATE TABLE keyword or parentheses.
 */
package com.zensadex.beaconstac.models;

/**
 * Schema helper for the "notifications" table.
 */
public class MSNotifs extends ModelBase {

    private static final String tableName = "notifications";

    public MSNotifs() {
        super();
    }

    public static String getCreateString() {
        StringBuilder query = new StringBuilder();
        // The separator goes before every column except the first, so there is no trailing comma.
        for (int i = 0; i < all_columns.length; i++) {
            if (i != 0) {
                query.append(", ");
            }
            query.append(all_columns[i] + " " + column_types[i]);
        }
        return query.toString();
    }

    /**
     * Paired by index with column_types, so the two arrays must stay the same length.
     */
    private static final String[] all_columns = { "id", "card", "title", "body", "ok_label", "ok_action",
            "cancel_label", "cancel_action", "media_urls", "default_icon", "content_type" };
    /**
     * Only id gets a type other than TEXT, as the integer primary key.
     */
    private static final String[] column_types = { "INTEGER PRIMARY KEY", "TEXT", "TEXT", "TEXT", "TEXT", "TEXT",
            "TEXT", "TEXT", "TEXT", "TEXT", "TEXT" };

    public static String getTableName() {
        return tableName;
    }
}
