/*
 * Fetches an earning history for a token as a JSON array, turns each record into an
 * Earning_fragment_been and refills the shared static ViewEarningFragment.name_list with the
 * results. The list is cleared only after a non-null array arrives, and it is then filled in array
 * order. Each record's approval status sets two flags, and its cash timestamp is reformatted for
 * display. Amounts that read as null default to "0.00". Callers read name_list after the call,
 * because the return value is the raw fetched array.
 */
package com.obbelia.data;

import android.util.Log;

import com.obbelia.general.Logger;
import com.obbelia.model_classes_p.Earning_fragment_been;
import com.obbelia.ui.ViewEarningFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewEarningHistoryParser {

	public static final String JSON_TAG_ACCOUNT_ID = "AccId";
	public static final String JSON_TAG_BUS_ID = "BusId";
    public static final String JSON_TAG__DEAL_ID = "DealId";
	public static final String JSON_TAG_APPROVALSTATATUS = "ApprovalStatus";
	public static final String JSON_TAG_EARNEDCASHTS = "EarnedCashTS";
    public static final String JSON_TAG_ECSHID = "EcshId";
	public static final String JSON_TAG_NOTES = "Notes";
    public static final String JSON_TAG_ACCFULLNAME = "AccFullName";
	public static final String JSON_TAG_BUSINESSNAME = "BusinessName";
	public static final String JSON_TAG_LOCID = "LocId";
	public static final String JSON_TAG_RECEIPTURL = "ReceiptUrl";
	public static final String JSON_TAG_AMOUNTSPENT = "AmountSpent";
	public static final String JSON_TAG_AMOUNTEARNED = "AmountEarned";
	public static final String JSON_TAG_OCRSTATUS = "OCRStatus";
	public static final String JSON_TAG_APPROVALTS = "ApprovalTS";
	public static final String JSON_TAG_RECEIPTDATE = "ReceiptDate";
	public static final String JSON_TAG_PERID = "PerID";
	public static final String JSON_TAG_PERNAME = "PerName";

	/**
	 * Used only as the tag for the verbose log at the start of the parse.
	 */
	private static String mName = "WalletParser";

	/**
	 * Returns an empty array when tokan is null. Otherwise it returns whatever
	 * STAKWebAPI.earningHistoryParser gave back, even if a later record fails to parse. A missing
	 * required key makes getString throw, and the outer catch logs it. Records added before that
	 * point stay in name_list, and the rest are dropped.
	 */
	public static JSONArray viewEarningHistoryParser(String tokan,JSONObject accId) {
		JSONArray json = null;

		try {
			Logger.verbose(mName, " ");

			// Default result, so a null token yields an empty array rather than null.
			json = new JSONArray();

			if (tokan != null) {
				 json = STAKWebAPI.earningHistoryParser(tokan,accId);
				Log.e("JSON", "EarnFeedBack +++ respounce SB SB SB SB eeee 0 >> " + " " + json);

				if(json != null) {
					// Clearing here, only after a non-null fetch, keeps the previous list when the
					// request yields null.
					ViewEarningFragment.name_list.clear();
					Log.e("JSON", "EarnFeedBack +++ respounce SB SB SB SB eeee 0 >> output "+" " +" 000 "+ json);

					for(int i = 0; i<json.length();i++) {
						JSONObject json_obj = json.getJSONObject(i);

						boolean state = false;
						boolean editablestate = false;
						// Maps the status to the two flags, ignoring case. APPROVED gives state
						// true and not editable, and REJECT gives both false. Any other value
						// gives state false and editable.
						String approvstat = json_obj.getString(JSON_TAG_APPROVALSTATATUS);
				 		if(!approvstat.equalsIgnoreCase(null)){
				 				if(approvstat.equalsIgnoreCase("APPROVED")){
				 					state = true;
				 					editablestate = false;
				 				} else if(approvstat.equalsIgnoreCase("REJECT")){
				 					state = false;
				 					editablestate = false;
				 				} else {
				 					state = false;
				 					editablestate = true;
				 				}
				 		}

						String _JSON_TAG_BUS_ID = json_obj.getString(JSON_TAG_BUS_ID);
						String _JSON_TAG__DEAL_ID = "";
                        // DealId is optional: when neither it nor DelID is present, the deal id
                        // stays an empty string.
                        if(json_obj.has(JSON_TAG__DEAL_ID)) {
                            _JSON_TAG__DEAL_ID = json_obj.getString(JSON_TAG__DEAL_ID);
                        }
                        // "DelID" takes precedence over "DealId" when both are present
                        if(json_obj.has("DelID")) {
                            _JSON_TAG__DEAL_ID = json_obj.getString("DelID");
                        }
						// Unlike the deal id, every field read from here on must exist, or the
						// whole loop ends at the outer catch.
						String _JSON_TAG_APPROVALSTATATUS = json_obj.getString(JSON_TAG_APPROVALSTATATUS);
						String _JSON_TAG_EARNEDCASHTS = json_obj.getString(JSON_TAG_EARNEDCASHTS);
                        String _JSON_TAG_ECSHID = json_obj.getString(JSON_TAG_ECSHID);
						String _JSON_TAG_NOTES = json_obj.getString(JSON_TAG_NOTES);
						String _JSON_TAG_ACCFULLNAME = json_obj.getString(JSON_TAG_ACCFULLNAME);
						String _JSON_TAG_BUSINESSNAME = json_obj.getString(JSON_TAG_BUSINESSNAME);
						String _JSON_TAG_LOCID = json_obj.getString(JSON_TAG_LOCID);
						String _JSON_TAG_RECEIPTURL = json_obj.getString(JSON_TAG_RECEIPTURL);

						String _JSON_TAG_AMOUNTSPENT = json_obj.getString(JSON_TAG_AMOUNTSPENT);
						String _JSON_TAG_AMOUNTEARNED = json_obj.getString(JSON_TAG_AMOUNTEARNED);
						
						String _JSON_TAG_OCRSTATUS = json_obj.getString(JSON_TAG_OCRSTATUS);
						String _JSON_TAG_APPROVALTS = json_obj.getString(JSON_TAG_APPROVALTS);
						String _JSON_TAG_RECEIPTDATE = json_obj.getString(JSON_TAG_RECEIPTDATE);
						String _JSON_TAG_PERID = json_obj.getString(JSON_TAG_PERID);
						String _JSON_TAG_PERNAME = json_obj.getString(JSON_TAG_PERNAME);

						if(_JSON_TAG_BUS_ID == null) {
							_JSON_TAG_BUS_ID = "";
						}

                        if(_JSON_TAG__DEAL_ID == null) {
                            _JSON_TAG__DEAL_ID = "";
                        }

						if(_JSON_TAG_APPROVALSTATATUS == null) {
							_JSON_TAG_APPROVALSTATATUS = "";
						}
						
						// EarnedCashTS is rewritten for display as MM-dd-yyyy HH:mm, which drops
						// the seconds and any fraction. If parsing fails, the raw server string is
						// kept unchanged.
						if(_JSON_TAG_EARNEDCASHTS == null) {
							_JSON_TAG_EARNEDCASHTS = "";
						} else {
                            try {
                                if (_JSON_TAG_EARNEDCASHTS != null) {
                                    // A dot marks fractional seconds, so the pattern with .SSS is
                                    // used. A value shaped yyyy-MM-ddTHH:mm:ss without a fraction
                                    // takes the plain pattern instead.
                                    if (_JSON_TAG_EARNEDCASHTS.contains(".")) {
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
                                        try {
                                            Log.e("view_earn", "    format date   >>>>>>>>>>>> _JSON_TAG_EARNEDCASHTS  final with . 0 " + _JSON_TAG_EARNEDCASHTS);
                                            Date d = sdf.parse(_JSON_TAG_EARNEDCASHTS);
                                            Log.e("view_earn", "    format date   >>>>>>>>>>>>>>>>>>>   final with . 0 " + d);

                                            SimpleDateFormat output = new SimpleDateFormat("MM-dd-yyyy HH:mm");
                                            String formattedDate = output.format(d);
                                            Log.e("view_earn", "    format date   >>>>>>>>>>>>>>>>>>>   final with . 1 " + formattedDate);
                                            _JSON_TAG_EARNEDCASHTS = formattedDate;
                                        } catch (Exception ex) {
                                            Log.e("view_earn", "    format date Error 0.0 " + ex);
                                        }
                                    } else {
                                        Log.e("view_earn", "    format date   >>>>>>>>>>>>>>>>>>>   final not with . ");
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                                        try {
                                            Date d = sdf.parse(_JSON_TAG_EARNEDCASHTS);

                                            SimpleDateFormat output = new SimpleDateFormat("MM-dd-yyyy HH:mm");
                                            _JSON_TAG_EARNEDCASHTS = output.format(d);
                                        } catch (Exception ex) {
                                            Log.e("view_earn", "    format date Error 00 " + ex);
                                        }

                                    }

                                } else {
                                    _JSON_TAG_EARNEDCASHTS = "";
                                }
                            } catch (Exception e) { Log.e("view_earn", "    format date Error 00e " + e); }
						}

                        if(_JSON_TAG_ECSHID == null) {
                            _JSON_TAG_ECSHID = "";
                        }

						if(_JSON_TAG_NOTES == null) {
							_JSON_TAG_NOTES = "";
						}
						
						if(_JSON_TAG_ACCFULLNAME == null) {
							_JSON_TAG_ACCFULLNAME = "";
						}
						if(_JSON_TAG_BUSINESSNAME == null) {
							_JSON_TAG_BUSINESSNAME = "";
						}
						if(_JSON_TAG_LOCID == null) {
							_JSON_TAG_LOCID = "";
						}
						if(_JSON_TAG_RECEIPTURL == null) {
							_JSON_TAG_RECEIPTURL = "";
						}
						// Checks for the text null inside the amount string, such as a JSON null
						// read as text, rather than a null reference. Any such amount becomes
						// 0.00.
						if(_JSON_TAG_AMOUNTSPENT.contains("null")) {
							_JSON_TAG_AMOUNTSPENT = "0.00";
						}
						if(_JSON_TAG_AMOUNTEARNED.contains("null")) {
							_JSON_TAG_AMOUNTEARNED = "0.00";
						}
						if(_JSON_TAG_OCRSTATUS == null) {
							_JSON_TAG_OCRSTATUS = "";
						}
						if(_JSON_TAG_APPROVALTS == null) {
							_JSON_TAG_APPROVALTS = "";
						}
						if(_JSON_TAG_RECEIPTDATE == null) {
							_JSON_TAG_RECEIPTDATE = "";
						}
						if(_JSON_TAG_PERID == null) {
							_JSON_TAG_PERID = "";
						}
						if(_JSON_TAG_PERNAME == null) {
							_JSON_TAG_PERNAME = "";
						}
                        // Appends in server order, so name_list follows the array's order. state
                        // and editablestate come from the approval status mapping above.
                        ViewEarningFragment.name_list.add(new Earning_fragment_been(_JSON_TAG_ACCFULLNAME,_JSON_TAG_AMOUNTEARNED,_JSON_TAG_EARNEDCASHTS,"10:10",_JSON_TAG_PERID,_JSON_TAG_PERNAME,state,_JSON_TAG_BUS_ID,_JSON_TAG__DEAL_ID,_JSON_TAG_APPROVALSTATATUS,_JSON_TAG_ECSHID,_JSON_TAG_NOTES,_JSON_TAG_ACCFULLNAME,_JSON_TAG_BUSINESSNAME,_JSON_TAG_LOCID,_JSON_TAG_RECEIPTURL,_JSON_TAG_AMOUNTSPENT,_JSON_TAG_OCRSTATUS,_JSON_TAG_APPROVALTS,_JSON_TAG_RECEIPTDATE, editablestate));
					}
					Log.e("JSON", "EarnFeedBack +++ respounce SB SB SB SB eeee 0 >> output "+" " + json);
				
				}
			
			}
			
		} catch (Exception e) {
			// Swallows the error. The caller still gets json, which may be the fetched array while
			// name_list is only partly rebuilt.
			Log.e("JSON", "EarnFeedBack +++ respounce SB SB SB SB eeee 0 >> output "+" " + e.toString());
		}
		
		return json;
	}
	

}
