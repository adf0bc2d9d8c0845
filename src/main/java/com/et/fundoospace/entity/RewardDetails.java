/*
 * Records which reward kinds apply (voucher, discount, loyalty), each as a boolean, with string
 * payloads for voucher and discount, redeem amount and points as strings, and a long
 * tempVoucherId. The class only stores and parcels values. The flags travel as single bytes, the
 * strings through writeString and the id as a long, in the order writeToParcel lists them, and the
 * Parcel constructor reads them in that same order. Nothing ties a flag to its data, so isVoucher
 * may be false while voucherData is set.
 */
package com.et.fundoospace.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class RewardDetails implements Parcelable {

    /**
     * The fields keep the "is" prefix, while the accessors use boolean bean naming: isVoucher()
     * reads the flag and setVoucher(boolean) writes it, and the same holds for discount and
     * loyalty.
     */
    private boolean isVoucher;
    private String voucherData;
    private boolean isDiscount;
    private String discountData;
    private boolean isLoyalty;
    /**
     * Both redeem values are text, and nothing here parses or checks them.
     */
    private String redeemAmount;
    private String redeemPoints;
    private long tempVoucherId;

    /**
     * Leaves every flag false, every string null and tempVoucherId at 0.
     */
    public RewardDetails() {

    }

    public RewardDetails(boolean isVoucher, String voucherData,
                         boolean isDiscount, String discountData, boolean isLoyalty,
                         String redeemAmount, String redeemPoints, long tempVoucherId) {
        super();
        this.isVoucher = isVoucher;
        this.voucherData = voucherData;
        this.isDiscount = isDiscount;
        this.discountData = discountData;
        this.isLoyalty = isLoyalty;
        this.redeemAmount = redeemAmount;
        this.redeemPoints = redeemPoints;
        this.tempVoucherId = tempVoucherId;
    }

    public boolean isVoucher() {
        return isVoucher;
    }

    public void setVoucher(boolean voucher) {
        isVoucher = voucher;
    }

    public String getVoucherData() {
        return voucherData;
    }

    public void setVoucherData(String voucherData) {
        this.voucherData = voucherData;
    }

    public boolean isDiscount() {
        return isDiscount;
    }

    public void setDiscount(boolean discount) {
        isDiscount = discount;
    }

    public String getDiscountData() {
        return discountData;
    }

    public void setDiscountData(String discountData) {
        this.discountData = discountData;
    }

    public boolean isLoyalty() {
        return isLoyalty;
    }

    public void setLoyalty(boolean loyalty) {
        isLoyalty = loyalty;
    }

    public String getRedeemAmount() {
        return redeemAmount;
    }

    public void setRedeemAmount(String redeemAmount) {
        this.redeemAmount = redeemAmount;
    }

    public String getRedeemPoints() {
        return redeemPoints;
    }

    public void setRedeemPoints(String redeemPoints) {
        this.redeemPoints = redeemPoints;
    }

    public long getTempVoucherId() {
        return tempVoucherId;
    }

    public void setTempVoucherId(long tempVoucherId) {
        this.tempVoucherId = tempVoucherId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag becomes one byte: 1 for true, 0 for false.
        dest.writeByte(this.isVoucher ? (byte) 1 : (byte) 0);
        dest.writeString(this.voucherData);
        dest.writeByte(this.isDiscount ? (byte) 1 : (byte) 0);
        dest.writeString(this.discountData);
        dest.writeByte(this.isLoyalty ? (byte) 1 : (byte) 0);
        dest.writeString(this.redeemAmount);
        dest.writeString(this.redeemPoints);
        dest.writeLong(this.tempVoucherId);
    }

    protected RewardDetails(Parcel in) {
        // Any non-zero byte reads as true, so 1 comes back true and 0 comes back false; flags and
        // strings alternate, so dropping one readByte would misread every later field.
        this.isVoucher = in.readByte() != 0;
        this.voucherData = in.readString();
        this.isDiscount = in.readByte() != 0;
        this.discountData = in.readString();
        this.isLoyalty = in.readByte() != 0;
        this.redeemAmount = in.readString();
        this.redeemPoints = in.readString();
        // Read last because it is written last, after the two redeem strings.
        this.tempVoucherId = in.readLong();
    }

    public static final Creator<RewardDetails> CREATOR = new Creator<RewardDetails>() {
        @Override
        public RewardDetails createFromParcel(Parcel source) {
            return new RewardDetails(source);
        }

        @Override
        public RewardDetails[] newArray(int size) {
            return new RewardDetails[size];
        }
    };
}
