/*
 * Describes one section: an int type code, a name and a list of TypeJSON items. All three are
 * carried through a Parcel in the order type, name, list.
 */
package com.et.fundoospace.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class LandingPageTypes implements Parcelable {
    /**
     * Any int is accepted; the no-argument constructor leaves it 0, which matches none of the
     * three constants below.
     */
    private int type;
    private String typeName;
    private ArrayList<TypeJSON> typeList;

    /**
     * These are public constants; nothing in this class uses them or checks type against them.
     */
    public static final int TYPE_PROMOTIONS = 1;
    public static final int TYPE_NEW_CHANNELS = 2;
    public static final int TYPE_FS_HOT = 3;

    public LandingPageTypes() {

    }

    public LandingPageTypes(int type, String typeName, ArrayList<TypeJSON> typeList) {
        this.type = type;
        this.typeName = typeName;
        this.typeList = typeList;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public ArrayList<TypeJSON> getTypeList() {
        return typeList;
    }

    public void setTypeList(ArrayList<TypeJSON> typeList) {
        this.typeList = typeList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.typeName);
        dest.writeTypedList(this.typeList);
    }

    protected LandingPageTypes(Parcel in) {
        this.type = in.readInt();
        this.typeName = in.readString();
        // Rebuilds each item through TypeJSON.CREATOR; a list written as null reads back as null.
        this.typeList = in.createTypedArrayList(TypeJSON.CREATOR);
    }

    public static final Parcelable.Creator<LandingPageTypes> CREATOR = new Parcelable.Creator<LandingPageTypes>() {
        @Override
        public LandingPageTypes createFromParcel(Parcel source) {
            return new LandingPageTypes(source);
        }

        @Override
        public LandingPageTypes[] newArray(int size) {
            return new LandingPageTypes[size];
        }
    };
}
