/*
 * Passes a token and a JSON array to STAKWebAPI.earningHistoryupdateParser and hands back the
 * string it returns, keeping no state of its own.
 */
package com.obbelia.data;

import android.util.Log;

import com.obbelia.general.Logger;

import org.json.JSONArray;

public class ViewEarningHistoryUpdateParser {

	public static final String JSON_TAG_ACCOUNT_ID 		= "AccId";
	public static final String JSON_TAG_BUS_ID 			= "BusId";
	public static final String JSON_TAG__DEAL_ID 		= "DealId";
	public static final String JSON_TAG_APPROVALSTATATUS= "ApprovalStatus";
	public static final String JSON_TAG_EARNEDCASHTS 	= "EarnedCashTS";
	public static final String JSON_TAG_ECSHID 			= "EcshId";
	public static final String JSON_TAG_NOTES 			= "Notes";
	public static final String JSON_TAG_ACCFULLNAME 	= "AccFullName";
	public static final String JSON_TAG_BUSINESSNAME 	= "BusinessName";
	public static final String JSON_TAG_LOCID 			= "LocId";
	public static final String JSON_TAG_RECEIPTURL 		= "ReceiptUrl";
	public static final String JSON_TAG_AMOUNTSPENT 	= "AmountSpent";
	public static final String JSON_TAG_AMOUNTEARNED 	= "AmountEarned";
	public static final String JSON_TAG_OCRSTATUS 		= "OCRStatus";
	public static final String JSON_TAG_APPROVALTS 		= "ApprovalTS";
	public static final String JSON_TAG_RECEIPTDATE 	= "ReceiptDate";
	public static final String JSON_TAG_PERID 			= "PerID";
	public static final String JSON_TAG_PERNAME 		= "PerName";

	/**
	 * Used only as the tag for the verbose log at the start of the call.
	 */
	private static String mName = "WalletParser";

    /**
     * Returns an empty string when tokan is null, without calling the web API. Unlike the history
     * parser, it rethrows any exception wrapped in a RuntimeException, so callers see failures
     * rather than a default value.
     */
    public static String viewEarningHistoryUpdateParser(String tokan, JSONArray accId) {
        String json = null;

        try {
            Logger.verbose(mName, " ");

            json = "";

            if (tokan != null) {
                json = STAKWebAPI.earningHistoryupdateParser(tokan,accId);
                Log.e("JSON", "EarnFeedBack +++ respounce SB SB SB SB eeee 0   arning update >>  " + json);
            }

        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return json;
    }
	

}
