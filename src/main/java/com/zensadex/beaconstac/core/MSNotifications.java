/*
 * Fetches the organization's notifications from the first page URL through MSJsonObjectRequest on
 * the shared Volley queue. Each page received is stored through MSSQLiteOpenHelper, then the
 * page's "next" URL is queued the same way. Pages are therefore fetched one after another until
 * "next" reads "null".
 */
package com.zensadex.beaconstac.core;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.zensadex.beaconstac.models.MSSQLiteOpenHelper;
import com.zensadex.beaconstac.utils.MSJsonObjectRequest;
import com.zensadex.beaconstac.utils.MSLogger;
import com.zensadex.beaconstac.utils.MSVolleySingleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Syncs notifications page by page from the server into the local database.
 */
public class MSNotifications {

    /**
     * Tag for logging
     * */
    public static final String TAG = MSNotifications.class.getSimpleName();

    /**
     * Used for the organization id and the database helper; it also serves as the context for
     * requests.
     */
    private Context mContext;

    public MSNotifications(Context context){
        mContext = context;
    }

    protected void syncNotificationsWithServer() {
        // The organization id is cast to int and placed in the query, e.g. 7 gives
        // "...?organization=7".
        int org = (int) Beaconstac.getInstance(mContext.getApplicationContext()).getOrgId();
        String url = "https://beaconstac.zensadex.com/api/1.0/notifications/?organization=" + org;
        fetchNotifications(mContext, url);
    }

    /**
     * A failed request only logs and broadcasts nothing.
     */
    private void fetchNotifications(final Context context, String url) {
        final MSJsonObjectRequest jsonObjReq = new MSJsonObjectRequest(context,
                url, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Logs the whole page body at debug level.
                Log.d(TAG, response.toString());
                // Volley's default delivery runs this listener on the main thread, so the database
                // write happens there.
                insertNotificationsInDB(context, response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        });

        MSVolleySingleton.getInstance(context).addToRequestQueue(jsonObjReq);
    }

    /**
     * The "next" link is compared as text because a JSON null read as a string is "null".
     */
    private void insertNotificationsInDB(Context context, JSONObject response) {
        try {
            // Uses the stored mContext, not the context parameter.
            MSSQLiteOpenHelper.getInstance(mContext).insertOrUpdateNotifications(response);
            MSLogger.debug("MSNotifications", "inserted");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A separate try lets paging continue even when storing this page fails.
        try {
            // matches needs the whole string to equal "null"; a response without a "next" key
            // throws JSONException, which is printed and ends the paging.
            if (!response.getString("next").matches("null")) {
                // Each next page is queued as a new request, so paging does not deepen the call
                // stack.
                fetchNotifications(context, response.getString("next"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
