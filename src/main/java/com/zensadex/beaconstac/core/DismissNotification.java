package com.zensadex.beaconstac.core;

import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Handles both notification buttons: "dismiss" cancels the notification, and any other case opens
 * ok_action as a URI and then cancels it.
 */
public class DismissNotification extends BroadcastReceiver {
    public DismissNotification() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager)context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing "case" extra is taken as the action case.
        if("dismiss".equals(intent.getStringExtra("case"))) {
            // If no id is given, id 1 is used, so only the notification posted with that id is
            // cancelled.
            notificationManager.cancel(intent.getIntExtra("notificationID", 1));
        } else {
            String ok_action = intent.getStringExtra("ok_action");
            // Without an ok_action, or when no app handles the URI, nothing is opened and the
            // notification is still cancelled.
            if (ok_action != null) {
                Uri uri = Uri.parse(ok_action);
                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_TASK is required to start an activity from a non-activity context.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.getApplicationContext().startActivity(i);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            notificationManager.cancel(intent.getIntExtra("notificationID", 1));
        }
    }
}
