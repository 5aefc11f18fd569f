/*
 * Holds one recipe review (rating, author, text and publication time), built either from a JSON
 * object or from a Parcel. The JSON constructor parses the optional timestamp and keeps it both as
 * a Date and as milliseconds. Only the milliseconds are parcelled, so the Parcel constructor
 * rebuilds the Date from them. writeToParcel must keep the order rate, author, content,
 * milliseconds that the Parcel constructor reads back. Getters hand out copies rather than the
 * stored objects.
 */
package com.calvifen.marmiton.tablet.datas;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Advice contained an advice about the recipe
 */
public class Advice implements Parcelable {
    protected String author = null;
    protected Date publicationDate = null;
    protected long publicationDateLong = 0;
    protected String content = null;
    protected Integer rate = null;

    public Advice(Parcel in) {
        super();
        rate = (Integer) in.readValue(Integer.class.getClassLoader());
        author = in.readString();
        content = in.readString();
        publicationDateLong = in.readLong();
        // A review with no parsed date was parcelled as 0 milliseconds, so it comes back as a Date
        // at the epoch, not null.
        publicationDate = new Date(publicationDateLong);
    }

    public Advice(JSONObject jSon) {
        String sDate = null;

        try {
            // getInt and getString throw when a key is absent, so a missing rating, text or author
            // jumps to the catch, which clears all four fields.
            rate = jSon.getInt("rating");
            content = jSon.getString("text");
            author = jSon.getString("author");
            if (jSon.has("published")) {
                sDate = jSon.getString("published");
            }

            if (sDate != null) {
                // The pattern has no time zone, so the text is read in the device's default zone;
                // parse(String) ignores any text left after the seconds.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
				try {
					publicationDate = formatter.parse(sDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// On a parse failure the Date stays null and the milliseconds stay 0.
				if (publicationDate != null) {
					publicationDateLong = publicationDate.getTime();
				}
            }
        }
        catch (JSONException jE) {
            jE.printStackTrace();
            rate = null;
            content = null;
            author = null;
            publicationDate = null;
        }
    }

    public String getAuthor() {
        return ((author == null) ? null : new String(author));
    }

    public Date getPublicationDate() {
        return ((publicationDate == null) ? null : new Date(publicationDate.getTime()));
    }

    public String getContent() {
        // Unlike the other getters, a missing text yields an empty string rather than null.
        return ((content == null) ? new String() : new String(content));
    }

    public Integer getRate() {
        return ((rate == null) ? null : new Integer(rate.intValue()));
    }

    public static final Parcelable.Creator<Advice> CREATOR = new Parcelable.Creator<Advice>() {
        @Override
        public Advice createFromParcel(Parcel in) {
            return new Advice(in);
        }

        @Override
        public Advice[] newArray(int size) {
            return new Advice[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as a value, so an Advice built from bad JSON (rate null) keeps no rate.
        dest.writeValue(rate);
        dest.writeString(author);
        dest.writeString(content);
        dest.writeLong(publicationDateLong);
    }

}
