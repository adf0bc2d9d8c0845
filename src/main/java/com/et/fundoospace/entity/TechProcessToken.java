/*
 * Implements Parcelable with no fields: writeToParcel writes nothing and the Parcel constructor
 * reads nothing, so a token adds no data of its own to a Parcel.
 */
package com.et.fundoospace.entity;

import android.os.Parcel;
import android.os.Parcelable;

/** The token of TransactionIdJSON; no caller reads any of its members. */
public class TechProcessToken implements Parcelable {

    public TechProcessToken() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    protected TechProcessToken(Parcel in) {
    }

    public static final Creator<TechProcessToken> CREATOR = new Creator<TechProcessToken>() {
        @Override
        public TechProcessToken createFromParcel(Parcel source) {
            return new TechProcessToken(source);
        }

        @Override
        public TechProcessToken[] newArray(int size) {
            return new TechProcessToken[size];
        }
    };
}
