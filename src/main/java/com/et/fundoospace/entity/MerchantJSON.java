/*
 * Carries one merchant's profile, counters, booking, delivery and payment settings, and passes it
 * between Android components by flattening every field into a Parcel. writeToParcel and the Parcel
 * constructor form a pair that must walk the fields in the same order with matching write and read
 * calls, since a Parcel holds no field names. Most fields are read-only through getters; only
 * favCount and isFavMarked have setters, so a screen can update the favourite state of a merchant
 * it already holds. The nested booking and delivery objects and the review and gateway lists
 * travel inside the same Parcel.
 */
package com.et.fundoospace.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A merchant (channel) with its booking, delivery and review details. latitude, longitude and
 * channelRating are boxed because callers test them for null. merchantType: 1 delivery,
 * 2 appointment, 6 cab. mobileNumber may hold several numbers separated by commas.
 */
public class MerchantJSON implements Parcelable {

    private long id;
    private String name;
    private String description;
    private String aboutUs;
    private String address;
    private String speciality;
    private String openingHours;
    private String mobileNumber;
    private String logoURL;
    private String backgroundURL;
    /**
     * Kept as a String, so the charge is text and is neither parsed nor summed here.
     */
    private String deliveryCharges;
    private Double latitude;
    private Double longitude;
    private Float channelRating;
    /**
     * Changes in place through setFavCount, unlike viewCount and loyaltyPoints beside it.
     */
    private int favCount;
    private int viewCount;
    private int merchantType;
    private int loyaltyPoints;
    /**
     * isFavMarked and favCount have separate setters, and setting one does not update the other.
     */
    private boolean isFavMarked;
    private boolean isDisplayTableBooking;
    private boolean isReviewOption;
    private ArrayList<ReviewJSON> reviewList;
    private ChannelAppointmentDetailJSON appointmentDetailJSON;
    private ChannelDeliveryDetailJSON deliveryDetailJSON;
    private ChannelTableBookingJSON tableBookingJSON;
    private ArrayList<GatewayOptions> gatewayOptions;

    public MerchantJSON() {
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getAboutUs() {
        return aboutUs;
    }

    public String getAddress() {
        return address;
    }

    public String getSpeciality() {
        return speciality;
    }

    public String getOpeningHours() {
        return openingHours;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getLogoURL() {
        return logoURL;
    }

    public String getBackgroundURL() {
        return backgroundURL;
    }

    public String getDeliveryCharges() {
        return deliveryCharges;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Float getChannelRating() {
        return channelRating;
    }

    public int getFavCount() {
        return favCount;
    }

    public void setFavCount(int favCount) {
        this.favCount = favCount;
    }

    public int getViewCount() {
        return viewCount;
    }

    public int getMerchantType() {
        return merchantType;
    }

    public int getLoyaltyPoints() {
        return loyaltyPoints;
    }

    public boolean isFavMarked() {
        return isFavMarked;
    }

    public void setIsFavMarked(boolean isFavMarked) {
        this.isFavMarked = isFavMarked;
    }

    public boolean isDisplayTableBooking() {
        return isDisplayTableBooking;
    }

    public boolean isReviewOption() {
        return isReviewOption;
    }

    public ArrayList<ReviewJSON> getReviewList() {
        return reviewList;
    }

    public ChannelAppointmentDetailJSON getAppointmentDetailJSON() {
        return appointmentDetailJSON;
    }

    public ChannelDeliveryDetailJSON getDeliveryDetailJSON() {
        return deliveryDetailJSON;
    }

    public ChannelTableBookingJSON getTableBookingJSON() {
        return tableBookingJSON;
    }

    public ArrayList<GatewayOptions> getGatewayOptions() {
        return gatewayOptions;
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.aboutUs);
        dest.writeString(this.address);
        dest.writeString(this.speciality);
        dest.writeString(this.openingHours);
        dest.writeString(this.mobileNumber);
        dest.writeString(this.logoURL);
        dest.writeString(this.backgroundURL);
        dest.writeString(this.deliveryCharges);
        // writeValue tags each boxed number with its type, so a null latitude, longitude or rating
        // comes back as null; writeDouble or writeFloat would throw on null when unboxing.
        dest.writeValue(this.latitude);
        dest.writeValue(this.longitude);
        dest.writeValue(this.channelRating);
        dest.writeInt(this.favCount);
        dest.writeInt(this.viewCount);
        dest.writeInt(this.merchantType);
        dest.writeInt(this.loyaltyPoints);
        // Each flag goes as one byte, 1 for true and 0 for false, and the reader turns any
        // non-zero byte back into true.
        dest.writeByte(this.isFavMarked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isDisplayTableBooking ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isReviewOption ? (byte) 1 : (byte) 0);
        // writeTypedList writes a count and then each ReviewJSON in its own parcel form; a null
        // list is written as a count of -1, which createTypedArrayList turns back into null.
        dest.writeTypedList(this.reviewList);
        // writeParcelable stores each nested object's class name before its data, so the reader
        // needs a class loader that can find that class; a null object is read back as null.
        dest.writeParcelable(this.appointmentDetailJSON, flags);
        dest.writeParcelable(this.deliveryDetailJSON, flags);
        dest.writeParcelable(this.tableBookingJSON, flags);
        // gatewayOptions is written last, so the reader must read it last as well.
        dest.writeTypedList(this.gatewayOptions);
    }

    protected MerchantJSON(Parcel in) {
        // Reads in exactly the order writeToParcel wrote: the long id, ten strings, three tagged
        // values, four ints, three flag bytes, the review list, three nested objects and then the
        // gateway list.
        this.id = in.readLong();
        this.name = in.readString();
        this.description = in.readString();
        this.aboutUs = in.readString();
        this.address = in.readString();
        this.speciality = in.readString();
        this.openingHours = in.readString();
        this.mobileNumber = in.readString();
        this.logoURL = in.readString();
        this.backgroundURL = in.readString();
        this.deliveryCharges = in.readString();
        // The cast holds only if a Double or null was written here, because readValue returns
        // whatever type its tag names.
        this.latitude = (Double) in.readValue(Double.class.getClassLoader());
        this.longitude = (Double) in.readValue(Double.class.getClassLoader());
        this.channelRating = (Float) in.readValue(Float.class.getClassLoader());
        this.favCount = in.readInt();
        this.viewCount = in.readInt();
        this.merchantType = in.readInt();
        this.loyaltyPoints = in.readInt();
        this.isFavMarked = in.readByte() != 0;
        this.isDisplayTableBooking = in.readByte() != 0;
        this.isReviewOption = in.readByte() != 0;
        // Rebuilds each review through ReviewJSON.CREATOR into a new ArrayList, or gives null if a
        // null list was written.
        this.reviewList = in.createTypedArrayList(ReviewJSON.CREATOR);
        this.appointmentDetailJSON = in.readParcelable(ChannelAppointmentDetailJSON.class.getClassLoader());
        this.deliveryDetailJSON = in.readParcelable(ChannelDeliveryDetailJSON.class.getClassLoader());
        this.tableBookingJSON = in.readParcelable(ChannelTableBookingJSON.class.getClassLoader());
        // Each GatewayOptions is rebuilt through its own CREATOR, which reads back its type, name
        // and settings value.
        this.gatewayOptions = in.createTypedArrayList(GatewayOptions.CREATOR);
    }

    /**
     * Android looks up this static field by the name CREATOR when unparcelling a MerchantJSON, for
     * example through getParcelableExtra, so renaming it or making it non-static breaks that
     * lookup.
     */
    public static final Creator<MerchantJSON> CREATOR = new Creator<MerchantJSON>() {
        @Override
        public MerchantJSON createFromParcel(Parcel source) {
            return new MerchantJSON(source);
        }

        @Override
        public MerchantJSON[] newArray(int size) {
            // Only allocates an empty array of the requested size; the platform fills it.
            return new MerchantJSON[size];
        }
    };
}
