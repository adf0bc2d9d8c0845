/*
 * Holds one past order as read-only values; orderDate is a long, and price is kept as text rather
 * than a number.
 */
package com.et.fundoospace.entity;

public class ShoppingHistoryJSON {
    private long orderId;
    private long orderDate;
    private String orderName;
    private String price;

    public long getOrderId() {
        return orderId;
    }

    public long getOrderDate() {
        return orderDate;
    }

    public String getOrderName() {
        return orderName;
    }

    public String getPrice() {
        return price;
    }
}
