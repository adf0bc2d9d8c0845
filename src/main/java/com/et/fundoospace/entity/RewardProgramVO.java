/*
 * Holds three on/off flags for voucher, loyalty and discount, together with a LoyaltyProgramVO and
 * a DiscountProgramVO, and moves them through a Parcel. The flags go first, one byte each. Then
 * each nested object writes itself through writeParcelable, so its own parcel layout is embedded
 * here, and it is read back with its class's loader. The flag order here, voucher, loyalty,
 * discount, differs from the voucher, discount, loyalty order used by RewardDetails.
 */
package com.et.fundoospace.entity;

import android.os.Parcel;
import android.os.Parcelable;

/** Reward program configuration. */
public class RewardProgramVO implements Parcelable {

    private boolean isVoucher;
    private boolean isLoyalty;
    private boolean isDiscount;
    /**
     * Either nested object may be null whatever the matching flag says; writeParcelable writes a
     * null marker, and readParcelable returns null for it.
     */
    private LoyaltyProgramVO loyaltyProgramVO;
    private DiscountProgramVO discountProgramVO;

    public RewardProgramVO() {
    }

    public RewardProgramVO(boolean isVoucher, boolean isLoyalty, boolean isDiscount,
                           LoyaltyProgramVO loyaltyProgramVO, DiscountProgramVO discountProgramVO) {
        this.isVoucher = isVoucher;
        this.isLoyalty = isLoyalty;
        this.isDiscount = isDiscount;
        this.loyaltyProgramVO = loyaltyProgramVO;
        this.discountProgramVO = discountProgramVO;
    }

    public boolean isVoucher() {
        return isVoucher;
    }

    public void setVoucher(boolean voucher) {
        isVoucher = voucher;
    }

    public boolean isLoyalty() {
        return isLoyalty;
    }

    public void setLoyalty(boolean loyalty) {
        isLoyalty = loyalty;
    }

    public boolean isDiscount() {
        return isDiscount;
    }

    public void setDiscount(boolean discount) {
        isDiscount = discount;
    }

    public LoyaltyProgramVO getLoyaltyProgramVO() {
        return loyaltyProgramVO;
    }

    public void setLoyaltyProgramVO(LoyaltyProgramVO loyaltyProgramVO) {
        this.loyaltyProgramVO = loyaltyProgramVO;
    }

    public DiscountProgramVO getDiscountProgramVO() {
        return discountProgramVO;
    }

    public void setDiscountProgramVO(DiscountProgramVO discountProgramVO) {
        this.discountProgramVO = discountProgramVO;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag is written as byte 1 or 0; with only isLoyalty true, the stream starts 0, 1,
        // 0.
        dest.writeByte(this.isVoucher ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isLoyalty ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isDiscount ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.loyaltyProgramVO, flags);
        dest.writeParcelable(this.discountProgramVO, flags);
    }

    protected RewardProgramVO(Parcel in) {
        // Reads the three flag bytes in write order, then the two nested objects; a non-zero byte
        // counts as true.
        this.isVoucher = in.readByte() != 0;
        this.isLoyalty = in.readByte() != 0;
        this.isDiscount = in.readByte() != 0;
        // The class loader is used to find the class whose name writeParcelable stored, here
        // expected to be LoyaltyProgramVO.
        this.loyaltyProgramVO = in.readParcelable(LoyaltyProgramVO.class.getClassLoader());
        this.discountProgramVO = in.readParcelable(DiscountProgramVO.class.getClassLoader());
    }

    /**
     * Android's Parcelable contract requires this field under this exact name; instances are
     * rebuilt here whether they are read on their own or nested in another object.
     */
    public static final Creator<RewardProgramVO> CREATOR = new Creator<RewardProgramVO>() {
        @Override
        public RewardProgramVO createFromParcel(Parcel source) {
            return new RewardProgramVO(source);
        }

        @Override
        public RewardProgramVO[] newArray(int size) {
            return new RewardProgramVO[size];
        }
    };
}
