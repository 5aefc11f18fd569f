/*
 * Holds ad-serving settings: page, site and network ids, a target string, a capping value, a name
 * and one int per ad format. An instance is built from a JSON object, from a database Cursor row
 * or from a Parcel, or it starts empty and is filled through setters. Callers set the master flag
 * afterwards, and none of those sources include it. writeToParcel and the Parcel constructor
 * handle the fields in the same fixed order, which both must keep.
 */
package com.calvifen.common.object;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.json.JSONObject;

public class Smart extends AbstractObject implements Serializable, Parcelable {

    private static final long serialVersionUID = 5985700130964364738L;

    /**
     * Page ids are held as strings even though the JSON source gives them as ints.
     */
    private String pageId;
    private String pageIdWakeUp;
    private int siteId;
    private int networkId;

    private int formatCenter;
    private int formatBottom;
    private int formatPreroll;
    private int formatPap;
    private int formatInterstitial;
    private int formatSwipe;
    private int formatTop;
    private int formatAnalytics;
    private int formatPostroll;

    private String target;
    private int capping;

    private String name;

    /**
     * Not read from JSON or a Cursor and not written to a Parcel, so a parcelled copy always comes
     * back with master false.
     */
    private boolean master = false;

    /**
     * A null object leaves all fields at their defaults. Each format value comes from the key of
     * the same name, except formatPap, which is read from formatZeroPub.
     */
    public Smart(JSONObject obj) {
        if (obj != null) {

            this.formatAnalytics = getJSONIntData(obj, "formatAnalytics");
            this.formatBottom = getJSONIntData(obj, "formatBottom");
            this.formatCenter = getJSONIntData(obj, "formatCenter");
            this.formatInterstitial = getJSONIntData(obj, "formatInterstitial");
            this.formatPreroll = getJSONIntData(obj, "formatPreroll");
            this.formatPostroll = getJSONIntData(obj, "formatPostroll");
            this.formatTop = getJSONIntData(obj, "formatTop");
            this.formatSwipe = getJSONIntData(obj, "formatSwipe");
            this.formatPap = getJSONIntData(obj, "formatZeroPub");

            // The int page ids are turned into decimal strings: a pageId of 4567 becomes "4567".
            // Whatever int the helper returns for a missing key is turned into text the same way,
            // so these fields are never left null here.
            this.pageId = "" + getJSONIntData(obj, "pageId");
            this.pageIdWakeUp = "" + getJSONIntData(obj, "pageIdWakeUp");
            this.networkId = getJSONIntData(obj, "networkId");
            this.siteId = getJSONIntData(obj, "siteId");
            this.target = getJSONStringData(obj, "target");
            this.capping = getJSONIntData(obj, "capping");
            this.name = getJSONStringData(obj, "name");
        }
    }

    /**
     * Reads the row the Cursor currently points at. Column names here are lower case with
     * underscores, unlike the JSON keys, and page ids are read directly as strings. A null Cursor
     * leaves all fields at their defaults.
     */
    public Smart(Cursor c) {
        if (c != null) {
            this.name = c.getString(c.getColumnIndex("name"));
            this.target = c.getString(c.getColumnIndex("target"));
            this.pageIdWakeUp = c.getString(c.getColumnIndex("pageidwakeup"));
            this.pageId = c.getString(c.getColumnIndex("pageid"));
            this.siteId = c.getInt(c.getColumnIndex("site_id"));
            this.networkId = c.getInt(c.getColumnIndex("network_id"));
            this.capping = c.getInt(c.getColumnIndex("capping"));

            this.formatPreroll = c.getInt(c.getColumnIndex("format_preroll"));
            this.formatPostroll = c.getInt(c.getColumnIndex("format_postroll"));
            this.formatTop = c.getInt(c.getColumnIndex("format_top"));
            this.formatSwipe = c.getInt(c.getColumnIndex("format_swipe"));
            this.formatInterstitial = c.getInt(c.getColumnIndex("format_interstitial"));
            this.formatCenter = c.getInt(c.getColumnIndex("format_center"));
            this.formatBottom = c.getInt(c.getColumnIndex("format_bottom"));
            this.formatPap = c.getInt(c.getColumnIndex("format_pap"));
            this.formatAnalytics = c.getInt(c.getColumnIndex("format_analytics"));
        }
    }

    /**
     * Counterpart of writeToParcel: it reads four strings (name, target, wake-up page id, page
     * id), then networkId, siteId, capping and the nine format ints, in the exact order they were
     * written. It is reached only through CREATOR.
     */
    private Smart(Parcel in) {
        name = in.readString();
        target = in.readString();
        pageIdWakeUp = in.readString();
        pageId = in.readString();
        networkId = in.readInt();
        siteId = in.readInt();
        capping = in.readInt();

        formatTop = in.readInt();
        formatPreroll = in.readInt();
        formatPostroll = in.readInt();
        formatSwipe = in.readInt();
        formatInterstitial = in.readInt();
        formatCenter = in.readInt();
        formatBottom = in.readInt();
        formatPap = in.readInt();
        formatAnalytics = in.readInt();
    }

    /**
     * Leaves strings null and ints zero, for callers that fill the object through setters. Name
     * and capping have no setters, so they stay null and zero.
     */
    public Smart() {

    }

    /**
     * Zero, as the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the same order the Parcel constructor reads them, and leaves master
     * out.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(target);
        dest.writeString(pageIdWakeUp);
        dest.writeString(pageId);
        dest.writeInt(networkId);
        dest.writeInt(siteId);
        dest.writeInt(capping);

        dest.writeInt(formatTop);
        dest.writeInt(formatPreroll);
        dest.writeInt(formatPostroll);
        dest.writeInt(formatSwipe);
        dest.writeInt(formatInterstitial);
        dest.writeInt(formatCenter);
        dest.writeInt(formatBottom);
        dest.writeInt(formatPap);
        dest.writeInt(formatAnalytics);
    }

    /**
     * The factory Android uses to rebuild Smart objects and arrays from a Parcel.
     */
    public static final Creator<Smart> CREATOR = new Creator<Smart>() {
        @Override
        public Smart createFromParcel(Parcel in) {
            return new Smart(in);
        }

        @Override
        public Smart[] newArray(int size) {
            return new Smart[size];
        }
    };

    public String getName() {
        return name;
    }

    public int getCapping() {
        return capping;
    }


    public String getTarget() {
        return target;
    }

    public int getSiteId() {
        return siteId;
    }

    public String getPageIdWakeUp() {
        return pageIdWakeUp;
    }

    public String getPageId() {
        return pageId;
    }

    public int getFormatTop() {
        return formatTop;
    }

    public int getFormatPreroll() {
        return formatPreroll;
    }

    public int getFormatInterstitial() {
        return formatInterstitial;
    }

    public int getFormatCenter() {
        return formatCenter;
    }

    public int getFormatBottom() {
        return formatBottom;
    }

    public int getFormatSwipe() {
        return formatSwipe;
    }

    public boolean isMaster() {
        return master;
    }

    /**
     * The fragment whose info is handed to the activity for loading an ad sets this to true. The
     * flag lives only in memory.
     */
    public void setMaster(boolean master) {
        this.master = master;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setPageIdWakeUp(String pageIdWakeUp) {
        this.pageIdWakeUp = pageIdWakeUp;
    }

    /**
     * Accepts any string, and nothing checks that it is numeric like the one built from JSON.
     */
    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public void setFormatTop(int formatTop) {
        this.formatTop = formatTop;
    }

    public void setFormatSwipe(int formatSwipe) {
        this.formatSwipe = formatSwipe;
    }

    public void setFormatInterstitial(int formatInterstitial) {
        this.formatInterstitial = formatInterstitial;
    }

    public void setFormatCenter(int formatCenter) {
        this.formatCenter = formatCenter;
    }

    public void setFormatBottom(int formatBottom) {
        this.formatBottom = formatBottom;
    }

    public void setFormatPreroll(int formatPreroll) {
        this.formatPreroll = formatPreroll;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public int getFormatPap() {
        return formatPap;
    }

    public void setFormatPap(int formatPap) {
        this.formatPap = formatPap;
    }

    public int getNetworkId() {
        return networkId;
    }

    public void setNetworkId(int id) {
        this.networkId = id;
    }

    public int getFormatPostroll() {
        return formatPostroll;
    }

    public void setFormatPostroll(int formatPostroll) {
        this.formatPostroll = formatPostroll;
    }

    public int getFormatAnalytics() {
        return formatAnalytics;
    }

    public void setFormatAnalytics(int formatAnalytics) {
        this.formatAnalytics = formatAnalytics;
    }

}
