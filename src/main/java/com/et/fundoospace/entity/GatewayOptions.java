package com.et.fundoospace.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A payment gateway of a merchant: gatewayType 1 EBS, 3 Instamojo. obj holds the gateway's own
 * settings as Gson read them (a map), and is re-read by field name, e.g. into InstaMojo.
 */
public class GatewayOptions implements Parcelable {
    private int gatewayType;
    private String gatewayName;
    private Object obj;

    public GatewayOptions() {
    }

    public int getGatewayType() {
        return gatewayType;
    }

    public Object getObj() {
        return obj;
    }

    /** Shown as the spinner label. */
    @Override
    public String toString() {
        return gatewayName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.gatewayType);
        dest.writeString(this.gatewayName);
        // Gson gives maps, lists, strings, doubles and booleans here, all of which writeValue takes.
        dest.writeValue(this.obj);
    }

    protected GatewayOptions(Parcel in) {
        this.gatewayType = in.readInt();
        this.gatewayName = in.readString();
        this.obj = in.readValue(GatewayOptions.class.getClassLoader());
    }

    public static final Creator<GatewayOptions> CREATOR = new Creator<GatewayOptions>() {
        @Override
        public GatewayOptions createFromParcel(Parcel source) {
            return new GatewayOptions(source);
        }

        @Override
        public GatewayOptions[] newArray(int size) {
            return new GatewayOptions[size];
        }
    };
}
