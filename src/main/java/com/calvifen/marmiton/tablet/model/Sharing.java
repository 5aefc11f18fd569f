/*
 * Holds the prefilled texts for sharing a deal by mail, Facebook and Twitter. They are read from
 * the sharing object in a deal's JSON, stored as their own ORMLite row and carried inside a Deal's
 * Parcel. The JSON constructor reads each network's block separately, so a missing or malformed
 * block leaves only that network's fields null. The Parcel form carries the eight text fields but
 * not the database id.
 */
package com.calvifen.marmiton.tablet.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvifen.android.world.JsonHelper;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable
public class Sharing implements Parcelable, Serializable {

    /**
     * Fixes the serialization identity; a serialized Deal includes its Sharing, so this value
     * matters for stored Deal data too.
     */
    private static final long serialVersionUID = -7298676603647474968L;

    public final static String ID_FIELD_NAME = "sharing_id";

    public final static String FOREIGN_FIELD_NAME = "deal";

    /**
     * Id of the object in the db
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Data for the mail sharing
     */
    @DatabaseField
    private String mailSubject;

    /**
     * Taken from the body key of the mail block.
     */
    @DatabaseField
    private String mailBody;

    /**
     * Data for the facebook sharing
     */
    @DatabaseField
    private String facebookName;

    /**
     * The Facebook description, link and caption come from the keys of the same names in the
     * facebook block.
     */
    @DatabaseField
    private String facebookDescription;

    @DatabaseField
    private String facebookLink;

    @DatabaseField
    private String facebookCaption;

    /**
     * Data for the twitter sharing
     */
    @DatabaseField
    private String twitterText;

    /**
     * Taken from the picture key of the twitter block, as text.
     */
    @DatabaseField
    private String twitterPicture;

    /**
     * ORMLite needs this no-argument constructor to create a Sharing before it fills the fields
     * from a row.
     */
    public Sharing() {
    }

    /**
     * A null json leaves every text null. getJSONObject throws when a block key is missing or not
     * an object, and each throw is caught in its own block, so JSON holding only a mail block
     * still sets mailSubject and mailBody.
     */
    public Sharing(JSONObject json) {
        if (json != null) {
            try {
                JSONObject jsonTwitter = json.getJSONObject("twitter");
                twitterText = JsonHelper.getJSONString(jsonTwitter, "text");
                twitterPicture = JsonHelper.getJSONString(jsonTwitter, "picture");
            } catch (final JSONException e) {
                e.printStackTrace();
            }

            try {
                JSONObject jsonFacebook = json.getJSONObject("facebook");
                facebookName = JsonHelper.getJSONString(jsonFacebook, "name");
                facebookDescription = JsonHelper.getJSONString(jsonFacebook, "description");
                facebookLink = JsonHelper.getJSONString(jsonFacebook, "link");
                facebookCaption = JsonHelper.getJSONString(jsonFacebook, "caption");
            } catch (final JSONException e) {
                e.printStackTrace();
            }

            try {
                JSONObject jsonMail = json.getJSONObject("mail");
                mailSubject = JsonHelper.getJSONString(jsonMail, "subject");
                mailBody = JsonHelper.getJSONString(jsonMail, "body");
            } catch (final JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Reads the eight strings in the order writeToParcel writes them: mail, then Facebook, then
     * Twitter. id is not read and stays 0.
     */
    protected Sharing(Parcel in) {
        mailSubject = in.readString();
        mailBody = in.readString();
        facebookName = in.readString();
        facebookDescription = in.readString();
        facebookLink = in.readString();
        facebookCaption = in.readString();
        twitterText = in.readString();
        twitterPicture = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A field added here must be read at the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mailSubject);
        out.writeString(mailBody);
        out.writeString(facebookName);
        out.writeString(facebookDescription);
        out.writeString(facebookLink);
        out.writeString(facebookCaption);
        out.writeString(twitterText);
        out.writeString(twitterPicture);
    }
    public String getMailSubject() {
        return mailSubject;
    }

    public String getMailBody() {
        return mailBody;
    }

    public String getFacebookName() {
        return facebookName;
    }

    public String getFacebookDescription() {
        return facebookDescription;
    }

    public String getFacebookLink() {
        return facebookLink;
    }
    public String getFacebookCaption() {
        return facebookCaption;
    }

    public String getTwitterText() {
        return twitterText;
    }

    public String getTwitterPicture() {
        return twitterPicture;
    }

    /**
     * ORMLite sets this from the generated id column; a Sharing built from JSON or a Parcel has 0
     * until then.
     */
    public int getId() {
        return id;
    }


    /**
     * Deal's Parcel constructor reaches this through readParcelable with Sharing's class loader;
     * Android requires the field name CREATOR.
     */
    public static final Parcelable.Creator<Sharing> CREATOR = new Parcelable.Creator<Sharing>() {
        @Override
        public Sharing createFromParcel(Parcel in) {
            return new Sharing(in);
        }

        @Override
        public Sharing[] newArray(int size) {
            return new Sharing[size];
        }
    };
}
