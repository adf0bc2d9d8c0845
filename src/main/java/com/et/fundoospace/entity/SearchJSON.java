/*
 * Holds a list of SearchZoneJSON entries and lets the whole tree pass between Android components
 * as a Parcelable. Each zone writes and reads its own fields through SearchZoneJSON.CREATOR.
 */
package com.et.fundoospace.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SearchJSON implements Parcelable {
    private ArrayList<SearchZoneJSON> searchZoneList;

    public SearchJSON() {
    }

    public SearchJSON(ArrayList<SearchZoneJSON> searchZoneList) {
        this.searchZoneList = searchZoneList;
    }

    public ArrayList<SearchZoneJSON> getSearchZoneList() {
        return searchZoneList;
    }

    public void setSearchZoneList(ArrayList<SearchZoneJSON> searchZoneList) {
        this.searchZoneList = searchZoneList;
    }


    @Override
    public String toString() {
        return "SearchJSON{" +
                "searchZoneList=" + searchZoneList +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as a -1 length marker, so the reading constructor gets null back
        // rather than an empty list.
        dest.writeTypedList(this.searchZoneList);
    }

    protected SearchJSON(Parcel in) {
        // Must stay in step with writeToParcel, which writes only this list.
        this.searchZoneList = in.createTypedArrayList(SearchZoneJSON.CREATOR);
    }

    public static final Creator<SearchJSON> CREATOR = new Creator<SearchJSON>() {
        @Override
        public SearchJSON createFromParcel(Parcel source) {
            return new SearchJSON(source);
        }

        @Override
        public SearchJSON[] newArray(int size) {
            return new SearchJSON[size];
        }
    };
}
