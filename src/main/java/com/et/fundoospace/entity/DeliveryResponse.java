/*
 * Bundles a float distance with three nested objects (channel delivery charges, a reward program
 * and a product item) so they can pass through a Parcel together. Each nested object is written
 * with writeParcelable, which records its class before its contents. It is read back with that
 * class's loader, so the nested types must themselves be Parcelable.
 */
package com.et.fundoospace.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class DeliveryResponse implements Parcelable {
    private float distance;
    private ChannelDeliveryChargesJSON chargesJSON;
    private RewardProgramVO programVO;
    private ProductItemJSON itemJSON;

    public DeliveryResponse() {

    }

    /**
     * Leaves itemJSON null; writeParcelable writes a null marker for it, and readParcelable
     * returns null again.
     */
    public DeliveryResponse(float distance, ChannelDeliveryChargesJSON chargesJSON, RewardProgramVO programVO) {
        this.distance = distance;
        this.chargesJSON = chargesJSON;
        this.programVO = programVO;
    }

    public DeliveryResponse(float distance, ChannelDeliveryChargesJSON chargesJSON, RewardProgramVO programVO, ProductItemJSON itemJSON) {
        this.distance = distance;
        this.chargesJSON = chargesJSON;
        this.programVO = programVO;
        this.itemJSON = itemJSON;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public ChannelDeliveryChargesJSON getChargesJSON() {
        return chargesJSON;
    }

    public void setChargesJSON(ChannelDeliveryChargesJSON chargesJSON) {
        this.chargesJSON = chargesJSON;
    }

    public RewardProgramVO getProgramVO() {
        return programVO;
    }

    public void setProgramVO(RewardProgramVO programVO) {
        this.programVO = programVO;
    }

    /**
     * The accessor names say ProductItemJSON while the field is itemJSON; both refer to the same
     * value.
     */
    public ProductItemJSON getProductItemJSON() {
        return itemJSON;
    }

    public void setProductItemJSON(ProductItemJSON itemJSON) {
        this.itemJSON = itemJSON;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is float, charges, program, item, and the Parcel constructor must read in
        // exactly this order.
        dest.writeFloat(this.distance);
        // The flags are passed on unchanged to each nested object's writeToParcel.
        dest.writeParcelable(this.chargesJSON, flags);
        dest.writeParcelable(this.programVO, flags);
        dest.writeParcelable(this.itemJSON, flags);
    }

    protected DeliveryResponse(Parcel in) {
        this.distance = in.readFloat();
        this.chargesJSON = in.readParcelable(ChannelDeliveryChargesJSON.class.getClassLoader());
        this.programVO = in.readParcelable(RewardProgramVO.class.getClassLoader());
        this.itemJSON = in.readParcelable(ProductItemJSON.class.getClassLoader());
    }

    public static final Parcelable.Creator<DeliveryResponse> CREATOR = new Parcelable.Creator<DeliveryResponse>() {
        @Override
        public DeliveryResponse createFromParcel(Parcel source) {
            return new DeliveryResponse(source);
        }

        @Override
        public DeliveryResponse[] newArray(int size) {
            return new DeliveryResponse[size];
        }
    };
}
