/*
 * Sends feedback messages and replies to the backend through STAKWebAPI and logs the JSON
 * response. Both methods skip the request when the token is null. They return null in every case
 * and rethrow any exception wrapped in a RuntimeException, so callers only see unchecked failures.
 * Neither method reads the JSON_TAG constants.
 */
package com.obbelia.data;

import android.util.Log;

import com.obbelia.general.Logger;

import org.json.JSONObject;

public class EarnFeedbackParser {
	public static final String JSON_TAG_ACCOUNT_ID = "AccId";
	public static final String JSON_TAG_PER_ID = "PerId";
	public static final String JSON_TAG_PER_NAME = "PerName";
	public static final String JSON_TAG_PER_START_DATE = "PerStartDate";
	public static final String JSON_TAG_PER_END_DATE = "PerEndDate";
	public static final String JSON_TAG_POINTS = "Points";
	public static final String JSON_TAG_CASH_AVAILABLE = "CashAvailable";
	public static final String JSON_TAG_NUM_CHECKINS = "NumCheckins";
	public static final String JSON_TAG_CASH_REDEEMED = "CashRedeemed";
	public static final String JSON_TAG_POINTS_ALL_TIME = "PointsAllTime";
	public static final String JSON_TAG_CASH_REDEEMED_ALL_TIME = "CashRedeemedAllTime";
	public static final String JSON_TAG_NUM_CHECKINS_ALL_TIME = "NumCheckinsAllTime";
	
	private static String mName = "WalletParser";
	
	
	/**
	 * The response is only logged. Callers get null whether or not the request ran.
	 */
	public static String updateFeedback(String tokan, String id,String accid,String phone, String email, String message_body) {


	    try {

	    	Logger.verbose(mName, " ");

	    	JSONObject jsonresp = new JSONObject();

	    	if (tokan != null) {

	    		jsonresp = STAKWebAPI.earnFeedbackParser(tokan, id, accid, phone, email, message_body);
	    		Log.e("JSON", "EarnFeedBack +++ respounce SB SB SB SB eeee 0" + jsonresp);
	    	} 


	    	return null;
	    }
		catch (Exception e) {
			
			throw new RuntimeException(e);
		}
	}


	/**
	 * Same flow as updateFeedback, with the conversation id passed through to the reply call.
	 */
	public static String updatereply(String tokan, String id,String accid,String phone, String email, String message_body, String convID) {

		try {

			Logger.verbose(mName, " ");

			JSONObject jsonresp = new JSONObject();

			if (tokan != null) {

				jsonresp = STAKWebAPI.earnFeedbackReplyParser(tokan, id, accid, phone, email, message_body, convID);
				Log.e("JSON", "EarnFeedBack _reply +++ respounce SB SB SB SB eeee 0" + jsonresp);
			} 
			return null;
		}
		catch (Exception e) {
			
			throw new RuntimeException(e);
		}
	} 
}
