/*
 * Holds a latitude and longitude pair as doubles; the no-argument constructor leaves both 0.0, and
 * there are no setters.
 */
package com.et.fundoospace.entity;

public class FsLocation {
    private double latitude;
    private double longitude;

    public FsLocation() {
    }

    public FsLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
