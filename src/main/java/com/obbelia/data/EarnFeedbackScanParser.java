/*
 * Sends a scan feedback request through STAKWebAPI and returns the server's message string. The
 * first parameter is a String named context, passed as the first argument to the web call. When it
 * is null, no request is made and the empty string is returned. Any exception is rethrown wrapped
 * in a RuntimeException.
 */
package com.obbelia.data;

import com.obbelia.general.Logger;

public class EarnFeedbackScanParser {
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
	
	
	public static String  updateFeedScanback(String context, String AccId,String BusId,String DealId, String LocId, String RolId) {

		// Starts empty, so a null context returns "" rather than null.
		String checinbusssmsge="";
		try {

			Logger.verbose(mName, " ");

			if (context != null) {

				checinbusssmsge = STAKWebAPI.earnFeedbackScanParser(context, AccId, BusId, DealId, LocId, RolId);
			} 


			return checinbusssmsge;
		}
		catch (Exception e) {
			
			throw new RuntimeException(e);
		}
	} 
}
