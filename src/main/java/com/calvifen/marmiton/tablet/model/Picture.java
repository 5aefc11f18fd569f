/*
 * Holds one picture of a deal as a name and a URL, built from a JSON object, passed between
 * Android components as a Parcelable and stored by ORMLite in its own table whose "deal" column
 * links it to its deal. Only name and url go into a parcel, so a picture rebuilt from one has a
 * null id and no deal until setDeal is called.
 */
package com.calvifen.marmiton.tablet.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvifen.android.world.JsonHelper;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A picture of a deal: its size name and URL, kept with its deal in the database.
 */
@DatabaseTable
public class Picture implements Parcelable, Serializable {

    private static final long serialVersionUID = 5119346081725391634L;

    /**
     * Filled in by the database on insert; it stays null for pictures built from JSON or from a
     * parcel.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField
    private String name;

    @DatabaseField
    private String url;

    /**
     * ORMLite stores only the deal's id in the "deal" column, and setDeal must be called before
     * the picture is saved for the link to be kept.
     */
    @DatabaseField(foreign = true, columnName = "deal")
    private Deal deal;

    public Picture() {
    }

    public Picture(JSONObject json) {
        name = JsonHelper.getJSONString(json, "name");
        url = JsonHelper.getJSONString(json, "url");
    }

    /**
     * Reads in the same order writeToParcel writes, name then url; changing one order without the
     * other swaps the two fields.
     */
    protected Picture(Parcel in) {
        name = in.readString();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public void setDeal(Deal deal) {
        this.deal = deal;
    }

    /**
     * The Parcelable contract looks this field up by name to rebuild pictures, so it has to stay
     * public, static and named CREATOR.
     */
    public static final Parcelable.Creator<Picture> CREATOR = new Parcelable.Creator<Picture>() {
        @Override
        public Picture createFromParcel(Parcel in) {
            return new Picture(in);
        }

        @Override
        public Picture[] newArray(int size) {
            return new Picture[size];
        }
    };
}
