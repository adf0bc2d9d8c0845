/*
 * Holds one voucher's id, code, discount kind and amount, validity dates, minimum order amount and
 * a second temporary id, and carries them through a Parcel. Amount values and dates are kept as
 * strings, so any arithmetic or date comparison must parse them first. The class also defines int
 * constants for the two discount kinds and for voucher outcomes named invalid, expired, already
 * used and minimum amount.
 */
package com.et.fundoospace.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class VoucherProgramVO implements Parcelable {

    private long id;
    private String voucherCode;
    private int discountType; //1. Amount, 2.Percentage Discount
    private String discount;
    private String startDate;
    private String endDate;
    private String minimumOrderAmount;

    /**
     * These values match the field comment on discountType: 1 for a fixed amount and 2 for a
     * percentage. Nothing here checks that discountType is one of them.
     */
    public static final int TYPE_AMOUNT = 1;
    public static final int TYPE_DISCOUNT = 2;

    /**
     * Outcome codes for a voucher. The shown code only declares them and never assigns them to a
     * field of this class.
     */
    public static final int VOUCHER_INVALID = 1;
    public static final int VOUCHER_EXPIRED = 61;
    public static final int VOUCHER_ALREADY_USED = 62;
    public static final int VOUCHER_MINIMUM_AMOUNT_MORE = 63;

    /**
     * Kept apart from id. Both are longs that default to 0 when the no-argument constructor is
     * used.
     */
    private long tempVoucherId;

    public VoucherProgramVO() {

    }

    /**
     * All eight fields are given here in the same order in which writeToParcel writes them.
     */
    public VoucherProgramVO(long id, String voucherCode, int discountType, String discount, String startDate, String endDate, String minimumOrderAmount, long tempVoucherId) {
        this.id = id;
        this.voucherCode = voucherCode;
        this.discountType = discountType;
        this.discount = discount;
        this.startDate = startDate;
        this.endDate = endDate;
        this.minimumOrderAmount = minimumOrderAmount;
        this.tempVoucherId = tempVoucherId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getVoucherCode() {
        return voucherCode;
    }

    public void setVoucherCode(String voucherCode) {
        this.voucherCode = voucherCode;
    }

    public int getDiscountType() {
        return discountType;
    }

    public void setDiscountType(int discountType) {
        this.discountType = discountType;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getMinimumOrderAmount() {
        return minimumOrderAmount;
    }

    public void setMinimumOrderAmount(String minimumOrderAmount) {
        this.minimumOrderAmount = minimumOrderAmount;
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
        // The primitive fields use writeLong and writeInt, so they can never be null. The five
        // strings go through writeString, which also carries null.
        dest.writeLong(this.id);
        dest.writeString(this.voucherCode);
        dest.writeInt(this.discountType);
        dest.writeString(this.discount);
        dest.writeString(this.startDate);
        dest.writeString(this.endDate);
        dest.writeString(this.minimumOrderAmount);
        dest.writeLong(this.tempVoucherId);
    }

    protected VoucherProgramVO(Parcel in) {
        this.id = in.readLong();
        this.voucherCode = in.readString();
        this.discountType = in.readInt();
        this.discount = in.readString();
        this.startDate = in.readString();
        this.endDate = in.readString();
        this.minimumOrderAmount = in.readString();
        // tempVoucherId is read last because it is written last; reading it earlier would shift
        // every later value.
        this.tempVoucherId = in.readLong();
    }

    public static final Creator<VoucherProgramVO> CREATOR = new Creator<VoucherProgramVO>() {
        @Override
        public VoucherProgramVO createFromParcel(Parcel source) {
            return new VoucherProgramVO(source);
        }

        @Override
        public VoucherProgramVO[] newArray(int size) {
            return new VoucherProgramVO[size];
        }
    };
}
