/*
 * Holds one delivery address with its contact details, created whole by the ten-argument
 * constructor and then editable field by field through setters. The id has a getter but no setter,
 * so it stays fixed after construction while every other field can change. isSelected marks a
 * chosen address, and nothing here stops several instances from being marked at once.
 */
package com.et.fundoospace.entity;

public class FsAddress {
    private long id;
    private String name;
    private String mobile;
    private String emailId;
    private String address;
    private String landmark;
    private String city;
    private String state;
    /**
     * Kept as a String, so leading zeros survive and no digit check is made.
     */
    private String pincode;
    private boolean isSelected;

    public FsAddress(long id, String name, String mobile, String emailId, String address, String landmark,
                     String city, String state, String pincode, boolean isSelected) {
        this.id = id;
        this.name = name;
        this.mobile = mobile;
        this.emailId = emailId;
        this.address = address;
        this.landmark = landmark;
        this.city = city;
        this.state = state;
        this.pincode = pincode;
        this.isSelected = isSelected;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * The pair setSelected and isSelected follow the bean naming for a boolean property called
     * selected, not the field name isSelected.
     */
    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
