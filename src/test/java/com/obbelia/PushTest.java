/*
 * Drives the push path without the push service: tests broadcast registration and message intents
 * to the app, then run the service that the receiver started. Each test resets StubServer and the
 * singletons and runs the application's onCreate, and push checks that MyIntentService was the
 * service started. The checks read the app's shared preferences, the token list held by
 * StubServer, scheduled alarms, toasts and posted notifications.
 */
package com.obbelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.obbelia.data.LoginManager;
import com.obbelia.general.Constants;
import com.obbelia.ui.MainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.server.StubServer;

/**
 * The push service is not rebuilt: these tests send its broadcasts to the app.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * The action prefix shared by the registration and receive intents.
     */
    private static final String C2DM = "com.google.android.c2dm.intent.";

    private Application app;
    private SharedPreferences prefs;

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void setUp() throws Exception {
        // The server keeps its state between tests, so it is reset here while started only once
        // for the whole class.
        StubServer.reset();
        AppTestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        // The preferences the app uses for the registration id and the retry backoff.
        prefs = app.getSharedPreferences("STAKSharedPreferences", 0);
        // The push service starts the process: fresh singletons, then the application's start.
        app.onCreate();
    }

    /** Broadcasts as the push service does, then runs the service the receiver started. */
    private void push(Intent intent) {
        // The package category is added, as the receiver only matches broadcasts carrying it.
        app.sendBroadcast(intent.addCategory("com.obbelia"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // Checks that the receiver started MyIntentService; the service is then run on the test
        // thread, because Robolectric only records started services.
        assertEquals(MyIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(MyIntentService.class, started).create().get().onHandleIntent(started);
    }

    @Test
    public void registrationIsStoredAndSentToTheBackendThenDeleted() {
        // The token is sent to the backend only for a signed-in account.
        LoginManager.getInstance().login("local-account-token", 1001, "Jane Doe");
        push(new Intent(C2DM + "REGISTRATION").putExtra("registration_id", "reg-42"));
        assertEquals("reg-42", prefs.getString("RegistrationID", ""));
        // A registration that succeeds leaves the backoff at 1000 ms.
        assertEquals(1000, prefs.getLong("ExponentialBackoff", 0));
        assertTrue(StubServer.pushTokens().toString().contains("reg-42"));

        // An unregistered extra removes the stored id and the token at the backend.
        push(new Intent(C2DM + "REGISTRATION").putExtra("unregistered", "com.obbelia"));
        assertFalse(prefs.contains("RegistrationID"));
        assertTrue(StubServer.pushTokens().isEmpty());
    }

    @Test
    public void registrationWhileSignedOutStaysOnTheDevice() {
        // No one is signed in here, so the id is stored on the device and nothing reaches the
        // backend.
        push(new Intent(C2DM + "REGISTRATION").putExtra("registration_id", "reg-7"));
        assertEquals("reg-7", prefs.getString("RegistrationID", ""));
        assertTrue(StubServer.pushTokens().isEmpty());
    }

    @Test
    public void serviceNotAvailableSchedulesRetriesWithBackoffAndOtherErrorsAreShown() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Each SERVICE_NOT_AVAILABLE doubles the stored backoff: 2000 after the first and 4000
        // after the second.
        push(new Intent(C2DM + "REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
        assertEquals(2000, prefs.getLong("ExponentialBackoff", 0));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The retry is an ELAPSED_REALTIME alarm whose pending intent carries the retry action.
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
        assertEquals("com.example.gcm.intent.RETRY", shadowOf(alarm.operation).getSavedIntent().getAction());
        push(new Intent(C2DM + "REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
        assertEquals(4000, prefs.getLong("ExponentialBackoff", 0));

        push(new Intent(C2DM + "REGISTRATION").putExtra("error", "ACCOUNT_MISSING"));
        assertEquals("Please add a Google account to receive STAK notifications.", ShadowToast.getTextOfLatestToast());
        push(new Intent(C2DM + "REGISTRATION").putExtra("error", "AUTHENTICATION_FAILED"));
        assertEquals("Please correct your Google account password to receive STAK notifications.", ShadowToast.getTextOfLatestToast());
        push(new Intent(C2DM + "REGISTRATION").putExtra("error", "PHONE_REGISTRATION_ERROR"));
        assertEquals("Your device does not support STAK notifications.", ShadowToast.getTextOfLatestToast());
        // Toasts are cleared so the last check cannot pass on the previous toast, which has the
        // same text.
        ShadowToast.reset();
        push(new Intent(C2DM + "REGISTRATION").putExtra("error", "INVALID_PARAMETERS"));
        assertEquals("Your device does not support STAK notifications.", ShadowToast.getTextOfLatestToast());

        // A retry broadcast leaves the backoff at 4000.
        push(new Intent("com.example.gcm.intent.RETRY"));
        assertEquals(4000, prefs.getLong("ExponentialBackoff", 0));
    }

    @Test
    public void messagePostsTheStakNotificationThatOpensTheHubWhenTheAppIsNotInFront() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        push(new Intent(C2DM + "RECEIVE").putExtra("message", "Double cash today"));
        Notification n = shadowOf(notifications).getNotification(0);
        assertEquals("Stak", shadowOf(n).getContentTitle().toString());
        assertEquals("Double cash today", shadowOf(n).getContentText().toString());
        // With the app in front, the notification's intent names no component, so tapping it does
        // not open an activity.
        assertNull(shadowOf(n.contentIntent).getSavedIntent().getComponent());

        // The process list now holds only the app as a cached process, which marks it as not in
        // front.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(background));
        push(new Intent(C2DM + "RECEIVE").putExtra("message", "Back tomorrow"));
        // The new message replaces notification id 0.
        n = shadowOf(notifications).getNotification(0);
        assertEquals("Back tomorrow", shadowOf(n).getContentText().toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The notification opens the hub with the destFromNotify extra set to the UTC menu id.
        assertEquals(Constants.MenuID.UTC.getValue(), open.getIntExtra("destFromNotify", -1));
    }
}
