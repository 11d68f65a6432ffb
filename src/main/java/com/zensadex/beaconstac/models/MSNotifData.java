/*
 * Carries the fields of one notification through plain getters and setters. These are its id,
 * card, title and body, a label and an action for ok and for cancel, a media URL string, a default
 * icon and a content type. Instances are built either from varargs alone or from every named value
 * plus varargs. The class takes part in Android parceling through its CREATOR and its protected
 * Parcel constructor.
 */
package com.zensadex.beaconstac.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Model for notification data.
 */
public class MSNotifData extends ModelBase implements Parcelable {

    private int id;
    private String card;
    private String title;
    private String body;
    /**
     * Labels and actions are stored and set independently; nothing in the class ties an ok_label
     * to its ok_action or checks either for null.
     */
    private String ok_label;
    private String ok_action;
    private String cancel_label;
    private String cancel_action;
    /**
     * Kept as a single String rather than a list; the class does no splitting of several URLs.
     */
    private String media_urls;
    private String default_icon;
    private String content_type;

    /**
     * All fields keep Java defaults here: id is 0 and every string is null until a setter runs.
     * mapParams go only to ModelBase, whose constructor does nothing with them.
     */
    public MSNotifData(Object... mapParams) {
        super(mapParams);
    }

    /**
     * map_params follow the eleven named values and are forwarded to ModelBase, just as in the
     * varargs-only constructor.
     */
    public MSNotifData(int id, String card, String title, String body, String ok_label,
                       String ok_action, String cancel_label, String cancel_action,
                       String media_urls, String default_icon, String content_type,
                       Object... map_params) {
        super(map_params);
        this.id = id;
        this.card = card;
        this.title = title;
        this.body = body;
        this.ok_label = ok_label;
        this.ok_action = ok_action;
        this.cancel_label = cancel_label;
        this.cancel_action = cancel_action;
        this.media_urls = media_urls;
        this.default_icon = default_icon;
        this.content_type = content_type;
    }

    /**
     * Returning 0 declares that the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getOk_label() {
        return ok_label;
    }

    public void setOk_label(String ok_label) {
        this.ok_label = ok_label;
    }

    public String getOk_action() {
        return ok_action;
    }

    public void setOk_action(String ok_action) {
        this.ok_action = ok_action;
    }

    public String getCancel_label() {
        return cancel_label;
    }

    public void setCancel_label(String cancel_label) {
        this.cancel_label = cancel_label;
    }

    public String getCancel_action() {
        return cancel_action;
    }

    public void setCancel_action(String cancel_action) {
        this.cancel_action = cancel_action;
    }

    public String getMedia_urls() {
        return media_urls;
    }

    public void setMedia_urls(String media_urls) {
        this.media_urls = media_urls;
    }

    public String getDefault_icon() {
        return default_icon;
    }

    public void setDefault_icon(String default_icon) {
        this.default_icon = default_icon;
    }

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

    protected MSNotifData(Parcel in) {
        super();
    }

    /**
     * Builds instances through the protected Parcel constructor; newArray returns an array whose
     * slots are all null.
     */
    public static final Parcelable.Creator<MSNotifData> CREATOR = new Parcelable.Creator<MSNotifData>() {
        @Override
        public MSNotifData createFromParcel(Parcel in) {
            return new MSNotifData(in);
        }

        @Override
        public MSNotifData[] newArray(int size) {
            return new MSNotifData[size];
        }
    };
}
