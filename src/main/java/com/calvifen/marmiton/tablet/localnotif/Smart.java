/*
 * Holds ad-server settings parsed from an adServer JSON object: page and site ids, a target
 * string, capping, a name and one id per ad format. It carries them between components either as
 * Serializable or as Parcelable. The JSON constructor fills the fields and appends the app's
 * version name to the target. The Parcel constructor and writeToParcel must read and write the
 * same fields in the same order. Setters let callers override most values after parsing.
 */
package com.calvifen.marmiton.tablet.localnotif;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.calvifen.marmiton.tablet.controller.MarmitonTabApplication;

import java.io.Serializable;

import org.json.JSONObject;

public class Smart extends AbstractObject implements Serializable, Parcelable {
    private static final long serialVersionUID = 5985700130964364738L;

    /**
     * Parcelable needs CREATOR so Android can rebuild instances; it delegates to the private
     * Parcel constructor.
     */
    public static final Parcelable.Creator<Smart> CREATOR = new Parcelable.Creator<Smart>() {
        public Smart createFromParcel(Parcel in) {
            return new Smart(in);
        }

        public Smart[] newArray(int size) {
            return new Smart[size];
        }
    };

    private String name, target, pageIdWakeUp, pageId;
    private int capping, siteId;

    private int formatTop;
    private int formatPreroll;
    private int formatSwipe;
    private int formatInterstitial;
    private int formatCenter;
    private int formatBottom;
    private int formatPap;
    /**
     * master is not written to the Parcel, so a copy rebuilt from a Parcel always has it false.
     */
    private boolean master = false;

    private Smart(Parcel in)
    {

        // Fields are read in exactly the order writeToParcel writes them, with siteId before
        // capping. Reordering either side shifts every later value.
        this.name = in.readString();
        this.target = in.readString();
        this.pageIdWakeUp = in.readString();
        this.pageId = in.readString();

        this.siteId = in.readInt();
        this.capping = in.readInt();

        this.formatTop = in.readInt();
        this.formatPreroll = in.readInt();
        this.formatSwipe = in.readInt();
        this.formatInterstitial = in.readInt();
        this.formatCenter = in.readInt();
        this.formatBottom = in.readInt();
        this.formatPap = in.readInt();
    }

    /** Constructeur **/
    public Smart(JSONObject json)
    {

        // A null json leaves every field at its default: null strings, zero ints and master false.
        if(json != null)
        {
            this.formatBottom = getJSONIntData(json, "formatBottom");
            this.formatCenter = getJSONIntData(json, "formatCenter");
            this.formatInterstitial = getJSONIntData(json, "formatInterstitial");
            this.formatPreroll = getJSONIntData(json, "formatPreroll");
            this.formatTop = getJSONIntData(json, "formatTop");
            this.formatSwipe = getJSONIntData(json, "formatSwipe");
            // formatPap is filled from the JSON key formatZeroPub.
            this.formatPap = getJSONIntData(json, "formatZeroPub");

            // pageId and pageIdWakeUp are read as ints and turned into strings, so 12345 becomes
            // "12345".
            this.pageId = "" + getJSONIntData(json, "pageId");
            this.pageIdWakeUp = "" + getJSONIntData(json, "pageIdWakeUp");

            this.siteId = getJSONIntData(json, "siteId");

            this.target = getJSONStringData(json, "target");
            this.capping = getJSONIntData(json, "capping");
            this.name = getJSONStringData(json, "name");

            String androidVersion = MarmitonTabApplication.getInstance().getVersionName();

            // The target always ends up carrying the app version. For version name X, an empty
            // target becomes "av=X" and "k=v" becomes "k=v;av=X". A target that already contains
            // "av=X" is left unchanged.
            if(TextUtils.isEmpty(target))
            {
                setTarget("av="+androidVersion);
            }
            else if(target.contains("av="+androidVersion) == false)
            {
                setTarget(target+";av="+androidVersion);
            }
        }
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcelled data holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) 
    {
       // The write order must mirror the Parcel constructor, and master is left out.
       out.writeString(this.name);
       out.writeString(this.target);
       out.writeString(this.pageIdWakeUp);
       out.writeString(this.pageId);

       out.writeInt(this.siteId);
       out.writeInt(this.capping);

       out.writeInt(this.formatTop);
       out.writeInt(this.formatPreroll);
       out.writeInt(this.formatSwipe);
       out.writeInt(this.formatInterstitial);
       out.writeInt(this.formatCenter);
       out.writeInt(this.formatBottom);
       out.writeInt(this.formatPap);
    }

    /**Getters***/

    public String getName()
    {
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

    public String getPageIdWakeUp()
    {
        return pageIdWakeUp;
    }

    public String getPageId()
    {
        return pageId;
    }

    public int getFormatTop()
    {
        return formatTop;
    }

    public int getFormatPreroll() {
        return formatPreroll;
    }

    public int getFormatInterstitial() {
        return formatInterstitial;
    }

    public int getFormatCenter()
    {
        return formatCenter;
    }

    public int getFormatBottom() {
        return formatBottom;
    }

    public int getFormatSwipe() 
    {
	    return formatSwipe;
	}

	public boolean isMaster() {
        return master;
    }

    public void setMaster(boolean master) {
        this.master = master;
    }

    /**
     * The target is replaced as given; the version suffix is added only by the JSON constructor.
     */
    public void setTarget(String target)
    {
        this.target = target;
    }

    public void setPageIdWakeUp(String pageIdWakeUp) {
        this.pageIdWakeUp = pageIdWakeUp;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public void setFormatTop(int formatTop) {
        this.formatTop = formatTop;
    }

    public void setFormatSwipe(int formatSwipe)
    {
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
}
