/*
 * Callback interface whose single method receives a Volley NetworkResponse.
 */
package com.zensadex.beaconstac.core;

import com.android.volley.NetworkResponse;

public interface Webhook {
    void onWebHookResponse(NetworkResponse response);
}
