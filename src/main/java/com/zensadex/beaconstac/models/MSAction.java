/*
 * Models a rule action that can be moved between Android components as a Parcel and, for webhook
 * actions, can send an HTTP POST. executeWebhook merges three sources into the caller's postData
 * in a fixed order and queues the request on the shared Volley queue. The call returns before any
 * reply arrives. The static fields handler and additionalWebhookParams are shared by every
 * instance and apply to every webhook sent. writeToParcel and the Parcel constructor must read and
 * write the fields in the same order.
 */
package com.zensadex.beaconstac.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zensadex.beaconstac.core.MSConstants;
import com.zensadex.beaconstac.core.Webhook;
import com.zensadex.beaconstac.utils.MSException;
import com.zensadex.beaconstac.utils.MSVolleySingleton;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MSAction extends ModelBase implements Parcelable {

    private int actionID;
    private String name;
    private int ruleID;
    private String ruleName;
    private MSActionType type;
    /**
     * Not set by the main constructor; it stays null until setMessage is called or the Parcel
     * constructor fills it.
     */
    private HashMap<String, Object> message;
    private JSONObject meta;
    private String status;
    private Date created;
    private Date updated;
    /**
     * Shared by all actions, so it receives the responses of every webhook request sent by any
     * instance.
     */
    public static Webhook handler;
    public static boolean executeWebhook = true;
    /**
     * Merged into the body of every webhook before the facts and rule data, so a fact or rule
     * entry with the same key replaces it.
     */
    public static JSONObject additionalWebhookParams = null;

    public MSAction(int aID, String aName, int aRuleID, String aRuleName, int type, JSONObject json, Date createdDate, Date updatedDate, String aStatus) {
        super();

        actionID = aID;
        name = aName;
        ruleID = aRuleID;
        ruleName = aRuleName;
        // Becomes null when the integer matches no MSActionType; writeToParcel then writes -1,
        // which reads back as null.
        this.type = MSActionType.getMSActionType(type);
        meta = json;
        created = createdDate;
        updated = updatedDate;
        status = aStatus;
    }

    public int getActionID() {
        return actionID;
    }

    public String getName() {
        return name;
    }

    public MSActionType getType() {
        return this.type;
    }

    public HashMap<String, Object> getMessage() {
        return message;
    }

    public void setMessage(HashMap<String, Object> msg) {
        message = msg;
    }

    public int getRuleID() {
        return ruleID;
    }

    public void setRuleID(int rID) {
        ruleID = rID;
    }

    public String getRuleName() {
        return ruleName;
    }

    public void setRuleName(String rName) {
        ruleName = rName;
    }

    public JSONObject getMeta() {
        return meta;
    }

    public void setMeta(JSONObject metaJson) {
        meta = metaJson;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String newstat) {
        status = newstat;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date date) {
        created = date;
    }

    public Date getUpdated() {
        return updated;
    }

    public void setUpdated(Date date) {
        updated = date;
    }

    /**
     * Mutates postData in place, then queues the request and returns at once. Keys are merged in
     * this order: additional params, then facts, then rule data, and a later key wins. For
     * example, if additionalWebhookParams holds "user":"a" and factsDict holds "user":5, the body
     * sent has "user":"5". Any non-webhook type throws MSException before postData is touched.
     */
    public void executeWebhook(final Context context, final JSONObject postData, String url, HashMap factsDict, HashMap ruleData) throws MSException, JSONException {
        if (type != MSActionType.MSActionTypeWebhook) {
            throw new MSException("This action type does not support this method", new Throwable("MethodNotSupportedException"));
        }

        /*
            If developer passes json object to send with every webhook request,
            it will be added to postData object here.
         */
        if (additionalWebhookParams != null) {
            Iterator<?> keys = additionalWebhookParams.keys();

            while (keys.hasNext()) {
                String key = (String) keys.next();
                // These values keep their JSON types, unlike fact and rule values, which are
                // turned into strings below.
                postData.put(key, additionalWebhookParams.get(key));
            }
        }

        /*
            Insert Dynamic values from rule data and facts dict
         */
        if (factsDict.size() != 0) {
            Iterator keyIterator = factsDict.keySet().iterator();
            while (keyIterator.hasNext()) {
                String key = String.valueOf(keyIterator.next());
                // String.valueOf turns every value into text: 42 becomes "42", and a null value
                // becomes the string "null".
                String value = String.valueOf(factsDict.get(key));
                postData.put(key, value);
            }
        }

        // Rule data is applied last, so it overrides any fact that has the same key.
        if (ruleData.size() != 0) {
            Iterator keyIterator = ruleData.keySet().iterator();
            while (keyIterator.hasNext()) {
                String key = String.valueOf(keyIterator.next());
                String value = String.valueOf(ruleData.get(key));
                postData.put(key, value);
            }
        }

        // The success listener does nothing; callers see the result only through the static
        // handler.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url, postData,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A ParseError comes from parseNetworkResponse, which has already handed
                        // the response to the handler, so it is not reported a second time.
                        if(handler != null && !(error instanceof ParseError)) {
                            handler.onWebHookResponse(error.networkResponse);
                        }
                    }
                }) {

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // This runs on the Volley worker thread, not the main thread, and before the body
                // is parsed. The handler therefore sees every response that arrives, even when its
                // body is not JSON, and sees it only here.
                if(handler != null) {
                    handler.onWebHookResponse(response);
                }

                try {
                    String jsonString = new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers));
                    // The charset comes from the Content-Type header. An empty body counts as
                    // success with a null result, so an empty reply does not become a ParseError.
                    return jsonString.length() == 0 ? Response.success(null, HttpHeaderParser.parseCacheHeaders(response)) :
                            Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    // Both failures become a ParseError, which the error listener skips because
                    // the handler has already been called.
                    return Response.error(new ParseError(e));
                } catch (JSONException je) {
                    return Response.error(new ParseError(je));
                }
            }
        };
        // The singleton queue is looked up through the context, and the request is sent later on
        // Volley's threads.
        MSVolleySingleton.getInstance(context).addToRequestQueue(jsonRequest);

    }

    /**
     * Each constant carries the integer code used by the constructor and stored in a Parcel.
     */
    public enum MSActionType {
        MSActionTypeNone(0),
        MSActionTypePopup(1),
        MSActionTypeWebpage(2),
        MSActionTypeCard(3),
        MSActionTypeWebhook(4),
        MSActionTypeCustom(5),
        MSActionTypeNotification(6);

        private int value;

        private MSActionType(int val) {
            this.value = val;
        }

        // Get the MSActionType corresponding to the given integer value, or null if none matches
        public static MSActionType getMSActionType(int val) {
            MSActionType result = null;
            // Codes are distinct, so at most one constant matches; with no match, result stays
            // null.
            for (MSActionType c : MSActionType.values()) {
                if (c.value == val) {
                    result = c;
                }
            }
            return result;
        }
    }

    /**
     * Reads in exactly the order writeToParcel writes, so any change to one must be made to the
     * other. A meta or date parse failure is only printed, and the field is left null.
     */
    public MSAction(Parcel p) {
        actionID = p.readInt();
        name = p.readString();
        ruleID = p.readInt();
        ruleName = p.readString();
        type = MSActionType.getMSActionType(p.readInt());
        // Values in the map are unmarshalled with this class's loader.
        message = p.readHashMap(getClass().getClassLoader());
        try {
            meta = new JSONObject(p.readString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            created = MSConstants.apiDateFormat.parse(p.readString());
            updated = MSConstants.apiDateFormat.parse(p.readString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        status = p.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(actionID);
        dest.writeString(name);
        dest.writeInt(ruleID);
        dest.writeString(ruleName);
        // -1 matches no code, so a null type is still null after reading back.
        dest.writeInt(type == null ? -1 : type.value);
        dest.writeMap(message);
        // meta travels as JSON text and is parsed again on read. The dates are written through
        // apiDateFormat, so they keep only as much precision as that format holds.
        dest.writeString(meta.toString());
        dest.writeString(MSConstants.apiDateFormat.format(created));
        dest.writeString(MSConstants.apiDateFormat.format(updated));
        dest.writeString(status);
    }

    public static final Parcelable.Creator<MSAction> CREATOR = new Parcelable.Creator<MSAction>() {
        public MSAction createFromParcel(Parcel p) {
            return new MSAction(p);
        }

        public MSAction[] newArray(int size) {
            return new MSAction[size];
        }
    };
}
