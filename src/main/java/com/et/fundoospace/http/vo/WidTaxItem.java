/*
 * Holds one tax entry (an id, a tax name, a widget id, a percentage kept as text and a
 * description) and lets Android pass it between components as a Parcelable. Instances are built
 * either with the empty constructor plus setters or with the five-argument constructor.
 * writeToParcel flattens the fields, and CREATOR rebuilds them through the protected Parcel
 * constructor. Both sides must use the same order: long, string, long, string, string.
 */
package com.et.fundoospace.http.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class WidTaxItem implements Parcelable {
    private long id;
    private String taxName;
    private long widgetId;
    /**
     * Kept as a String and never parsed here, so callers must convert it before doing any
     * arithmetic with it.
     */
    private String taxPercentage;
    private String description;

    public WidTaxItem() {

    }

    public WidTaxItem(long id, String taxName, long widgetId, String taxPercentage, String description) {
        this.id = id;
        this.taxName = taxName;
        this.widgetId = widgetId;
        this.taxPercentage = taxPercentage;
        this.description = description;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTaxName() {
        return taxName;
    }

    public void setTaxName(String taxName) {
        this.taxName = taxName;
    }

    public long getWidgetId() {
        return widgetId;
    }

    public void setWidgetId(long widgetId) {
        this.widgetId = widgetId;
    }

    public String getTaxPercentage() {
        return taxPercentage;
    }

    public void setTaxPercentage(String taxPercentage) {
        this.taxPercentage = taxPercentage;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "WidTaxItem{" +
                "id=" + id +
                ", taxName='" + taxName + '\'' +
                ", widgetId=" + widgetId +
                ", taxPercentage='" + taxPercentage + '\'' +
                ", description='" + description + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout. Reordering or adding a field without the same change in
        // the Parcel constructor shifts every later read; swapping the first two lines, for
        // example, would read the name's bytes as the id's long.
        dest.writeLong(this.id);
        dest.writeString(this.taxName);
        dest.writeLong(this.widgetId);
        dest.writeString(this.taxPercentage);
        dest.writeString(this.description);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them.
     */
    protected WidTaxItem(Parcel in) {
        this.id = in.readLong();
        this.taxName = in.readString();
        this.widgetId = in.readLong();
        this.taxPercentage = in.readString();
        this.description = in.readString();
    }

    /**
     * Android finds this field by the name CREATOR when unparceling, so it must stay public,
     * static and named this way.
     */
    public static final Parcelable.Creator<WidTaxItem> CREATOR = new Parcelable.Creator<WidTaxItem>() {
        @Override
        public WidTaxItem createFromParcel(Parcel source) {
            return new WidTaxItem(source);
        }

        @Override
        public WidTaxItem[] newArray(int size) {
            // Returns an array of nulls of the requested size for the framework to fill.
            return new WidTaxItem[size];
        }
    };
}
