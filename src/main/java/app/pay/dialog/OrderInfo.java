/*
 * Holds an order's display name and id as public fields with matching getters and setters.
 */
package app.pay.dialog;

public class OrderInfo {
    public String orderName;
    public String orderId;

    public String getOrderName() {
        return orderName;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderName(String name) { this.orderName = name; }

    public void setOrderId(String orderId) { this.orderId = orderId; }
}
