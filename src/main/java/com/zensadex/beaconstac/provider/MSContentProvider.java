/*
 * Exposes the SDK's SQLite tables for headers, events and places through Android's ContentProvider
 * interface. onCreate builds one static UriMatcher, keyed by the authority read through reflection
 * from the host app's "provider" string resource. query, insert, delete, update and getType then
 * route each Uri by its match code to the table named by MSHeader, MSEvent or MSPlace. Each data
 * method opens its database through the MSSQLiteOpenHelper singleton. Inserts that succeed, and
 * deletes and updates that change at least one row, call notifyChange on the request Uri so
 * observers can requery.
 */
package com.zensadex.beaconstac.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.zensadex.beaconstac.core.MSPlace;
import com.zensadex.beaconstac.models.MSEvent;
import com.zensadex.beaconstac.models.MSHeader;
import com.zensadex.beaconstac.models.MSSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashSet;

public class MSContentProvider extends ContentProvider {

    /**
     * Guards the one-time build of sURIMatcher, which every provider instance shares because it is
     * static.
     */
    private static final Object lock = new Object();
    /**
     * Stays null until the first onCreate, so onCreate must run before getType, query, insert,
     * delete or update call match on it.
     */
    private static UriMatcher sURIMatcher;

    /**
     * Match codes returned by sURIMatcher.match. An unmatched Uri yields UriMatcher.NO_MATCH (-1),
     * which reaches the default branch of any switch that has one.
     */
    private static final int HEADER = 1;
    private static final int EVENT = 2;
    private static final int MAXHEADER = 3;
    private static final int PLACE = 4;
    private static final int PLACE_ID = 5;

    public static Uri getContentUri(String authority) {
        return Uri.parse("content://" + authority + "/");
    }

    /**
     * Reads the authority from the app's "provider" string resource.
     *
     * @return String - Authority String
     */

    public final String getAuthority() {
        // getResourceIdByName returns 0 when the lookup fails, and Resources.getString(0) then
        // throws Resources.NotFoundException.
        return getContext().getResources().getString(getResourceIdByName(getContext().getPackageName(), "string", "provider"));
    }

    /**
     * Loads packageName + ".R" by reflection and picks the nested class whose name after '$'
     * equals className, e.g. "com.app.R$string" for "string". It then reads the static int field
     * called name. Reflective failures are printed and the method returns 0.
     */
    static int getResourceIdByName(String packageName, String className, String name) {
        Class r = null;
        int id = 0;
        try {
            r = Class.forName(packageName + ".R");
            Class[] classes = r.getClasses();
            Class desiredClass = null;
            for (Class cls : classes) {
                // Index 1 of the split on '$' is the nested class's simple name.
                if (cls.getName().split("\\$")[1].equals(className)) {
                    desiredClass = cls;
                    break;
                }
            }
            if (desiredClass != null)
                id = desiredClass.getField(name).getInt(desiredClass);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        return id;
    }

    /**
     * Check projection elements
     *
     * @param projection String[]
     * @param available  String[]
     */
    private void checkColumns(String[] projection, String[] available) {
        // A null projection means all columns, so there is nothing to check.
        if (projection != null) {
            // Sets ignore order and duplicates. For example, {"_id","foo"} checked against
            // {"_id","name"} fails because "foo" is not available.
            HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(available));
            // Check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }

    @Override
    public boolean onCreate() {
        // Synchronizing makes sure that concurrent onCreate calls on different instances register
        // the URIs only once.
        synchronized (lock) {
            if (sURIMatcher == null) {
                sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
                // Each addURI call reads the authority again through reflection.
                sURIMatcher.addURI(getAuthority(), "/header/", HEADER);
                sURIMatcher.addURI(getAuthority(), "/event/", EVENT);
                sURIMatcher.addURI(getAuthority(), "/maxheader/", MAXHEADER);
                sURIMatcher.addURI(getAuthority(), "/place/", PLACE);
                // '#' matches only a numeric segment, so "place/12/" gives PLACE_ID while
                // "place/abc/" matches nothing.
                sURIMatcher.addURI(getAuthority(), "/place/#/", PLACE_ID);
            }
            return true;
        }
    }

    @Override
    public String getType(Uri uri) {
        String type;
        // Only HEADER, EVENT and PLACE get a type string; MAXHEADER, PLACE_ID and unmatched Uris
        // give null.
        switch (sURIMatcher.match(uri)) {
            case HEADER:
                type = "com.zensadex.beaconstac.core.db.MSHeader";
                break;
            case EVENT:
                type = "com.zensadex.beaconstac.core.db.MSEvent";
                break;
            case PLACE:
                type = "com.zensadex.beaconstac.core.db.MSPlace";
                break;
            default:
                type = null;
        }
        return type;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // Every query reads through the shared helper's readable database.
        MSSQLiteOpenHelper database = MSSQLiteOpenHelper.getInstance(getContext());
        SQLiteDatabase db = database.getReadableDatabase();

        // Each table case checks the projection against that model's getAllColumns before it sets
        // the table, so an unknown column throws IllegalArgumentException before any SQL runs.
        switch (sURIMatcher.match(uri)) {
            case HEADER:
                checkColumns(projection, MSHeader.getAllColumns());
                queryBuilder.setTables(MSHeader.getTableName());
                break;
            case EVENT:
                checkColumns(projection, MSEvent.getAllColumns());
                queryBuilder.setTables(MSEvent.getTableName());
                break;
            case PLACE:
                checkColumns(projection, MSPlace.getAllColumns());
                queryBuilder.setTables(MSPlace.getTableName());
                break;
            case PLACE_ID:
                checkColumns(projection, MSPlace.getAllColumns());
                queryBuilder.setTables(MSPlace.getTableName());
                // The last segment is the number matched by '#'. SQLiteQueryBuilder ANDs this
                // clause with the caller's selection; for "place/12/" and selection "name=?" the
                // result is WHERE (_id=12) AND (name=?).
                queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
                break;
            case MAXHEADER:
                // This case skips the builder and ignores projection, selection, args and
                // sortOrder. Because MAX is an aggregate with no GROUP BY, it returns exactly one
                // row with columns max and created, and max is NULL when the table is empty.
                String sql = "select MAX(_id) AS max, created from " + MSHeader.getTableName() + ";";
                return db.rawQuery(sql, null);
        }

        // There is no grouping, having or limit; those arguments are null.
        return queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder, null);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri returnUri;
        MSSQLiteOpenHelper database = MSSQLiteOpenHelper.getInstance(getContext());
        SQLiteDatabase db = database.getWritableDatabase();
        // If the helper could only open the database read-only, it is closed here and the insert
        // reports failure with null.
        if (db.isReadOnly()) {
            db.close();
            return null;
        }
        switch (sURIMatcher.match(uri)) {
            case HEADER:
                // SQLiteDatabase.insert returns -1 on failure, and then null is returned without
                // notifying. On success the request Uri itself is returned, not one carrying the
                // new row id.
                if (db.insert(MSHeader.getTableName(), null, values) == -1) return null;
                getContext().getContentResolver().notifyChange(uri, null);
                returnUri = uri;
                break;
            case EVENT:
                if (db.insert(MSEvent.getTableName(), null, values) == -1) return null;
                getContext().getContentResolver().notifyChange(uri, null);
                returnUri = uri;
                break;
            case PLACE:
                if (db.insert(MSPlace.getTableName(), null, values) == -1) return null;
                getContext().getContentResolver().notifyChange(uri, null);
                returnUri = uri;
                break;
            // MAXHEADER, PLACE_ID and unmatched Uris cannot be inserted into; the database is
            // closed and null is returned.
            default:
                db.close();
                returnUri = null;
        }
        return returnUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowsDeleted;
        MSSQLiteOpenHelper database = MSSQLiteOpenHelper.getInstance(getContext());
        SQLiteDatabase db = database.getWritableDatabase();
        switch (sURIMatcher.match(uri)) {
            case HEADER:
                // A null selection deletes every row in the table, and the count of removed rows
                // is returned.
                rowsDeleted = db.delete(MSHeader.getTableName(), selection, selectionArgs);
                break;
            case EVENT:
                rowsDeleted = db.delete(MSEvent.getTableName(), selection, selectionArgs);
                break;
            case PLACE:
                rowsDeleted = db.delete(MSPlace.getTableName(), selection, selectionArgs);
                break;
            default:
                rowsDeleted = 0;
                db.close();
        }
        // Observers are notified only when at least one row was actually removed.
        if (rowsDeleted > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rowsUpdated;
        MSSQLiteOpenHelper database = MSSQLiteOpenHelper.getInstance(getContext());
        SQLiteDatabase db = database.getWritableDatabase();
        // Only HEADER and EVENT rows can be updated; PLACE, PLACE_ID, MAXHEADER and unmatched Uris
        // return 0 without touching the database.
        switch (sURIMatcher.match(uri)) {
            case HEADER:
                rowsUpdated = db.update(MSHeader.getTableName(),
                        values, selection, selectionArgs);
                if (rowsUpdated > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                break;
            case EVENT:
                rowsUpdated = db.update(MSEvent.getTableName(), values, selection, selectionArgs);
                if (rowsUpdated > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                break;
            default:
                rowsUpdated = 0;
        }
        return rowsUpdated;
    }
}
