/*
 * Forwards a token and an account JSON object to STAKWebAPI.statredemptionParser, but only when
 * the token is non-null. The method always returns null, whatever the web call produces.
 */
package com.obbelia.data;

import com.obbelia.general.Logger;

import org.json.JSONObject;

public class StatredemptionParser {

	/**
	 * Tag passed to Logger.verbose.
	 */
	private static String mName = "WalletParser";
	public static final String JSON_TAG_PER_ID = "PerId";
	public static final String JSON_TAG_POINTS = "Points";
	public static final String JSON_TAG_CASH_REDEEMED= "CashRedeemed";
	public static final String JSON_TAG_PER_NAME= "PerName";
	public static final String JSON_TAG_PER_START_DATE= "PerStartDate";
	public static final String JSON_TAG_PER_END_DATE= "PerEndDate";
	public static final String JSON_TAG_CASH_AVAILABLE= "CashAvailable";
	public static final String JSON_TAG_POINTS_ALL_TIME= "PointsAllTime";
	public static final String JSON_TAG_CASH_REDEEMED_ALL_TIME= "CashRedeemedAllTime";
	public static final String JSON_TAG_NUM_CHECKINS= "NumCheckins";
	public static final String JSON_TAG_NUM_CHECKINS_ALL_TIME= "NumCheckinsAllTime";
	public static final String JSON_TAG_ACCOUNT_ID= "AccId";
	/**
	 * This is a static method, not a constructor, even though it shares the class name, so callers
	 * invoke it as StatredemptionParser.StatredemptionParser(...).
	 */
	public static String StatredemptionParser(String token, JSONObject accId) 
	{
		try{
			Logger.verbose(mName, " ");
			JSONObject ResopunsJsn = new JSONObject();
		   
			// A null token skips the web call entirely.
			if(token != null){

				STAKWebAPI.statredemptionParser(token, accId);
				return null;
			}
			return null; 

		}
		catch (Exception e) {
			// Any exception from the call is rethrown unchecked, with the original kept as its
			// cause.
			throw new RuntimeException(e);
		}
	}
	
	
}
