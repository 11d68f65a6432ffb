/*
 * Exercises the loyalty sharing dialog and the static backend parser calls against the stub
 * server. Dialog tests show a LoyaltyDialogSocialSharing on a MainActivity, tap a network button
 * and answer the follow-up make-default question. They then check the started Intents, the static
 * shared flags, the saved default in preferences and what the stub recorded. Backend tests call
 * each parser with a valid, refused or null token and check the return values, the stored records
 * and how many POSTs reached the API prefix. setUp clears data and logs in account 1001; the
 * activity is only built when a dialog test needs it.
 */
package com.obbelia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.obbelia.AppTestSupport;
import com.obbelia.R;
import com.obbelia.data.EarnFeedbackParser;
import com.obbelia.data.EarnFeedbackScanParser;
import com.obbelia.data.EarningHistoryParser;
import com.obbelia.data.LoginManager;
import com.obbelia.data.RedeemApiParser;
import com.obbelia.data.RedeemHistoryConformUpdateParser;
import com.obbelia.data.RedeemHistoryParser;
import com.obbelia.data.StatredemptionParser;
import com.obbelia.data.UnreadInboxCounterParser;
import com.zensadex.beaconstac.SdkTestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SharingAndBackendTest {

    /**
     * TOKEN is the one the stub accepts; API is the prefix that apiCalls filters on to count
     * backend POSTs.
     */
    private static final String TOKEN = "local-account-token", API = "https://api.rewards-share.example/";
    /**
     * Stays null in the backend tests; showDialog builds it lazily, and a test may set it first to
     * supply its own.
     */
    private MainActivity activity;

    @BeforeClass
    public static void startServer() { StubServer.start(); }

    @Before
    public void setUp() throws Exception {
        StubServer.reset();
        AppTestSupport.resetSingletons();
        LoginManager.getInstance().login(TOKEN, 1001, "Jane Doe");
    }

    private LoyaltyDialogSocialSharing showDialog(String error) {
        if (activity == null) activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Business 11 and business id 21 reappear in the tweet link and the Facebook record, and
        // the last argument "5" shows up in the tweet as 5*.
        LoyaltyDialogSocialSharing d = LoyaltyDialogSocialSharing.newInstance(activity, "Main Street Deli",
                "https://beaconstac.example/media/deli.png", "11", "21", error, 1, "5");
        d.show(activity.getSupportFragmentManager());
        // Idles so the dialog fragment is attached and its view exists before any button is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    /** Taps a network button on the sharing dialog, then yes/no on the "make default?" dialog. */
    private void share(LoyaltyDialogSocialSharing d, int button, int answer) {
        d.getView().findViewById(button).performClick();
        // The latest dialog is the question opened by the network button; answer is the id of its
        // yes or no button.
        ShadowDialog.getLatestDialog().findViewById(answer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String nextTweet() {
        // Each tweet is an ACTION_VIEW Intent to the Twitter intent URL; the text query parameter
        // is returned decoded.
        Intent tweet = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        String url = tweet.getDataString();
        assertTrue(url, url.startsWith("https://twitter.com/intent/tweet?text="));
        return Uri.parse(url).getQueryParameter("text");
    }

    private int defaultSocial() {
        // Returns 0 when no default has been saved.
        return activity.getSharedPreferences("STAKSharedPreferences", Context.MODE_PRIVATE).getInt("DefaultSocial", 0);
    }

    private static List<String> apiCalls() {
        // Keeps only POSTs under API, so other requests the stub logs are not counted.
        return StubServer.requests().stream().filter(r -> r.startsWith("POST " + API)).collect(Collectors.toList());
    }

    @Test
    public void twitterYesTweetsAndTheSavedDefaultSharesAtOnce() {
        LoyaltyDialogSocialSharing d = showDialog(null);
        // Answering yes saves the network as default (stored value 2), marks the dialog shared and
        // dismisses it.
        share(d, R.id.btnLoyaltyShareTwitter, R.id.btnLoyaltyyes);
        assertEquals("Great experience STAK'd 5*, ! Click here. http://account.rewards-share.example/directory/business/11/?nomap=1",
                nextTweet());
        assertTrue(LoyaltyDialogSocialSharing.TwitterShared);
        assertTrue(d.shared());
        assertEquals(2, defaultSocial());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("LoyaltyDialog"));

        // A second dialog then tweets at once without asking, and socialshartyp reads 0.
        showDialog(null);
        assertTrue(nextTweet().startsWith("Great experience STAK'd 5"));
        assertEquals(0, LoyaltyDialogSocialSharing.socialshartyp);
    }

    @Test
    public void aDialogRestoredAfterRotationAsksOnTheNewActivity() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        showDialog(null);
        // recreate destroys and rebuilds the activity as a rotation does; idling lets the fragment
        // manager restore the dialog on the new instance.
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        LoyaltyDialogSocialSharing d = (LoyaltyDialogSocialSharing) activity.getSupportFragmentManager().findFragmentByTag("LoyaltyDialog");
        d.getView().findViewById(R.id.btnLoyaltyShareTwitter).performClick();
        // The question dialog must be built on the recreated activity, not on the destroyed one.
        assertSame(activity, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    @Test
    public void facebookNoSharesAndTellsTheBackendWithoutSavingADefault() throws Exception {
        // Answering no still posts to Facebook through the backend, recorded with business 21 and
        // account 1001, while Twitter stays unshared and no default is stored.
        share(showDialog(null), R.id.btnLoyaltyShareFacebook, R.id.btnLoyaltyno);
        SdkTestSupport.waitFor(() -> !StubServer.records("facebookPosts").isEmpty());
        JSONObject post = new JSONObject(StubServer.records("facebookPosts").get(0));
        assertEquals("21", post.getString("BusId"));
        assertEquals("1001", post.getString("AccId"));
        assertTrue(LoyaltyDialogSocialSharing.FacebookShared);
        assertFalse(LoyaltyDialogSocialSharing.TwitterShared);
        assertEquals(0, defaultSocial());
    }

    @Test
    public void instagramAsksForWriteAccessThenTakesAPhotoAndSendsItToInstagram() {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // A camera activity that handles IMAGE_CAPTURE is registered, so the share can resolve
        // one.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, filter);
        // Denied once before: the rationale shows and write access is asked for again.
        String write = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(write, true);

        share(showDialog(null), R.id.btnLoyaltyShareInstagram, R.id.btnLoyaltyno);
        // The share first asks for write access with request code 12, the same code that is fed
        // back below.
        assertEquals(12, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Intents started before the grant are dropped, so the next one read is the capture.
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(write);
        // The grant is recorded in the shadow and also delivered to the callback, which must then
        // start the camera with an output Uri.
        activity.onRequestPermissionsResult(12, new String[]{write}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(photo);

        // Returning RESULT_OK must send that same Uri to Instagram via ACTION_SEND and set
        // InstagramShared.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.instagram.android", send.getPackage());
        assertEquals(photo, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(LoyaltyDialogSocialSharing.InstagramShared);
    }

    @Test
    public void anErrorIsShownInsteadOfTheShareButtons() {
        // With an error, the message shows, the body goes INVISIBLE and no share Intent is
        // started.
        View root = showDialog("Some error").getView();
        TextView error = root.findViewById(R.id.loyaltyErrorMessage);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("Some error", error.getText().toString());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.linearLayoutLoyaltyDialogBody).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backendCallsReachTheBackendAndKeepWhatTheySend() throws Exception {
        // Feedback returns null on success; the stub stores a conversation, and its ConvId is what
        // the reply is attached to.
        assertNull(EarnFeedbackParser.updateFeedback(TOKEN, "21", "1001", "555-0100", "jane@example.com", "Great sandwich"));
        JSONObject conv = new JSONObject(StubServer.records("feedback").get(0));
        assertNull(EarnFeedbackParser.updatereply(TOKEN, "21", "1001", "555-0100", "jane@example.com", "Thanks", conv.getString("ConvId")));
        // The same record is read again: it holds account 1001 and two messages, with the reply
        // second.
        conv = new JSONObject(StubServer.records("feedback").get(0));
        assertEquals("1001", conv.getString("accid"));
        assertEquals(2, conv.getJSONArray("Messages").length());
        assertEquals("Thanks", conv.getJSONArray("Messages").getJSONObject(1).getString("message_body"));

        int earnings = StubServer.records("earnings").size();
        // A check-in adds one earning for location 11 in PENDING, and the returned text ends with
        // that earning's EcshId in parentheses.
        String scan = EarnFeedbackScanParser.updateFeedScanback(TOKEN, "1001", "21", "31", "11", "41");
        assertTrue(scan, scan.startsWith("Check-in recorded at Main Street Deli"));
        List<String> all = StubServer.records("earnings");
        assertEquals(earnings + 1, all.size());
        JSONObject earned = new JSONObject(all.get(all.size() - 1));
        assertEquals("11", earned.getString("LocId"));
        assertEquals("PENDING", earned.getString("ApprovalStatus"));
        assertTrue(scan.endsWith("(EcshId " + earned.getString("EcshId") + ")"));

        int redemptions = StubServer.records("redemptions").size();
        // Redemption returns null and records one more entry with the amount and account that were
        // sent.
        assertNull(RedeemApiParser.RedeemApiParser(TOKEN, new JSONObject().put("AccId", "1001").put("BusId", "21")
                .put("LocId", "11").put("DealId", "31").put("PinNumber", "4321").put("RedeemAmount", "2.50")));
        all = StubServer.records("redemptions");
        assertEquals(redemptions + 1, all.size());
        JSONObject redeemed = new JSONObject(all.get(all.size() - 1));
        assertEquals("2.50", redeemed.getString("Amount"));
        assertEquals("1001", redeemed.getString("AccId"));

        JSONObject acc = new JSONObject().put("AccId", 1001);
        // The history and statistics calls return null; the unread counter returns account 1001
        // with 0 unread.
        assertNull(EarningHistoryParser.EarningHistoryParser(TOKEN, acc));
        assertNull(StatredemptionParser.StatredemptionParser(TOKEN, acc));
        JSONObject unread = UnreadInboxCounterParser.unreadinboxcounterparser(TOKEN, acc);
        assertEquals(1001, unread.getInt("Id"));
        assertEquals(0, unread.getInt("UnreadInboxCounter"));
        List<String> calls = apiCalls();
        // Seven calls above, one POST each: feedback, reply, scan, redeem, earning history,
        // statistics and unread counter.
        assertEquals(7, calls.size());
        assertTrue(calls.contains("POST " + API + "earningHistoryParser"));
        assertTrue(calls.contains("POST " + API + "statredemptionParser"));
    }

    @Test
    public void refusedOrMissingTokensGiveTheFallbacksAndRecordNothing() throws Exception {
        JSONObject acc = new JSONObject().put("AccId", 1001), redeem = new JSONObject().put("BusId", "21").put("RedeemAmount", "1");
        // Counts are taken first, so the end can prove that no records were added.
        int earnings = StubServer.records("earnings").size(), redemptions = StubServer.records("redemptions").size();
        String bad = "bad-token";
        for (Runnable call : new Runnable[]{() -> EarnFeedbackParser.updateFeedback(bad, "21", "1001", "", "", "Hi"),
                () -> EarnFeedbackParser.updatereply(bad, "21", "1001", "", "", "Hi", "1"),
                () -> EarnFeedbackScanParser.updateFeedScanback(bad, "1001", "21", "31", "11", "41"),
                () -> RedeemApiParser.RedeemApiParser(bad, redeem), () -> EarningHistoryParser.EarningHistoryParser(bad, acc),
                () -> StatredemptionParser.StatredemptionParser(bad, acc)}) {
            try {
                call.run();
                // fail throws AssertionError, which is not a RuntimeException, so reaching it
                // escapes the catch and fails the test.
                fail("expected the refused token to fail");
            } catch (RuntimeException e) {
                // Each of these six must rethrow a refused token as a RuntimeException whose cause
                // message holds the 401 status.
                assertTrue(String.valueOf(e.getCause()), e.getCause().getMessage().contains(" 401 "));
            }
        }
        // These three instead return empty JSON for a refused or a null token.
        for (String token : new String[]{bad, null}) {
            assertEquals(0, UnreadInboxCounterParser.unreadinboxcounterparser(token, acc).length());
            assertEquals(0, RedeemHistoryParser.redeemHistoryParser(token, acc).length());
            assertEquals(0, RedeemHistoryConformUpdateParser.redeemHistoryconformupdateParser(token, new JSONObject().put("Id", "7002")).length());
        }
        // Nine POSTs: the six refused calls plus three from the bad-token pass of the loop; the
        // null-token pass sends none.
        assertEquals(9, apiCalls().size());
        // With a null token, the other calls return null or an empty string and still send
        // nothing, since the count stays at nine.
        assertNull(EarnFeedbackParser.updateFeedback(null, "21", "1001", "", "", "Hi"));
        assertNull(EarnFeedbackParser.updatereply(null, "21", "1001", "", "", "Hi", "1"));
        assertEquals("", EarnFeedbackScanParser.updateFeedScanback(null, "1001", "21", "31", "11", "41"));
        assertNull(RedeemApiParser.RedeemApiParser(null, redeem));
        assertNull(EarningHistoryParser.EarningHistoryParser(null, acc));
        assertNull(StatredemptionParser.StatredemptionParser(null, acc));
        assertEquals(9, apiCalls().size());
        // Nothing is added to feedback, earnings or redemptions, and the refused confirm call
        // leaves the second seeded redemption unverified.
        assertTrue(StubServer.records("feedback").isEmpty());
        assertEquals(earnings, StubServer.records("earnings").size());
        assertEquals(redemptions, StubServer.records("redemptions").size());
        assertTrue(StubServer.records("redemptions").get(1).contains("\"IsVerified\":\"false\""));
    }
}
