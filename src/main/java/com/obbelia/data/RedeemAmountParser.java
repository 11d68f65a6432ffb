/*
 * Sends a redeem-amount request by forwarding a token plus account, role, location, deal,
 * business, member, URL, PIN, coordinate and amount strings to STAKWebAPI.redeemamountParser, then
 * logs the returned JSON. The response is never turned into a result, and the method returns null
 * on every path, so callers get no data back from it.
 */
package com.obbelia.data;

import android.util.Log;

import com.obbelia.general.Logger;

import org.json.JSONObject;

public class RedeemAmountParser {

    public static final String JSON_TAG_POINTS = "Points";
    public static final String JSON_TAG_POINTS_ALL_TIME = "PointsAllTime";
    public static final String JSON_TAG_NUM_CHECKINS = "NumCheckins";
    public static final String JSON_TAG_NUM_CHECKINS_ALL_TIME = "NumCheckinsAllTime";
    public static final String JSON_TAG_CASH_AVAILABLE = "CashAvailable";
    public static final String JSON_TAG_CASH_REDEEMED = "CashRedeemed";
    public static final String JSON_TAG_CASH_REDEEMED_ALL_TIME = "CashRedeemedAllTime";
    public static final String JSON_TAG_PER_ID = "PerId";
    public static final String JSON_TAG_PER_NAME = "PerName";
    public static final String JSON_TAG_PER_START_DATE = "PerStartDate";
    public static final String JSON_TAG_PER_END_DATE = "PerEndDate";
    public static final String JSON_TAG_ACCOUNT_ID = "AccId";


    private static String mName = "WalletParser";

    /**
     * The web call runs only when tokan is non-null; every other argument is handed to it
     * unchanged and in this same order, so callers must supply the strings positionally in exactly
     * this sequence.
     */
    public static String RedeemAmountParser(String tokan,
                                            String AccId,
                                            String RolId,
                                            String LocId,
                                            String DealId,
                                            String BusId,
                                            String MemberAccId,
                                            String Qurl,
                                            String PinNumber,
                                            String Latitude,
                                            String Longitude,
                                            String RedeemAmount
    ) {

        // Any exception from logging or from the web call is caught and dropped, so a failed
        // request looks the same to callers as a successful one.
        try {
            Logger.verbose(mName, " ");


            JSONObject output = new JSONObject();


            if (tokan != null) {

                JSONObject responce = STAKWebAPI.redeemamountParser(tokan,
                        AccId, RolId,
                        LocId, DealId,
                        BusId,
                        MemberAccId,
                        Qurl,
                        PinNumber,
                        Latitude,
                        Longitude,
                        RedeemAmount);

                // The raw response, which may be null, is written at error level under the tag
                // JSON.
                Log.e("JSON", "EarnFeedBack +++ respounce SB SB SB SB eeee 0" + responce);
            }

        } catch (Exception e) {
        }
        return null;
    }
}
