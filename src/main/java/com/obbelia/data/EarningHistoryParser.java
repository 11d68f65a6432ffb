/*
 * Requests earning history through STAKWebAPI using the given string and JSON object. The method
 * shares the class name but declares a return type, so it is a static method, not a constructor.
 * It always returns null and does not keep the web call's result. Any exception is rethrown inside
 * a RuntimeException.
 */
package com.obbelia.data;

import com.obbelia.general.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class EarningHistoryParser {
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
	 * A null first argument skips the request entirely.
	 */
	public static String EarningHistoryParser(String context, JSONObject AccId) {

		try {
			Logger.verbose(mName, " ");

			new JSONArray();

			if (context != null) {	
				STAKWebAPI.earningHistoryParser(context, AccId);
			} 

			return null;
		}
		catch (Exception e) {
			
			throw new RuntimeException(e);
		}
	}
}
