/*
 * Models a content card with a title, body, type, metadata, dates and a list of media, and lets it
 * travel as a Parcel. The card type is stored as an integer code that the nested enum maps back to
 * a constant. The Parcel constructor reads fields in the exact order writeToParcel writes them,
 * with the media list last.
 */
package com.zensadex.beaconstac.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.zensadex.beaconstac.core.MSConstants;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MSCard extends ModelBase implements Parcelable{

    private int cardID;
    private String title;
    private String body;
    private int organizationId;
    private MSCardType type;
    /**
     * Starts as an empty list because the Parcel constructor fills it in place with readTypedList.
     */
    private ArrayList <MSMedia> mediaArray = new ArrayList<>();
    private JSONObject cardMeta;
    private Date created;
    private Date modified;
    /**
     * Not written to the parcel, so a card read back from a Parcel has null tags.
     */
    private ArrayList tags;

    public MSCard(int cardID, String cardTitle, String cardBody, int organizationId, int type, JSONObject cardMeta, Date created, Date modified) {
        super();
        this.cardID = cardID;
        this.title = cardTitle;
        this.body = cardBody;
        this.organizationId = organizationId;
        // This is null for an unknown integer; writeToParcel then writes -1, which reads back as null.
        this.type = MSCardType.getMSCardType(type);
        this.cardMeta = cardMeta;
        this.created = created;
        this.modified = modified;
    }

    public int getCardID() {
        return cardID;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public int getOrganizationId() {
        return organizationId;
    }

    public MSCardType getType() {
        return type;
    }

    /**
     * Mirrors writeToParcel field for field. A meta or date parse failure is only printed, and
     * that field stays null.
     */
    public MSCard(Parcel p) {
        super();
        cardID = p.readInt();
        title = p.readString();
        body = p.readString();
        organizationId = p.readInt();
        type = MSCardType.getMSCardType(p.readInt());
        try {
            cardMeta = new JSONObject(p.readString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            created = MSConstants.apiDateFormat.parse(p.readString());
            modified = MSConstants.apiDateFormat.parse(p.readString());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Each element is rebuilt with MSMedia.CREATOR. This must stay last, matching
        // writeTypedList at the end of writeToParcel.
        p.readTypedList(mediaArray, MSMedia.CREATOR);
    }
    public ArrayList<MSMedia> getMediaArray() {
        return mediaArray;
    }

    public void setMediaArray(ArrayList<MSMedia>mediaArray) {
        this.mediaArray = mediaArray;
    }

    public JSONObject getCardMeta() {
        return cardMeta;
    }

    public Date getCreated() {
        return created;
    }

    public Date getModified() {
        return modified;
    }

    public ArrayList getTags() {
        return tags;
    }

    public void setTags(ArrayList tags) {
        this.tags = tags;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cardID);
        dest.writeString(title);
        dest.writeString(body);
        dest.writeInt(organizationId);
        // -1 matches no card code, so a null type reads back as null.
        dest.writeInt(type == null ? -1 : type.value);
        // Metadata goes out as JSON text and is parsed again by the Parcel constructor.
        dest.writeString(cardMeta.toString());
        dest.writeString(MSConstants.apiDateFormat.format(created));
        dest.writeString(MSConstants.apiDateFormat.format(modified));
        dest.writeTypedList(mediaArray);
    }
    public static final Parcelable.Creator<MSCard> CREATOR = new Parcelable.Creator<MSCard>() {
        public MSCard createFromParcel(Parcel p) {
            return new MSCard(p);
        }

        public MSCard[] newArray(int size) {
            return new MSCard[size];
        }
    };

    /**
     * The integer codes here are what the constructor takes and what the parcel stores.
     */
    public enum MSCardType {
        MSCardTypeNone(0),
        MSCardTypeSummary(1),
        MSCardTypePhoto(2),
        MSCardTypeMedia(3),
        MSCardTypePage(4);


        private int value;

        private MSCardType(int val) {
            this.value = val;
        }

        // Get the MSCardType corresponding to the given integer value, or null if none matches
        public static MSCardType getMSCardType(int val) {
            MSCardType result = null;
            // Codes are distinct, so at most one constant can match; otherwise result stays null.
            for (MSCardType c : MSCardType.values()) {
                if (c.value == val) {
                    result = c;
                }
            }
            return result;
        }
    }
}
