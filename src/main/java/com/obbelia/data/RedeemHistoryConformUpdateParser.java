/*
 * Posts a redemption confirmation update through STAKWebAPI.redeeemconformParser, logs the
 * response and returns it. A null token or a failing web call yields an empty JSONObject instead.
 * A call that returns null passes that null through, so callers must check for null as well as for
 * an empty object.
 */
package com.obbelia.data;

import android.util.Log;

import com.obbelia.general.Logger;

import org.json.JSONObject;

public class RedeemHistoryConformUpdateParser {

    public static final String JSON_TAG_PERIOD = "Period";
    public static final String JSON_TAG_TIMESTAMPASSTRING = "TimestampAsString";
    public static final String JSON_TAG_AMOUNTSPENT = "Amount";
    public static final String JSON_TAG_pin = "Pin";
    public static final String JSON_TAG_DEAL = "Deal";
    public static final String JSON_TAG_BUSGUID = "BusGuid";
    public static final String JSON_TAG_TIMESTAMP = "Timestamp";
    public static final String JSON_TAG_VERIFIEDBY = "VerifiedBy";
    public static final String JSON_TAG_ACCFULLNAME = "Name";
    public static final String JSON_TAG_TIMESTAMPSORTABLE = "TimestampSortable";
    public static final String JSON_TAG_ISVERIFIED = "IsVerified";
    public static final String JSON_TAG_ID = "Id";
    public static final String JSON_TAG_CONFIRMATIONNUM = "ConfirmationNum";
    public static final String JSON_TAG_BUS_ID = "BusId";
    public static final String JSON_TAG_CONFIRMATION_NUM = "ConfirmationNum";
    public static final String JSON_TAG_PIN = "Pin";


    private static String mName = "WalletParser";

    public static JSONObject redeemHistoryconformupdateParser(String tokan, JSONObject js) {

        JSONObject responce = null;
        try {
            // If this logging throws, the outer catch leaves responce null and that null is
            // returned.
            Logger.verbose(mName, " ");
            JSONObject output = new JSONObject();
            if (tokan != null) {
                try {
                    responce = STAKWebAPI.redeeemconformParser(tokan, js);
                } catch (Exception e) {
                    // The early return skips the logging below and hands back the empty object.
                    return output;
                }


                Log.e("redeemupdate", "EarnFeedBack +++ respounce SB SB SB SB eeee 0 >>  " + responce);
                // This branch only logs; the response is returned whether or not it is null.
                if (responce != null) {

                    Log.e("redeemupdate", " ----------------------------------- ********************   " + responce);

                }
            } else {
                responce = output;
            }

        } catch (Exception e) {
        }
        return responce;
    }
}
