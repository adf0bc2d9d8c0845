/*
 * Pairs a DriverVO with a float distance and a latitude/longitude pair, and moves all four through
 * an Android Parcel. The driver is written as a nested Parcelable, so its own writeToParcel runs
 * inside this one. The three numbers follow in a fixed order, and the Parcel constructor reads
 * them back in that same order.
 */
package com.et.fundoospace.entity;

import android.os.Parcel;
import android.os.Parcelable;

/** Nearby driver with distance information. */
public class NearbyDriverVO implements Parcelable {

    /**
     * May be null: writeParcelable records a null marker, and readParcelable returns null for it.
     */
    private DriverVO driverVO;
    private float distance;
    private double latitude;
    private double longitude;

    public NearbyDriverVO() {
    }

    public NearbyDriverVO(DriverVO driverVO, float distance, double latitude, double longitude) {
        this.driverVO = driverVO;
        this.distance = distance;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public DriverVO getDriverVO() {
        return driverVO;
    }

    public void setDriverVO(DriverVO driverVO) {
        this.driverVO = driverVO;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        // The driver part is rendered by DriverVO's own toString.
        return "NearbyDriverVO{" +
                "driverVO=" + driverVO +
                ", distance=" + distance +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Passes the outer flags on to the nested write and stores the driver's class name, which
        // readParcelable resolves through DriverVO's class loader.
        dest.writeParcelable(this.driverVO, flags);
        // Distance is a float and the coordinates are doubles; reading distance with readDouble
        // would misalign every later field.
        dest.writeFloat(this.distance);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
    }

    protected NearbyDriverVO(Parcel in) {
        this.driverVO = in.readParcelable(DriverVO.class.getClassLoader());
        this.distance = in.readFloat();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
    }

    public static final Creator<NearbyDriverVO> CREATOR = new Creator<NearbyDriverVO>() {
        @Override
        public NearbyDriverVO createFromParcel(Parcel source) {
            return new NearbyDriverVO(source);
        }

        @Override
        public NearbyDriverVO[] newArray(int size) {
            return new NearbyDriverVO[size];
        }
    };
}
