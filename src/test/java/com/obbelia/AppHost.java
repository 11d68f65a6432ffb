/*
 * Drives the whole app once under Robolectric with native graphics and saves a PNG of each screen
 * it reaches. It starts StubServer, plays push broadcasts through push, launches the launcher
 * activity, and follows each next started activity with next and start. Along the way it swipes
 * the tutorial, signs up if asked, waits for the hub list and the SDK's beacons and rules, walks
 * two help tutorials, fires a beacon rule, and opens the business hub, the map, the redeem screen
 * and the sharing dialog. Each screenshot call bumps the shared shot counter, so files are
 * numbered in call order.
 */
package com.obbelia;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.obbelia.ui.MainActivity;
import com.obbelia.ui.Obbelia;
import com.obbelia.ui.TutorialsTest;
import com.zensadex.beaconstac.SdkTestSupport;
import com.zensadex.beaconstac.core.MSBLEService;
import com.zensadex.beaconstac.core.MSRuleProcessor;
import com.zensadex.beaconstac.models.MSBeacon;
import com.zensadex.beaconstac.utils.MSSharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubs.server.StubServer;

/**
 * The app's host here: starts the stand-in server, launches Obbelia as the launcher would, goes
 * through the first-run tutorial and sign-up to the hub, plays the push service, camps on a beacon,
 * opens a business and the map, and saves each screen under target/screens/. Run by the README's
 * start command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    /**
     * Counts the screenshots taken so far; it is pre-incremented in screenshot, so the first file
     * is numbered 01.
     */
    private int shot = 0;

    @Test
    public void run() throws Exception {
        // The server must be up before any broadcast or activity reaches the backend.
        StubServer.start();
        // The push service is not rebuilt here: the host plays it by sending its broadcasts. First
        // an error that starts the process before the hub has ever opened.
        Application app = RuntimeEnvironment.getApplication();
        // Sent before any activity exists, so the receiver and service run in a process where the
        // hub was never opened; the printed toast shows how that error is reported.
        push(app, new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "ACCOUNT_MISSING"));
        System.out.println("push error before the hub: " + ShadowToast.getTextOfLatestToast());
        // setup() drives create, start and resume, after which the launcher has queued the intent
        // that next reads.
        Activity launcher = Robolectric.buildActivity(Obbelia.class).setup().get();
        // The tutorial is whatever activity the launcher started, resolved from the intent's
        // component by start.
        Activity tutorial = start(next(launcher));
        screenshot(tutorial, "tutorial-page1");
        // Pages 2 and 3 are each reached by one swipe.
        for (int page = 2; page <= 3; page++) {
            long t = SystemClock.uptimeMillis();
            // DOWN at x=300 and UP at x=100 on the same row make a 200-pixel leftward swipe,
            // moving one page forward.
            tutorial.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
            tutorial.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
            screenshot(tutorial, "tutorial-page" + page);
        }
        // This click moves to the fourth tutorial page.
        tutorial.findViewById(R.id.accounttpageTutorial).performClick();
        screenshot(tutorial, "tutorial-page4");
        // Closing the tutorial queues the next activity, which start picks up below.
        tutorial.findViewById(R.id.textViewCloseTutorial).performClick();

        // The activity after the tutorial may be the sign-up screen or the hub.
        Activity screen = start(next(tutorial));
        // The sign-up form is filled only when that field exists; otherwise this screen is already
        // the hub.
        if (screen.findViewById(R.id.signupName) != null) {
            ((EditText) screen.findViewById(R.id.signupName)).setText("Ann Lee");
            ((EditText) screen.findViewById(R.id.signupEmail)).setText("ann@example.com");
            screenshot(screen, "signup");
            screen.findViewById(R.id.signupButton).performClick();
            final Activity signup = screen;
            // The click submits to the backend off the main thread, so the test waits for the
            // activity to finish before reading the activity it started.
            SdkTestSupport.waitFor(() -> signup.isFinishing());
            screen = start(next(signup));
        }
        // The hub is screenshot only after its list has rows and the SDK has both beacons and
        // rules, because the beacon steps below index into those lists.
        final ListView home = screen.findViewById(R.id.homeList);
        SdkTestSupport.waitFor(() -> home.getCount() > 0 && MainActivity.bstacobject.getBeacons().size() > 0
                && MainActivity.bstacobject.ruleProcessor.rulesArray.size() > 0);
        screenshot(screen, "hub");

        // Help -> "Earn cash", path A, each hotspot tapped at its centre through the window.
        screen.findViewById(R.id.helpButton).performClick();
        // Idling lets the help dialog show before the latest alert dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Position 1 in the help list.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        Activity earn = start(next(screen));
        // The array leaves out riletive_earn4, so path A skips that hotspot.
        for (int hotspot : new int[]{R.id.riletive_earn0, R.id.riletive_earn1, R.id.riletive_earn2, R.id.riletive_earn3,
                R.id.riletive_earn5, R.id.riletive_earn6, R.id.riletive_earn7}) {
            // tap sends the touch through the window at the view's centre rather than calling
            // performClick.
            TutorialsTest.tap(earn, earn.findViewById(hotspot));
        }
        screenshot(earn, "earn-cash-last-step");
        // Tapping the last hotspot is expected to finish the tutorial, which the next line prints.
        TutorialsTest.tap(earn, earn.findViewById(R.id.riletive_earn8));
        System.out.println("earn-cash tutorial finished on its last hotspot: " + earn.isFinishing());

        // Help -> "Search a business", tapped through to its fifth step.
        screen.findViewById(R.id.helpButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Position 3 in the help list opens the second tutorial from the same hub.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 3, 3);
        Activity search = start(next(screen));
        for (int hotspot : new int[]{R.id.riletive_earn0, R.id.riletive_earn1, R.id.riletive_earn2, R.id.riletive_earn3,
                R.id.riletive_earn4}) {
            TutorialsTest.tap(search, search.findViewById(hotspot));
        }
        screenshot(search, "search-business-step5");

        // A registration id is delivered first, so the later message arrives after the token has
        // reached the backend.
        push(app, new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "host-device-1"));
        push(app, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Double cash at Main Street Deli"));
        // The message is read back as notification id 0 from the shadow notification manager.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        System.out.println("push token at the backend: " + StubServer.pushTokens());
        System.out.println("notification: " + shadowOf(n).getContentTitle() + " - " + shadowOf(n).getContentText());

        // Camped on beacon 1: the SDK's rule processor fires its rules and the app shows their content.
        MSBeacon beacon = MainActivity.bstacobject.getBeacons().get(0);
        // The broadcast carries the first synced beacon, as the SDK would send it on camping.
        app.sendBroadcast(new Intent("com.zensadex.beaconstac.intent.action.CAMPED_BEACON").putExtra("beacon", beacon));
        // The processor reads the nearby beacon and the event code from these facts, so both must
        // be set before processRule runs; event 1 is the camp event.
        MSSharedPreference.setFact(app, "nearbeacon", beacon.getBeaconKey());
        MSSharedPreference.setFact(app, "lastEvent", 1);
        // A fresh processor is built on a created MSBLEService, and processRule fires the rules
        // that match the facts above.
        new MSRuleProcessor(Robolectric.buildService(MSBLEService.class).create().get()).processRule();
        shadowOf(Looper.getMainLooper()).idle();
        // The popup is a dialog fragment found by its tag in the hub's fragment manager.
        DialogFragment popup = (DialogFragment) ((MainActivity) screen).getSupportFragmentManager().findFragmentByTag("Dialog Fragment");
        // The dialog draws in its own window, so its decor view is captured instead of the
        // activity's.
        screenshot(popup.getDialog().getWindow().getDecorView(), "beacon-popup");
        popup.dismiss();
        // Clicking row 0 opens the business hub for the first listed business.
        home.performItemClick(home.getChildAt(0), 0, 0);
        screenshot(screen, "business-hub");
        // Each button opens a screen that is captured and then closed with back_btn_click, so
        // every button is clicked from the business hub.
        for (int button : new int[]{R.id.imageButtonEarningHistory, R.id.imageButtonRedemptionHistory, R.id.imageButtonAnalytics}) {
            screen.findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The one-second sleep gives work that runs off the main thread time to fill the
            // screen before the capture.
            Thread.sleep(1000);
            // The file name is the button's resource entry name, for example imageButtonAnalytics.
            screenshot(screen, screen.getResources().getResourceEntryName(button));
            ((MainActivity) screen).back_btn_click();
        }
        ((MainActivity) screen).back_btn_click();
        // The map: the user allows the location, the device gets a fix and a marker is tapped.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The permission is granted before the map opens, so no permission prompt appears.
        screen.findViewById(R.id.mapButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.71);
        fix.setLongitude(-74.0);
        // The simulated location goes to listeners registered with the LocationManager; the idle
        // that follows runs their callbacks.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment nearBy = ((MainActivity) screen).getSupportFragmentManager().findFragmentByTag("NearByMapFragment");
        // A one-element array lets the lambda store the map, since a captured local must be
        // effectively final.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) nearBy.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        // The map's own click listener is called with its first marker, as a tap on that marker
        // would do.
        map[0].getOnMarkerClickListener().onMarkerClick(map[0].getMarkers().get(0));
        View mapView = nearBy.getView();
        // The info window is captured only after its image has been loaded into locImgIv.
        SdkTestSupport.waitFor(() -> ((ImageView) mapView.findViewById(R.id.locImgIv)).getDrawable() != null);
        screenshot(screen, "map-info-window");
        // Clicking the info window's infowinLv view opens the redeem screen, found by the REDEEM
        // tag below.
        nearBy.getView().findViewById(R.id.infowinLv).performClick();
        screenshot(screen, "redeem");

        // An amount to redeem: the sharing dialog opens first, and Instagram asks for write access.
        ViewGroup redeem = (ViewGroup) ((MainActivity) screen).getSupportFragmentManager().findFragmentByTag("REDEEM").getView();
        ((EditText) redeem.getChildAt(1)).setText("5");
        // The redeem view's children are addressed by index: child 1 is the amount field and child
        // 3 is the view clicked to submit.
        redeem.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment share = (DialogFragment) ((MainActivity) screen).getSupportFragmentManager().findFragmentByTag("LoyaltyDialog");
        screenshot(share.getDialog().getWindow().getDecorView(), "sharing");
        // An activity with an ACTION_IMAGE_CAPTURE filter in the DEFAULT category is registered,
        // so a capture intent from the sharing flow resolves to an activity.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
        share.getView().findViewById(R.id.btnLoyaltyShareInstagram).performClick();
        // The latest dialog is the one opened by the share button, and its btnLoyaltyno view is
        // clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnLoyaltyno).performClick();
        // The permission the hub last requested is printed; the text above the method expects it
        // to be write access.
        System.out.println("permission asked for: " + shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        System.out.println("Screens saved in target/screens/");
    }

    /**
     * getNextStartedActivity takes the oldest queued intent off the shadow's queue, so each call
     * returns a different one, and it returns null when nothing was started.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The activity class comes from the intent's component, so the intent must be explicit; an
     * intent without a component makes getComponent() return null and this line throws.
     */
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // The same intent is handed to the new activity, so its extras reach it, and setup()
        // brings it to resumed.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Plays the push service: broadcast, receiver, then the service it starts.
     */
    private static void push(Application app, Intent intent) {
        // The package category is added because the receiver only matches push broadcasts that
        // carry it.
        app.sendBroadcast(intent.addCategory("com.obbelia"));
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records started services, so the one the receiver started is built here
        // and onHandleIntent is called on the test thread.
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(MyIntentService.class, started).create().get().onHandleIntent(started);
    }

    private void screenshot(Activity activity, String name) throws Exception {
        screenshot(activity.getWindow().getDecorView(), name);
    }

    /**
     * Draws any view tree into a bitmap and writes it as a numbered PNG.
     */
    private void screenshot(View root, String name) throws Exception {
        // Idling first runs pending layout and posted work, so the capture shows the settled
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        // Each size is clamped to at least 1 because createBitmap rejects a zero width or height,
        // which a view that has not been laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // The pre-increment gives names such as 01-tutorial-page1.png, 02-tutorial-page2.png,
        // 03-tutorial-page3.png, in call order.
        File file = new File(dir, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
