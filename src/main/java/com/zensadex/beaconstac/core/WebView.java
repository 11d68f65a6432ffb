package com.zensadex.beaconstac.core;

import android.app.Activity;
import android.app.NotificationManager;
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
        // The intent must carry extras with a "case" string, or this throws. A "dismiss" case only
        // cancels the notification, using ID 1 when none is given.
        if (getIntent().getExtras().getString("case").equals("dismiss")) {
            nm.cancel(getIntent().getExtras().getInt("notificationID", 1));
        } else {
            // Any other case opens ok_action in a new task. The intent needs the new task flag
            // because it is started from the application context.
            String ok_action = getIntent().getExtras().getString("ok_action");
            int notificationID = getIntent().getExtras().getInt("notificationID");
            Uri uri = Uri.parse(ok_action);
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(i);
            nm.cancel(notificationID);
        }
        super.onCreate(savedInstanceState);
        finish();
    }
}
