/*
 * Holds metadata for one video, filled from a JSON object through the inherited getJSON helpers or
 * rebuilt from an Android Parcel via CREATOR. writeToParcel and the private Parcel constructor
 * must list the fields in the same order, because a Parcel is read by position; a field added to
 * one must be added to the other at the same place.
 */
package com.calvifen.cooking_common.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvifen.common.object.AbstractObject;

import java.io.Serializable;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * Being Serializable lets a Video travel inside a serialized Recipe's associatedVideos list as
 * well as on its own.
 */
public class Video extends AbstractObject implements Parcelable, Serializable {

    private int videoId;
    private int duration;
    private String text;
    private String sdURL;
    private String sdPosterURL;
    private String hdURL;
    private String hdPosterURL;
    private String category;
    private String thumbnail;
    private String title;
    private String pagedURL;
    private String guid;
    private String difficulty;
    /**
     * Filled from the JSON "published" string through formatDate; writeToParcel reads its time, so
     * it must be non-null before parceling.
     */
    private Calendar published;

    /**
     * With a null json nothing is assigned and every field keeps its Java default, including a
     * null published.
     */
    public Video(JSONObject json) {
        if (json != null) {
            difficulty = getJSONStringData(json, "difficulty");
            duration = getJSONIntData(json, "duration");
            guid = getJSONStringData(json, "guid");
            videoId = getJSONIntData(json, "videoId");
            pagedURL = getJSONStringData(json, "pagedURL");
            text = getJSONStringData(json, "text");
            title = getJSONStringData(json, "title");
            thumbnail = getJSONStringData(json, "thumbnail");
            category = getJSONStringData(json, "category");
            hdPosterURL = getJSONStringData(json, "hdPosterURL");
            hdURL = getJSONStringData(json, "hdURL");
            published = formatDate(getJSONStringData(json, "published"));
            sdPosterURL = getJSONStringData(json, "sdPosterURL");
            sdURL = getJSONStringData(json, "sdURL");
        }
    }
    
    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes two ints, then eleven strings, then published as epoch milliseconds; the Parcel
     * constructor reads exactly this sequence.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(videoId);
        out.writeInt(duration);
        out.writeString(text);
        out.writeString(sdURL);
        out.writeString(sdPosterURL);
        out.writeString(hdURL);
        out.writeString(hdPosterURL);
        out.writeString(category);
        out.writeString(thumbnail);
        out.writeString(title);
        out.writeString(pagedURL);
        out.writeString(guid);
        out.writeString(difficulty);
        // Only the instant is kept; the Calendar's zone and locale are not written.
        out.writeLong(published.getTime().getTime());
    }
    
    /**
     * Android looks this field up by name to rebuild a Video, which is how Recipe's readArrayList
     * restores its associatedVideos entries.
     */
    public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };
    
    /**
     * Private so parcels are read only through CREATOR; it bypasses the JSON constructor entirely.
     */
    private Video(Parcel in) {
        videoId = in.readInt();
        this.duration = in.readInt();
        this.text = in.readString();
        this.sdURL = in.readString();
        this.sdPosterURL = in.readString();
        this.hdURL = in.readString();
        this.hdPosterURL = in.readString();
        this.category = in.readString();
        this.thumbnail = in.readString();
        this.title = in.readString();
        this.pagedURL = in.readString();
        this.guid = in.readString();
        this.difficulty = in.readString();
        // A new Calendar in the device's default zone takes the stored milliseconds, so the moment
        // is preserved across zones.
        this.published = Calendar.getInstance();
        this.published.setTimeInMillis(in.readLong());
    }

    public String getSdURL() {
        return sdURL;
    }

    public void setSdURL(String sdURL) {
        this.sdURL = sdURL;
    }

    public String getSdPosterURL() {
        return sdPosterURL;
    }

    public void setSdPosterURL(String sdPosterURL) {
        this.sdPosterURL = sdPosterURL;
    }

    public Calendar getPublished() {
        return published;
    }

    /**
     * Keep non-null if the video will be parceled, since writeToParcel calls getTime() on it.
     */
    public void setPublished(Calendar published) {
        this.published = published;
    }

    public String getHdURL() {
        return hdURL;
    }

    public void setHdURL(String hdURL) {
        this.hdURL = hdURL;
    }

    public String getHdPosterURL() {
        return hdPosterURL;
    }

    public void setHdPosterURL(String hdPosterURL) {
        this.hdPosterURL = hdPosterURL;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPagedURL() {
        return pagedURL;
    }

    public void setPagedURL(String pagedURL) {
        this.pagedURL = pagedURL;
    }

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(String difficulty) {
        this.difficulty = difficulty;
    }
}
