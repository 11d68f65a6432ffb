/*
 * Drives the signed-in main screen under Robolectric against a stub backend. Each test starts from
 * a fresh MainActivity whose home list has loaded four businesses. It then clicks into business
 * screens, the map and the redeem form, and checks both what they show and what the stub server
 * recorded. Screens are found by fragment tag, so each click that changes fragments is followed by
 * idling the main looper before the lookup. Server data and app singletons are reset before every
 * test, so approvals and redemptions never carry over between tests.
 */
package com.obbelia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.obbelia.AppTestSupport;
import com.obbelia.R;
import com.obbelia.data.DataManager;
import com.obbelia.data.LoginManager;
import com.obbelia.general.Constants;
import com.zensadex.beaconstac.SdkTestSupport;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.server.StubServer;

/**
 * Runs under Robolectric, so real Android views, fragments and dialogs are inflated without a
 * device.
 */
@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {

    /**
     * Rebuilt in every setUp; the helpers read views and the fragment manager from it.
     */
    private MainActivity main;

    @BeforeClass
    public static void startServer() {
        // Started once per class; setUp only clears its data between tests.
        StubServer.start();
    }

    @Before
    public void setUp() throws Exception {
        // Order matters: data and singletons are cleared, then account 1001 is logged in before
        // the activity is built, so MainActivity starts with a signed-in account.
        StubServer.reset();
        AppTestSupport.resetSingletons();
        LoginManager.getInstance().login("local-account-token", 1001, "Jane Doe");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView home = main.findViewById(R.id.homeList);
        // The home rows arrive asynchronously, so setUp blocks until all four are present; tests
        // then use rows 0 and 1 directly.
        SdkTestSupport.waitFor(() -> home.getCount() == 4);
    }

    private void openBusiness(int position) {
        ListView home = main.findViewById(R.id.homeList);
        // getChildAt counts visible children, so the child and the position only match while the
        // list is unscrolled, which holds for the top rows right after setUp.
        home.performItemClick(home.getChildAt(position), position, 0);
        // The click schedules the fragment change; idling applies it before the caller looks the
        // fragment up.
        idle();
    }

    private Fragment shown(Constants.MenuID id) {
        // Returns null when no fragment with that MenuID tag is attached, which tests use to prove
        // a screen was not opened.
        return main.getSupportFragmentManager().findFragmentByTag(id.toString());
    }

    private static ListView list(Fragment fragment, int rows) throws InterruptedException {
        // Assumes the fragment's root is a LinearLayout with the ListView as its second child,
        // then waits until an adapter is set and reports exactly rows items; any other count makes
        // the wait time out rather than fail at once.
        ListView list = (ListView) ((LinearLayout) fragment.getView()).getChildAt(1);
        SdkTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    private static void idle() {
        // Runs every task queued on the paused main looper, such as fragment commits posted by
        // clicks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void businessHubOpensEachScreenAndBackReturnsThroughTheMenuStack() throws Exception {
        // Row 0's hub must replace the home list, which becomes GONE while the hub shows.
        openBusiness(0);
        Fragment hub = shown(Constants.MenuID.BUSINESS_CATEGORIES_SUMMARY);
        assertEquals("Main Street Deli", ((TextView) hub.getView().findViewById(R.id.businessHeading)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.homeList).getVisibility());

        hub.getView().findViewById(R.id.imageButtonEarningHistory).performClick();
        idle();
        ListView earnings = list(shown(Constants.MenuID.VIEW_EARNING_FRAGMENT), 2);
        // With two earnings, the first row shown is expected to be a rejected one.
        assertTrue(earnings.getAdapter().getItem(0).toString().contains("REJECT"));
        // Back pops only the earnings screen, so the hub is found again under its tag.
        main.back_btn_click();
        hub = shown(Constants.MenuID.BUSINESS_CATEGORIES_SUMMARY);
        assertNotNull(hub);

        hub.getView().findViewById(R.id.imageButtonSettings).performClick();
        idle();
        Fragment settings = shown(Constants.MenuID.SETTINGSFragment);
        // The settings screen is a bare TextView naming business 21, row 0's business; opening it
        // must not also create the statistics screen.
        assertEquals("Settings - business 21", ((TextView) settings.getView()).getText().toString());
        assertNull(shown(Constants.MenuID.STATISTICS_SUMMARY));
        main.back_btn_click();

        shown(Constants.MenuID.BUSINESS_CATEGORIES_SUMMARY).getView().findViewById(R.id.imageButtonAnalytics).performClick();
        idle();
        TextView stats = (TextView) shown(Constants.MenuID.STATISTICS_SUMMARY).getView();
        // The statistics text is filled in after a load, so the test waits for the CashRedeemed
        // label instead of reading it at once.
        SdkTestSupport.waitFor(() -> stats.getText().toString().contains("CashRedeemed: "));
        main.back_btn_click();

        shown(Constants.MenuID.BUSINESS_CATEGORIES_SUMMARY).getView().findViewById(R.id.imageButtonRedemptionHistory).performClick();
        idle();
        list(shown(Constants.MenuID.VIEWR_REDEMPTION_HISTORY), 1);
        main.back_btn_click();
        // Two backs: the first leaves redemption history for the hub, the second leaves the hub
        // for home, after which the middle frame holds no fragment.
        main.back_btn_click();
        assertEquals(View.VISIBLE, main.findViewById(R.id.homeList).getVisibility());
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.frameLayoutMiddle));
    }

    @Test
    public void businessHubSendsAScreenViewWhenItResumes() {
        ShadowLog.clear();
        // Logs are cleared first, so only tracker lines from opening this hub are searched.
        openBusiness(0);
        assertTrue(ShadowLog.getLogsForTag("Tracker").stream().anyMatch(l -> l.msg.contains("screen=BusinessCategoriesFragment")));
    }

    @Test
    public void openEarningIsApprovedAndRedemptionConfirmedOnTheBackend() throws Exception {
        // Row 1 is a business with a single earning that is still editable, that is, open for
        // approval.
        openBusiness(1);
        shown(Constants.MenuID.BUSINESS_CATEGORIES_SUMMARY).getView().findViewById(R.id.imageButtonEarningHistory).performClick();
        idle();
        ListView earnings = list(shown(Constants.MenuID.VIEW_EARNING_FRAGMENT), 1);
        assertTrue(ViewEarningFragment.name_list.get(0).getItem_editable());
        // Tapping the row raises a confirm dialog; its positive button sends the approval.
        earnings.performItemClick(earnings.getChildAt(0), 0, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row turns non-editable only after the backend answers, and the stub must then hold
        // earning 5002 as APPROVED.
        SdkTestSupport.waitFor(() -> !ViewEarningFragment.name_list.get(0).getItem_editable());
        assertTrue(StubServer.records("earnings").stream().anyMatch(e -> e.contains("5002") && e.contains("\"APPROVED\"")));

        main.back_btn_click();
        shown(Constants.MenuID.BUSINESS_CATEGORIES_SUMMARY).getView().findViewById(R.id.imageButtonRedemptionHistory).performClick();
        idle();
        // Same pattern for the single redemption: confirm it, wait for the row's verified flag to
        // read the string true, then check the stub stored redemption 7002 as verified.
        ListView redemptions = list(shown(Constants.MenuID.VIEWR_REDEMPTION_HISTORY), 1);
        redemptions.performItemClick(redemptions.getChildAt(0), 0, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SdkTestSupport.waitFor(() -> "true".equals(ViewRedemptionHistoryFragment.name_list.get(0).getJSON_TAG_ISVERIFIED()));
        assertTrue(StubServer.records("redemptions").stream().anyMatch(r -> r.contains("7002") && r.contains("\"IsVerified\":\"true\"")));
    }

    @Test
    public void mapShowsBusinessesAndItsInfoWindowOpensRedeem() throws Exception {
        // Fine location is granted before the map opens, so the fragment can ask for updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.findViewById(R.id.mapButton).performClick();
        idle();
        NearByMapFragment nearBy = (NearByMapFragment) shown(Constants.MenuID.NearByMapFragment);
        // A one-element array lets the getMapAsync lambda hand the map out, since a lambda cannot
        // assign a local variable.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) nearBy.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // Idling delivers the map callback and fills map[0].
        idle();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.71);
        here.setLongitude(-74.0);
        // A fix at 40.71, -74.0 is simulated; the markers are only expected after a location
        // arrives.
        shadowOf((LocationManager) main.getSystemService(main.LOCATION_SERVICE)).simulateLocation(here);
        idle();
        List<Marker> markers = map[0].getMarkers();
        // Three businesses give three markers; index 1 is expected to be location 12.
        assertEquals(3, markers.size());

        Marker second = markers.get(1);
        // The registered listener is called directly, since no real map is drawn to tap.
        map[0].getOnMarkerClickListener().onMarkerClick(second);
        View window = nearBy.getView().findViewById(R.id.infowinLv);
        assertEquals("Harbor Cafe", ((TextView) window.findViewById(R.id.locTitle)).getText().toString());
        assertEquals("Cafe", ((TextView) window.findViewById(R.id.locFoodTv)).getText().toString());
        // The image comes in off the UI thread, and the window is then drawn again with it.
        assertNull(((ImageView) window.findViewById(R.id.locImgIv)).getDrawable());
        // The fragment root is kept and the image view is looked up again inside the wait, because
        // the redraw may replace the window's views.
        View mapView = nearBy.getView();
        SdkTestSupport.waitFor(() -> ((ImageView) mapView.findViewById(R.id.locImgIv)).getDrawable() != null);
        window = mapView.findViewById(R.id.infowinLv);

        // Tapping the info window opens the redeem screen for that location and hides the map
        // view.
        window.performClick();
        idle();
        RedeemFragment redeem = (RedeemFragment) shown(Constants.MenuID.REDEEM);
        assertEquals("12", redeem.getArguments().getString("LocId"));
        assertEquals(View.GONE, nearBy.getView().getVisibility());

        main.back_btn_click();
        nearBy = (NearByMapFragment) shown(Constants.MenuID.NearByMapFragment);
        // The map's own button goes back to the home list.
        nearBy.getView().findViewById(R.id.near_by_fragment_btn).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.homeList).getVisibility());

        // A new list of locations: the map shown again describes the new ones only.
        DataManager.getInstance().setLocations(new JSONArray("[{\"LocId\":\"13\",\"Name\":\"Midtown Books\","
                + "\"CatName\":\"Shopping\",\"Latitude\":\"40.75\",\"Longitude\":\"-73.98\",\"BusGuid\":\"g\"}]"));
        // Reopening repeats the getMapAsync and location steps; the single marker must describe
        // the new location, not one left over from the earlier list.
        main.findViewById(R.id.mapButton).performClick();
        idle();
        nearBy = (NearByMapFragment) shown(Constants.MenuID.NearByMapFragment);
        ((SupportMapFragment) nearBy.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        idle();
        shadowOf((LocationManager) main.getSystemService(main.LOCATION_SERVICE)).simulateLocation(here);
        idle();
        map[0].getOnMarkerClickListener().onMarkerClick(map[0].getMarkers().get(0));
        assertEquals("Midtown Books", ((TextView) nearBy.getView().findViewById(R.id.locTitle)).getText().toString());
    }

    @Test
    public void redeemRefusesAnEmptyAmountAndAsksForAShareFirst() throws Exception {
        // Arguments are set on the fragment that DataManager holds before flipit shows it, so the
        // view is built with them.
        RedeemFragment redeem = DataManager.getInstance().getRedeemFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putString("Name", "Harbor Cafe");
        args.putString("BusGuid", "g");
        args.putString("LocId", "12");
        args.putString("Distance", "0.9");
        redeem.setArguments(args);
        main.flipit(Constants.MenuID.REDEEM, "clock");
        LinearLayout view = (LinearLayout) redeem.getView();
        // Children 1 and 3 of the root are taken as the amount field and the redeem button.
        EditText amount = (EditText) view.getChildAt(1);
        View button = view.getChildAt(3);

        // An empty amount only shows a toast and sends nothing.
        button.performClick();
        assertEquals("Please enter an amount.", ShadowToast.getTextOfLatestToast());
        amount.setText("2.50");
        button.performClick();
        idle();
        // With an amount but no share yet, redeem shows the sharing dialog instead of sending; the
        // current record count is kept to spot the next record.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("LoyaltyDialog"));
        int before = StubServer.records("redemptions").size();

        // Marking Twitter as shared lets the next press go through to the backend.
        LoyaltyDialogSocialSharing.TwitterShared = true;
        button.performClick();
        // Exactly one new redemption must be recorded, carrying amount 2.50 and business 22, and
        // not under account 1002.
        SdkTestSupport.waitFor(() -> StubServer.records("redemptions").size() == before + 1);
        String record = StubServer.records("redemptions").get(before);
        assertTrue(record.contains("\"Amount\":\"2.50\"") && record.contains("\"BusId\":\"22\""));
        assertFalse(record.contains("\"AccId\":\"1002\""));
    }
}
