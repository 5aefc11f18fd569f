/*
 * Value object for a reminder notification read from JSON: a title, a message, a delay in days and
 * the hour and minute at which it fires. Implementing Parcelable lets RemindNotifManager put it
 * into the alarm intent's extras and RemindNotifService read it back. The parcel constructor must
 * read the fields in exactly the order writeToParcel writes them.
 */
package com.calvifen.common.appsettings.remindnotif;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvifen.common.util.JsonHelper;

import java.io.Serializable;

import org.json.JSONObject;

public class RemindNotif implements Serializable, Parcelable {

	private static final long serialVersionUID = -8637507653538399026L;
	
	private String title;
	private String message;
	private long duration;
	private int hour;
	private int minute;
	
	
	public RemindNotif(JSONObject json) {
		
		if (json != null) {
			title = JsonHelper.getJSONString(json, "title");
			message = JsonHelper.getJSONString(json, "message");
			// RemindNotifManager multiplies this by the milliseconds in a day, so it is counted in
			// days.
			duration = JsonHelper.getJSONLong(json, "duration");
			hour = JsonHelper.getJSONInt(json, "hour");
			minute = JsonHelper.getJSONInt(json, "minute");
		}
	}

	/**
	 * Order here is title, message, duration, hour, minute, matching writeToParcel; changing one
	 * side without the other mixes up the values.
	 */
	protected RemindNotif(Parcel in) {
		title = in.readString();
		message = in.readString();
		duration = in.readLong();
		hour = in.readInt();
		minute = in.readInt();
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(title);
		out.writeString(message);
		out.writeLong(duration);
		out.writeInt(hour);
		out.writeInt(minute);
		
	}

	@Override
	public int describeContents() {
		
		return 0;
	}
	
	public String getTitle() {
		return this.title;
	}

	public String getMessage() {
		return this.message;
	}

	public long getDuration() {
		return this.duration;
	}
	
	public int getHour() {
		return this.hour;
	}

	public int getMinute() {
		return this.minute;
	}



	/**
	 * Android uses this to rebuild instances from a Parcel, as happens when RemindNotifService
	 * calls getParcelable.
	 */
	public static final Parcelable.Creator<RemindNotif> CREATOR = new Parcelable.Creator<RemindNotif>() {
        public RemindNotif createFromParcel(Parcel in) {
            return new RemindNotif(in);
        }

        public RemindNotif[] newArray(int size) {
            return new RemindNotif[size];
        }
    };
	
	
}
