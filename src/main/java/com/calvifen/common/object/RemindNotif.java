/*
 * Carries a reminder notification's title, message, duration, hour and minute, read from JSON or
 * rebuilt from an Android Parcel. It is both Serializable and Parcelable, so it can move between
 * components either way. The Parcel constructor and writeToParcel must keep the same field order.
 */
package com.calvifen.common.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

public class RemindNotif extends AbstractObject implements Serializable, Parcelable {

    private static final long serialVersionUID = -8637507653538399026L;

    private String title;
    private String message;

    private long duration;

    private int hour;
    private int minute;

    /**
     * With a null object every field keeps its default, so the texts are null and the numbers
     * zero.
     */
    public RemindNotif(JSONObject obj) {
        if (obj != null) {
            title = getJSONStringData(obj, "title");
            message = getJSONStringData(obj, "message");

            duration = getJSONLongData(obj, "duration");

            hour = getJSONIntData(obj, "hour");
            minute = getJSONIntData(obj, "minute");
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: two strings, one long, then
     * two ints. Changing one side alone would shift every later value.
     */
    protected RemindNotif(Parcel in) {
        this.title = in.readString();
        this.message = in.readString();

        this.duration = in.readLong();

        this.hour = in.readInt();
        this.minute = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(message);
        dest.writeLong(duration);
        dest.writeInt(hour);
        dest.writeInt(minute);
    }

    /**
     * Zero, because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RemindNotif> CREATOR = new Creator<RemindNotif>() {
        @Override
        public RemindNotif createFromParcel(Parcel in) {
            return new RemindNotif(in);
        }

        @Override
        public RemindNotif[] newArray(int size) {
            return new RemindNotif[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public long getDuration() {
        return duration;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }
}
