/*
 * Handles push-messaging intents on a background worker thread. runIntentInService takes a partial
 * wake lock, records the caller's context and starts this service. onHandleIntent then dispatches
 * on the intent action to registration handling, message display or a scheduled retry, and
 * releases the lock afterwards. Registration results are stored in the "STAKSharedPreferences"
 * file and are sent to or deleted from the backend through STAKWebAPI when a user is logged in. A
 * SERVICE_NOT_AVAILABLE error schedules a retry broadcast with an exponential backoff kept in the
 * same preferences. Incoming messages become a single notification, which opens MainActivity only
 * when the app is not already in the foreground.
 */
package com.obbelia;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.obbelia.data.DataManager;
import com.obbelia.data.LoginManager;
import com.obbelia.data.STAKWebAPI;
import com.obbelia.general.Constants;
import com.obbelia.general.Logger;
import com.obbelia.ui.MainActivity;

import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

public class MyIntentService extends IntentService {
	/**
	 * Context from the most recent runIntentInService call, used by handleMessage for the
	 * foreground check; it stays null until runIntentInService has run once.
	 */
	private static Context lastContext;
    /**
     * Wake lock that we hold until we go away (service stops itself).
     */
	private static PowerManager.WakeLock sWakeLock;

	private static String mName = "MyIntentService";
	
    /**
     * Lock used to synchronize access to sWakeLock.
     */
    private static final Object LOCK = MyIntentService.class;

    /**
     * Random per-process value attached to every retry alarm and compared when the alarm arrives,
     * so a retry scheduled by this process can be told apart from RETRY intents set by an earlier
     * process.
     */
    private static final String TOKEN =
            Long.toBinaryString(new Random().nextLong());

    public MyIntentService() {
        super(mName);
    }

    /**
     * Must run before the service handles the intent, because onHandleIntent releases sWakeLock
     * unconditionally and the lock is only created here. The lock is created once under LOCK and
     * then acquired once per call, so each started intent pairs with exactly one release.
     * setClassName retargets the caller's intent to this service while keeping its action and
     * extras.
     */
    static void runIntentInService(Context context, Intent intent) {
    	
    	Log.e("registrationgcm","Register"+"    000");
    	
    	lastContext = context;
    	
    	Logger.info(mName, "run intent in service");
    	
        synchronized (LOCK) {
            if (sWakeLock == null) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "utc_gcm_wakelock");
            }
        }
        
        // Wakelock will be unlocked in onHandleIntent
        sWakeLock.acquire();
        intent.setClassName(context, MyIntentService.class.getName());
        context.startService(intent);
    }

    @Override
    public final void onHandleIntent(Intent intent) {
    	
    	Logger.info("MyIntentService", "on handle intent");
    	
        // The finally block gives one release per handled intent even when a handler throws, which
        // keeps the reference count balanced with the acquire in runIntentInService.
        try {
            String action = intent.getAction();
            if (action.equals("com.google.android.c2dm.intent.REGISTRATION")) {
            	
            	Logger.info("MyIntentService", "on handle intent - registration");
            	
                handleRegistration(intent);
            } else if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {
                
            	Logger.info("MyIntentService", "on handle intent - receive");
            	
            	handleMessage(intent);
            } else if (action.equals("com.example.gcm.intent.RETRY")) {
            	
            	Logger.info("MyIntentService", "on handle intent - retry");
            	
                String token = intent.getStringExtra("token");
                // retry last call
                if (TOKEN.equals(token)) {
 
                	SharedPreferences prefs = getSharedPreferences("STAKSharedPreferences", 0);
            		String registrationocal = prefs.getString("RegistrationID", "");
            		Log.e("registrationgcm","Register  service    "+registrationocal);
                	if (registrationocal!=null)
                	{
                	   handleRegistration(intent);
                	}
                }
                else
                {
                  handleRegistration(intent);
                }
            }
        } finally {
            // Release the power lock, so phone can get back to sleep.
            // The lock is reference-counted by default, so multiple
            // messages are ok.
            synchronized (LOCK) {
                sWakeLock.release();
            }
        }    	
    }
    
    /**
     * Each of the three extras is checked on its own. One intent can therefore save a new ID, drop
     * an old one and report an error in the same call, and an intent with none of them does
     * nothing.
     */
    private void handleRegistration(Intent intent)
    {
    	Log.e("registrationgcm","Register"+"    11RegistrationID");
    	Logger.info(mName, "handle registration");
    	
    	// get token from the intent
        String registration = intent.getStringExtra("registration_id");
     
        String unregistration = intent.getStringExtra("unregistered");
        // get error code, if any
        String error = intent.getStringExtra("error");
        if (registration != null) {
        	
        	Log.e("registrationgcm","Register"+"    22RegistrationID");
        	
        	Logger.info(mName, "registration ID: " + registration);

            SharedPreferences prefs = getSharedPreferences("STAKSharedPreferences", 0);
            SharedPreferences.Editor editor = prefs.edit();
            
            editor.putString("RegistrationID", registration);
            // reset backoff
            editor.putLong("ExponentialBackoff", 1000);
            
            // commit writes synchronously, so the ID and the reset backoff are stored before the
            // backend call below.
            editor.commit();
            
            if (LoginManager.getInstance().userLoggedIn())
            {
            	Logger.info(mName, "sending registration ID to server");
            	
                STAKWebAPI.createPushToken(LoginManager.getInstance().getAccountContext().getToken(), 0, LoginManager.getInstance().getAccountContext().getAccountID(), 2, registration, true);
            }
        }

        if (unregistration != null) {
        	
        	Log.e("registrationgcm","Register"+"   33RegistrationID");
        	
        	SharedPreferences prefs = getSharedPreferences("STAKSharedPreferences", 0);
            // The old ID is read before remove so that it can still be passed to deletePushToken
            // after the preference is gone.
            String  registrationocal = prefs.getString("RegistrationID", "");
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("RegistrationID");
            // reset backoff
            editor.putLong("ExponentialBackoff", 1000);
            editor.commit();
            
            if (LoginManager.getInstance().userLoggedIn())
            {
                // remove the old push token from the backend
                STAKWebAPI.deletePushToken(LoginManager.getInstance().getAccountContext().getToken(), LoginManager.getInstance().getAccountContext().getAccountID(), registrationocal);
                DataManager.getInstance().setUnregistering(false);

            }
        }

        if (error != null) {
            // we are not registered, can try again
            if ("SERVICE_NOT_AVAILABLE".equals(error)) {
                // Example: with the stored 1000 ms, the retry fires 1000 ms from now and 2000 is
                // saved; a second failure waits 2000 ms and saves 4000. A successful registration
                // or unregistration resets the value to 1000.
                SharedPreferences prefs = getSharedPreferences("STAKSharedPreferences", 0);

                // read the last used timeout
                long backoff = prefs.getLong("ExponentialBackoff", 1000);

                // get ready for the next call
                long newBackoff = backoff * 2;

                // calculate next timeout
                long nextAttempt = SystemClock.elapsedRealtime() + backoff;

                // prepare an intent to trigger the RETRY
                Intent retryIntent = new Intent("com.example.gcm.intent.RETRY");

                retryIntent.putExtra("token", TOKEN);

                // The same action, request code 0 and no flags return the same pending broadcast
                // on each failure, so am.set replaces the earlier alarm rather than adding a
                // second one.
                PendingIntent retryPendingIntent = PendingIntent.getBroadcast(this, 0, retryIntent, 0);
                AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
 
                // schedule RETRY
                am.set(AlarmManager.ELAPSED_REALTIME, nextAttempt, retryPendingIntent);
 
                // update exponential backoff
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("ExponentialBackoff", newBackoff);
                editor.commit();

            } else if ("ACCOUNT_MISSING".equals(error)) {
            	// The toasts use DataManager's stored context, which AnalyticsApplication sets to
            	// the application object at startup.
            	Toast.makeText(DataManager.getInstance().getMainActivityContext(), "Please add a Google account to receive STAK notifications.", Toast.LENGTH_SHORT).show();

                // there is no Google account on the phone
            } else if ("AUTHENTICATION_FAILED".equals(error)) {
            	Toast.makeText(DataManager.getInstance().getMainActivityContext(), "Please correct your Google account password to receive STAK notifications.", Toast.LENGTH_SHORT).show();

                // the user must fix his credentials
            } else if ("INVALID_SENDER".equals(error)) {

                // invalid sender, nothing to report
            } else if ("PHONE_REGISTRATION_ERROR".equals(error) || "INVALID_PARAMETERS".equals(error)) {
            	Toast.makeText(DataManager.getInstance().getMainActivityContext(), "Your device does not support STAK notifications.", Toast.LENGTH_SHORT).show();

            	// the phone does not support GCM
            } else {
            	
            	Logger.info(mName, "Received error: " + error);

                // some unrecognized error occured
            }
        }
    }

    /**
     * Runs the foreground check on an AsyncTask thread. handleMessage blocks on the result with
     * get(), so the check still finishes before the notification is built.
     */
    class ForegroundCheckTask extends AsyncTask<Context, Void, Boolean> {
    
	        @Override
	        protected Boolean doInBackground(Context... params) {
	            final Context context = params[0].getApplicationContext();
	            return isAppOnForeground(context);
	        }
	
	        private boolean isAppOnForeground(Context context) {
	            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	
	            List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
	
	            if (appProcesses == null) {
	                return false;
	            }
	
	            final String packageName = context.getPackageName();
	
	            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
	                // Foreground means a running process whose name equals the package name and
	                // whose importance is IMPORTANCE_FOREGROUND. A null process list counts as
	                // background.
	                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
	                    return true;
	                }
	            }
	
	            return false;
	        }
	  }

    /**
     * Builds one notification from the "message" extra, using empty text when it is missing. It is
     * posted with id 0, so each new message replaces the one already shown.
     */
    private void handleMessage(Intent intent)
	{

		Bundle extra = intent.getExtras();
		String alert = extra.getString("message");
		JSONObject gcm = (JSONObject)extra.get("gcm");
		
		Logger.info(mName, "handle message");

		Log.e("registrationgcm"," other_key"+"   "+extra);

		Log.e("registrationgcm"," notification"+"   "+alert);
		
		if (alert == null)
		{
			alert = "";
		}
		
		Logger.info(mName, "message alert - " + alert);
		
		String badge = intent.getStringExtra("badge");
		if (badge == null)
		{
			badge = "";
		}
		
		Logger.info(mName, "message badge - " + badge);
		
		int iconResource = R.drawable.ic_launcher;
		if (badge.equals("1"))
		{
			Logger.info(mName, "message requesting default image (launcher icon)");
			
			iconResource = R.drawable.ic_launcher;
		}
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(iconResource)
				.setContentTitle("Stak")
				.setContentText(alert);
		
		// Target kept when the app is in the foreground or the check fails: an Intent with no
		// component set.
		Intent viewIntent = new Intent();

		
		 try {
			 // Blocks this worker thread until the AsyncTask returns. An InterruptedException or
			 // ExecutionException leaves viewIntent as the empty default.
			 Boolean isVisible = new ForegroundCheckTask().execute(lastContext).get();

			 // only open the app from the notification when it is not already in front
			 if(!isVisible)
			 {
		 		 viewIntent = new Intent(this, MainActivity.class);
		 		
				 // NEW_TASK together with CLEAR_TASK clears any existing task of the app, so
				 // MainActivity opens at the root carrying the destFromNotify extra.
				 viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				 viewIntent.setAction("com.unitethiscity.ui.Obbelia");
				 viewIntent.putExtra("destFromNotify", Constants.MenuID.UTC.getValue());

			 }
			 
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		 
		
		
		// FLAG_CANCEL_CURRENT with request code 0 discards the previous message's pending intent,
		// so the flags and extras of this one take effect.
		PendingIntent viewPendingIntent = PendingIntent.getActivity(this, 0, viewIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		mBuilder.setContentIntent(viewPendingIntent);
		mBuilder.setAutoCancel(true);
		NotificationManager mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		
		
		// Build the notification
		Notification thisNotification = mBuilder.build();
		// defaults is changed after build(), OR-ing sound and vibration into whatever the builder
		// already set.
		thisNotification.defaults |= Notification.DEFAULT_SOUND; // play the default sound
		thisNotification.defaults |= Notification.DEFAULT_VIBRATE; // make the phone vibrate
		mNotificationManager.notify(0, thisNotification);
		
	}
}
