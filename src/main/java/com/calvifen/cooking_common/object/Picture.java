/*
 * Holds a recipe picture's name and URL, read from JSON through the base class's lenient readers,
 * and lets it travel as a Parcelable or by Java serialization.
 */
package com.calvifen.cooking_common.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvifen.common.object.AbstractObject;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A picture of a recipe: its size name and URL.
 */
public class Picture extends AbstractObject implements Parcelable, Serializable {

    private static final long serialVersionUID = -3472918364551872210L;

    private String name;
    private String url;

    public Picture(JSONObject json) {
        name = getJSONStringData(json, "name");
        url = getJSONStringData(json, "url");
    }

    /**
     * Must read the strings in the order writeToParcel writes them, name then URL; changing one
     * side alone would swap the two fields.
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

    /**
     * Parcelable requires this public static CREATOR; the framework uses it to rebuild pictures,
     * and arrays of them, from a Parcel.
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
