/*
 * Wraps a list of LandingPageTypes sections so the whole set can cross a Parcel in one object.
 * Writing the list makes each section write itself, and each section in turn writes its TypeJSON
 * items. One call therefore flattens the full nested tree.
 */
package com.et.fundoospace.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class LandingDataJSON implements Parcelable {
    private ArrayList<LandingPageTypes> landingTypeList;

    public LandingDataJSON() {

    }

    public LandingDataJSON(ArrayList<LandingPageTypes> landingTypeList) {
        this.landingTypeList = landingTypeList;
    }

    public ArrayList<LandingPageTypes> getLandingTypeList() {
        return landingTypeList;
    }

    public void setLandingTypeList(ArrayList<LandingPageTypes> landingTypeList) {
        this.landingTypeList = landingTypeList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The reader must rebuild elements with LandingPageTypes.CREATOR, matching the element
        // type written here.
        dest.writeTypedList(this.landingTypeList);
    }

    protected LandingDataJSON(Parcel in) {
        // A list written as null is read back as null, not as an empty list.
        this.landingTypeList = in.createTypedArrayList(LandingPageTypes.CREATOR);
    }

    public static final Parcelable.Creator<LandingDataJSON> CREATOR = new Parcelable.Creator<LandingDataJSON>() {
        @Override
        public LandingDataJSON createFromParcel(Parcel source) {
            return new LandingDataJSON(source);
        }

        @Override
        public LandingDataJSON[] newArray(int size) {
            return new LandingDataJSON[size];
        }
    };
}
