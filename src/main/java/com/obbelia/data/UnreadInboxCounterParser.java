/*
 * Fetches the unread inbox counter for a store through STAKWebAPI.unreadinboxcounterparser, logs
 * the response and returns it. Exceptions are caught and discarded.
 */
package com.obbelia.data;

import android.util.Log;

import com.obbelia.general.Logger;

import org.json.JSONObject;

public class UnreadInboxCounterParser {

	private static String mName = "WalletParser";

	public static final String JSON_TAG_UNREAD_INBOX_COUNTER = "UnreadInboxCounter";
	public static final String JSON_TAG_ID = "Id";

	public static JSONObject unreadinboxcounterparser(String storeid, JSONObject accId) 
	{
		JSONObject ResopunsJsn = null;
		try{
			Logger.verbose(mName, " ");
			// A null storeid therefore returns this empty object, not null.
			ResopunsJsn = new JSONObject();

			if(storeid != null){

				// If the web call yields null, null is what the method returns.
				ResopunsJsn = STAKWebAPI.unreadinboxcounterparser(storeid, accId);
				Log.e("redeemupdate", "EarnFeedBack +++ respounce SB SB SB SB eeee 0 >>  "+ResopunsJsn); 
				if (ResopunsJsn != null) { 
					Log.e("redeemupdate", " ----------------------------------- ********************   " +ResopunsJsn); 
				}
			}
		}
		catch (Exception e) {
		}
		// After a caught exception, this is still the empty object, or null if construction itself
		// failed.
		return ResopunsJsn; 
	}


}
