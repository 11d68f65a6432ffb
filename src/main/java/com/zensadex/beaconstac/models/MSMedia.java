/*
 * Holds one media item's id, name, URL, organization, content type, creation and modification
 * dates, tags and expiry date, and moves it between Android Parcels. writeToParcel writes fields
 * in a fixed order and MSMedia(Parcel) reads them back in that same order. The URL and the two
 * timestamps travel as strings, with the dates formatted and parsed by MSConstants.apiDateFormat.
 * Any field added to or reordered on one side must be changed the same way on the other.
 */
package com.zensadex.beaconstac.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.zensadex.beaconstac.core.MSConstants;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Model for media data.
 */
public class MSMedia extends ModelBase implements Parcelable {

    private int mediaID;
    private String name;
    private URL mediaUrl;
    private int organizationId;
    private String contentType;
    private Date created;
    private Date modified;
    /**
     * Not written to the parcel, so a copy rebuilt through CREATOR has null tags.
     */
    private ArrayList tags;
    private Date expiryDate;

    /**
     * Leaves tags and expiryDate null; only their setters fill them after construction.
     */
    public MSMedia(int id, String name, URL url, int organization, String contentType, Date created,
                   Date modified) {
        super();
        this.mediaID = id;
        this.name = name;
        this.mediaUrl = url;
        this.organizationId = organization;
        this.contentType = contentType;
        this.created = created;
        this.modified = modified;
    }

    public int getMediaID() {
        return mediaID;
    }

    public void setMediaID(int mediaID) {
        this.mediaID = mediaID;
    }

    public String getName() {
        return name;
    }

    public URL getMediaUrl() {
        return mediaUrl;
    }

    public String getContentType() {
        return contentType;
    }

    public int getOrganizationId() {
        return organizationId;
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

    public Date getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    MSMedia(Parcel parcel) {
        this.mediaID = parcel.readInt();
        this.name = parcel.readString();
        try {
            // If the stored string is not a valid URL, the exception is printed and mediaUrl stays
            // null.
            this.mediaUrl = new URL(parcel.readString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        this.organizationId = parcel.readInt();
        this.contentType = parcel.readString();
        try {
            // Parsed with the same formatter that writeToParcel used to produce these strings.
            this.created = MSConstants.apiDateFormat.parse(parcel.readString());
            this.modified = MSConstants.apiDateFormat.parse(parcel.readString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // writeSerializable and readSerializable carry a null expiryDate through as null, unlike
        // created and modified.
        this.expiryDate = (Date) parcel.readSerializable();
    }

    /**
     * Android looks up this static field by name to rebuild MSMedia objects; newArray only
     * allocates, leaving every slot null.
     */
    public static final Parcelable.Creator<MSMedia> CREATOR
            = new Parcelable.Creator<MSMedia>() {
        public MSMedia createFromParcel(Parcel in) {
            return new MSMedia(in);
        }

        public MSMedia[] newArray(int size) {
            return new MSMedia[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.mediaID);
        parcel.writeString(this.name);
        // mediaUrl, created and modified must be non-null here, because each is dereferenced or
        // passed to format.
        parcel.writeString(this.mediaUrl.toString());
        parcel.writeInt(this.organizationId);
        parcel.writeString(this.contentType);
        parcel.writeString(MSConstants.apiDateFormat.format(this.created));
        parcel.writeString(MSConstants.apiDateFormat.format(this.modified));
        parcel.writeSerializable(this.expiryDate);
    }
}
