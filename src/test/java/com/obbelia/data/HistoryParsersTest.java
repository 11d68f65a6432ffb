/*
 * Runs the earning and redemption history parsers against StubServer and checks the static lists
 * they fill on the fragments. dropField reaches into the server's records through a system
 * property, so a test can make the backend answer without a field. The earning test checks how
 * approval status sets the selected and editable flags, then that the list ends before the record
 * lacking Notes; the redemption test shows that the parser still returns the full array while its
 * list stays empty.
 */
package com.obbelia.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obbelia.model_classes_p.Earning_fragment_been;
import com.obbelia.ui.ViewEarningFragment;
import com.obbelia.ui.ViewRedemptionHistoryFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import stubs.server.StubServer;

/**
 * The history parsers read the backend's lists into the screens' lists; a record that lacks a
 * field ends the list there.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryParsersTest {

    /**
     * The account token passed to both parsers.
     */
    private static final String TOKEN = "local-account-token";

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void setUp() {
        // Resetting the server puts back any field dropped by an earlier test.
        StubServer.reset();
    }

    /** Drops a field from a record the stand-in backend keeps, as a backend answer lacking it. */
    @SuppressWarnings("unchecked")
    private static void dropField(String kind, String idKey, String id, String field) {
        // The server's records are held in a map stored as a system property, keyed by kind, each
        // kind a list of maps.
        Map<String, Object> state = (Map<String, Object>) System.getProperties().get("stubs.server.state");
        for (Map<String, Object> record : (List<Map<String, Object>>) state.get(kind)) {
            // String.valueOf compares ids whether the record holds them as numbers or text.
            if (id.equals(String.valueOf(record.get(idKey)))) {
                record.remove(field);
            }
        }
    }

    @Test
    public void earningApprovalStatesAndAMissingField() throws Exception {
        JSONObject account = new JSONObject().put("AccId", "1001");
        // The parser returns the backend's array, here three earnings, and also fills the
        // fragment's static list.
        assertEquals(3, ViewEarningHistoryParser.viewEarningHistoryParser(TOKEN, account).length());
        assertEquals(3, ViewEarningFragment.name_list.size());
        for (Earning_fragment_been e : ViewEarningFragment.name_list) {
            String status = e.get_ApprovalStatus();
            // A record is selected only when its status is APPROVED.
            assertEquals(status, status.equals("APPROVED"), e.getItem_selectedf());
            // A record is editable only when its status is neither APPROVED nor REJECT.
            assertEquals(status, !status.equals("APPROVED") && !status.equals("REJECT"), e.getItem_editable());
            if (e.get_EcshId().equals("5002")) {
                // Earning 5002 is checked to read as 0.00 in the list.
                assertEquals("0.00", e.get_ear_amount());
            }
        }

        // Notes is dropped from the second record, so parsing stops there.
        dropField("earnings", "EcshId", ViewEarningFragment.name_list.get(1).get_EcshId(), "Notes");
        ViewEarningHistoryParser.viewEarningHistoryParser(TOKEN, account);
        // Only the first record is kept in the list.
        assertEquals(1, ViewEarningFragment.name_list.size());
    }

    @Test
    public void redemptionHistoryStopsAtARecordMissingAField() throws Exception {
        JSONObject account = new JSONObject().put("AccId", "1001");
        assertEquals(2, RedeemHistoryParser.redeemHistoryParser(TOKEN, account).length());
        assertEquals(2, ViewRedemptionHistoryFragment.name_list.size());
        String first = ViewRedemptionHistoryFragment.name_list.get(0).getJSON_TAG_ID();

        // VerifiedBy is dropped from the first record, so parsing stops at once.
        dropField("redemptions", "Id", first, "VerifiedBy");
        // The return value is still the backend's array of two, while the screen's list ends up
        // empty.
        assertEquals(2, RedeemHistoryParser.redeemHistoryParser(TOKEN, account).length());
        assertTrue(ViewRedemptionHistoryFragment.name_list.isEmpty());
    }
}
