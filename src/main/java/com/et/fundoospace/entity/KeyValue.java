/*
 * Pairs an int key with a String value and makes the pair Parcelable, so it can travel between
 * Android components inside a Bundle or Intent.
 */
package com.et.fundoospace.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class KeyValue implements Parcelable {
    private int key;
    private String value;

    public KeyValue(int key, String value) {
        this.key = key;
        this.value = value;
    }

    public int getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads key then value in this same order; changing one order
        // without the other swaps or corrupts the fields.
        dest.writeInt(this.key);
        dest.writeString(this.value);
    }

    protected KeyValue(Parcel in) {
        this.key = in.readInt();
        this.value = in.readString();
    }

    public static final Creator<KeyValue> CREATOR = new Creator<KeyValue>() {
        @Override
        public KeyValue createFromParcel(Parcel source) {
            return new KeyValue(source);
        }

        @Override
        public KeyValue[] newArray(int size) {
            return new KeyValue[size];
        }
    };
}
