/*
 * Carries one zone's id, name and merchant list, and flattens them into a Parcel so that a
 * SearchJSON can nest it. writeToParcel and the Parcel constructor must handle the three fields in
 * the same order, because the Parcel keeps no field names.
 */
package com.et.fundoospace.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SearchZoneJSON implements Parcelable {
    private Long zoneId;
    private String zoneName;
    private ArrayList<MerchantJSON> merchantList;

    public SearchZoneJSON() {
    }

    public SearchZoneJSON(Long zoneId, String zoneName, ArrayList<MerchantJSON> merchantList) {
        this.zoneId = zoneId;
        this.zoneName = zoneName;
        this.merchantList = merchantList;
    }

    public Long getZoneId() {
        return zoneId;
    }

    public void setZoneId(Long zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public ArrayList<MerchantJSON> getMerchantList() {
        return merchantList;
    }

    public void setMerchantList(ArrayList<MerchantJSON> merchantList) {
        this.merchantList = merchantList;
    }


    @Override
    public String toString() {
        // The merchantList text comes from ArrayList.toString, which calls each MerchantJSON's
        // toString.
        return "SearchZoneJSON{" +
                "zoneId=" + zoneId +
                ", zoneName='" + zoneName + '\'' +
                ", merchantList=" + merchantList +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used rather than writeLong because zoneId is a boxed Long that may be
        // null, and the type tag it writes lets readValue return null again.
        dest.writeValue(this.zoneId);
        dest.writeString(this.zoneName);
        dest.writeTypedList(this.merchantList);
    }

    protected SearchZoneJSON(Parcel in) {
        // Reads back in the order written: the id, the name, then the merchant list built by
        // MerchantJSON.CREATOR. A list written as null comes back as null.
        this.zoneId = (Long) in.readValue(Long.class.getClassLoader());
        this.zoneName = in.readString();
        this.merchantList = in.createTypedArrayList(MerchantJSON.CREATOR);
    }

    public static final Creator<SearchZoneJSON> CREATOR = new Creator<SearchZoneJSON>() {
        @Override
        public SearchZoneJSON createFromParcel(Parcel source) {
            return new SearchZoneJSON(source);
        }

        @Override
        public SearchZoneJSON[] newArray(int size) {
            return new SearchZoneJSON[size];
        }
    };
}
