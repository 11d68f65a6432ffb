/*
 * Fetches redemption history as a JSON array via STAKWebAPI.redeemHistoryParser and returns the
 * raw array. It also rebuilds the static ViewRedemptionHistoryFragment.name_list from that array,
 * with one Redemption_history_fragment_been per element. The list is state shared with that
 * fragment class. It is cleared and refilled only when a non-null array arrives, so a null token,
 * a failing call or a null response leave the previous entries in place. A null token or a thrown
 * call returns an empty array.
 */
package com.obbelia.data;

import android.util.Log;

import com.obbelia.general.Logger;
import com.obbelia.model_classes_p.Redemption_history_fragment_been;
import com.obbelia.ui.ViewRedemptionHistoryFragment;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedeemHistoryParser {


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
    public static final String JSON_TAG_PIN ="Pin";


    private static String mName = "WalletParser";

    public static JSONArray redeemHistoryParser(String tokan,JSONObject js) {

        JSONArray responce = null;
        try {
            Logger.verbose(mName, " ");


            JSONArray output = new JSONArray();


            if (tokan != null) {

                try{

                  responce = STAKWebAPI.redeemHistoryParser(tokan, js);
                }catch (Exception e){
                    // The early return skips both the logging and the list rebuild.
                    return output;
                }


                Log.e("JSON", "EarnFeedBack +++ respounce SB SB SB SB eeee 0 >>  " + responce);

                if (responce != null) {


                    // Clearing before any element is read means a parse failure part way through
                    // leaves a partly filled list rather than the old one.
                    ViewRedemptionHistoryFragment.name_list.clear();


                    Log.e("JSON", "EarnFeedBack +++ respounce SB SB SB SB eeee 1 >> output  000 " + responce);
                    int i;
                    // A JSONException on any element ends the loop in the outer catch, which still
                    // returns the whole array. For a 3-element array whose second element lacks
                    // Deal, name_list ends with one bean while the caller receives all three
                    // elements.
                    for (i = 0; i < responce.length(); i++) {
                        JSONObject json_obj = responce.getJSONObject(i);

                        Log.e("JSON", " ----------------------------------- ********************   " + json_obj);


                        // Empty-string defaults fill the last two constructor arguments when an
                        // element omits ConfirmationNum or Pin.
                        String JSON_TAG_CONFIRMATION_NUM_STR = "";
                        String JSON_TAG_PIN_STR = "";


                        if (json_obj.has("ConfirmationNum")) {
                            JSON_TAG_CONFIRMATION_NUM_STR = json_obj.getString(JSON_TAG_CONFIRMATION_NUM);

                        }

                        if (json_obj.has("Pin")) {
                            JSON_TAG_PIN_STR = json_obj.getString(JSON_TAG_pin);

                        }


                        // Arguments are positional and must match the bean constructor's order.
                        // getString turns non-string values such as a boolean IsVerified into text
                        // like "true", and each bean gets the fixed boolean false.
                        ViewRedemptionHistoryFragment.name_list.add(
                                new Redemption_history_fragment_been(
                                        json_obj.getString(JSON_TAG_PERIOD),
                                        json_obj.getString(JSON_TAG_TIMESTAMPASSTRING),
                                        json_obj.getString(JSON_TAG_AMOUNTSPENT),
                                        json_obj.getString(JSON_TAG_pin),
                                        json_obj.getString(JSON_TAG_DEAL),
                                        json_obj.getString(JSON_TAG_BUSGUID),
                                        json_obj.getString(JSON_TAG_TIMESTAMP),
                                        json_obj.getString(JSON_TAG_VERIFIEDBY),
                                        json_obj.getString(JSON_TAG_ACCFULLNAME),
                                        json_obj.getString(JSON_TAG_TIMESTAMPSORTABLE),
                                        json_obj.getString(JSON_TAG_ISVERIFIED),
                                        json_obj.getString(JSON_TAG_ID),
                                        json_obj.getString(JSON_TAG_CONFIRMATIONNUM),
                                        json_obj.getString(JSON_TAG_BUS_ID),
                                        false,
                                        (JSON_TAG_CONFIRMATION_NUM_STR),
                                        (JSON_TAG_PIN_STR)
                                ));
                    }


                }

            } else {
                responce = output;
            }

        }catch(Exception e){
        }
        return responce;
    }
}
