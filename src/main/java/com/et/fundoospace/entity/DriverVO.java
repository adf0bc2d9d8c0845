/*
 * Carries a driver record (identifiers, contact fields, vehicle and licence details, a created
 * value and a photo path) and passes it through a Parcel or renders it as a string. The numeric
 * fields are boxed types so they can be null. writeToParcel and the Parcel constructor walk all
 * twelve fields in one fixed order. toString lists every field, the contact fields included.
 */
package com.et.fundoospace.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class DriverVO implements Parcelable {
    /**
     * Boxed Long, so an unset id stays null instead of becoming 0.
     */
    private Long id;
    private String driverName;
    private String driverAddress;
    private String driverMobileNumber;
    private String driverEmail;
    private String vehicleNumber;
    private String driverLicenceNumber;
    private String driverBatchNumber;
    /**
     * Held as a plain Integer; this class defines no set of allowed values for it.
     */
    private Integer vehicleType;
    /**
     * A boxed Long that this class only stores and passes on, with no conversion or validation.
     */
    private Long createdDate;
    private String photoLocationPath;
    private Long coreId;

    public DriverVO() {

    }

    /**
     * Eight of the twelve parameters are Strings, seven of them next to each other, so swapping
     * two of them still compiles. The parameter order follows the field declarations.
     */
    public DriverVO(Long id, String driverName, String driverAddress, String driverMobileNumber, String driverEmail, String vehicleNumber, String driverLicenceNumber, String driverBatchNumber, Integer vehicleType, Long createdDate, String photoLocationPath, Long coreId) {
        this.id = id;
        this.driverName = driverName;
        this.driverAddress = driverAddress;
        this.driverMobileNumber = driverMobileNumber;
        this.driverEmail = driverEmail;
        this.vehicleNumber = vehicleNumber;
        this.driverLicenceNumber = driverLicenceNumber;
        this.driverBatchNumber = driverBatchNumber;
        this.vehicleType = vehicleType;
        this.createdDate = createdDate;
        this.photoLocationPath = photoLocationPath;
        this.coreId = coreId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getDriverAddress() {
        return driverAddress;
    }

    public void setDriverAddress(String driverAddress) {
        this.driverAddress = driverAddress;
    }

    public String getDriverMobileNumber() {
        return driverMobileNumber;
    }

    public void setDriverMobileNumber(String driverMobileNumber) {
        this.driverMobileNumber = driverMobileNumber;
    }

    public String getDriverEmail() {
        return driverEmail;
    }

    public void setDriverEmail(String driverEmail) {
        this.driverEmail = driverEmail;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    public String getDriverLicenceNumber() {
        return driverLicenceNumber;
    }

    public void setDriverLicenceNumber(String driverLicenceNumber) {
        this.driverLicenceNumber = driverLicenceNumber;
    }

    public String getDriverBatchNumber() {
        return driverBatchNumber;
    }

    public void setDriverBatchNumber(String driverBatchNumber) {
        this.driverBatchNumber = driverBatchNumber;
    }

    public Integer getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(Integer vehicleType) {
        this.vehicleType = vehicleType;
    }

    public Long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Long createdDate) {
        this.createdDate = createdDate;
    }

    public String getPhotoLocationPath() {
        return photoLocationPath;
    }

    public void setPhotoLocationPath(String photoLocationPath) {
        this.photoLocationPath = photoLocationPath;
    }

    public Long getCoreId() {
        return coreId;
    }

    public void setCoreId(Long coreId) {
        this.coreId = coreId;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and boxed fields are not, so a null name
        // prints as driverName='null' and a null id as id=null.
        return "DriverVO{" +
                "id=" + id +
                ", driverName='" + driverName + '\'' +
                ", driverAddress='" + driverAddress + '\'' +
                ", driverMobileNumber='" + driverMobileNumber + '\'' +
                ", driverEmail='" + driverEmail + '\'' +
                ", vehicleNumber='" + vehicleNumber + '\'' +
                ", driverLicenceNumber='" + driverLicenceNumber + '\'' +
                ", driverBatchNumber='" + driverBatchNumber + '\'' +
                ", vehicleType=" + vehicleType +
                ", createdDate=" + createdDate +
                ", photoLocationPath='" + photoLocationPath + '\'' +
                ", coreId=" + coreId +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue stores a type tag before the value, so a null Long survives the round trip,
        // which a primitive writeLong could not carry.
        dest.writeValue(this.id);
        dest.writeString(this.driverName);
        dest.writeString(this.driverAddress);
        dest.writeString(this.driverMobileNumber);
        dest.writeString(this.driverEmail);
        dest.writeString(this.vehicleNumber);
        dest.writeString(this.driverLicenceNumber);
        dest.writeString(this.driverBatchNumber);
        // The same tagged form keeps a null vehicleType null after reading, instead of turning it
        // into 0.
        dest.writeValue(this.vehicleType);
        dest.writeValue(this.createdDate);
        dest.writeString(this.photoLocationPath);
        dest.writeValue(this.coreId);
    }

    /**
     * Each readValue result is cast to the type the matching writeValue stored; these casts hold
     * only while the reads keep exactly the write order.
     */
    protected DriverVO(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.driverName = in.readString();
        this.driverAddress = in.readString();
        this.driverMobileNumber = in.readString();
        this.driverEmail = in.readString();
        this.vehicleNumber = in.readString();
        this.driverLicenceNumber = in.readString();
        this.driverBatchNumber = in.readString();
        this.vehicleType = (Integer) in.readValue(Integer.class.getClassLoader());
        this.createdDate = (Long) in.readValue(Long.class.getClassLoader());
        this.photoLocationPath = in.readString();
        this.coreId = (Long) in.readValue(Long.class.getClassLoader());
    }

    /**
     * createFromParcel delegates to the protected constructor, and newArray returns an array of
     * nulls.
     */
    public static final Parcelable.Creator<DriverVO> CREATOR = new Parcelable.Creator<DriverVO>() {
        @Override
        public DriverVO createFromParcel(Parcel source) {
            return new DriverVO(source);
        }

        @Override
        public DriverVO[] newArray(int size) {
            return new DriverVO[size];
        }
    };
}
