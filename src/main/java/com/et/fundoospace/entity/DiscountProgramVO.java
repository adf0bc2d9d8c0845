/*
 * Holds a list of AmountPointVO entries together with a discount start and end date kept as
 * strings, and moves them through a Parcel. writeToParcel writes the list first and then the two
 * dates. The Parcel constructor reads them back in that order, rebuilding each list element
 * through AmountPointVO.CREATOR.
 */
package com.et.fundoospace.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DiscountProgramVO implements Parcelable {
    private ArrayList<AmountPointVO> amountPointVOs;
    /**
     * Stored as text; nothing here parses it or checks it against the end date.
     */
    private String discountStartDate;
    private String discountEndDate;

    public DiscountProgramVO() {

    }

    public DiscountProgramVO(ArrayList<AmountPointVO> amountPointVOs, String discountStartDate, String discountEndDate) {
        this.amountPointVOs = amountPointVOs;
        this.discountStartDate = discountStartDate;
        this.discountEndDate = discountEndDate;
    }

    public ArrayList<AmountPointVO> getAmountPointVOs() {
        return amountPointVOs;
    }

    public void setAmountPointVOs(ArrayList<AmountPointVO> amountPointVOs) {
        this.amountPointVOs = amountPointVOs;
    }

    public String getDiscountStartDate() {
        return discountStartDate;
    }

    public void setDiscountStartDate(String discountStartDate) {
        this.discountStartDate = discountStartDate;
    }

    public String getDiscountEndDate() {
        return discountEndDate;
    }

    public void setDiscountEndDate(String discountEndDate) {
        this.discountEndDate = discountEndDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes the element count and then each element; a null list is written as
        // count -1, and an empty one as 0.
        dest.writeTypedList(this.amountPointVOs);
        dest.writeString(this.discountStartDate);
        dest.writeString(this.discountEndDate);
    }

    protected DiscountProgramVO(Parcel in) {
        // Gives back null for a list written as null, and an empty list for one written empty.
        this.amountPointVOs = in.createTypedArrayList(AmountPointVO.CREATOR);
        this.discountStartDate = in.readString();
        this.discountEndDate = in.readString();
    }

    public static final Parcelable.Creator<DiscountProgramVO> CREATOR = new Parcelable.Creator<DiscountProgramVO>() {
        @Override
        public DiscountProgramVO createFromParcel(Parcel source) {
            return new DiscountProgramVO(source);
        }

        @Override
        public DiscountProgramVO[] newArray(int size) {
            return new DiscountProgramVO[size];
        }
    };
}
