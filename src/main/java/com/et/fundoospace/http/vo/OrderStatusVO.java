/*
 * Carries an order id, an integer status code and a URL for that order. It is built either empty
 * and then filled through setters, or in one step through the three-argument constructor.
 */
package com.et.fundoospace.http.vo;

public class OrderStatusVO {

    private long orderId;
    private int orderStatus;
    private String orderURL;

    /**
     * Declared explicitly because adding the three-argument constructor removes Java's default
     * no-argument one.
     */
    public OrderStatusVO(){}

    public OrderStatusVO(long orderId, int orderStatus, String orderURL) {
        this.orderId = orderId;
        this.orderStatus = orderStatus;
        this.orderURL = orderURL;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderURL() {
        return orderURL;
    }

    public void setOrderURL(String orderURL) {
        this.orderURL = orderURL;
    }

    @Override
    public String toString() {
        // Wraps orderURL in single quotes, so an unset URL prints as 'null'.
        return "OrderStatusVO{" +
                "orderId=" + orderId +
                ", orderStatus=" + orderStatus +
                ", orderURL='" + orderURL + '\'' +
                '}';
    }
}
