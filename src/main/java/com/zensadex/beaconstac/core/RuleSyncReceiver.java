/*
 * Turns the rule-sync broadcasts into callbacks. Subclasses implement onSuccess and onFailure,
 * which run for the RULE_SYNC_SUCCESS and RULE_SYNC_FAILURE actions. Any other action is ignored.
 */
package com.zensadex.beaconstac.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class RuleSyncReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        switch (action) {
            case "com.zensadex.beaconstac.intent.action.RULE_SYNC_SUCCESS":
                onSuccess(context);
                break;
            case "com.zensadex.beaconstac.intent.action.RULE_SYNC_FAILURE":
                onFailure(context);
                break;
            default:
                break;
        }
    }

    public abstract void onFailure(Context context);

    public abstract void onSuccess(Context context);
}
