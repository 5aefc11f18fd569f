/*
 * Holds one promotional deal with its texts, call-to-action button, dates, sized pictures and
 * sharing data, and moves it between three forms. It is filled from a server JSON object, stored
 * as an ORMLite table row, and passed between Android components as a Parcelable. Each constructor
 * fills the fields on its own, so the only setup they share is the field initialisers. Reading
 * back from a Parcel works only if the constructor takes values in exactly the order writeToParcel
 * puts them. Pictures are looked up by name, and the name holds a size string such as PICTURE_HD.
 */
package com.calvifen.marmiton.tablet.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvifen.android.world.JsonHelper;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model for the deal objects.
 */
@DatabaseTable
public class Deal implements Parcelable, Serializable {

    /**
     * Name of the deal_id column in database
     */
    public final static String ID_FIELD_NAME = "deal_id";

    /**
     * Name of the sharing column in database
     */
    public final static String ID_FIELD_SHARING = "sharing";

    /**
     * Name of the start_date column in database
     */
    public final static String ID_FIELD_START_DATE = "start_date";

    /**
     * The 640 * 368 picture
     */
    public static final String PICTURE_HD = "640x368";

    /**
     * The ratio of the hd picture
     */
    public static final float PICTURE_RESOLUTION_HD_RATIO = 1.7391f;
    /**
     * Fixes the Java serialization identity of Deal; changing it makes Deal data serialized
     * earlier unreadable as this class.
     */
    private static final long serialVersionUID = -1944467029447321157L;

    /**
     * The id of the deal
     */
    @DatabaseField(id = true, columnName = Deal.ID_FIELD_NAME, canBeNull = false)
    private int dealId;

    /**
     * The id of the app
     */
    @DatabaseField
    private int appId;

    /**
     * The version of the app
     */
    @DatabaseField
    private String appVersion;

    /**
     * Baseline of the catch phrase
     */
    @DatabaseField
    private String baseline;

    /**
     * URL to open when user clicks on CTA
     */
    @DatabaseField
    private String buttonLink;

    /**
     * CTA text
     */
    @DatabaseField
    private String buttonText;

    /**
     * Type of the CTA
     */
    @DatabaseField
    private int buttonType;

    /**
     * Content of the deal
     */
    @DatabaseField
    private String content;

    /**
     * Start date of the deal
     */
    @DatabaseField(columnName = Deal.ID_FIELD_START_DATE)
    private Date startDate;

    /**
     * End date of the deal
     */
    @DatabaseField
    private Date endDate;

    /**
     * Flag indicating if the deal is online for the end user
     */
    @DatabaseField
    private int online;

    /**
     * The url of the web deal
     */
    @DatabaseField
    private String webUrl;

    /**
     * The title of the deal
     */
    @DatabaseField
    private String title;

    /**
     * The subtitle ( Subline) of the deal
     */
    @DatabaseField
    private String subtitle;

    /**
     * The title displayed in the notification
     */
    @DatabaseField
    private String pushNotifTitle;

    /**
     * The list of picture with different size
     */
    @ForeignCollectionField(eager = true, foreignColumnName = "deal")
    private Collection<Picture> pictures = new ArrayList<Picture>();

    /**
     * Flag to know if the deal is enabled on Android
     */
    @DatabaseField
    private int isAndroidEnabled;

    /**
     * To have the reference of the sharing page
     */
    @DatabaseField(foreign = true)
    private Sharing sharing;

    /**
     * ORMLite needs this no-argument constructor to create a Deal before it sets the annotated
     * fields from a row.
     */
    public Deal() {
    }

    /**
     * Rebuilds a Deal from a Parcel written by writeToParcel. A Parcel holds values without names,
     * so each read must sit at the same position as its matching write, or values land in the
     * wrong fields or the read fails.
     */
    protected Deal(Parcel in) {
        dealId = in.readInt();
        appId = in.readInt();
        buttonType = in.readInt();
        isAndroidEnabled = in.readInt();
        online = in.readInt();
        webUrl = in.readString();
        appVersion = in.readString();
        baseline = in.readString();
        buttonLink = in.readString();
        buttonText = in.readString();
        content = in.readString();
        pushNotifTitle = in.readString();
        subtitle = in.readString();
        title = in.readString();
        // Dates travel as Date instants, so the original time zone is not kept; a missing date
        // stays null.
        startDate = (Date) in.readSerializable();
        endDate = (Date) in.readSerializable();
        sharing = in.readParcelable(Sharing.class.getClassLoader());
        // A zero flag byte means no picture array was written, and pictures then keeps its initial
        // empty list.
        if (in.readByte() != 0x0) {
            // The fixed-size array view is copied into a new ArrayList so the collection can still
            // grow.
            pictures = new ArrayList<>(Arrays.asList(in.createTypedArray(Picture.CREATOR)));
        }
    }

    /**
     * A null object leaves every field at its default: 0, null, or an empty picture list. Scalar
     * fields go through JsonHelper, while pictures and sharing use JSONObject calls that throw, so
     * each of those two sits in its own try block and a failure there leaves the rest of the deal
     * filled.
     */
    public Deal(JSONObject json) {
        if (json != null) {

            dealId = JsonHelper.getJSONInt(json, "dealID");
            webUrl = JsonHelper.getJSONString(json, "webURL");
            appId = JsonHelper.getJSONInt(json, "appID");
            appVersion = JsonHelper.getJSONString(json, "appVersion");
            baseline = JsonHelper.getJSONString(json, "baseline");
            buttonLink = JsonHelper.getJSONString(json, "buttonLink");
            buttonText = JsonHelper.getJSONString(json, "buttonText");
            buttonType = JsonHelper.getJSONInt(json, "buttonType");
            content = JsonHelper.getJSONString(json, "content");

            // As with endDate below, a null calendar leaves startDate null; otherwise the calendar
            // is set to GMT before its Date is taken.
            Calendar startDateCalendar = JsonHelper.getJSONCalendar(json, "startDate");
            if (startDateCalendar != null) {
                startDateCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));
                startDate = startDateCalendar.getTime();
            }

            // A missing or unparsable endDate leaves endDate null.
            Calendar endDateCalendar = JsonHelper.getJSONCalendar(json, "endDate");
            if (endDateCalendar != null) {
                endDateCalendar.setTimeZone(TimeZone.getTimeZone("GMT"));
                endDate = endDateCalendar.getTime();
            }
            online = JsonHelper.getJSONInt(json, "online");
            try {
                // getJSONArray throws when pictures is absent or not an array, so the deal then
                // keeps its initial empty picture list.
                JSONArray jArray = json.getJSONArray("pictures");
                if (jArray != null) {
                    // The list is replaced before the loop, so if getJSONObject fails on the third
                    // of four elements, pictures holds just the first two.
                    pictures = new ArrayList<Picture>();
                    for (int i = 0; i < jArray.length(); i++) {
                        final Picture pict = new Picture(jArray.getJSONObject(i));
                        pictures.add(pict);
                    }
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }
            pushNotifTitle = JsonHelper.getJSONString(json, "pushNotifTitle");
            subtitle = JsonHelper.getJSONString(json, "subtitle");
            title = JsonHelper.getJSONString(json, "title");
            isAndroidEnabled = JsonHelper.getJSONInt(json, "isAndroidEnabled");

            try {
                // A missing or non-object sharing value throws here and leaves sharing null; every
                // other field is already set by this point.
                sharing = new Sharing(json.getJSONObject("sharing"));
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the exact order the Parcel constructor reads them; a new field must go
     * at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(dealId);
        out.writeInt(appId);
        out.writeInt(buttonType);
        out.writeInt(isAndroidEnabled);
        out.writeInt(online);
        out.writeString(webUrl);
        out.writeString(appVersion);
        out.writeString(baseline);
        out.writeString(buttonLink);
        out.writeString(buttonText);
        out.writeString(content);
        out.writeString(pushNotifTitle);
        out.writeString(subtitle);
        out.writeString(title);

        // A missing startDate or endDate stays missing.
        out.writeSerializable(startDate);
        out.writeSerializable(endDate);

        // Sharing is written with its own writeToParcel, and a null sharing is read back as null.
        out.writeParcelable(sharing, flags);
        // The flag byte tells the reader whether an array follows; the array form carries the
        // Picture count and then each entry.
        if (pictures != null) {
            out.writeByte((byte) 0x01);
            out.writeTypedArray(pictures.toArray(new Picture[pictures.size()]), flags);
        } else {
            out.writeByte((byte) 0x00);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Two Deals are equal when their dealId values match, whatever their other fields. A Deal
        // also equals an Integer holding its id, so deal.equals(42) is true for the deal with id
        // 42.
        return o == this || o instanceof Deal && dealId == ((Deal) o).getDealId() || o instanceof Integer && ((Integer) o).intValue() == dealId;
    }

    public int getIsAndroidEnabled() {
        return isAndroidEnabled;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Date getStartDate() {
        return startDate;
    }

    public String getPushNotifTitle() {
        return pushNotifTitle;
    }

    /**
     * Returns a copy, so adding or removing entries in the result leaves this deal's list
     * unchanged; the Picture objects themselves are shared.
     */
    public ArrayList<Picture> getPictures() {
        return new ArrayList<Picture>(pictures);
    }

    /**
     * Returns the URL of the first picture whose name equals size, or null when none matches; for
     * example, PICTURE_HD finds the picture named 640x368.
     */
    public String getPictureFromSize(String size) {
        if (pictures != null) {
            for (Picture pict : pictures) {
                if (pict.getName().equals(size)) {
                    return pict.getUrl();
                }
            }
        }
        return null;
    }

    public int getOnline() {
        return online;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getContent() {
        return content;
    }

    public int getButtonType() {
        return buttonType;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getButtonLink() {
        return buttonLink;
    }

    public String getBaseline() {
        return baseline;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public int getAppId() {
        return appId;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public int getDealId() {
        return dealId;
    }

    public Sharing getSharing() {
        return sharing;
    }

    public void setSharing(Sharing sharing) {
        this.sharing = sharing;
    }

    /**
     * Android rebuilds Deal objects and arrays from a Parcel through this public static field,
     * which must be named CREATOR.
     */
    public static final Parcelable.Creator<Deal> CREATOR = new Parcelable.Creator<Deal>() {
        @Override
        public Deal createFromParcel(Parcel in) {
            return new Deal(in);
        }

        @Override
        public Deal[] newArray(int size) {
            return new Deal[size];
        }
    };

    /**
     * Runs the same first-match lookup as getPictureFromSize, but an unmatched size returns an
     * empty string instead of null.
     */
    public String getPhotoUrlForSize(String querySize) {
        String url = "";
        if (pictures != null) {
            Iterator<Picture> iterator = pictures.iterator();
            while (iterator.hasNext()) {
                Picture picture = iterator.next();
                if (picture.getName().equals(querySize)) {
                    url = picture.getUrl();
                    break;
                }
            }
        }
        return url;
    }
}
