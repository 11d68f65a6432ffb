/*
 * Hands a token and a caller-built JSON body to STAKWebAPI.redeemParser to perform a redeem
 * request, discarding whatever that call returns. A null token skips the call, and the method
 * returns null either way.
 */
package com.obbelia.data;

import com.obbelia.general.Logger;

import org.json.JSONObject;

public class RedeemApiParser {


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

    public static String RedeemApiParser(
            String tokan,
            JSONObject jo
    ) {

        try {
            Logger.verbose(mName, " ");


            JSONObject output = new JSONObject();

            if (tokan != null) {

                STAKWebAPI.redeemParser(tokan, jo);
            }


        } catch (Exception e) {
            // Unlike the other redeem parsers here, failures are not swallowed: any exception is
            // rethrown wrapped in a RuntimeException, so callers must be ready for an unchecked
            // failure.
            throw new RuntimeException(e);
        }
        return null;
    }
}
