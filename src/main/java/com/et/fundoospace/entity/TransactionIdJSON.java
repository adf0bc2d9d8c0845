/*
 * Holds an order id, a transaction id and a TechProcessToken, and lets them travel together in a
 * Parcel. Both ids default to 0 when the no-argument constructor is used. The token is written as
 * a nested Parcelable, so its class name is stored along with it.
 */
package com.et.fundoospace.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TransactionIdJSON implements Parcelable {

    private long orderId = 0;
    private long transactionId = 0;

    private TechProcessToken token;

    public TransactionIdJSON() {

    }

    public TransactionIdJSON(long orderId, long transactionId, TechProcessToken token) {
        this.orderId = orderId;
        this.transactionId = transactionId;
        this.token = token;
    }

    protected TransactionIdJSON(Parcel in) {
        orderId = in.readLong();
        transactionId = in.readLong();
        // Reads the token with TechProcessToken's class loader. A null token written by
        // writeParcelable reads back as null.
        token = in.readParcelable(TechProcessToken.class.getClassLoader());
    }

    public static final Creator<TransactionIdJSON> CREATOR = new Creator<TransactionIdJSON>() {
        @Override
        public TransactionIdJSON createFromParcel(Parcel in) {
            return new TransactionIdJSON(in);
        }

        @Override
        public TransactionIdJSON[] newArray(int size) {
            return new TransactionIdJSON[size];
        }
    };

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public long getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(long transactionId) {
        this.transactionId = transactionId;
    }

    public TechProcessToken getToken() {
        return token;
    }

    public void setToken(TechProcessToken token) {
        this.token = token;
    }

    @Override
    public String toString() {
        // Only the two ids appear here; the token is left out of the text.
        return "TransactionIdJSON{" +
                "orderId=" + orderId +
                ", transactionId=" + transactionId +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor: orderId, transactionId, then the token.
        dest.writeLong(orderId);
        dest.writeLong(transactionId);
        dest.writeParcelable(token, flags);
    }
}
