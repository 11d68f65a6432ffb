/*
 * Holds the _id column name and the SQL type fragments that subclasses use in their column
 * definitions; its constructor accepts any arguments and ignores them.
 */
package com.zensadex.beaconstac.models;

/**
 * Base model class for all models.
 */
public abstract class ModelBase {

    protected static final String idString = "_id";
    protected static final String INTEGER_PRIMARY_KEY = "INTEGER PRIMARY KEY";
    protected static final String TEXT_UNIQUE = "TEXT UNIQUE";
    protected static final String INTEGER = "INTEGER";
    protected static final String TEXT = "TEXT";

    protected static final String[] base_columns = {idString};

    public ModelBase(Object... mapParams) {
    }
}
