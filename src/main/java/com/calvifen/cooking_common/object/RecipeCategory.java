/*
 * Holds a recipe category's label and guid, read from JSON by the base class's lenient readers,
 * and lets it be passed as a Parcelable or stored by Java serialization.
 */
package com.calvifen.cooking_common.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvifen.common.object.AbstractObject;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A category of recipes (dish type, cookbook category…): its label and guid.
 */
public class RecipeCategory extends AbstractObject implements Parcelable, Serializable {

    private static final long serialVersionUID = -6091487212785290178L;

    private String label;
    private String guid;

    public RecipeCategory(JSONObject json) {
        label = getJSONStringData(json, "label");
        guid = getJSONStringData(json, "guid");
    }

    /**
     * Reads label then guid, the order writeToParcel writes them, so the two methods must change
     * together.
     */
    protected RecipeCategory(Parcel in) {
        label = in.readString();
        guid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(label);
        out.writeString(guid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The framework looks up this static CREATOR to rebuild categories, and arrays of them, from a
     * Parcel.
     */
    public static final Parcelable.Creator<RecipeCategory> CREATOR = new Parcelable.Creator<RecipeCategory>() {
        @Override
        public RecipeCategory createFromParcel(Parcel in) {
            return new RecipeCategory(in);
        }

        @Override
        public RecipeCategory[] newArray(int size) {
            return new RecipeCategory[size];
        }
    };
}
