/*
 * Turns the beacon sync result broadcasts sent by Beaconstac.syncBeacons into calls on a subclass:
 * the success action calls onSuccess and the failure action calls onFailure, each with the
 * receiving context.
 */
package com.zensadex.beaconstac.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class BeaconSyncReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(final Context context, Intent intent) {
        switch (intent.getAction()) {
            case "com.zensadex.beaconstac.intent.action.BEACON_SYNC_SUCCESS":
                onSuccess(context);
                break;
            case "com.zensadex.beaconstac.intent.action.BEACON_SYNC_FAILURE":
                onFailure(context);
                break;
            // Any other action is ignored, so neither callback runs.
            default:
                break;
        }
    }

    public abstract void onSuccess(Context context);
    public abstract void onFailure(Context context);
}
