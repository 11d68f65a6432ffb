/*
 * Wraps each backend endpoint as a static method. Each method builds a JSON body, sends it through
 * post, and either parses the reply text as a JSONObject or JSONArray or returns it raw. post
 * blocks on the network, so callers must run it off the UI thread. Any HTTP status of 300 or more
 * becomes an IOException carrying the code and body, and a reply of the wrong JSON shape surfaces
 * as a JSONException from the parser. Only the two push-token calls swallow their errors, and they
 * just log them.
 */
package com.obbelia.data;

import com.obbelia.general.Constants;
import com.obbelia.general.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking calls to the app's backend: each method POSTs its JSON body to
 * API_BASE_URL + method name with the account token and returns the parsed reply.
 */
public class STAKWebAPI {

	private static final String mName = "STAKWebAPI";

	private static String post(String method, String token, Object body) throws IOException {
		// The method name becomes the path; for example, method getLocations posts to API_BASE_URL
		// followed by getLocations.
		HttpURLConnection c = (HttpURLConnection) new URL(Constants.API_BASE_URL + method).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		// A null token, as in signup, sends no Authorization header.
		if (token != null) {
			c.setRequestProperty("Authorization", "Token " + token);
		}
		OutputStream out = c.getOutputStream();
		// The body's toString is what gets sent, so both JSONObject and JSONArray bodies work.
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		int code = c.getResponseCode();
		// For status 400 and above the body is on the error stream, and getInputStream would throw
		// for these codes.
		InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// The loop stops at end of stream, where read returns -1. If there is no stream at all,
		// the reply stays empty.
		for (int n; in != null && (n = in.read(buf)) > 0; ) {
			reply.write(buf, 0, n);
		}
		String text = reply.toString("UTF-8");
		Logger.verbose(mName, method + " " + code + " " + text);
		// Codes from 300 to 399 that reach this point throw as well; for example, a 302 fails with
		// whatever body came back.
		if (code >= 300) {
			throw new IOException(method + " failed: " + code + " " + text);
		}
		return text;
	}

	private static JSONObject object(String... keysAndValues) throws Exception {
		JSONObject o = new JSONObject();
		// Arguments alternate key, value; an odd count throws ArrayIndexOutOfBoundsException on
		// the last key. A null value leaves that key out, because JSONObject.put with null removes
		// the mapping.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			o.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return o;
	}

	public static JSONObject signup(String name, String email) throws Exception {
		return new JSONObject(post("signup", null, object("Name", name, "Email", email)));
	}

	public static JSONArray getLocations(String token) throws Exception {
		return new JSONArray(post("getLocations", token, new JSONObject()));
	}

	public static JSONObject earnFeedbackParser(String token, String id, String accid, String phone, String email,
			String message_body) throws Exception {
		return new JSONObject(post("earnFeedbackParser", token,
				object("id", id, "accid", accid, "phone", phone, "email", email, "message_body", message_body)));
	}

	public static JSONObject earnFeedbackReplyParser(String token, String id, String accid, String phone, String email,
			String message_body, String convID) throws Exception {
		return new JSONObject(post("earnFeedbackReplyParser", token, object("id", id, "accid", accid, "phone", phone,
				"email", email, "message_body", message_body, "convID", convID)));
	}

	public static String earnFeedbackScanParser(String token, String AccId, String BusId, String DealId, String LocId,
			String RolId) throws Exception {
		// Returns the raw reply text without parsing it.
		return post("earnFeedbackScanParser", token,
				object("AccId", AccId, "BusId", BusId, "DealId", DealId, "LocId", LocId, "RolId", RolId));
	}

	public static JSONArray earningHistoryParser(String token, JSONObject request) throws Exception {
		return new JSONArray(post("earningHistoryParser", token, request));
	}

	public static String earningHistoryupdateParser(String token, JSONArray items) throws Exception {
		// The array itself is the request body, and the reply comes back as unparsed text.
		return post("earningHistoryupdateParser", token, items);
	}

	public static JSONObject redeemamountParser(String token, String AccId, String RolId, String LocId, String DealId,
			String BusId, String MemberAccId, String Qurl, String PinNumber, String Latitude, String Longitude,
			String RedeemAmount) throws Exception {
		return new JSONObject(post("redeemamountParser", token, object("AccId", AccId, "RolId", RolId, "LocId", LocId,
				"DealId", DealId, "BusId", BusId, "MemberAccId", MemberAccId, "Qurl", Qurl, "PinNumber", PinNumber,
				"Latitude", Latitude, "Longitude", Longitude, "RedeemAmount", RedeemAmount)));
	}

	public static JSONObject redeemParser(String token, JSONObject request) throws Exception {
		return new JSONObject(post("redeemParser", token, request));
	}

	public static JSONObject redeeemconformParser(String token, JSONObject request) throws Exception {
		return new JSONObject(post("redeeemconformParser", token, request));
	}

	public static JSONArray redeemHistoryParser(String token, JSONObject request) throws Exception {
		return new JSONArray(post("redeemHistoryParser", token, request));
	}

	public static JSONObject statredemptionParser(String token, JSONObject request) throws Exception {
		return new JSONObject(post("statredemptionParser", token, request));
	}

	public static JSONObject unreadinboxcounterparser(String token, JSONObject request) throws Exception {
		return new JSONObject(post("unreadinboxcounterparser", token, request));
	}

	public static JSONObject submitFacebookPost(String token, int busID) throws Exception {
		// The body is just BusId, sent as a JSON number rather than a string.
		return new JSONObject(post("submitFacebookPost", token, new JSONObject().put("BusId", busID)));
	}

	/**
	 * Called outside any catch by the push service, so it only logs a failure.
	 */
	public static void createPushToken(String token, int code, int accountID, int deviceType, String registrationID,
			boolean active) {
		try {
			// Active is sent as a JSON boolean and the ids as numbers, unlike the all-string
			// bodies built by object.
			post("createPushToken", token, new JSONObject().put("Code", code).put("AccId", accountID)
					.put("DeviceType", deviceType).put("RegistrationID", registrationID).put("Active", active));
		} catch (Exception e) {
			Logger.error(mName, "createPushToken: " + e);
		}
	}

	public static void deletePushToken(String token, int accountID, String registrationID) {
		try {
			post("deletePushToken", token, new JSONObject().put("AccId", accountID).put("RegistrationID", registrationID));
		} catch (Exception e) {
			Logger.error(mName, "deletePushToken: " + e);
		}
	}
}
