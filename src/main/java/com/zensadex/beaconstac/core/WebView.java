package com.zensadex.beaconstac.core;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Activity with no UI that acts on a notification tap and then finishes at once.
 */
public class WebView extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NotificationManager nm = (NotificationManager) getApplicationContext().getSystemService
                (Context.NOTIFICATION_SERVICE);
        // The intent must carry extras; a missing "case" is taken as the action case. A "dismiss"
        // case only cancels the notification, using ID 1 when none is given.
        if ("dismiss".equals(getIntent().getExtras().getString("case"))) {
            nm.cancel(getIntent().getExtras().getInt("notificationID", 1));
        } else {
            // Any other case opens ok_action in a new task. The intent needs the new task flag
            // because it is started from the application context.
            // Without an ok_action, or when no app handles the URI, nothing is opened and the
            // notification is still cancelled.
            String ok_action = getIntent().getExtras().getString("ok_action");
            int notificationID = getIntent().getExtras().getInt("notificationID");
            if (ok_action != null) {
                Uri uri = Uri.parse(ok_action);
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    getApplicationContext().startActivity(i);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            nm.cancel(notificationID);
        }
        super.onCreate(savedInstanceState);
        finish();
    }
}
