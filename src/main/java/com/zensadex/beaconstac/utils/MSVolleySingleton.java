package com.zensadex.beaconstac.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley request queue the SDK sends its requests through.
 */
public class MSVolleySingleton {

    private static MSVolleySingleton mInstance;
    private RequestQueue mRequestQueue;

    private MSVolleySingleton(Context context) {
        // The application context keeps the queue from holding on to an Activity.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized MSVolleySingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MSVolleySingleton(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        mRequestQueue.add(req);
    }
}
