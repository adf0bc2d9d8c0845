/*
 * Holds one trip's status code and two positions, the user's and the driver's, each as a latitude
 * and longitude double pair; all fields are read-only through getters.
 */
package com.et.fundoospace.entity;

public class TripVO {
    private long id;
    private int tripStatus;
    private double userLat;
    private double userLon;
    private double driverLat;
    private double driverLon;
    private String name;

    public long getId() {
        return id;
    }

    public int getTripStatus() {
        return tripStatus;
    }

    public double getUserLat() {
        return userLat;
    }

    public double getUserLon() {
        return userLon;
    }

    public double getDriverLat() {
        return driverLat;
    }

    public double getDriverLon() {
        return driverLon;
    }

    public String getName() {
        return name;
    }
}
