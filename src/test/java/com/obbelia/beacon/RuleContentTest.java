/*
 * Opens the hub while signed in, waits until the SDK has two beacons and the Photo card rule, then
 * fires rules as the SDK would. beaconEvent broadcasts a camp or exit for a beacon, sets the
 * nearby-beacon and last-event facts, and runs a new rule processor. The shown content is read
 * back from the dialog fragment tagged Dialog Fragment or from the latest alert dialog, and the
 * hub's isPopupVisible flag is checked as popups open and close. One test calls the receiver's
 * triggeredRule directly with an action it builds.
 */
package com.obbelia.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obbelia.AppTestSupport;
import com.obbelia.data.LoginManager;
import com.obbelia.ui.MainActivity;
import com.zensadex.beaconstac.SdkTestSupport;
import com.zensadex.beaconstac.core.MSBLEService;
import com.zensadex.beaconstac.core.MSRuleProcessor;
import com.zensadex.beaconstac.models.MSAction;
import com.zensadex.beaconstac.models.MSBeacon;
import com.zensadex.beaconstac.models.MSCard;
import com.zensadex.beaconstac.models.MSMedia;
import com.zensadex.beaconstac.models.MSRule;
import com.zensadex.beaconstac.utils.MSSharedPreference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import stubs.server.StubServer;

/**
 * With the hub open and the rules synced, the SDK's processor fires the rules of the camped
 * beacon and the app shows their content.
 */
@RunWith(RobolectricTestRunner.class)
public class RuleContentTest {

    private Application app;
    private MainActivity main;

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void setUp() throws Exception {
        StubServer.reset();
        AppTestSupport.resetSingletons();
        // The receiver keeps its triggering beacon in a static field that outlives each test, so
        // it is cleared along with the singletons.
        BeaconstacStakReceiver.trigarbeacon = null;
        app = RuntimeEnvironment.getApplication();
        // Signing in comes before the hub is built, because setUp relies on the hub then having
        // the beacons and rules.
        LoginManager.getInstance().login("local-account-token", 1001, "Jane Doe");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for both beacons and for the Photo card rule, so later lookups by id and name find
        // them.
        SdkTestSupport.waitFor(() -> MainActivity.bstacobject.getBeacons().size() == 2 && synced("Photo card"));
    }

    /**
     * True when a rule with that exact name is in the processor's rule list.
     */
    private static boolean synced(String ruleName) {
        for (MSRule rule : MainActivity.bstacobject.ruleProcessor.rulesArray) {
            if (rule.getName().equals(ruleName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Event code 1 is the camp event.
     */
    private void campOn(int beaconId) {
        beaconEvent(beaconId, "CAMPED_BEACON", 1);
    }

    /** Camps on or exits the beacon as MSBLEService does and runs its rule processor. */
    private void beaconEvent(int beaconId, String action, int event) {
        // The loop keeps the last beacon with the id; if no beacon matches it stays null and
        // getBeaconKey throws.
        MSBeacon beacon = null;
        for (MSBeacon b : MainActivity.bstacobject.getBeacons()) {
            if (b.getId() == beaconId) {
                beacon = b;
            }
        }
        app.sendBroadcast(new Intent("com.zensadex.beaconstac.intent.action." + action).putExtra("beacon", beacon));
        // The facts are set before the processor runs, as it reads them to pick the matching
        // rules.
        MSSharedPreference.setFact(app, "nearbeacon", beacon.getBeaconKey());
        MSSharedPreference.setFact(app, "lastEvent", event);
        new MSRuleProcessor(Robolectric.buildService(MSBLEService.class).create().get()).processRule();
        // Idling lets the rule's content be shown on the main thread before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null when no dialog fragment with that tag is attached.
     */
    private DialogFragment dialog() {
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("Dialog Fragment");
    }

    @Test
    public void welcomePopupShowsTwiceADayAndEachDismissLetsTheNextShow() {
        // The welcome rule allows two shows, and each one appears only after the previous popup
        // was dismissed.
        for (int show = 1; show <= 2; show++) {
            campOn(1);
            LinearLayout body = (LinearLayout) ((ScrollView) dialog().getView()).getChildAt(0);
            assertEquals("Welcome popup action", ((TextView) body.getChildAt(0)).getText().toString());
            assertTrue(MainActivity.isPopupVisible);
            // Idling after the dismiss runs the callbacks that clear the flag and detach the
            // fragment.
            dialog().dismiss();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(MainActivity.isPopupVisible);
            assertNull(dialog());
        }
        // A third camp the same day shows nothing.
        campOn(1);
        assertNull(dialog());
        assertFalse(MainActivity.isPopupVisible);
    }

    @Test
    public void photoCardShowsItsImagesThenTheWebpageAfterItsDwell() throws Exception {
        // Camping on beacon 2 fires the photo card rule.
        campOn(2);
        LinearLayout body = (LinearLayout) ((ScrollView) dialog().getView()).getChildAt(0);
        ArrayList<ImageView> photos = new ArrayList<>();
        for (int i = 0; i < body.getChildCount(); i++) {
            if (body.getChildAt(i) instanceof ImageView) {
                photos.add((ImageView) body.getChildAt(i));
            }
        }
        // The card's body holds two image views.
        assertEquals(2, photos.size());
        // The images load in the background, so the test waits until both have a drawable.
        SdkTestSupport.waitFor(() -> photos.get(0).getDrawable() != null && photos.get(1).getDrawable() != null);
        dialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        // Advancing the main looper's clock by 31 seconds runs the delayed webpage step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        AlertDialog page = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(page.isShowing());
        assertTrue(MainActivity.isPopupVisible);
        page.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MainActivity.isPopupVisible);
    }

    @Test
    public void webPageCardWithoutAnOkActionHasNoOkButton() throws Exception {
        // A card with one text/html media item and no actions in its JSON, wrapped in an action
        // whose message also sets an OK label.
        MSCard card = new MSCard(304, "Our menu", "Today's dishes", 1, 3, new JSONObject(), null, null);
        ArrayList<MSMedia> media = new ArrayList<>();
        media.add(new MSMedia(404, "menu", new URL("https://beaconstac.example/media/menu.html"), 1, "text/html", null, null));
        card.setMediaArray(media);
        HashMap<String, Object> message = new HashMap<>();
        message.put("card", card);
        message.put("notificationOkLabel", "Order");
        MSAction action = new MSAction(1111, "Menu card action", 110, "Video card", 3, new JSONObject(), null, null, "A");
        action.setMessage(message);
        for (MSBeacon b : MainActivity.bstacobject.getBeacons()) {
            if (b.getId() == 2) {
                // The receiver reads this static to know the beacon, so beacon 2 is set before the
                // call.
                BeaconstacStakReceiver.trigarbeacon = b;
            }
        }
        // triggeredRule is called directly with a one-element list, bypassing the processor and
        // its show-count check.
        new BeaconstacStakReceiver().triggeredRule(main, "Video card", new ArrayList<>(Collections.singletonList(action)));
        AlertDialog page = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(page.isShowing());
        // The positive button is present but hidden, even though an OK label was given.
        assertEquals(View.GONE, page.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
    }

    @Test
    public void videoCardPlaysItsYoutubeVideo() {
        // Event 2 with an exit broadcast fires the video rule for beacon 2.
        beaconEvent(2, "EXITED_BEACON", 2);
        YoutubePlayerDialog video = (YoutubePlayerDialog) dialog();
        // Child 0 of the dialog's layout is the player, a WebView whose last loaded URL the test
        // checks.
        WebView player = (WebView) ((LinearLayout) video.getView()).getChildAt(0);
        assertEquals("https://www.youtube.com/embed/Xc7Qk2pLm0A", shadowOf(player).getLastLoadedUrl());
        ((LinearLayout) video.getView()).getChildAt(1).performClick();
        // Child 1 closes the dialog, which then detaches and clears the popup flag once the looper
        // idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialog());
        assertFalse(MainActivity.isPopupVisible);
    }
}
